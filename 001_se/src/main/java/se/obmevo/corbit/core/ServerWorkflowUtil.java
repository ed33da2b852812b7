/*
 * Drives a handler's object through a workflow map. handleObject(handler) resets the objects to
 * handle to the source object, finds the entry link whose source is INITIAL and walks the map
 * depth-first from it. Each destination component acts as a filter or an action, and its output
 * connector/item pairs choose which outgoing links are followed recursively. executeAction wraps a
 * single action run with start and end events and logging, and turns any failure into a system
 * notification.
 */
package se.obmevo.corbit.core;

import com.pelbera.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javafx.collections.ObservableList;

import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.ActionException;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.HandlingEvent;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;
import se.obmevo.corbit.common.WorkflowMapLinkModel;
import se.obmevo.corbit.common.WorkflowMapModel;
import se.obmevo.corbit.common.notification.ASystemNotification;
import se.obmevo.corbit.common.notification.FTWarning;
import se.obmevo.corbit.core.util.WComponentLogUtil;
import se.obmevo.corbit.service.util.CorbitServerUtil;

public class ServerWorkflowUtil {


	public static void actionError(HandlingModel objWorkflow,
			AWorkflowActionModel action, IItemWrapper objToHandle,
			String strErrorID) {
	}

	/**
	 * Runs one action on one item and returns the connector/item pairs it produced. When
	 * fIgnoreIfAlreadyHandled is set and the handler already records this action's VIID for the
	 * item, nothing runs and the empty list is returned. Every Throwable is caught here, so
	 * callers get the empty list plus a warning notification tagged with the workflow VCID, never
	 * an exception.
	 */
	public static List<ConnectorItemPair> executeAction(HandlingModel handler,
			AWorkflowActionModel action, IItemWrapper item,
			boolean fIgnoreIfAlreadyHandled) {
		List<ConnectorItemPair> lstResult = new ArrayList<ConnectorItemPair>();
		HandlingEvent eventTmp = null;
		ASystemNotification notification = null;
		
		try {
			// Check if already handled if tracking workflow
			if (fIgnoreIfAlreadyHandled
					&& handler.isHandled(item, action.getVIID())) {
				handler.log(
						Level.FINER,
						new StringBuilder().append("Action ")
								.append(action.getName())
								.append(" has already handled object ")
								.append(item.getObjectID()).toString());
			}
			// Invoke and await action
			else if (action != null) {
				// Report action update
				eventTmp = new HandlingEvent(item, action.getVIID(), "");
				eventTmp.setType("actionStarts");
				(CorbitServer.getHandlerManager()).addEvent(handler, eventTmp);

				// Invoke action and wait result
				handler.setCurrentAction(action);
				handler.log(
						Level.FINER,
						new StringBuilder().append("Action ")
								.append(action.getName())
								.append(" is invoked on object ")
								.append(item.getObjectID()).toString());

				lstResult = action.handleObject(handler, item);

				// Report action update
				eventTmp = new HandlingEvent(item, action.getVIID(), "");
				eventTmp.setType("actionEnds");
				(CorbitServer.getHandlerManager()).addEvent(handler, eventTmp);

				handler.log(
						Level.FINER,
						new StringBuilder().append("Action ")
								.append(action.getName())
								.append(" is done with object ")
								.append(item.getObjectID()).toString());
			}
		} catch (Throwable t) {
			handler.log(Level.SEVERE, "Error while action was handling", t);
			// eventTmp is the start event if handleObject threw, or the end event if a later step
			// failed, so the error text lands on whichever event was created last.
			if (eventTmp != null)
				eventTmp.setSystemError(t.getLocalizedMessage());
			// An ActionException supplies its own ID for the warning and is also passed to
			// actionError; any other throwable uses the fixed ID unknownActionError.
			if (t instanceof ActionException) {
				notification = new FTWarning(
						((ActionException)t).getID(),
						2, t.getMessage(), item);
				actionError(handler, action, item, ((ActionException)t).getID());
			} else {
				notification = new FTWarning(
						"unknownActionError",
						2, t.getMessage(), item);
			}
			notification.setWorkflowVCID(handler.getWorkflowVCID());
			((CorbitServerUtil.getServer())).addSystemNotification(notification);
		}
		eventTmp = null;
		notification = null;
		return lstResult;
	}
	public static void handleObject(HandlingModel handler) {
		handler.setObjectToHandle(handler.getSourceObject());
		ObservableList<WorkflowMapLinkModel> links = handler.getWorkflow().getWorkflowMap().getWorkflowLinks();
		WorkflowMapLinkModel linkSourceInitial = null;
		// Only the first link whose source component VIID is INITIAL is used as the entry point;
		// if there is none, only the log entry below happens.
		for (WorkflowMapLinkModel link: links)
			if ("INITIAL".equals(link.getSourceComponentVIID())) {
				linkSourceInitial = link;
				break;
			}
		handler.log(Level.FINER, LogUtil.wrapCollapsible("Original Handler ("+handler.getUID()+")", handler.getObjectInfoHTML()));
		if (linkSourceInitial == null) {} else handleObject(handler, handler.getWorkflow().getWorkflowMap(), linkSourceInitial);
	}
	
