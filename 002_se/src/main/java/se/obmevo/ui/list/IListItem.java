/*
 * Contract for a list entry with selected and editing flags and a set of listeners told about UI
 * changes; each renderer registers on the item it shows.
 */
package se.obmevo.ui.list;

public interface IListItem
{

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  public void addListItemListener(IListItemListener listener);

  public void forceUpdateUI();

  public boolean isEditing();

  public boolean isSelected();

  public void removeListItemListener(IListItemListener listener);

  public void setEditing(boolean fEditing);

  /**
   * In AListItem, setSelected(false) also ends editing.
   */
  public void setSelected(boolean fSelected);
}
