/*
 * Scrollable list panel that mirrors a DefaultListModel of IListItem elements. For each added or
 * removed interval it keeps a parallel item list, a renderer in a ListContentPane and the
 * selection model's indices in step. Renderers report presses and double clicks back here; presses
 * become selection model changes, whose events set each affected item's selected flag, which the
 * item forwards to its renderer. setModel replays removal of the old contents and insertion of the
 * new ones, so renderers match the current model. Only LScrollPane children can be added, and
 * remove(int) and removeAll do nothing.
 */
package se.obmevo.ui.list.java6;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.obmevo.core.LUtil;
import se.obmevo.ui.LScrollPane;
import se.obmevo.ui.list.IListEditControlListener;
import se.obmevo.ui.list.IListItem;
import se.obmevo.ui.list.IListPrototypeItem;
import se.obmevo.ui.list.IListRenderer;
import se.obmevo.ui.list.ListContentPane;
import se.obmevo.ui.list.PrototypeListItem;
import se.obmevo.ui.list.SelectionControlListener;

public abstract class AListPane extends JPanel implements ListDataListener, ListSelectionListener,
    SelectionControlListener, IListEditControlListener
{

	//------------------------------------------------------------------------------------------------------------------
	// Fields
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Elements are cast to IListItem when read, so each element must be one.
	 */
	private DefaultListModel mmodData;

	private ListSelectionModel mmodSelection;

	private LScrollPane mscrollList;

	private JPanel mpnlListHolder;

	private ListContentPane mpnlList;

	/**
	 * Same items in the same order as the model; used to find an item's index by equals after the
	 * model has already changed.
	 */
	private List<IListItem> mlstItem;

	/**
	 * Creates a renderer for each item added from now on; replacing it leaves existing renderers
	 * as they are.
	 */
	private IListPrototypeItem mitemPrototype;

	//------------------------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------------------------

	public AListPane()
	{
		super();

		setLayout(new BorderLayout());

		// add goes through addImpl, which accepts this because it is an LScrollPane; the scroll
		// pane builds the holder and list pane on first access.
		add(getScroll(), BorderLayout.CENTER);
	}

	//------------------------------------------------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------------------------------------------------

	public void addItem(IListItem cmp)
	{
		// An index equal to the count appends at the end.
		insertItemAt(cmp, getItemCount());
	}

	/*
	 * (non-JavaDoc)
	 *
	 * Only the scroll pane may be added as a child.
	 *
	 * @see java.awt.Container#addImpl(java.awt.Component, java.lang.Object, int)
	 */
	@Override
	protected void addImpl(Component comp, Object constraints, int index)
	{
		// Any other component is dropped without error.
		if(comp instanceof LScrollPane)
		{
			super.addImpl(comp, constraints, index);
		}
	}

	/**
	 * Creates a renderer for the item at the given index and adds it to the list pane.
	 */
	private void addRenderer(int iIndex)
	{
		IListRenderer renderer = null;

		// A new renderer per item, so the prototype decides the renderer type.
		renderer = getPrototypeItem().createRenderer();
		// This pane receives the renderer's presses as listItemSelectionChange and its double
		// clicks as listItemEditWanted.
		renderer.addSelectionControlListener(this);
		renderer.addEditControlListener(this);
		// setData also registers the renderer on the item, so later flag changes repaint it.
		renderer.setData(getItem(iIndex));

		// Placed at the same index as the item, keeping renderer order equal to model order.
		getListPane().addRenderer(iIndex, renderer);
	}

	public void clearSelection()
	{
		// The selection event this fires reaches valueChanged, which deselects the affected items.
		getSelectionModel().clearSelection();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void contentsChanged(ListDataEvent evt)
	{
	}

	protected List<IListItem> getAllItems()
	{
		if(mlstItem == null)
		{
			mlstItem = new ArrayList<IListItem>();
		}
		return mlstItem;
	}

	public IListItem getItem(int iIndex)
	{
		// Out-of-range indices such as -1 or getItemCount() return null instead of throwing.
		return (IListItem)(iIndex >= 0 && iIndex < getItemCount() ? getModel().getElementAt(iIndex) : null);
	}

	public int getItemCount()
	{
		// Counts the model, which can already differ from mlstItem while a removal is being
		// handled.
		return getModel().getSize();
	}

	protected ListContentPane getListPane()
	{
		if(mpnlList == null)
		{
			mpnlList = new ListContentPane()
			{

				/**
				 * Default serial version UID
				 */
				private static final long serialVersionUID = 1L;

				/*
				 * (non-Javadoc)
				 *
				 * @see java.awt.Component#getPreferredSize()
				 */
				@Override
				public Dimension getPreferredSize()
				{
					return super.getPreferredSize();
				}
			};
		}
		return mpnlList;
	}

	protected JPanel getListPaneHolder()
	{
		if(mpnlListHolder == null)
		{
			mpnlListHolder = new JPanel(new BorderLayout());
			// NORTH in a BorderLayout keeps the list at its preferred height at the top instead of
			// stretching it to fill the viewport.
			mpnlListHolder.add(getListPane(), BorderLayout.NORTH);
		}
		return mpnlListHolder;
	}

	public DefaultListModel getModel()
	{
		if(mmodData == null)
		{
			// Going through setModel registers this pane as listener on the new model.
			setModel(new DefaultListModel());
		}
		return mmodData;
	}

	/**
	 * @return the itemPrototype
	 */
	public IListPrototypeItem getPrototypeItem()
	{
		if(mitemPrototype == null)
		{
			mitemPrototype = new PrototypeListItem();
		}
		return mitemPrototype;
	}

	/**
	 * @return the scroll
	 */
	protected LScrollPane getScroll()
	{
		if(mscrollList == null)
		{
			mscrollList = new LScrollPane(getListPaneHolder());
			mscrollList.setBorder(null);
		}
		return mscrollList;
	}

	public List<Integer> getSelectedIndices()
	{
		List<Integer> lstSelected = new ArrayList<Integer>();

		// A minimum of -1 means nothing is selected.
		if(getSelectionModel().getMinSelectionIndex() == -1)
		{
			return lstSelected;
		}

		int i = getSelectionModel().getMinSelectionIndex();
		int iM = getSelectionModel().getMaxSelectionIndex();

		// The selection may have gaps, so each index is checked; with {1, 4} selected it checks 1
		// to 4 and returns [1, 4].
		for(; i <= iM; i++)
		{
			if(getSelectionModel().isSelectedIndex(i))
			{
				lstSelected.add(Integer.valueOf(i));
			}
		}
		return lstSelected;
	}

	/**
	 * Get the item at the lead selection index of the selection model.
	 */
	public IListItem getSelectedItem()
	{
		// The lead is the index of the latest selection change and need not be selected; -1 yields
		// null.
		int iIndex = getSelectionModel().getLeadSelectionIndex();
		IListItem item = null;
		if(iIndex >= 0)
		{
			item = getItem(iIndex);
		}
		return item;
	}

	public ListSelectionModel getSelectionModel()
	{
		if(mmodSelection == null)
		{
			setSelectionModel(new DefaultListSelectionModel());
		}
		return mmodSelection;
	}

	/**
	 * Applies a press on the given index: the platform's multi-select key toggles it, shift extends the range,
	 * otherwise only this index is selected.
	 */
	protected void handleSelection(int iIndex, int iKeyModifiers)
	{
		// CTRL_DOWN_MASK when LUtil.WIN is true, otherwise META_DOWN_MASK.
		int iMultiSelectionMask = LUtil.WIN ? InputEvent.CTRL_DOWN_MASK : InputEvent.META_DOWN_MASK;
		int iRangeSelectionMask = InputEvent.SHIFT_DOWN_MASK;

		// The toggle test comes first, so a press with both the toggle key and shift toggles
		// rather than extends.
		if((iKeyModifiers & iMultiSelectionMask) == iMultiSelectionMask)
		{
			if(getSelectionModel().isSelectedIndex(iIndex))
			{
				getSelectionModel().removeSelectionInterval(iIndex, iIndex);
			}
			else
			{
				getSelectionModel().addSelectionInterval(iIndex, iIndex);
				// Moving the anchor lets a later shift-press extend the range from this index.
				getSelectionModel().setAnchorSelectionIndex(iIndex);
			}
		}
		else if((iKeyModifiers & iRangeSelectionMask) == iRangeSelectionMask)
		{
			// DefaultListSelectionModel selects from the anchor to the new lead; with anchor 2, a
			// shift-press on 5 selects 2 to 5.
			getSelectionModel().setLeadSelectionIndex(iIndex);
		}
		else
		{
			// A plain press also sets anchor and lead to this index.
			getSelectionModel().setSelectionInterval(iIndex, iIndex);
		}
	}

	/**
	 * Inserts the item at the given index; -1 or an index past the end appends it.
	 */
	public void insertItemAt(IListItem item, int iIndex)
	{
		int iInsertIndex = iIndex;
		// Other negative values are passed on unchanged to the model.
		if(iIndex == -1 || iIndex > getItemCount())
		{
			iInsertIndex = getItemCount();
		}

		// The model fires intervalAdded back to this pane, which creates the renderer; this is the
		// only path that adds one.
		getModel().add(iInsertIndex, item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void intervalAdded(ListDataEvent evt)
	{
		IListItem item = null;

		// Ascending order keeps each insert at an index that already exists or equals the current
		// size.
		for(int i = evt.getIndex0(); i <= evt.getIndex1(); i++)
		{
			item = (IListItem)getModel().getElementAt(i);
			getAllItems().add(i, item);
			addRenderer(i);
		}
		// Shifts selections at and after index0 up by the count; with {3} selected, adding two
		// items at 1 gives {5}.
		getSelectionModel().insertIndexInterval(evt.getIndex0(), evt.getIndex1() - evt.getIndex0() + 1, true);

		item = null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void intervalRemoved(ListDataEvent evt)
	{
		// Descending order keeps the indices still to remove valid; removing 2 to 4 handles 4, 3,
		// then 2.
		for(int i = evt.getIndex1(); i >= evt.getIndex0(); i--)
		{
			// The model has already dropped these elements, so the item list and renderers are
			// removed by index.
			getAllItems().remove(i);
			removeRenderer(i);
		}
		// Later selections shift down; {5} becomes {3} after removing 1 to 2.
		getSelectionModel().removeIndexInterval(evt.getIndex0(), evt.getIndex1());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.ui.list.IListEditControlListener#listItemEditWanted(se.obmevo.ui.list.IListItem)
	 */
	@Override
	public void listItemEditWanted(IListItem item)
	{
		for(IListItem itemTmp : getAllItems())
		{
			// Only the item equal to the argument ends selected and editing; every other item is
			// deselected and leaves editing.
			itemTmp.setSelected(itemTmp.equals(item));
			itemTmp.setEditing(itemTmp.equals(item));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.ui.list.SelectionControlListener#listItemSelectionChange(se.obmevo.ui.list.IListItem, int)
	 */
	@Override
	public void listItemSelectionChange(IListItem item, int iKeyModifiers)
	{
		// The index follows mlstItem order, which matches the model; the first equal item wins,
		// and an unknown item changes nothing.
		int iIndex = 0;

		for(IListItem itemTmp : getAllItems())
		{
			if(itemTmp.equals(item))
			{
				handleSelection(iIndex, iKeyModifiers);
				break;
			}
			iIndex++;
		}
	}

	/*
	 * (non-JavaDoc)
	 *
	 * @see java.awt.Container#remove(int)
	 */
	@Override
	public void remove(int index)
	{
	}

	/*
	 * (non-JavaDoc)
	 *
	 * @see java.awt.Container#removeAll()
	 */
	@Override
	public void removeAll()
	{
	}

	public void removeAllItems()
	{
		// DefaultListModel.clear fires one intervalRemoved for all elements when it is not empty.
		getModel().clear();
	}

	public void removeItemAt(int iIndex)
	{
		// An invalid index makes the model throw before any event is fired.
		getModel().removeElementAt(iIndex);
	}

	/**
	 * Removes the renderer at the given index and detaches it from this pane and its item.
	 */
	private void removeRenderer(int iIndex)
	{
		IListRenderer renderer = null;

		// ListContentPane also re-justifies the renderers after this index.
		renderer = getListPane().removeRenderer(iIndex);

		if(renderer != null)
		{
			renderer.removeSelectionControlListener(this);
			renderer.removeEditControlListener(this);
			// Clearing the data unregisters the renderer from its item, so the removed item no
			// longer refreshes it.
			renderer.setData(null);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.Component#setBackground(java.awt.Color)
	 */
	@Override
	public void setBackground(Color clr)
	{
		super.setBackground(clr);

		// Forwarded so the list pane behind the renderers uses the same color.
		getListPane().setBackground(clr);
	}

	public void setModel(DefaultListModel mod)
	{
		if(mmodData != null)
		{
			// Unregistered first so the replayed removal is not also received as a model event.
			mmodData.removeListDataListener(this);

			if(mmodData.getSize() > 0)
			{
				// Replays removal of every old element, clearing renderers, item list and
				// selection as if each had been removed.
				intervalRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, mmodData.getSize() - 1));
			}
		}

		mmodData = mod;

		if(mmodData != null)
		{
			if(mmodData.getSize() > 0)
			{
				// Existing elements get renderers once through this replay, before the listener is
				// added.
				intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, mmodData.getSize() - 1));
			}

			mmodData.addListDataListener(this);
		}
	}

	/**
	 * @param item
	 *            the itemPrototype to set
	 */
	public void setPrototypeItem(IListPrototypeItem item)
	{
		mitemPrototype = item;
		// Only revalidates; renderers already created keep their type.
		revalidate();
	}

	public void setSelectionModel(ListSelectionModel mod)
	{
		if(mmodSelection != null)
		{
			mmodSelection.removeListSelectionListener(this);
		}

		mmodSelection = mod;

		if(mmodSelection != null)
		{
			// Selection changes from the new model reach valueChanged, which updates the items'
			// selected flags.
			mmodSelection.addListSelectionListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent evt)
	{
		IListItem item = null;
		// Each item in the event's range takes its flag from the model; moving the selection from
		// 2 to 5 sets 2 to 4 false and 5 true.
		int iC = evt.getFirstIndex();
		int iCM = evt.getLastIndex();

		for(; iC <= iCM; iC++)
		{
			try
			{
				item = getItem(iC);
				// Indices past the item count give null and are skipped.
				if(item != null)
				{
					item.setSelected(getSelectionModel().isSelectedIndex(iC));
				}
			}
			catch(Exception e)
			{
				// A failure on one item is printed, and the remaining indices are still updated.
				e.printStackTrace();
			}
		}

		item = null;
	}
}
