/*
 * Holds an ordered list of list renderers inside a panel and keeps one selection background shared
 * by all of them. Subclasses decide where renderers go through justify, which runs after every
 * insert or removal with the range from the changed index to the last renderer. The renderer list
 * is created on first access. removeRenderer casts the renderer to Component, so each renderer
 * here must also be a Component.
 */
package se.obmevo.ui.list;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.ui.LPanel;

public abstract class AListContentPane extends LPanel
{

  //------------------------------------------------------------------------------------------------------------------
  // Fields
  //------------------------------------------------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  /**
   * Order in this list is the order of indices passed to addRenderer, removeRenderer and justify.
   */
  private List<IListRenderer> mlstRenderer;

  /**
   * Null until setSelectionBackground is called; while null, addRenderer leaves each renderer's
   * own color alone.
   */
  private Color mclrSelectionBackground;

  //------------------------------------------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------------------------------------------

  public AListContentPane()
  {
    setTransferBackground(false);
  }

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  public void addRenderer(int iIndex, IListRenderer renderer)
  {
    // Only a non-null pane color overrides the renderer's, so a renderer keeps its own default
    // until the pane has a color.
    if(getSelectionBackground() != null)
    {
      renderer.setSelectionBackground(getSelectionBackground());
    }

    // List.add throws IndexOutOfBoundsException when iIndex is below 0 or above the current count.
    getRenderers().add(iIndex, renderer);

    // Every renderer after the insert point shifts by one, so the whole tail is re-justified; with
    // 5 renderers, inserting at 2 gives justify(2, 5).
    justify(iIndex, getRendererCount() - 1);
  }

  public IListRenderer getRenderer(int iIndex)
  {
    return getRenderers().get(iIndex);
  }

  public int getRendererCount()
  {
    return getRenderers().size();
  }

  public List<IListRenderer> getRenderers()
  {
    if(mlstRenderer == null)
    {
      mlstRenderer = new ArrayList<IListRenderer>(10);
    }
    return mlstRenderer;
  }

  public Color getSelectionBackground()
  {
    return mclrSelectionBackground;
  }

  /**
   * Lays out the renderers between the two indices, both inclusive.
   */
  protected abstract void justify(int iIndex0, int iIndex1);

  public IListRenderer removeRenderer(IListRenderer renderer)
  {
    // indexOf matches by equals and finds only the first match; an unknown renderer returns null
    // and nothing changes.
    int iIndex = getRenderers().indexOf(renderer);
    if(iIndex != -1)
    {
      return removeRenderer(iIndex);
    }
    return null;
  }

  public IListRenderer removeRenderer(int iIndex)
  {
    IListRenderer renderer = getRenderers().remove(iIndex);
    remove((Component) renderer);
    // Removing index 2 of 6 leaves 5, so justify(2, 4) re-places the shifted tail; removing the
    // last one gives an empty range such as justify(5, 4).
    justify(iIndex, getRendererCount() - 1);
    return renderer;
  }

  public void setSelectionBackground(Color selectionBackground)
  {
    // Stored so renderers added later get the same color; storing null stops addRenderer from
    // overriding later renderers.
    mclrSelectionBackground = selectionBackground;

    for(IListRenderer renderer : getRenderers())
    {
      renderer.setSelectionBackground(selectionBackground);
    }
  }
}
