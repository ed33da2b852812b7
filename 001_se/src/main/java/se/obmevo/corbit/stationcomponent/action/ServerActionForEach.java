/*
 * Runs a nested workflow once for every value in a delimited list, exposing each value and its
 * 1-based index to that workflow through the handler's bucket. handleObject expands macros in the
 * input, delimiter and bucket name, then splits the input into the list. For each value it starts
 * the nested map at its "INITIAL" link, and the four-argument handleWorkflow walks it depth-first.
 * Each visited component runs as a filter or an action. Its output connectors then select the
 * outgoing links to follow. checkModelPropertiesImpl turns an older comma-separated list of action
 * IDs into that nested map as a linear chain, then deletes the old properties.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.AVersionModel;
import com.pelbera.IPropertyModel;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;
import se.obmevo.corbit.common.WorkflowMapLinkModel;
import se.obmevo.corbit.common.WorkflowMapModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionForEachModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.corbit.core.ServerFilter;
import se.obmevo.corbit.core.ServerWorkflowUtil;
import se.obmevo.corbit.core.util.WComponentLogUtil;
import se.obmevo.corbit.migrate.MigrationV6Util;

public class ServerActionForEach extends ActionForEachModel implements ServerAction {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Default constructor
	 */
	public ServerActionForEach() {
		super();
		
		// The nested workflow's components are resolved through the server's component manager, so
		// it is attached as soon as the object is built.
		workflowComponentUtilProperty().set(CorbitServer.getWComponentManager());
	}
	
	/*
	 * (non-Javadoc)
	 * @see se.obmevo.corbit.common.AWorkflowActionModel#checkModelPropertiesImpl()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();
		
		// Check if we have some old properties that needs migrating
		String strOld = null; // Migration code in V5->V6
		String strVCID = null;
		AWorkflowActionModel modActionPrevious = null;
		WorkflowMapLinkModel link = null;
		
		// Go get actions
		strOld = getModelProperty("actionList", "");
		// "actionList" takes priority; "actionIDList" is read only when the first is absent or
		// empty.
		if ((strOld == null) || (strOld.length() == 0)) {
			strOld = getModelProperty("actionIDList", "");
		}
		if (strOld.length() > 0) {
			// OK, we have some old actions and we need to convert them
			StringTokenizer tokenAction = new StringTokenizer(strOld, ",");
			IPropertyModel modAction = null;
			int iIDTmp = -1;
			
			while ((tokenAction != null) && (tokenAction.hasMoreElements())) {
				try {
					// A non-numeric token throws here and lands in the outer catch, which logs it
					// and moves on to the next token.
					iIDTmp = Integer.parseInt(tokenAction.nextToken().trim());
					modAction = MigrationV6Util.getOldModel(iIDTmp, AWorkflowActionModel.class);
					
					if (modAction != null) {
						log(
								Level.FINER,
								new StringBuilder("Found old action entry for ID ")
									.append(iIDTmp)
									.append(", <b>")
									.append(modAction.getName())
									.append("; VCID: ")
									.append(((AVersionModel) modAction).getVCID())
									.toString());
						
						try {
		 					if (modAction instanceof AWorkflowActionModel) {
		 						// The VCID is read before copying and set again on the copy, so
		 						// the converted action keeps the old identity.
		 						strVCID = ((AWorkflowActionModel)modAction).getVCID();
								try {
									modAction = ((AWorkflowActionModel)modAction).createCopy();									
								} catch (InstantiationException | IllegalAccessException | IOException e) {
									log(
											Level.SEVERE,
											"Could not create action copy",
											e);
								}
								((AWorkflowActionModel)modAction).setVCID(strVCID);
			
								// Actions are chained in list order: each one's input connector is
								// linked from the previous action's passon connector. For "3,7",
								// action 3 gets a link from "INITIAL" and action 7 a link from
								// action 3's passon.
								if (modActionPrevious != null) {
									link = new WorkflowMapLinkModel(
											modActionPrevious.getVIID(),
											modActionPrevious.getConnectorPassonUID(),
											((AWorkflowActionModel)modAction).getVIID(),
											((AWorkflowActionModel)modAction).getConnectorInputUID());
								} else {
									// The first converted action is linked from the pseudo-source
									// "INITIAL", which is the link handleWorkflow looks for to
									// start a run.
									link = new WorkflowMapLinkModel(
											"INITIAL",
											"INITIAL",
											((AWorkflowActionModel)modAction).getVIID(),
											((AWorkflowActionModel)modAction).getConnectorInputUID());
								}
								
								// The action and its incoming link are added together, and the
								// action becomes the predecessor for the next token.
								getWorkflowMap().getWorkflowItems().add((IWComponentModel) modAction);
								getWorkflowMap().getWorkflowLinks().add(link);
								modActionPrevious = (AWorkflowActionModel) modAction;
			 				} else {
			 					log(
			 							Level.WARNING,
			 							"Old setup detected. The old action ID ",
			 							iIDTmp,
			 							" was found but that ID is not an action: ",
			 							modAction);
			 				}
		 				} catch (Throwable e) {
		 					log(
		 							Level.SEVERE,
		 							"Could not add converted action",
		 							e);
		 				}
					} else {
						// An ID with no stored model is logged and skipped, and the chain
						// continues from the last action that was added.
						log(
								Level.WARNING,
								"Old setup detected. The old action ID ",
								iIDTmp,
								" was found but no plugin was found in the system with this ID");
					}									
				} catch (Exception e) {
					log(
							Level.SEVERE,
							new StringBuilder("Could not get action for ID <i>")
								.append(iIDTmp)
								.append("</i>")
								.toString());
				}				
			}
			
			// Both old properties are removed once the conversion is done, so the next check finds
			// nothing and the chain is not rebuilt.
			removeModelProperty("actionList");
			removeModelProperty("actionIDList");
		}
		// End migration code in V5->V6
		strOld = null;
		strVCID = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see se.obmevo.corbit.common.wcomponent.action.ActionForEachModel#handleObject(se.obmevo.corbit.common.HandlingModel, se.obmevo.IItemWrapper)
	 */
	@Override
	public List<ConnectorItemPair> handleObject(HandlingModel handler, IItemWrapper item) {
		List<ConnectorItemPair> lstResult = new ArrayList<>();
		String strInputValue = null;
		String strDelimiter = null;
		String strIteratorBucket = null;
		List<String> lstInput = null;
		boolean fSuccess = true;
		int iIterIndex = 1;
		
		try {
			// Macros are resolved against the current handler and item, so the input, the
			// delimiter and even the bucket name may differ per item.
			strInputValue = CorbitMacroUtil.parseMacroText(getInputValue(), null, handler, item);
			strDelimiter = CorbitMacroUtil.parseMacroText(getDelimiter(), null, handler, item);
			strIteratorBucket = CorbitMacroUtil.parseMacroText(getIteratorBucket(), null, handler, item);
			// For example, input "a;b;c" with delimiter ";" gives three iterations, with bucket
			// values "a", "b", "c" and iteratorIndex "1", "2", "3".
			lstInput = StringUtil.separateList(strInputValue, strDelimiter, false, false);
			
			log(
					Level.FINER,
					new StringBuilder("For each action has ").append(lstInput.size()).append(" iterations").toString());
			
			for (String strIteratorValue : lstInput) {
				// Set a new iteration value and index
				handler.setWeakBucketValue(strIteratorBucket, strIteratorValue);
				handler.setWeakBucketValue("iteratorIndex", new StringBuilder().append(iIterIndex).toString());
				// Run the workflow
				handler.log(
						Level.FINER,
						new StringBuilder("Iteration ")
							.append(iIterIndex)
							.append("/")
							.append(lstInput.size())
							.append(" starts")
							.toString());
				
				// The same nested map runs once per value, sharing the one handler and item across
				// iterations.
				handleWorkflow(handler, item, getWorkflowMap());
				
				handler.log(
						Level.FINER,
						new StringBuilder("Iteration ")
							.append(iIterIndex)
							.append("/")
							.append(lstInput.size())
							.append(" ends")
							.toString());
				
				iIterIndex += 1;
			}
		} catch (ParseException e) {
			// A parse failure, thrown by one of the macro calls, ends the loop and returns an
			// empty list, so the item is not passed on.
			fSuccess = false;
		}
		
		if (fSuccess) {
			lstResult.add(new ConnectorItemPair("passon", item));
		}
		
		strInputValue = null;
		strDelimiter = null;
		strIteratorBucket = null;
		
		return lstResult;
	}
	
	/**
	 * Handles full workflow
	 * @param handler The handler
	 * @param item Item doing this
	 * @param map The workflow map to process
	 */
	private void handleWorkflow(HandlingModel handler, IItemWrapper item, WorkflowMapModel map) {
		WorkflowMapLinkModel linkSourceInitial = null;
		
		// Find initial link
		for (WorkflowMapLinkModel link : map.getWorkflowLinks()) {
			// Only the first link from "INITIAL" starts the run; if the map has none, the
			// iteration does nothing.
			if ("INITIAL".equals(link.getSourceComponentVIID())) {
				linkSourceInitial = link;
				break;
			}
		}
		
		if (linkSourceInitial != null) {
			handleWorkflow(handler, item, map, linkSourceInitial);
		}
	}
	
	/**
	 * Handles workflow with current link
	 * @param handler The handler
	 * @param item Item doing this
	 * @param map The workflow map to process
	 * @param link The current link to process workflow thru
	 */	
	private void handleWorkflow(HandlingModel handler, IItemWrapper item, WorkflowMapModel map, WorkflowMapLinkModel link) {
		if (link != null) {
			WComponentLogUtil logutil = null;
			String strDestComponentVIID = link.getDestinationComponentVIID();
			// The destination is looked up by VIID, and a link to an unknown VIID is logged as a
			// warning, ending that branch.
			IWComponentModel compDest = map.getWorkflowItemWithVIID(strDestComponentVIID);
			IWComponentModel compTmp = null;
			List<ConnectorItemPair> lstOutput = new ArrayList<>();
			
			if (compDest != null) {
				// Each component gets its own log helper, whose path is built from this
				// component's log middle and end paths joined by a slash.
				logutil = new WComponentLogUtil(handler, compDest, new StringBuilder(String.valueOf(((WComponentLogUtil) getLogUtil()).getLogMiddlePath())).append("/").append(((WComponentLogUtil) getLogUtil()).getLogEndPath()).toString());
				compDest.setLogUtil(logutil);
				
				try {					
					// Filters and actions produce output differently. Any other category produces
					// no output pairs, so no further links are followed from that component.
					if (WorkflowComponentCategoryType.FILTER == compDest.getCategory()) {
						// Per default, pass item as output
						lstOutput.add(new ConnectorItemPair("passon", item));
						
						handler.log(
								Level.FINER,
								new StringBuilder("<h5>Filter ")
									.append(compDest.getName())
									.append(" starts</h5>")
									.toString());
						String strOutput = ((ServerFilter) compDest).filter(handler);
						
						// A non-null filter result is placed before the default passon, so both
						// connectors are followed, the filter's own first.
						if (strOutput != null) {
							// Filter gave some other output, add it first in the list
							lstOutput.add(0, new ConnectorItemPair(strOutput, item));
						}
						
						strOutput = null; 
					} else if (WorkflowComponentCategoryType.ACTION == compDest.getCategory()) {
						handler.log(
								Level.FINER,
								new StringBuilder("<h5>Action ")
									.append(compDest.getName())
									.append(" starts</h5>")
									.toString());
						// The action's own returned pairs are used as-is, so an empty list stops
						// the branch at this action.
						List<ConnectorItemPair> lstTmp = ServerWorkflowUtil.executeAction(handler, (AWorkflowActionModel) compDest, item, false);
						
						lstOutput.addAll(lstTmp);
						
						lstTmp = null;
					}
										
					if (lstOutput.size() > 0) {
						StringBuffer strT = new StringBuffer();
						
						strT.append("<table class=\"table table-sm table-striped\"><thead><tr><th>Connector</th><th>Item</th><th>Workflow Component</th></tr></thead><tbody>");
						for (ConnectorItemPair pair : lstOutput) {
							compTmp = null;
							// Try get connected components to the current component and it's output
							for (WorkflowMapLinkModel linkTmp : map.getWorkflowLinks()) {
								if (strDestComponentVIID.equals(linkTmp.getSourceComponentVIID())
										&& pair.getConnectorID().equals(linkTmp.getSourceConnectorUID())) {
									compTmp = map.getWorkflowItemWithVIID(linkTmp.getDestinationComponentVIID());
									break;
								}
							}
							
							strT
								.append("<tr><td>")
								.append(pair.getConnectorID())
								.append("</td><td>")
								.append(pair.getItem())
								.append("</td><td>")
								.append(compTmp == null ? "No further workflow connected" : compTmp)
								.append("</td></tr>");
						}
						strT.append("</tbody></table></div>");
						
						handler.log(
								Level.FINER,
								LogUtil.wrapCollapsible("Continued Events", strT.toString()));
						
						strT = null;
					}
				} finally {					
					// The component's log helper is cleaned up before any successor runs, and also
					// when the filter or action throws.
					if (logutil != null) {
						logutil.cleanup();
					}
					logutil = null;
				}
				
				try {
					// Save handler state to backend
					CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);
				} catch (SQLException e) {
					handler.log(
							Level.SEVERE,
							"Could not save handler to backend", 
							e);
				}
				
				for (ConnectorItemPair pair : lstOutput) {
					// Try to find connected component to the current component and it's output
					for (WorkflowMapLinkModel linkTmp : map.getWorkflowLinks()) {
						// Recursion is depth-first: every link from this component whose source
						// connector matches an output is followed fully before the next one.
						if (strDestComponentVIID != null &&
								strDestComponentVIID.equals(linkTmp.getSourceComponentVIID()) &&
								pair.getConnectorID().equals(linkTmp.getSourceConnectorUID())) {
							handleWorkflow(handler, item, map, linkTmp);
						}
					}					
				}				
			} else {
				handler.log(
						Level.WARNING,
						new StringBuilder("Could not find destination component with VIID ").append(strDestComponentVIID).toString());
			}
			
			strDestComponentVIID = null;
			compDest = null;
			compTmp = null;
			lstOutput = null;
		}	
	}
}
