/*
 * Server-side email move action; all its behaviour comes from ActionEmailMoveModel.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionEmailMoveModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionEmailMove extends ActionEmailMoveModel implements
		ServerAction {
	private static final long serialVersionUID = 1L;

}
