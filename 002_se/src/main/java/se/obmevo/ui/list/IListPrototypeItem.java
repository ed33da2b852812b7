/*
 * Factory for renderers: AListPane calls createRenderer once for each item inserted into its
 * model.
 */
package se.obmevo.ui.list;

import java.awt.Dimension;

public interface IListPrototypeItem
{

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  public IListRenderer createRenderer();

  public Dimension getPreferredSize();
}
