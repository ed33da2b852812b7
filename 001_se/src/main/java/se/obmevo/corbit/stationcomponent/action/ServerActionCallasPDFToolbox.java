/*
 * Server-side action type whose behaviour comes entirely from its inherited model; this subclass
 * only marks it as a ServerAction.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionCallasPDFToolboxModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionCallasPDFToolbox
  extends ActionCallasPDFToolboxModel
  implements ServerAction
{
  private static final long serialVersionUID = 1L;
}
