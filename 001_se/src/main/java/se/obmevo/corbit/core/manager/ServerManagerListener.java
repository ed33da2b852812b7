package se.obmevo.corbit.core.manager;

import java.util.EventListener;

/**
 * Event handling for changes in a {@link AServerManager}
 * 
 * @param <T>
 *            Data model
 * 
 */
public interface ServerManagerListener<T> extends EventListener {
	/**
	 * Fires when data has changed
	 * 
	 * @param mod
	 *            Data model that an operation is performed on
	 */
	public void managerDataChanged(T mod);

	/**
	 * Fires when data has been removed
	 * 
	 * @param mod
	 *            Data model that an operation is performed on
	 */
	public void managerDataRemoved(T mod);

	/**
	 * Fires when data has been added
	 * 
	 * @param mod
	 *            Data model that an operation is performed on
	 */
	public void managerDataAdded(T mod);
}
