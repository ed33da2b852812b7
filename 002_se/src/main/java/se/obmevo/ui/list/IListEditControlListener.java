/*
 * Callback through which a renderer asks that its shown item be edited; AListRenderer fires it on
 * a double click with its current item, which may be null.
 */
package se.obmevo.ui.list;

import java.util.EventListener;

public interface IListEditControlListener extends EventListener
{

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  public void listItemEditWanted(IListItem item);
}
