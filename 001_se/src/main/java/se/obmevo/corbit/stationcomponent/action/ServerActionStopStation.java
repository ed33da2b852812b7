/*
 * Server-side stop station action; all of its behaviour comes from ActionStopStationModel, and it
 * implements ServerAction.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionStopStationModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionStopStation
extends ActionStopStationModel
implements ServerAction
{
    private static final long serialVersionUID = 1L;
}
