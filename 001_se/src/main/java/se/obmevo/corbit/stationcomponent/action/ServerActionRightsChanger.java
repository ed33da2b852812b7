package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionRightsChangerModel;
import se.obmevo.corbit.core.ServerAction;

/**
 * The rights changer action.
 * Server side has no own handling.
 */
public class ServerActionRightsChanger extends ActionRightsChangerModel implements ServerAction {
	/**
	 * Rights changes are done entirely by the inherited model, so the server adds nothing of its
	 * own.
	 */
	private static final long serialVersionUID = 1L;

}
