/*
 * Callback contract for observers of a server workflow, called when its cache has loaded, when a
 * source property changes (the property name is passed), and when a handler changes, changes
 * suspension or is done.
 */
package se.obmevo.corbit.core;

import java.util.EventListener;

import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.HandlingModel;

public interface ServerWorkflowListener extends EventListener {
	public void workflowCacheLoaded(ServerWorkflowModel workflow);
	public void workflowSourceChange(ServerWorkflowModel workflow, AWorkflowSourceModel source,
			String strProperty);
	public void workflowObjectChange(ServerWorkflowModel workflow, HandlingModel handler);
	public void workflowObjectSuspensionChange(ServerWorkflowModel workflow, HandlingModel handler);
	public void workflowObjectDone(ServerWorkflowModel workflow, HandlingModel handler);
}
