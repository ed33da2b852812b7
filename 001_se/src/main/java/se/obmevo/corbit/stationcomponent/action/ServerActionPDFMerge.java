/*
 * Exposes the PDF merge model as a server action; all behaviour comes from ActionPDFMergeModel.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionPDFMergeModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionPDFMerge extends ActionPDFMergeModel
	implements ServerAction
{
	private static final long serialVersionUID = 1L;
}
