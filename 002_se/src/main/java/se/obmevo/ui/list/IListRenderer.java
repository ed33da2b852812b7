/*
 * Contract for a component that shows one IListItem and reports presses and edit requests to its
 * listeners; AListContentPane keeps renderers in order and pushes its selection background to
 * each.
 */
package se.obmevo.ui.list;

import java.awt.Color;

public interface IListRenderer
{

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  public void addEditControlListener(IListEditControlListener listener);

  public void addSelectionControlListener(SelectionControlListener listener);

  /**
   * Null when no item is set; AListPane sets null when it removes a renderer.
   */
  public IListItem getData();

  public Color getSelectionBackground();

  public void removeEditControlListener(IListEditControlListener listener);

  public void removeSelectionControlListener(SelectionControlListener listener);

  /**
   * In AListRenderer this moves the renderer's item listener to the new item and refreshes the
   * view.
   */
  public void setData(IListItem data);

  public void setSelectionBackground(Color clr);
}
