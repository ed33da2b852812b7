/*
 * Declares callbacks for deleting, drag-and-drop moving and inserting MutableTreeNode entries in a
 * tree, split into boolean should... queries and void will.../did... notifications that carry the
 * parent, child and index involved.
 */
package se.obmevo.ui;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public interface SetupTreeDelegate {

    public boolean shouldDeleteNode(MutableTreeNode nodeSelected);

    public void willDeleteNode(MutableTreeNode nodeSelected);

    public boolean shouldDeleteNodes(TreePath[] paths);

    public void didDeleteNode(MutableTreeNode nodeSelected, boolean fOK);

    public void didDropAddNode(MutableTreeNode nodeParent, MutableTreeNode nodeChild, int iIndex);

    public void didDropRemoveNode(MutableTreeNode nodeParent, MutableTreeNode nodeChild, int iIndex);

    public void didInsertNode(MutableTreeNode nodeParent, MutableTreeNode nodeChild, int iIndex);

}
