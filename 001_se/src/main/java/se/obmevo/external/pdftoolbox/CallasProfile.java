package se.obmevo.external.pdftoolbox;

import java.io.Serializable;
import java.util.Map;

/**
 * Class definition for a callas profile
 * 
 */

public class CallasProfile implements Serializable {

	private static final long	serialVersionUID	= 1L;

	// instance variables
	private String				mstrPath;
	private Map<String, String>			mhsProfileSetup;

	// constructors

	/**
	 * Creates an empty profile.
	 * 
	 */
	public CallasProfile() {
	}

	// action methods

	/**
	 * Gets the path to this profile
	 * 
	 * @return The path
	 */
	public String getPath() {
		return mstrPath;
	}

	// private methods
	private static String fixWinPath(String strPath) {
		StringBuffer strRes = new StringBuffer();

		int iM = strPath.length();
		for (int i = 0; i < iM; i +=1) {
			if (strPath.charAt(i) == '\\') {
				strRes.append("/");
			} else {
				strRes.append(strPath.charAt(i));
			}
		}
		return strRes.toString();
	}

	/**
	 * Gets the setup variables from this profile
	 * 
	 * @return The setup
	 */

	public Map<String, String> getVariableSetup() {
		return mhsProfileSetup;
	}

	// internal data
	public void setPath(String str) {
		mstrPath = fixWinPath(str);
	}

	/**
	 * Sets the setup variables from this profile
	 * 
	 * @param hsProfileSetup
	 *            The setup
	 */

	public void setVariableSetup(Map<String, String> hsProfileSetup) {
		mhsProfileSetup = hsProfileSetup;
	}
}
