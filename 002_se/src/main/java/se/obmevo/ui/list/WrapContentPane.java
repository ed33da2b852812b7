/*
 * Flows renderers side by side with leading alignment and wraps them into further rows through
 * WrapLayout. justify walks the range and adds each renderer that is not yet a child of this pane,
 * then starts a RepaintThread for the pane.
 */
package se.obmevo.ui.list;

import java.awt.Component;
import java.awt.FlowLayout;

import se.obmevo.ui.RepaintThread;
import se.obmevo.ui.WrapLayout;

public class WrapContentPane extends AListContentPane
{

  //------------------------------------------------------------------------------------------------------------------
  // Fields
  //------------------------------------------------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  //------------------------------------------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------------------------------------------

  public WrapContentPane()
  {
    super();

    setLayout(new WrapLayout(this, FlowLayout.LEADING, 8, 8));
  }

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Adds any renderer in the range that is not yet a child of this pane.
   */
  @Override
  protected void justify(int iIndex0, int iIndex1)
  {
    Component renderer = null;
    validate();
    for(int i = iIndex0; i <= iIndex1; i++)
    {
      try
      {
        renderer = (Component) getRenderers().get(i);

        // Renderers already in this pane are skipped, so re-justifying a range never adds one
        // twice; Container.add moves a renderer from any other parent.
        if(renderer.getParent() == null || !renderer.getParent().equals(this))
        {
          add(renderer);
        }
      }
      catch(Exception e)
      {
        // A failure on one index is printed, and the loop continues with the next.
        e.printStackTrace();
      }

    }

    new RepaintThread(this).start();

    renderer = null;
  }
}
