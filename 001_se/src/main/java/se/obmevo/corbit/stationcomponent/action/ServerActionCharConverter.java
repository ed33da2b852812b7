/*
 * Marks the inherited char-converter action model as a server action, adding only a fixed
 * serialization version.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionCharConverterModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionCharConverter extends ActionCharConverterModel implements ServerAction{

	private static final long serialVersionUID = 1L;

}
