/*
 * Panel that shows one IListItem and turns mouse input into events: a press reports the item and
 * its modifier keys to selection control listeners, and a double click asks edit control listeners
 * to edit it. It registers itself with its current item and, on each item UI change, calls the
 * subclass's updateView and then revalidates and repaints. The selection background starts as the
 * look and feel's "List.selectionBackground" color.
 */
package se.obmevo.ui.list;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.UIManager;

import se.obmevo.ui.LPanel;

public abstract class AListRenderer extends LPanel implements IListRenderer, IListItemListener
{

  //------------------------------------------------------------------------------------------------------------------
  // Fields
  //------------------------------------------------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  /**
   * Created once on first request and then reused.
   */
  private MouseListener mlistenerSelection;

  /**
   * The shown item; setData moves this renderer's listener registration from the old item to the
   * new one.
   */
  private IListItem mitem;

  private Color mclrSelectionBackground;

  //------------------------------------------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------------------------------------------

  public AListRenderer()
  {
    // The same adapter instance is returned by later getListenerSelection calls.
    addMouseListener(getListenerSelection());
    // UIManager.getColor returns null when the look and feel has no such key, leaving the color
    // null.
    setSelectionBackground(UIManager.getColor("List.selectionBackground"));
  }

  //------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------

  public void addEditControlListener(IListEditControlListener listener)
  {
    // listenerList is the EventListenerList inherited from JComponent; entries are keyed by class,
    // so these do not mix with other listener types.
    listenerList.add(IListEditControlListener.class, listener);
  }

  public void addSelectionControlListener(SelectionControlListener listener)
  {
    listenerList.add(SelectionControlListener.class, listener);
  }

  /**
   * Notifies the edit control listeners that the item should be edited.
   */
  protected void fireEditWanted()
  {
    // Pairs of class and listener; getData may be null when no item is set, and listeners then
    // receive null.
    Object[] rglistener = listenerList.getListenerList();
    for(int i = 0; i < rglistener.length - 1; i += 2)
    {
      if(rglistener[i] == IListEditControlListener.class)
      {
        ((IListEditControlListener) rglistener[i + 1]).listItemEditWanted(getData());
      }
    }
    rglistener = null;
  }

  /**
   * Notifies the selection control listeners of a press with the given extended modifiers.
   */
  protected void fireSelectionControl(int iKeyModifiers)
  {
    // iKeyModifiers is the extended mask from MouseEvent.getModifiersEx, for example
    // SHIFT_DOWN_MASK for a shift-press.
    Object[] rglistener = listenerList.getListenerList();
    for(int i = 0; i < rglistener.length - 1; i += 2)
    {
      if(rglistener[i] == SelectionControlListener.class)
      {
        ((SelectionControlListener) rglistener[i + 1]).listItemSelectionChange(getData(), iKeyModifiers);
      }
    }
    rglistener = null;
  }

  /*
   * (non-Javadoc)
   *
   * @see se.obmevo.ui.list.IListRenderer#getData()
   */
  public IListItem getData()
  {
    return mitem;
  }

  protected MouseListener getListenerSelection()
  {
    if(mlistenerSelection == null)
    {
      mlistenerSelection = new MouseAdapter()
      {

        @Override
        public void mousePressed(MouseEvent e)
        {
          // Fires on press, not click, so selection reacts before the button is released.
          fireSelectionControl(e.getModifiersEx());
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
          // Each press of a double click has already fired selection; only the second click, with
          // count 2, requests editing, and a third click (count 3) does not.
          if(e.getClickCount() == 2)
          {
            fireEditWanted();
          }
        }
      };
    }
    return mlistenerSelection;
  }

  /**
   * @return the selectionBackground
   */
  public Color getSelectionBackground()
  {
    return mclrSelectionBackground;
  }

  public boolean isSelected()
  {
    // A renderer with no item counts as not selected.
    if(getData() != null && getData().isSelected())
    {
      return true;
    }

    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see se.obmevo.ui.list.IListItemListener#listItemUIChange(se.obmevo.ui.list.IListItem)
   */
  public void listItemUIChange(IListItem item)
  {
    // The passed item is not used; the view is always rebuilt from getData.
    updateView();
    revalidate();
    repaint();
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see se.obmevo.ui.list.IListRenderer#removeEditControlListener(se.obmevo.ui.list.IListEditControlListener )
   */
  public void removeEditControlListener(IListEditControlListener listener)
  {
    listenerList.remove(IListEditControlListener.class, listener);
  }

  public void removeSelectionControlListener(SelectionControlListener listener)
  {
    listenerList.remove(SelectionControlListener.class, listener);
  }

  /*
   * (non-Javadoc)
   *
   * @see se.obmevo.ui.list.IListRenderer#setData(se.obmevo.ui.list.IListItem)
   */
  public void setData(IListItem data)
  {
    // Detaching first stops the old item's changes from refreshing this renderer; passing null
    // only detaches.
    if(mitem != null)
    {
      mitem.removeListItemListener(this);
    }
    mitem = data;

    if(mitem != null)
    {
      mitem.addListItemListener(this);
    }

    // Runs even when data is null, so updateView is reached with getData returning null.
    updateView();
    revalidate();
    repaint();
  }

  /*
   * (non-Javadoc)
   * 
   * @see se.obmevo.ui.list.IListRenderer#setSelectionBackground(java.awt.Color)
   */
  public void setSelectionBackground(Color clr)
  {
    // Only stores the color and repaints; updateView is not called.
    mclrSelectionBackground = clr;
    revalidate();
    repaint();
  }

  /**
   * Refreshes the renderer's content from its current data.
   */
  protected abstract void updateView();
}
