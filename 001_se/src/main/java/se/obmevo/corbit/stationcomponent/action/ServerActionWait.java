/*
 * Server-side wait action with no behaviour of its own; everything comes from ActionWaitModel, and
 * it implements ServerAction.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionWaitModel;
import se.obmevo.corbit.core.ServerAction;

/*************************************************************************************************
* Wait action.
*/

public class ServerActionWait
extends ActionWaitModel
implements ServerAction
{
    private static final long serialVersionUID = 1L;
}