	/**
	 * Handles the component at the link's destination, logs which successor each output pair leads
	 * to, saves the handler, then recurses along every link leaving that component from a matching
	 * connector, so one pair can fan out to several successors.
	 */
	private static void handleObject(HandlingModel handler, WorkflowMapModel workflowMap, WorkflowMapLinkModel link) {
		if (link == null) return;
		String strDestComponentVIID = link.getDestinationComponentVIID();
		WComponentLogUtil logutil = null;
		IWComponentModel compDest = workflowMap.getWorkflowItemWithVIID(strDestComponentVIID);
		IWComponentModel compTmp = null;
		List<ConnectorItemPair> lstOutput = new ArrayList<ConnectorItemPair>();
		if (compDest == null) {
			handler.log(Level.WARNING, "Could not find destination component with VIID "+strDestComponentVIID);
		} else {
			logutil = new WComponentLogUtil(handler, compDest);
			compDest.setLogUtil(logutil);
			try {
				// A filter sends every object on the passon connector and, when filter returns a
				// connector ID, also sends each object on that connector.
				if (WorkflowComponentCategoryType.FILTER == compDest.getCategory()) {
					for (IItemWrapper item: handler.getObjectsToHandle())
						lstOutput.add(new ConnectorItemPair("passon", item));
					String strOutput = ((ServerFilter)compDest).filter(handler);		
					if (strOutput != null) {
						// Filter output pairs are inserted from index 0 so they come before the
						// passon pairs: with objects a and b and output yes, the list becomes
						// yes:a, yes:b, passon:a, passon:b, and successors are followed in that
						// order.
						int iIndex = 0;
						for (IItemWrapper item: handler.getObjectsToHandle()) {
							lstOutput.add(iIndex, new ConnectorItemPair(strOutput, item));
							iIndex++;
						}
					}
					strOutput = null;
					handler.log(Level.FINER, new StringBuilder().append("<h5>Filter ").append(
					compDest.getName()).append(" starts").toString());
				} 
				else if (WorkflowComponentCategoryType.ACTION == compDest.getCategory()) {
					handler.log(Level.FINER, new StringBuilder().append("<h5>Action ").append(compDest.getName()).append(" starts, ").append(" has ").append(handler.getObjectsToHandle().size()).append(" objects to handle").toString());
					for (IItemWrapper handlingItem: handler.getObjectsToHandle()) {
						// The workflow's internal-state tracking flag decides whether items this
						// action has already handled are skipped.
						List<ConnectorItemPair> lstTmp = executeAction(handler, (AWorkflowActionModel)compDest, handlingItem, handler.getWorkflow().isTrackingInternalState());
						lstOutput.addAll(lstTmp);
						lstTmp = null;
					}
				}
			} finally {
				// Runs even if the filter throws, so the component's log util is cleaned up before
				// the exception leaves this method.
				if (logutil != null)
					logutil.cleanup();
				logutil = null;
			}
			if (lstOutput.size() > 0) {
				StringBuffer strT = new StringBuffer();
				strT.append("<table class=\"table table-sm table-striped\">").append("<thead><tr><th>Connector</th><th>Item</th><th>Workflow Component</th></tr></thead><tbody>");
					for (ConnectorItemPair pair: lstOutput) {
						// Find next component
						compTmp = null;
						// The table shows only the first matching link per pair; the recursion
						// below follows all of them.
						for (WorkflowMapLinkModel linkTmp: workflowMap.getWorkflowLinks())
							if (strDestComponentVIID.equals(linkTmp.getSourceComponentVIID()) && 
									pair.getConnectorID().equals(linkTmp.getSourceConnectorUID())) {							
								compTmp = workflowMap.getWorkflowItemWithVIID(linkTmp.getDestinationComponentVIID());
								break;
							}
						strT.append("<tr><td>").append(pair.getConnectorID()).append("</td><td>").append(pair.getItem()).append("</td><td>").append(compTmp == null ? "No further workflow connected":compTmp).append("</td></tr>");
					}
				strT.append("</tbody></table></div>");
				handler.log(Level.FINER, LogUtil.wrapCollapsible("Continued Events", strT.toString()));
				strT = null;
			}
			try {
				// The handler is saved once per visited component, before any successor runs; a
				// failed save is only logged and traversal continues.
				CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);
			} catch (SQLException e) {
				handler.log(Level.SEVERE, "Could not save handler to backend", e);
			}
			for (ConnectorItemPair pair: lstOutput)
				for (WorkflowMapLinkModel linkTmp: workflowMap.getWorkflowLinks())
					if (strDestComponentVIID != null && strDestComponentVIID.equals(linkTmp.getSourceComponentVIID()) && pair.getConnectorID().equals(linkTmp.getSourceConnectorUID())) {
						handleObject(handler, workflowMap, linkTmp);
					}
		}
		strDestComponentVIID = null;
		compDest = null;
		compTmp = null;
		lstOutput = null;
	}
	
	
}
