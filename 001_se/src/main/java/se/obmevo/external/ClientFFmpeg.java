package se.obmevo.external;

/**
 * Provides a more specific {@link FFmpeg} to adapt for client use. Overrides
 * the internal updates so that nothing is changed.
 */
public class ClientFFmpeg extends FFmpeg {
	private static final long serialVersionUID = 1L;

	/**
	 * Empty so a client instance never looks for an executable by itself.
	 */
	@Override
	protected void updateSystemExecutablePathInternally() {
		// Intentionally left empty

	}

	/**
	 * Empty so the version stays as it was loaded or set.
	 */
	@Override
	protected void updateVersionInternally() {
		// Intentionally left empty

	}
}
