package se.obmevo.core;

import java.io.Serializable;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

/**
 * A Swing tree node that also supports drag rules, copying and typed children.
 */
public interface ITreeSetupNode2 extends MutableTreeNode, Serializable {
	
	/**
	 * Allow child.
	 *
	 * @param obj the obj to check
	 *
	 * @return true, if successful
	 */
	public boolean allowChild(ITreeSetupNode2 obj);
	
	/**
	 * Can drag.
	 * 
	 * @return true, if successful
	 */
	public boolean canDrag();
	
	/**
	 * Copy.
	 * 
	 * @return the copy
	 */
	public ITreeSetupNode2 copy();
	
	/**
	 * Copy for drag and drop move.
	 * 
	 * @return the i tree setup node2
	 */
	public ITreeSetupNode2 copyForDnDMove();
	
	/**
	 * Gets one child object.
	 *
	 * @param iIndex the index
	 *
	 * @return the null if not available.
	 */
	public ITreeSetupNode2 getChildAt(int iIndex);
	
	/**
	 * Gets all children.
	 *
	 * @return the children
	 */
	public List<ITreeSetupNode2> getChildren();
	
	/**
	 * Gets the tree type.
	 *
	 * @return the tree type
	 */
	public String getTreeType();
	
	/**
	 * Checks if is tree item editable.
	 * 
	 * @return true, if is tree item editable
	 */
	public boolean isTreeItemEditable();
	
}
