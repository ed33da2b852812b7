/*
 * Server-side email copy action; all its behaviour comes from ActionEmailCopyModel.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionEmailCopyModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionEmailCopy extends ActionEmailCopyModel implements
		ServerAction {

	private static final long serialVersionUID = 1L;

}
