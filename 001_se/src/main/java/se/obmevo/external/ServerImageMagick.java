package se.obmevo.external;

/**
 * <b>Tech Description in File Transfer Documentation</b>
 * <p/>
 * The class provides the server side of ImageMagick:
 * <ul><li>getFormat with IFileItem</li></ul>
 *
 */
public class ServerImageMagick extends ImageMagick {
	// Constants
	private static final long serialVersionUID = 1L;

	// Constructor
	public ServerImageMagick() {
		// Server variant: both the path lookup and the version probe run as local commands through
		// ServerExternalToolUtil.
		super();
	}

	// Override
	@Override
	protected void updateSystemExecutablePathInternally() {
		// The system path is null if where/which fails or returns a non-zero exit code.
		setSystemExecutablePath(ServerExternalToolUtil.updateSystemExecutablePath(this));
	}
	
	// Override
	@Override
	protected void updateVersionInternally() {
		setVersion(ServerExternalToolUtil.updateVersion(this));
	}
}
