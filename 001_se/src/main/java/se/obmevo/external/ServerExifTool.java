/*
 * Server-side ExifTool that gets its system executable path and version from
 * ServerExternalToolUtil and stores them through the inherited setters.
 */
package se.obmevo.external;

public class ServerExifTool extends ExifTool {
	// Constants
	private static final long serialVersionUID = 1L;
	
	// Constructor
	public ServerExifTool() {
		super();
	}

	// Override
	@Override
	protected void updateSystemExecutablePathInternally() {
		setSystemExecutablePath(ServerExternalToolUtil.updateSystemExecutablePath(this));
	}
	
	// Override
	@Override
	protected void updateVersionInternally() {
		setVersion(ServerExternalToolUtil.updateVersion(this));
	}
}
