package se.obmevo.external;

import javafx.collections.ObservableList;

/**
 * Interface for a class holding and managing {@link IExternalTool}s.
 */
public interface IExternalToolManager {
	/**
	 * Adds a listener interested in changes of the managed tools.
	 *
	 * @param listener
	 *            the <code>ExternalToolManagerListener</code> object to add as
	 *            an observer.
	 */
	public abstract void addExternalToolManagerListener(ExternalToolManagerListener listener);

	/**
	 * Returns a {@link ObservableList} for all external tool references used.
	 *
	 * @return {@link ObservableList}<{@link String}>
	 */
	public abstract ObservableList<String> getAllExternalToolsUsed();

	/**
	 * Gets the reference to the {@link IExternalTool} belonging to
	 * <code>strToolID</code> or <code> null</code> if none could be found.
	 *
	 * @param strToolID
	 *            the <code>String</code> the ID of the tool to get a reference
	 *            for.
	 * @return {@link IExternalTool}
	 */
	public abstract IExternalTool getExternalTool(String strToolID);

	/**
	 * Remove the listener from receiving notifications.
	 *
	 * @param listener
	 *            the <code>ExternalToolManagerListener</code> currently
	 *            registered to be removed.
	 */
	public abstract void removeExternalToolManagerListener(ExternalToolManagerListener listener);
}
