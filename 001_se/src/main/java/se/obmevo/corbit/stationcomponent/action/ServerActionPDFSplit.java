/*
 * Exposes the PDF split model as a server action; all behaviour comes from ActionPDFSplitModel.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionPDFSplitModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionPDFSplit extends ActionPDFSplitModel
	implements ServerAction
{
	private static final long serialVersionUID = 1L;
}
