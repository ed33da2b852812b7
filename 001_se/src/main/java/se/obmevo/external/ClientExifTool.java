package se.obmevo.external;

/**
 * Provides a more specific {@link ExifTool} to adapt for client use. Overrides
 * the internal updates so that nothing is changed.
 */
public class ClientExifTool extends ExifTool
{
	private static final long serialVersionUID = 1L;

	/**
	 * The empty override means a client instance keeps only the paths and version given to it, for
	 * example through setSetupXML.
	 */
	@Override
	protected void updateSystemExecutablePathInternally()
	{
		// Intentionally left empty

	}

	@Override
	protected void updateVersionInternally()
	{
		// Intentionally left empty

	}
}
