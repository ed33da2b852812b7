package se.obmevo.external;

/**
 * Provides a more specific {@link ImageMagick} to adapt for client use.
 * Overrides the internal updates so that nothing is changed.
 */
public class ClientImageMagick extends ImageMagick {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: this client tool performs no system path search.
	 */
	@Override
	protected void updateSystemExecutablePathInternally() {
		// Intentionally left empty

	}

	/**
	 * Empty on purpose: the version is only what was deserialized or set.
	 */
	@Override
	protected void updateVersionInternally() {
		// Intentionally left empty

	}
}
