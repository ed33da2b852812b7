/*
 * Renderer with no content that only reserves a preferred size; it inherits mouse selection,
 * double-click editing and item listening from AListRenderer. PrototypeListItem creates it as the
 * default renderer, passing its own preferred size.
 */
package se.obmevo.ui.list;

import java.awt.Dimension;

public class EmptyListRenderer extends AListRenderer
{

  //------------------------------------------------------------------------------------------------------------------
  // Fields
  //------------------------------------------------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  //------------------------------------------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------------------------------------------

  public EmptyListRenderer(Dimension dim)
  {
    // With PrototypeListItem's default this is 18 by 18, so each blank renderer takes that space
    // in the list.
    setPreferredSize(dim);
  }

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  /*
   * (non-Javadoc)
   *
   * @see se.obmevo.ui.list.AListRenderer#updateView()
   */
  @Override
  protected void updateView()
  {
  }

}
