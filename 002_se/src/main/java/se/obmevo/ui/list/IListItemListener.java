/*
 * Callback an item fires when its selected or editing state is set or a refresh is forced;
 * AListRenderer answers by rebuilding its view.
 */
package se.obmevo.ui.list;

import java.util.EventListener;

public interface IListItemListener extends EventListener
{

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  public void listItemUIChange(IListItem item);
}
