/*
 * Server-side action type that adds nothing to its inherited model except marking it a
 * ServerAction.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionAdPointModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionAdPoint
  extends ActionAdPointModel
  implements ServerAction
{
  private static final long serialVersionUID = 1L;
}
