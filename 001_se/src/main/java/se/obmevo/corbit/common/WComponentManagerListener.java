package se.obmevo.corbit.common;

import java.util.EventListener;

/**
 * Listener for additions, changes and removals of workflow component classes and of workflow
 * component instances.
 */
public interface WComponentManagerListener extends EventListener {

	/**
	 * Called as soon as there was a workflow component class added.
	 * 
	 * @param strCanonicalClassName
	 */
	public void workflowComponentClassAdded(String strCanonicalClassName);

	/**
	 * Called as soon as there was a workflow component class removed.
	 * 
	 * @param strCanonicalClassName
	 */
	public void workflowComponentClassRemoved(String strCanonicalClassName);

	/**
	 * Called as soon as there was a workflow component added.
	 * 
	 * @param component
	 */
	public void workflowComponentAdded(IWComponentModel component);

	/**
	 * Called as soon as there was a workflow component changed.
	 * 
	 * @param component
	 */
	public void workflowComponentChanged(IWComponentModel component);

	/**
	 * Called as soon as there was a workflow component removed.
	 * 
	 * @param component
	 */
	public void workflowComponentRemoved(IWComponentModel component);
}
