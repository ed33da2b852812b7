package se.obmevo.external;

import java.util.EventListener;

/**
 * Interface that catches notifications from an {@link AbstractExternalTool}.
 * This interface may be used in external applications to be able to respond
 * upon certain states of an external tool.
 */
public interface ExternalToolListener extends EventListener {
	/**
	 * The setup has been changed.
	 *
	 * @param externalTool
	 *            {@link IExternalTool} object changed setup.
	 *
	 * @see IExternalTool#getSetupXML()
	 */
	public abstract void externalToolSetupChanged(IExternalTool externalTool);

	/**
	 * The status for the {@link IExternalTool} has changed.
	 *
	 * @param externalTool
	 *            {@link IExternalTool} that has changed status.
	 */
	public abstract void externalToolStatusChanged(IExternalTool externalTool);

	/**
	 * The version for the {@link IExternalTool} has changed.
	 *
	 * @param externalTool
	 *            {@link IExternalTool} that has changed version.
	 */
	public abstract void externalToolVersionChanged(IExternalTool externalTool);
}
