package se.obmevo.core;

import java.io.Serializable;
import java.util.List;

/**
 * Interface for tree setup nodes.
 */
public interface ITreeSetupNode extends Serializable {
	
	/**
	 * Adds the child.
	 *
	 * @param child the new child
	 */
	public void addChild(ITreeSetupNode child);
	
	/**
	 * Can have child.
	 *
	 * @param obj the obj to check
	 *
	 * @return true, if successful
	 */
	public boolean canHaveChild(ITreeSetupNode obj);
	
	/**
	 * Can have children.
	 *
	 * @return true, if successful
	 */
	public boolean canHaveChildren();
	
	/**
	 * Copy.
	 * 
	 * @return the copy
	 */
	public ITreeSetupNode copy();
	
	/**
	 * Gets one child object.
	 *
	 * @param iIndex the index
	 *
	 * @return the null if not available.
	 */
	public ITreeSetupNode getChildAt(int iIndex);
	
	/**
	 * Gets the child count.
	 *
	 * @return the number of children.
	 */
	public int getChildCount();
	
	/**
	 * Gets all children.
	 *
	 * @return the children
	 */
	public List<? extends ITreeSetupNode> getChildren();
	
	/**
	 * Gets the tree type.
	 *
	 * @return the tree type
	 */
	public String getTreeType();
	
	/**
	 * Gets uid.
	 * 
	 * @return the uid
	 */
	public String getUID();
	
	/**
	 * Checks if is tree item editable.
	 * 
	 * @return true, if is tree item editable
	 */
	public boolean isTreeItemEditable();
	
	/**
	 * Reset uid.
	 * 
	 * @return the new uid
	 */
	public String resetUID();
	
	/**
	 * Tree child changed.
	 * 
	 * @param iIndex the i index
	 * @param node the node
	 */
	public void treeChildChanged(int iIndex, ITreeSetupNode node);
	
	/**
	 * Tree child inserted.
	 * 
	 * @param iIndex the i index
	 * @param node the node
	 */
	public void treeChildInserted(int iIndex, ITreeSetupNode node);
	
	/**
	 * Tree child removed.
	 * 
	 * @param iIndex the i index
	 */
	public void treeChildRemoved(int iIndex);
	
}
