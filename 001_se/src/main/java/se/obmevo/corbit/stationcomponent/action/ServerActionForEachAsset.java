/*
 * Runs a nested workflow map once for each portfolio asset, then passes the incoming item on.
 * handleObject reads the asset list from the handler's bucket, publishes each asset as formatted
 * XML with a 1-based iteration index, and starts the map at its INITIAL link. The four-argument
 * handleWorkflow runs the linked filter or action, logs an HTML table of the connectors it
 * produced, saves the handler state through the database server, and then recurses depth-first
 * into every link leaving that component on an emitted connector. The handler is the only state
 * shared across iterations and components, and the assets are processed one after another.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.IItemWrapper;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;
import se.obmevo.corbit.common.WorkflowMapLinkModel;
import se.obmevo.corbit.common.WorkflowMapModel;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.corbit.common.wcomponent.action.ActionForEachAssetModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.corbit.core.ServerFilter;
import se.obmevo.corbit.core.ServerWorkflowUtil;
import se.obmevo.corbit.core.util.WComponentLogUtil;

public class ServerActionForEachAsset extends ActionForEachAssetModel implements ServerAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Gives the component the server's workflow component manager when it is constructed.
	 */
	public ServerActionForEachAsset()
	{
		workflowComponentUtilProperty().set(CorbitServer.getWComponentManager());
	}

	@Override
	public List<ConnectorItemPair> handleObject(final HandlingModel handler, final IItemWrapper item)
	{
		List<ConnectorItemPair> lstResult = new ArrayList<>();
		
		boolean fSuccess = true;
		int iIterIndex = 1;
		
		// With no handler, or a bucket value that is missing or not a list, no iteration runs, but
		// the item is still passed on below.
		if (
				(handler != null) && 
				(handler.getWeakBucketValue("Portfolio.Asset-list") != null) &&
				(handler.getWeakBucketValue("Portfolio.Asset-list") instanceof List)
				)
		{
			List<PortfolioAssetModel> lstAsset = (List)handler.getWeakBucketValue("Portfolio.Asset-list");
			
			for (PortfolioAssetModel asset : lstAsset)
			{
				// Expose the current asset as formatted XML
				try
				{
					// If formatting throws, setStrongBucketValue is never reached, so
					// "Portfolio.Asset" keeps whatever it held before, such as the previous
					// asset's XML.
					handler.setStrongBucketValue(
								"Portfolio.Asset",
								new BucketString(StringUtil.formatXML(asset.toXML())));
				}
				catch (TransformerException | IOException e)
				{
					log(Level.SEVERE, "Could not format asset XML", e);
				}
				
				// Stored as a string starting at 1: with three assets the steps see "1", "2" and
				// "3", and the second logs "Iteration 2/3 starts".
				handler.setWeakBucketValue("iteratorIndex", iIterIndex + "");
				
				handler.log(Level.FINER, "Iteration " + iIterIndex + "/" + lstAsset.size() + " starts");
				
				// The whole map runs from its INITIAL link once for each asset, always against the
				// same item.
				handleWorkflow(handler, item, getWorkflowMap());
				
				handler.log(Level.FINER, "Iteration " + iIterIndex + "/" + lstAsset.size() + " ends");
				
				iIterIndex++;
			} //for (PortfolioAssetModel asset : lstAsset)
		}
		
		// fSuccess is never cleared, so the result holds exactly one "passon" pair whatever the
		// iterations did.
		if (fSuccess)
		{
			lstResult.add(new ConnectorItemPair(
					"passon",
					item));
		}
		
		return lstResult;
	}
	
	
	/**
	 * Starts at the first link whose source VIID is "INITIAL"; a map without such a link runs
	 * nothing.
	 */
	private void handleWorkflow(
			final HandlingModel handler,
			final IItemWrapper item,
			final WorkflowMapModel map)
	{
		WorkflowMapLinkModel linkSourceInitial = null;

		for (WorkflowMapLinkModel link : map.getWorkflowLinks())
		{
			if ("INITIAL".equals(link.getSourceComponentVIID()))
			{
				linkSourceInitial = link;
				break;
			}
		}

		if (linkSourceInitial != null)
		{
			handleWorkflow(handler, item, map, linkSourceInitial);
		}
	}


	/**
	 * Runs the link's destination component, then follows each outgoing link on the connectors it
	 * emitted, recursing depth-first; a null link does nothing, and an unknown destination VIID
	 * only logs a warning.
	 */
	private void handleWorkflow(
			final HandlingModel handler,
			final IItemWrapper item,
			final WorkflowMapModel map,
			final WorkflowMapLinkModel link)
	{
		if (link != null)
		{
			WComponentLogUtil logutil = null;

			String strDestComponentVIID = link.getDestinationComponentVIID();
			IWComponentModel compDest = map.getWorkflowItemWithVIID(strDestComponentVIID);
			IWComponentModel compTmp = null;
			List<ConnectorItemPair>  lstOutput = new ArrayList<>();

			if (compDest != null)
			{
				// The component gets its own log util, whose path extends this action's middle and
				// end log paths; getLogUtil must return a WComponentLogUtil or the cast throws.
				logutil = new WComponentLogUtil(
						handler,
						compDest,
						((WComponentLogUtil) getLogUtil()).getLogMiddlePath() + "/" + ((WComponentLogUtil) getLogUtil()).getLogEndPath());
				compDest.setLogUtil(logutil);
	
				try
				{
	
					// A filter always yields "passon", and any connector it returns is inserted
					// ahead of it, so a filter returning "yes" gives ["yes", "passon"]; components
					// of any other category produce no output.
					if (WorkflowComponentCategoryType.FILTER == compDest.getCategory())
					{
						// it's a filter
						lstOutput.add(new ConnectorItemPair("passon", item));
						handler.log(Level.FINER, "<h5>Filter " + compDest.getName() + " starts</h5>");
						String strOutput = ((ServerFilter) compDest).filter(handler);
						if (strOutput != null)
						{
							lstOutput.add(0, new ConnectorItemPair(strOutput, item));
						}
						strOutput = null;
					}
					else if (WorkflowComponentCategoryType.ACTION == compDest.getCategory())
					{
						// it's an action
						handler.log(Level.FINER, "<h5>Action " + compDest.getName() + " starts</h5>");
						// The action's connector pairs are appended in the order executeAction
						// returns them.
						List<ConnectorItemPair> lstTmp = ServerWorkflowUtil.executeAction(
								handler,
								(AWorkflowActionModel) compDest,
								item,
								false);
						lstOutput.addAll(lstTmp);
						lstTmp = null;
					}
	
					if (lstOutput.size() > 0)
					{
						
						StringBuffer strT = new StringBuffer();

						strT.append("<table class=\"table table-sm table-striped\"><thead><tr><th>Connector</th><th>Item</th><th>Workflow Component</th></tr></thead><tbody>");
						for (ConnectorItemPair pair : lstOutput)
						{
							compTmp = null;
							// The log table shows only the first link that matches this component
							// and connector, while the loop at the end follows every matching
							// link.
							for (WorkflowMapLinkModel linkTmp : map.getWorkflowLinks())
							{
								if (
										strDestComponentVIID.equals(linkTmp.getSourceComponentVIID()) &&
										pair.getConnectorID().equals(linkTmp.getSourceConnectorUID()))
								{
									compTmp = map.getWorkflowItemWithVIID(linkTmp.getDestinationComponentVIID());
									break;
								}
							}

							strT.append("<tr>");
							strT.append("<td>");
							strT.append(pair.getConnectorID());
							strT.append("</td>");
							strT.append("<td>");
							strT.append(pair.getItem());
							strT.append("</td>");
							strT.append("<td>");
							strT.append(compTmp == null ? "No further workflow connected" : compTmp);
							strT.append("</td>");
							strT.append("</tr>");
						}
						strT.append("</tbody></table></div>");

						handler.log(
								Level.FINER,
								LogUtil.wrapCollapsible("Continued Events", strT.toString()));

						strT = null;
	
					}

				}
				finally
				{
					// Clean up in finally so that it still gets closed on exceptions.
					if (logutil != null)
					{
						logutil.cleanup();
					}
					logutil = null;
				}
	
	
				// Persist the changed handler state.
				try
				{
					// Reached only if the component did not throw; a failed save is logged and the
					// traversal still continues.
					CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);
				}
				catch (SQLException e)
				{
					handler.log(Level.SEVERE, "Could not save handler to backend", e);
				}
	
				for (ConnectorItemPair pair : lstOutput)
				{
					for (WorkflowMapLinkModel linkTmp : map.getWorkflowLinks())
					{
						// Let's be safe and not allow any nulls to come up.
						if (
								(strDestComponentVIID != null) &&
								strDestComponentVIID.equals(linkTmp.getSourceComponentVIID()) &&
								pair.getConnectorID().equals(linkTmp.getSourceConnectorUID()))
						{
							// Each match of connector and link recurses, so two links on one
							// connector run both branches in turn, each with the same item.
							handleWorkflow(handler, item, map, linkTmp);
						}
					}
				}
			}
			else
			{
				handler.log(
						Level.WARNING,
						"Could not find destination component with VIID " + strDestComponentVIID);						
			}
			
			strDestComponentVIID = null;
			compDest = null;
			compTmp = null;
			lstOutput = null;
		}
	}	
	
}
