/*
 * Lays renderers out in one column with GridBagLayout, putting each renderer on the grid row equal
 * to its index. justify copies the renderers in the range and their indices while holding the
 * list's monitor, hands each to LGUtil.changeComp with fixed constraints, then revalidates and
 * repaints once.
 */
package se.obmevo.ui.list;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.ui.LGUtil;

public class ListContentPane extends AListContentPane
{

  //------------------------------------------------------------------------------------------------------------------
  // Fields
  //------------------------------------------------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  //------------------------------------------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------------------------------------------

  public ListContentPane()
  {
    super();

    // justify supplies GridBag constraints, so the pane needs this layout before any renderer is
    // placed.
    setLayout(new GridBagLayout());
  }

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Places each renderer in the range on its own grid row.
   */
  @Override
  protected void justify(int iIndex0, int iIndex1)
  {
    List<IListRenderer> lstRenderer = new ArrayList<IListRenderer>();
    List<Integer> lstIndex = new ArrayList<Integer>();
    synchronized(getRenderers())
    {
      // The range is inclusive and empty when iIndex0 exceeds iIndex1, as after removing the last
      // renderer.
      for(int i = iIndex0; i <= iIndex1; i++)
      {
        lstRenderer.add(getRenderers().get(i));
        lstIndex.add(Integer.valueOf(i));
      }

      int iM = lstRenderer.size();

      for(int i = 0; i < iM; i++)
      {
        try
        {
          // The row is the list index, so after an insert at 2, the renderers formerly on rows 2
          // to n move to rows 3 to n+1.
          LGUtil.changeComp((Component) lstRenderer.get(i), this, 0, lstIndex.get(i).intValue(), 1, 1,
              GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        }
        catch(Exception e)
        {
          // A failure on one renderer is printed, and the remaining renderers are still placed.
          e.printStackTrace();
        }
      }
    }
    // Done once after all placements rather than once per renderer.
    revalidate();
    repaint();

    lstRenderer = null;
    lstIndex = null;
  }
}
