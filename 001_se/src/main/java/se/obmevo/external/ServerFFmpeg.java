/*
 * Server-side FFmpeg that gets its system executable path and version from ServerExternalToolUtil
 * and passes the results to the inherited setters.
 */
package se.obmevo.external;

/**
 * FFmpeg utility.
 * 
 */
public class ServerFFmpeg extends FFmpeg {
	// Constants
	private static final long serialVersionUID = 1L;
	
	// Constructor
	public ServerFFmpeg() {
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
