package se.obmevo.corbit.service;

/**
 * Constant values used by the FileTrain service
 */
public class ServiceConstants {

	public static final int SERVER_VERSION_API = 1; 

	public static final String SERVER_RELEASE_VERSION_UPDATE_CHECK = "7.0";

	public static final int SERVER_REQUIRED_LICENSE_VERSION = 7; //Version (major) required to run the service: minimum version supported

	public static final String USERGUIDE_VERSION = "7.0";

	/**
	 * Kept as an integer because the other version constants and the plist are built from it.
	 */
	public final static int MAJOR_VERSION = 7; // Major version must be an integer
	/**
	 * Evaluates to "7.0".
	 */
	public final static String VERSION_NAME = "" + ServiceConstants.MAJOR_VERSION + ".0";
	public static final String SERVER_CLIENT_VERSION_NAME = VERSION_NAME;
	public static final int SERVER_CLIENT_MAJOR_VERSION = ServiceConstants.MAJOR_VERSION;

}
