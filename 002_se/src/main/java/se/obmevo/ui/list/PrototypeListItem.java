/*
 * Default prototype used by AListPane: an 18 by 18 panel whose createRenderer returns a blank
 * EmptyListRenderer of the same preferred size. It is never shown itself; only its size reaches
 * the renderers it creates.
 */
package se.obmevo.ui.list;

import java.awt.Dimension;

import javax.swing.JPanel;

public class PrototypeListItem extends JPanel implements IListPrototypeItem
{

  //------------------------------------------------------------------------------------------------------------------
  // Fields
  //------------------------------------------------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  //------------------------------------------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------------------------------------------

  public PrototypeListItem()
  {
    // This size becomes the size of every renderer created by this prototype.
    setPreferredSize(new Dimension(18, 18));
  }

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  /*
   * (non-Javadoc)
   * 
   * @see se.obmevo.ui.list.IListPrototypeItem#createRenderer()
   */
  public IListRenderer createRenderer()
  {
    // The size is read at each call, so changing this panel's preferred size affects only
    // renderers created afterward.
    return new EmptyListRenderer(getPreferredSize());
  }
}
