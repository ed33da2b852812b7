/*
 * Callback for a press on a renderer, carrying the shown item and the press's extended modifier
 * mask; AListPane turns it into a selection model change.
 */
package se.obmevo.ui.list;

import java.util.EventListener;

public interface SelectionControlListener extends EventListener
{

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  public void listItemSelectionChange(IListItem item, int iKeyModifiers);
}
