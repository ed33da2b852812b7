package se.obmevo.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Abstract base class for tree setup nodes.
 */
public abstract class ATreeSetupNode<E> implements ITreeSetupNode2 {
	
	/**
	 * Only the children, the parent and the property map are serialized. The listener list and the
	 * change support are transient and are recreated lazily after deserialization.
	 */
	private static final long		serialVersionUID				= 1L;
	
	/** The listener list. */
	private transient EventListenerList				mlistenerList;
	
	private List<ITreeSetupNode2>					mlstChildren;
	
	/** The parent. */
	private MutableTreeNode							mparent;
	
	private transient PropertyChangeSupport			mChangeSupport;
	
	private Map<String, E>							mmapProperty;
	
	/**
	 * Add PropertyChangeListener.
	 * 
	 * @param listener the listener
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		getChangeSupport().addPropertyChangeListener(listener);
	}
	
	/**
	 * Adds a PropertyChangeListener to the listener list for a specific property.
	 * 
	 * @param strPropertyName The name of the property to listen on.
	 * @param listener The PropertyChangeListener to be added
	 * 
	 * @see #addPropertyChangeListener(PropertyChangeListener)
	 * 
	 */
	public void addPropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		getChangeSupport().addPropertyChangeListener(strPropertyName, listener);
	}
	
	/**
	 * The cast turns the enumeration of the child list into the wildcard type that the interface
	 * declares. It relies on every child being an ITreeSetupNode2, which insert enforces.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "cast" })
	public Enumeration<? extends ITreeSetupNode2> children() {
		return (Enumeration)Collections.enumeration(getChildren());
	}
	
	/**
	 * Produces a deep copy: copyImpl creates the node itself, then every child is copied
	 * recursively and appended in the same order. The child list is locked while it is iterated,
	 * so it cannot change mid-copy through code that synchronizes on that same list.
	 */
	public ATreeSetupNode<E> copy() {
		ATreeSetupNode<E> copy = null;
		synchronized (this.getChildren()) {
			copy = copyImpl();
			for (ITreeSetupNode2 child : this.getChildren()) {
				copy.insert(child.copy(), copy.getChildCount());
			}
			return copy;
		}
	}
	
	/**
	 * A move reuses the same node instance, so no copy is made and the children and properties
	 * stay shared.
	 */
	public ATreeSetupNode<E> copyForDnDMove() {
		return this;
	}
	
	public abstract ATreeSetupNode<E> copyImpl();
	
	/**
	 * Report a property change to registered listeners.
	 * 
	 * @param strProperty The name of the property that was changed.
	 * @param oldValue The old value of the property.
	 * @param newValue The new value of the property.
	 */
	protected void firePropertyChange(String strProperty, E oldValue, E newValue) {
		
		//No firing if identically.
		if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
			// Equal non-null values are suppressed here. A change from null to null still reaches
			// PropertyChangeSupport, which itself drops events where both values are null.
			return;
		}
		
		getChangeSupport().firePropertyChange(strProperty, oldValue, newValue);
	}
	
	private PropertyChangeSupport getChangeSupport() {
		if (mChangeSupport == null) {
			this.mChangeSupport = new PropertyChangeSupport(this);
		}
		
		return this.mChangeSupport;
	}
	
	/**
	 * The child node at the specified index.
	 * 
	 * @param iChildIndex the i child index
	 * 
	 * @return the child node or null if index out of legal interval.
	 */
	public ITreeSetupNode2 getChildAt(int iChildIndex) {
		// An out-of-range index yields null instead of an exception, as ITreeSetupNode2 documents.
		return (iChildIndex >= 0 && iChildIndex < getChildCount())
				? getChildren().get(iChildIndex)
				: null;
	}
	
	/**
	 * Gets the child count.
	 * 
	 * @return the child count
	 */
	public int getChildCount() {
		return getChildren().size();
	}
	
	/**
	 * Gets the children.
	 * 
	 * @return the children
	 */
	public List<ITreeSetupNode2> getChildren() {
		if (mlstChildren == null) {
			mlstChildren = new ArrayList<ITreeSetupNode2>();
		}
		return mlstChildren;
	}
	
	/**
	 * The index of the given child node or -1 if no such node.
	 * 
	 * @param node The node to find
	 * 
	 * @return Index of the child node.
	 */
	public int getIndex(TreeNode node) {
		if (node == null) {
			return -1;
		}
		
		// Membership is decided by the child's parent reference, not by the list. A node whose
		// parent is this node but which is missing from the list still gets -1 from indexOf.
		if (!isNodeChild(node)) {
			return -1;
		}
		
		return getChildren().indexOf(node);
	}
	
	/**
	 * Gets the listener list.
	 * 
	 * @return the listener list
	 */
	protected EventListenerList getListenerList() {
		
		if (this.mlistenerList == null) {
			this.mlistenerList = new EventListenerList();
		}
		
		return this.mlistenerList;
	}
	
	/**
	 * Gets the parent.
	 * 
	 * @return the parent
	 */
	public TreeNode getParent() {
		return this.mparent;
	}
	
	public Map<String, E> getProperties() {
		if (mmapProperty == null) {
			mmapProperty = new HashMap<String, E>();
		}
		
		return mmapProperty;
	}
	
	/**
	 * The cast is unchecked. A caller asking for a type other than E gets a ClassCastException
	 * where the result is used, not here. A stored key always has a non-null value, because
	 * setProperty removes keys set to null.
	 */
	public <F>  F getProperty(String strKey, F objDefault) {
		return hasProperty(strKey) ? (F)getProperties().get(strKey) : objDefault;
	}
	
	/**
	 * Gets the property change listeners.
	 * 
	 * @return The PropertyChangeListeners for this component
	 */
	protected PropertyChangeListener[] getPropertyChangeListeners() {
		// Unlike the other accessors, this one does not create the change support just to report
		// that there are no listeners.
		if (mChangeSupport == null) {
			return new PropertyChangeListener[0];
		}
		return this.mChangeSupport.getPropertyChangeListeners();
	}
	
	/**
	 * Gets the property change listeners.
	 * 
	 * @param strPropertyName The property name
	 * 
	 * @return The PropertyChangeListeners for a the property.
	 */
	protected PropertyChangeListener[] getPropertyChangeListeners(String strPropertyName) {
		return getChangeSupport().getPropertyChangeListeners(strPropertyName);
	}
	
	public boolean hasProperty(String strKey) {
		return getProperties().containsKey(strKey);
	}
	
	/**
	 * Inserts a MutableTreeNode as a child of this node at the specified child index. The new child node is added to the children collection before the original
	 * occupant of the specified child index (if any). The child is first removed from its old parent.
	 * 
	 * @param child The node to add. This argument must not be null, and must be an instance of ITreeSetupNode2.
	 * @param iChildIndex The index in the children collection, must be a within this nodes children interval.
	 */
	public void insert(MutableTreeNode child, int iChildIndex) {
		// The checks run before the child is detached from its old parent, so a rejected insert
		// leaves the tree unchanged. The ancestor check also rejects inserting this node into
		// itself.
		if (!getAllowsChildren()) {
			
			throw new IllegalStateException("node does not allow children");
		} else if (child == null) {
			
			throw new IllegalArgumentException("new child is null");
		} else if (!(child instanceof ITreeSetupNode2)) {
			throw new IllegalArgumentException("new child is not a ITreeSetupNode2");
		} else if (isNodeAncestor(child)) {
			
			throw new IllegalArgumentException("new child is an ancestor");
		}
		
		MutableTreeNode oldParent = (MutableTreeNode)child.getParent();
		boolean fAppend = (oldParent == this && iChildIndex == getChildCount());
		
		if (oldParent != null) {
			oldParent.remove(child);
		}
		
		if (fAppend) {
			iChildIndex = getChildCount();
		}
		
		child.setParent(this);
		// The index is checked only by the list. A value outside 0..size throws
		// IndexOutOfBoundsException after the child has already been re-parented to this node.
		getChildren().add(iChildIndex, (ITreeSetupNode2)child);
	}
	
	/**
	 * Is one of the ancestors of this node.
	 * 
	 * @param node the node to check if it is an ancestor of this node.
	 * 
	 * @return True if argument node is ancestor of this or the same as this.
	 */
	public boolean isNodeAncestor(MutableTreeNode node) {
		
		if (node == null) {
			return false;
		}
		
		TreeNode ancestor = this;
		
		// The walk includes this node itself, so a node counts as its own ancestor.
		do {
			
			if (ancestor == node) {
				ancestor = null;
				return true;
			}
			
		} while ((ancestor = ancestor.getParent()) != null);
		
		ancestor = null;
		
		return false;
	}
	
	/**
	 * Is the given node a child of this node.
	 * 
	 * @param node the node to check.
	 * 
	 * @return True if node is in the child list.
	 */
	public boolean isNodeChild(TreeNode node) {
		
		boolean fResult;
		
		if (node == null) {
			fResult = false;
		} else if (getChildCount() == 0) {
			fResult = false;
		} else {
			fResult = (node.getParent() == this);
		}
		
		return fResult;
	}
	
	/**
	 * Is leaf.
	 * 
	 * @return true, if is leaf
	 */
	public boolean isLeaf() {
		if (getChildCount() == 0) {
			return true;
		}
		
		return false;
	}
	
	public boolean isTreeItemEditable() {
		return true;
	}
	
	/**
	 * Remove the specified child node from this node children list and sets the parent of the child node to null.
	 * 
	 * @param iChildIndex Child index to remove
	 */
	public void remove(int iChildIndex) {
		
		// An out-of-range index is silently ignored.
		if (iChildIndex >= 0 && iChildIndex < getChildCount()) {
			ITreeSetupNode2 child = getChildren().remove(iChildIndex);
			child.setParent(null);
			child = null;
		}
	}
	
	/**
	 * Remove child node from this node.
	 * 
	 * @param child the child to remove.
	 */
	public void remove(MutableTreeNode child) {
		
		if (child == null) {
			return;
		} else if (!isNodeChild(child)) {
			throw new IllegalArgumentException("argument is not a child");
		}
		
		remove(getIndex(child));
	}
	
	/**
	 * Remove this node from parent node.
	 */
	public void removeFromParent() {
		MutableTreeNode parent = (MutableTreeNode)getParent();
		
		if (parent != null) {
			parent.remove(this);
		}
		
		parent = null;
	}
	
	/**
	 * Removes the PropertyChangeListener.
	 * 
	 * @param listener the listener
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		getChangeSupport().removePropertyChangeListener(listener);
	}
	
	/**
	 * Removes a PropertyChangeListener for a specific property.
	 * 
	 * @param strPropertyName The name of the property that was listened on.
	 * @param listener Listener to remove.
	 * 
	 * @see #removePropertyChangeListener(PropertyChangeListener)
	 */
	public synchronized void removePropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		getChangeSupport().removePropertyChangeListener(strPropertyName, listener);
	}
	
	/**
	 * Sets the parent.
	 * 
	 * @param parent the new parent
	 */
	public void setParent(MutableTreeNode parent) {
		this.mparent = parent;
	}
	
	/**
	 * The old value is read before the map changes, so the event reports the real old value.
	 * Passing null removes the key.
	 */
	public void setProperty(String strKey, E objValue) {
		E objOld = getProperty(strKey, null);
		if (objValue == null) {
			getProperties().remove(strKey);
		} else {
			getProperties().put(strKey, objValue);
		}
		
		firePropertyChange(strKey, objOld, objValue);
		objOld = null;
	}
	
	/**
	 * Sets the property and fires the property change in a separate thread.
	 * 
	 * @param strKey the key
	 * @param objValue the value, null removes the property
	 */
	public void setPropertyAsync(String strKey, E objValue) {
		E objOld = getProperty(strKey, null);
		if (objValue == null) {
			getProperties().remove(strKey);
		} else {
			getProperties().put(strKey, objValue);
		}
		
		// The map is updated synchronously, but listeners are notified on a new thread. They may
		// see later changes before this event arrives, and separate calls are not ordered.
		new FireThread(strKey, objOld, objValue).start();
	}
	
	/**
	 * Not used in these nodes so it has no functionality.
	 * 
	 * @param object the object
	 */
	public void setUserObject(Object object) {
		// NOT DEFINED FOR THESE NODES
	}
	
	/**
	 * The Class FireThread.
	 */
	public class FireThread extends Thread {
		
		/** The m new. */
		private E	mobjNew;
		
		/** The m old. */
		private E	mobjOld;
		
		/** The m property. */
		private String	mstrProperty;
		
		/**
		 * Instantiates a new fire thread.
		 * 
		 * @param strProperty the property
		 * @param objOld the old
		 * @param objNew the new
		 */
		public FireThread(String strProperty, E objOld, E objNew) {
			super("Fire property change");
			this.mstrProperty = strProperty;
			this.mobjOld = objOld;
			this.mobjNew = objNew;
		}
		
		@Override
		public void run() {
			firePropertyChange(this.mstrProperty, this.mobjOld, this.mobjNew);
		}
	} // FireThread
	
}

// EOF
