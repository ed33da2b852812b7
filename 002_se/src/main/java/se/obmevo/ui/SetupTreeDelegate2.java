/*
 * Declares the same deletion, drag-and-drop and insertion callbacks as SetupTreeDelegate, but
 * typed with ITreeSetupNode2 instead of MutableTreeNode; multi-node deletion is still queried with
 * an array of TreePath.
 */
package se.obmevo.ui;

import javax.swing.tree.TreePath;

import se.obmevo.core.ITreeSetupNode2;

public interface SetupTreeDelegate2 {

    public boolean shouldDeleteNode(ITreeSetupNode2 nodeSelected);

    public void willDeleteNode(ITreeSetupNode2 nodeSelected);

    public boolean shouldDeleteNodes(TreePath[] paths);

    public void didDeleteNode(ITreeSetupNode2 nodeSelected, boolean fOK);

    public void didDropAddNode(ITreeSetupNode2 nodeParent, ITreeSetupNode2 nodeChild, int iIndex);

    public void didDropRemoveNode(ITreeSetupNode2 nodeParent, ITreeSetupNode2 nodeChild, int iIndex);

    public void didInsertNode(ITreeSetupNode2 nodeParent, ITreeSetupNode2 nodeChild, int iIndex);

}
