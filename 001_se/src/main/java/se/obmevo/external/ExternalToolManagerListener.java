package se.obmevo.external;

import java.util.EventListener;
import java.util.List;

/**
 * Interface that catches notifications from an {@link IExternalToolManager}.
 */
public interface ExternalToolManagerListener extends EventListener {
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
	 * The usage for the {@link IExternalTool}'s has changed.
	 *
	 * @param lstToolIDs
	 *            {@link List} of the IDs of all tools used.
	 */
	public abstract void externalToolUsageChanged(List<String> lstToolIDs);

	/**
	 * The version for the {@link IExternalTool} has changed.
	 *
	 * @param externalTool
	 *            {@link IExternalTool} that has changed version.
	 */
	public abstract void externalToolVersionChanged(IExternalTool externalTool);
}
