/*
 * Base for list items that carry selected and editing flags and notify registered
 * IListItemListener objects each time either setter runs, whether or not the value changed.
 * Deselecting an item also ends its editing before the single notification goes out. The listener
 * list is created on first use and is transient, so after deserialization a fresh, empty list is
 * built on next access.
 */
package se.obmevo.ui.list;

import javax.swing.event.EventListenerList;

import se.obmevo.ui.AChangePane;

public abstract class AListItem extends AChangePane implements IListItem
{

	//------------------------------------------------------------------------------------------------------------------
	// Fields
	//------------------------------------------------------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized; getListenerList recreates it whenever it is null.
	 */
	private transient EventListenerList mlistenerList;

	private boolean mfSelected;

	private boolean mfEditing;

	//------------------------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------------------------

	public AListItem()
	{
	}

	//------------------------------------------------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.ui.list.IListItem#addListItemListener(se.obmevo.ui.list.IListItemListener)
	 */
	public void addListItemListener(IListItemListener listener)
	{
		// EventListenerList keys each entry by class, so only fireItemUIChange's IListItemListener
		// entries are reached by it.
		getListenerList().add(IListItemListener.class, listener);
	}

	/**
	 * Notifies all item listeners that the item's UI state changed.
	 */
	protected void fireItemUIChange()
	{
		Object[] rglistener = getListenerList().getListenerList();
		// The array holds class and listener pairs, class at even indices and the listener at the
		// next odd index, hence the step of two.
		for(int i = 0; i < rglistener.length - 1; i += 2)
		{
			if(rglistener[i] == IListItemListener.class)
			{
				((IListItemListener)rglistener[i + 1]).listItemUIChange(this);
			}
		}
		rglistener = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.ui.list.IListItem#forceUpdateUI()
	 */
	public void forceUpdateUI()
	{
		// Changes no state; it only re-sends the UI change so renderers refresh.
		fireItemUIChange();
	}

	/**
	 * @return the listenerList
	 */
	@Override
	protected EventListenerList getListenerList()
	{
		// Built here on demand because the field is transient and may be null after
		// deserialization.
		if(mlistenerList == null)
		{
			mlistenerList = new EventListenerList();
		}
		return mlistenerList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.ui.list.IListItem#isEditing()
	 */
	public boolean isEditing()
	{
		return mfEditing;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.ui.list.IListItem#isSelected()
	 */
	public boolean isSelected()
	{
		return mfSelected;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.ui.list.IListItem#removeListItemListener(se.obmevo.ui.list.IListItemListener)
	 */
	public void removeListItemListener(IListItemListener listener)
	{
		getListenerList().remove(IListItemListener.class, listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.ui.list.IListItem#setEditing(boolean)
	 */
	public void setEditing(boolean fEditing)
	{
		mfEditing = fEditing;
		// Notifies even when fEditing equals the current value.
		fireItemUIChange();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.ui.list.IListItem#setSelected(boolean)
	 */
	public void setSelected(boolean fSelected)
	{
		mfSelected = fSelected;
		// Editing cannot outlive selection: setSelected(false) on an editing item clears the flag
		// directly, so listeners see one event with both flags false.
		if(!fSelected && isEditing())
		{
			mfEditing = false;
		}
		fireItemUIChange();
	}
}
