package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.IDNamePair;
import se.obmevo.core.ITreeSetupNode;
import se.obmevo.core.LUtil;

/**
 * Abstract setup tree, to be used for any data type. The main purpose of this
 * tree is to display/edit setup data.
 */
public abstract class ASetupTree<E extends ITreeSetupNode> extends LTree
    implements
      TreeModelListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Default construction.
   */
  public ASetupTree()
  {
    super(new DefaultTreeModel(new DefaultMutableTreeNode("ROOT")));
    
    ((DefaultTreeModel) getModel()).addTreeModelListener(this);
    setRowHeight(-1);
    setCellEditor(null);
    setEditable(false);
    setRootVisible(false);

    getSelectionModel().setSelectionMode(
        TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

    setShowsRootHandles(true);
    setToggleClickCount(-1);
    putClientProperty("JTree.lineStyle", "None");
    ToolTipManager.sharedInstance().registerComponent(this);
    
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    
    if (isDoubleClickEditable())
    {
      addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent evt)
        {
          if (evt.getClickCount() == 2) editSelectedData();
        }
      });
    }

    createTransferHandler();
  }
  
  public ASetupTree(SetupTreeDelegate delegate)
  {
    this();
    
    setDelegate(delegate);
  }

  /**
   * Create drag and drop transfer handler. This needs to be implemented by
   * subclasses.
   */
  protected abstract ASetupTreeTransferHandler<E> createTransferHandler();

  /**
   * Add change listener to listen to updates.
   */
  public void addChangeListener(ChangeListener listener)
  {
    listenerList.add(ChangeListener.class, listener);
  }

  /**
   * Add child node to specified node. If no node is specified, it will be added
   * at the root level. If the specified node can not have the child, the child
   * will be added to the nearest ancestor that can, or at the root level.
   *
   * @param node the node to add to, can be null
   * @param child the child to add
   * @param fSelect select node after insertion
   * @param fExpand expand parent after insertion
   *
   * @return the inserted node
   */
  public DefaultMutableTreeNode addChild(DefaultMutableTreeNode node, E child,
    boolean fSelect, boolean fExpand)
  {
    DefaultTreeModel mod = (DefaultTreeModel) getModel();
    DefaultMutableTreeNode nodeParent =
      node == null ?
        (DefaultMutableTreeNode) mod.getRoot()
        : node;
    DefaultMutableTreeNode nodeNew = null;
    TreePath path = null;
    List<E> lstChildren = new ArrayList<E>();
    int iM = 0;

    // Suppresses fireStateChanged from the model listener callbacks while nodes are inserted here;
    // recursive calls nest the counter, so only the outermost caller's changes are left for it to
    // report.
    miIgnoreTreeModelEvents++;

    // The child's own children are copied out before insertion because they are re-added one by
    // one below as tree nodes, and the model insert events feed them back into the parent cell
    // through treeChildInserted.
    iM = child.getChildCount();
    for (int i = 0; i < iM; i++)
    {
      lstChildren.add((E) child.getChildAt(i));
    }

    // Walks up from the requested node to the first ancestor whose data accepts the child; the
    // root's user object is a String, so the cast throws there and the exception ends the walk
    // with nodeParent still set to the root.
    try
    {
      do
      {
        if (((ITreeSetupNode) nodeParent.getUserObject()).canHaveChildren()
          && ((ITreeSetupNode) nodeParent.getUserObject()).canHaveChild(child))
        { // Found valid parent
          break;
        }
      } while ((nodeParent = (DefaultMutableTreeNode) nodeParent.getParent())
        != null);
    }
    catch (Exception e)
    {
    }

    // Reached when the walk passes the top of the tree, so the child always lands somewhere,
    // falling back to the root level.
    if (nodeParent == null)
    {
      nodeParent = (DefaultMutableTreeNode) mod.getRoot();
    }

    // Add item
    nodeNew = new DefaultMutableTreeNode(child);
    // New nodes are always appended as the last child of the chosen parent.
    int iIndex = nodeParent.getChildCount();
    mod.insertNodeInto(nodeNew, nodeParent, iIndex);
    if (getDelegate() != null)
    {
      getDelegate().didInsertNode(nodeNew, nodeParent, iIndex);
    }
    
    // Insert children
    iM = lstChildren.size();
    for (int i = 0; i < iM; i++)
    {
      addChild(nodeNew, lstChildren.get(i), false, true);
    }
    
    // Create new path
    path = new TreePath(nodeNew.getPath());

    // Expand/select if initiated
    if (fExpand)
    {
      expandPath(new TreePath(nodeParent.getPath()));
      expandPath(path);
    }
    if (fSelect)
    {
      scrollPathToVisible(path);
      setSelectionPath(path);
    }

    // No try/finally guards this counter, so an exception from the delegate or a recursive insert
    // leaves events suppressed for the rest of the tree's life.
    miIgnoreTreeModelEvents--;

    mod = null;
    nodeParent = null;
    path = null;

    return (nodeNew);
  }

  /**
   * Add new data of the first addable type to tree.
   *
   * @return the inserted node, or null
   */
  public DefaultMutableTreeNode addData()
  {
    // Throws if fillAddTypes supplied no types, since the first entry is read unconditionally.
    return(addData(getAddTypes().get(0).getID(), true));
  }

  /**
   * Add new data to tree.
   */
  public DefaultMutableTreeNode addData(String strType, boolean fAddToSelected)
  {
    E data = null;
    DefaultMutableTreeNode nodeNew = null;

    data = getNewCell(strType, null);

    if (data != null)
    {
      nodeNew =
        addChild(
          fAddToSelected ?
            getSelectedNode()
            : null,
          data,
          true,
          true);

      if (nodeNew != null)
      {
        fireStateChanged();
      }
    }

    data = null;

    return (nodeNew);
  }

  @Override
  public void addNotify()
  {
    super.addNotify();
    
    // The selection listener is attached only while the tree is displayable and removed again in
    // removeNotify, so a hidden tree does not keep updating its actions.
    addTreeSelectionListener(getListenerSelection());
    selectionChanged();
  }

  /**
   * Clear drop shape and drop parent node.
   */
  public void clearDrop()
  {
    mnodeDropParent = null;
    miDropChildIndex = -1;
    mshapeDrop = null;
    repaint();
  }

  /**
   * @param iX the X coordinate of the left side of the marker
   * @param iY the Y coordinate of the marker
   *
   * @return the shape representing a marker
   */
  private Shape createDropShape(int iX, int iY)
  {
    // The marker is a 3 pixel high bar from iX to the right edge plus a 3 by 9 tick just left of
    // it; for iX 20 and iY 50 on a 200 wide tree the bar spans x 20 to 199 and the tick x 17 to
    // 19, y 47 to 55.
    Area area = new Area(new Rectangle2D.Double(iX, iY, getWidth() - iX - 1,
      3));

    area.add(new Area(new Rectangle2D.Double(iX - 3, iY - 3, 3,
      9)));

    return (area);
  }

  /**
   * Delete selected data.
   */
  protected void deleteSelectedData()
  {
    DefaultTreeModel mod = (DefaultTreeModel) getModel();
    // Throws if nothing is selected, since the array is used without a null check; the delete
    // action is disabled in that state by selectionChanged.
    TreePath[] rgpath = getSelectionPaths();
    DefaultMutableTreeNode nodeTmp = null;
    
    if (getDelegate() != null)
    {
      if (!getDelegate().shouldDeleteNodes(rgpath))
      {
        return;
      }
    }

    int iM = rgpath.length;
    for (int i = 0; i < iM; i++)
    {
      nodeTmp = (DefaultMutableTreeNode) rgpath[i].getLastPathComponent();
      
      if (getDelegate() != null)
      {
        if (!getDelegate().shouldDeleteNode(nodeTmp)) continue;
      }
      
      if (getDelegate() != null)
      {
        getDelegate().willDeleteNode(nodeTmp);
      }
      
      mod.removeNodeFromParent(nodeTmp);
      
      if (getDelegate() != null)
      {
        // The flag tells the delegate whether this was the last selected path, even if later paths
        // were skipped by shouldDeleteNode.
        getDelegate().didDeleteNode(nodeTmp, i == (iM - 1));
      }
    }

    mod = null;
    rgpath = null;
    nodeTmp = null;
  }

  /**
   * Duplicate selected data.
   */
  protected void duplicateSelectedData()
  {
    List<DefaultMutableTreeNode> lstNodeSelected = getSelectedNodes();
    DefaultMutableTreeNode nodeTmp = null;
    E dataOld = null, dataNew = null;

    int iM = lstNodeSelected.size();
    for (int i = 0; i < iM; i++)
    {
      // Processes the selection back to front so that copies appended to a shared parent do not
      // shift earlier selected nodes.
      nodeTmp = lstNodeSelected.get((iM - i) - 1);
      dataOld = (E) nodeTmp.getUserObject();
      // A null copy is skipped; each successful copy is added beside the original and selected, so
      // the final selection is the last copy made.
      dataNew = (E) dataOld.copy();
      if (dataNew != null)
      {
        addChild(
          (DefaultMutableTreeNode) nodeTmp.getParent(),
          dataNew,
          true,
          true);
        fireStateChanged();
      }
    }

    lstNodeSelected = null;
    nodeTmp = null;
    dataOld = null;
    dataNew = null;
  }

  /**
   * Edit selected data.
   */
  protected void editSelectedData()
  {
    DefaultTreeModel mod = (DefaultTreeModel) getModel();
    List<DefaultMutableTreeNode> lstNodeSelected = getSelectedNodes();
    E dataOld = null, dataNew = null;

    int iM = lstNodeSelected.size();
    for (int i = 0; i < iM; i++)
    {
      dataOld = (E) lstNodeSelected.get(i).getUserObject();

      dataNew =
        dataOld.isTreeItemEditable() ?
          getNewCell(dataOld.getTreeType(), dataOld)
          : null;

      if (dataNew != null)
      {
        // Replaces the node's data with the object from getNewCell; a null result means the edit
        // was cancelled or the item is not editable.
        lstNodeSelected.get(i).setUserObject(dataNew);
        mod.nodeChanged(lstNodeSelected.get(i));
      }
    }

    mod = null;
    lstNodeSelected = null;
    dataOld = null;
    dataNew = null;
  }
  
  /**
   * Fill list with addable types.
   * 
   * @param lstAddTypes the list to fill
   */
  protected abstract void fillAddTypes(List<IDNamePair> lstAddTypes);

  /**
   * Fire state change, if there are registered listeners.
   */
  protected void fireStateChanged()
  {
    Object[] rglistener = listenerList.getListenerList();

    if (meventChange == null)
    {
      meventChange = new ChangeEvent(this);
    }

    // The listener list holds class and listener in pairs, so the loop steps by two and reads the
    // listener at the odd index.
    for (int i = 0; i < (rglistener.length - 1); i += 2)
    {
      if (rglistener[i] == ChangeListener.class)
      {
        ((ChangeListener) rglistener[i + 1]).stateChanged(meventChange);
      }
    }

    rglistener = null;
  }
  
  /**
   * @return the action used to delete data
   */
  public Action getActionDeleteData()
  {
    if (mactionDeleteData == null)
    {
      mactionDeleteData = new AbstractAction()
      {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e)
        {
          deleteSelectedData();
        }
      };

      mactionDeleteData.putValue(Action.SMALL_ICON, LGUtil.getIcon("App.icon.delete"));
      mactionDeleteData.putValue(Action.SHORT_DESCRIPTION, getTextTooltipDelete());
    }

    return(mactionDeleteData);
  }

  /**
   * @return the action used for duplicating data
   */
  public Action getActionDuplicateData()
  {
    if (mactionDuplicateData == null)
    {
      mactionDuplicateData = new AbstractAction()
      {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e)
        {
          duplicateSelectedData();
        }
      };

      mactionDuplicateData.putValue(Action.SMALL_ICON,
        LGUtil.getIcon("App.icon.duplicate"));
      mactionDuplicateData.putValue(Action.SHORT_DESCRIPTION, getTextTooltipDuplicate());
    }

    return(mactionDuplicateData);
  }

  /**
   * @return the action used for editing data
   */
  public Action getActionEditData()
  {
    if (mactionEditData == null)
    {
      mactionEditData = new AbstractAction()
      {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e)
        {
          editSelectedData();
        }
      };

      mactionEditData.putValue(Action.SMALL_ICON, LGUtil.getIcon("App.icon.edit"));
      mactionEditData.putValue(Action.SHORT_DESCRIPTION, getTextTooltipEdit());
    }

    return(mactionEditData);
  }

  /**
   * @return the number of addable types
   */
  public int getAddTypeCount()
  {
    return(getAddTypes().size());
  }

  /**
   * @return the types that are addable as name/ID pairs
   */
  public List<IDNamePair> getAddTypes()
  {
    if (mlstAddType == null)
    {
      mlstAddType = new ArrayList<IDNamePair>();
      fillAddTypes(mlstAddType);
    }
    
    return(mlstAddType);
  }
  
  /**
   * @return the delegate for the view
   */
  public SetupTreeDelegate getDelegate()
  {
    return(mdelegate);
  }
  
  /**
   * @return the index in the parent node where the drop should take place
   */
  public int getDropChildIndex()
  {
    return(miDropChildIndex);
  }

  /**
   * Get allocated drop node. This takes a point and returns the node that are
   * to be placed as the parent of the transferred data and the shape that
   * represents the drop location in a suitable visual manner.
   *
   * @param iDropX the X coordinate of the drop point
   * @param iDropY the Y coordinate of the drop point
   *
   * @return the node that is to become parent to the drop
   */
  public DefaultMutableTreeNode getDropNode(int iDropX, int iDropY)
  {
    TreePath pathDrop = null;
    DefaultMutableTreeNode nodeRoot =
      (DefaultMutableTreeNode) getModel().getRoot();
    DefaultMutableTreeNode nodeParent = null;
    DefaultMutableTreeNode nodeCurrentDrop = null;
    Rectangle rectDropCell = null;
    E dataParent = null;
    boolean fNoDrop = false;
    boolean fDropBefore = false;

    // Integer.MIN_VALUE in either coordinate means there is no drop point; in that case the stored
    // drop parent, index and shape are left unchanged and only a repaint happens.
    fNoDrop =
      iDropX == Integer.MIN_VALUE
        || iDropY == Integer.MIN_VALUE;

    pathDrop =
      fNoDrop ?
        null
        : getClosestPathForLocation(iDropX, iDropY);

    rectDropCell =
      pathDrop == null ?
        null
        : getPathBounds(pathDrop);

    nodeCurrentDrop =
      fNoDrop ?
        null
        : pathDrop == null ?
          null
          : (DefaultMutableTreeNode) pathDrop.getLastPathComponent();

    nodeParent = fNoDrop ?
      null
      : pathDrop == null ?
        nodeRoot
        : (DefaultMutableTreeNode) pathDrop.getLastPathComponent();

    // The upper half of the cell means drop before the node; for a cell at y 40 with height 20, y
    // values below 50 count as before.
    fDropBefore =
      rectDropCell != null ?
        iDropY < rectDropCell.y + rectDropCell.height / 2
        : false;

    if (!fNoDrop)
    {
      dataParent =
        nodeParent == null
          || nodeParent.equals(nodeRoot) ?
            null
            : (E) nodeParent.getUserObject();

      int iX = 0, iY = 0;

      // A null parent data means the closest row is the root or no row is under the point; the
      // drop goes to the first position of that row's node or of the root.
      if (dataParent == null)
      { // Root level drop
        mnodeDropParent = nodeCurrentDrop == null ? nodeRoot : nodeCurrentDrop;
        miDropChildIndex = 0;
        // The marker indents to the first child's x, or 20 pixels when there are no children to
        // align with.
        iX =
          mnodeDropParent.getChildCount() == 0 ?
            20
            : getPathBounds(
              new TreePath(
                ((DefaultMutableTreeNode) mnodeDropParent.getChildAt(0))
                  .getPath())).x;
        mshapeDrop = createDropShape(iX, 1);
      }
      else if (dataParent.canHaveChildren())
      { // Suitable drop on allocated node
        // Over the upper half of a container the drop goes into its parent in front of it; over
        // the lower half it becomes the container's first child.
        if (fDropBefore)
        {
          mnodeDropParent = (DefaultMutableTreeNode) nodeCurrentDrop.getParent();
          miDropChildIndex = mnodeDropParent.getIndex(nodeCurrentDrop);
          iX = rectDropCell.x;
          iY = rectDropCell.y - 3;
          mshapeDrop = createDropShape(iX, iY);
        }
        else
        {
          mnodeDropParent = nodeCurrentDrop;
          miDropChildIndex = 0;
          iX =
            mnodeDropParent == null
              || mnodeDropParent.getChildCount() == 0
              || ((DefaultMutableTreeNode) mnodeDropParent.getChildAt(0))
                .getPath() == null ?
              rectDropCell.x + 20
              : getPathBounds(
                new TreePath(
                  ((DefaultMutableTreeNode) mnodeDropParent.getChildAt(0))
                    .getPath())).x;
          iY = rectDropCell.y + rectDropCell.height - 3;
          mshapeDrop = createDropShape(iX, iY);
        }
      }
      else
      { // Drop before or after allocated node
        // Over a node that cannot have children the drop goes into its parent, before or after it
        // depending on the half of the cell.
        mnodeDropParent = (DefaultMutableTreeNode) nodeCurrentDrop.getParent();
        miDropChildIndex =
          mnodeDropParent.getIndex(nodeCurrentDrop)
            + (fDropBefore ?
              0
              : 1);
        iX =
          mnodeDropParent.getChildCount() == 0 ?
            rectDropCell.x + 20
            : getPathBounds(
              new TreePath(
                ((DefaultMutableTreeNode) mnodeDropParent.getChildAt(0))
                  .getPath())).x;
        // A before-drop at the very top of the root keeps the marker at the cell's own y, so it is
        // not drawn above the visible area.
        iY =
          fDropBefore ?
            mnodeDropParent.equals(nodeRoot)
              && miDropChildIndex == 0 ?
                rectDropCell.y
                : rectDropCell.y - 3
            : rectDropCell.y + rectDropCell.height - 3;
        mshapeDrop = createDropShape(iX, iY);
      }
    }
    repaint();

    pathDrop = null;
    nodeRoot = null;
    nodeParent = null;
    nodeCurrentDrop = null;
    rectDropCell = null;
    dataParent = null;

    return (mnodeDropParent);
  }

  /**
   * @return the parent of the drop node
   */
  public DefaultMutableTreeNode getDropParentNode()
  {
    return(mnodeDropParent);
  }
  
  /**
   * @return the shape that represents the drop marker
   */
  public Shape getDropShape()
  {
    return(mshapeDrop);
  }

  /**
   * Get selection listener.
   */
  private TreeSelectionListener getListenerSelection()
  {
    if (mlistenerSelection == null)
    {
      mlistenerSelection = new TreeSelectionListener()
      {
        public void valueChanged(TreeSelectionEvent evt)
        {
          selectionChanged();
        }
      };
    }

    return(mlistenerSelection);
  }

  /**
   * Get new cell.
   */
  protected abstract E getNewCell(String strType, E dataOld);

  /**
   * Get context menu.
   */
  private LPopupMenu getPopupContext()
  {
    if (mpopContext == null
      && hasContextMenu())
    {
      mpopContext = new LPopupMenu(false);
      mpopContext.setInvoker(this);
    }

    return (mpopContext);
  }

  /**
   * @return the string indicating that an error has occurred
   */
  protected abstract String getTextError();
  
  /**
   * @return the string display for exporting functions
   */
  protected abstract String getTextExport();

  /**
   * @return the string display after failed exports
   */
  protected abstract String getTextExportErrorDialogText(String strFileName,
    String strError);

  /**
   * @return the string display for importing functions
   */
  protected abstract String getTextImport();

  /**
   * @return the string to display after failed imports
   */
  protected abstract String getTextImportError(String strFileName,
    String strError);
  
  /**
   * @return the string display after failed imports because a node is not
   * selected
   */
  protected abstract String getTextImportErrorSelectNode();
  
  /**
   * @return the string display for deleting nodes
   * 
   * @see #getActionDeleteData()
   */
  protected abstract String getTextTooltipDelete();
  
  /**
   * @return the string display for duplicating nodes
   * 
   * @see #getActionDuplicateData()
   */
  protected abstract String getTextTooltipDuplicate();
  
  /**
   * @return the string display for editing nodes
   * 
   * @see #getActionEditData()
   */
  protected abstract String getTextTooltipEdit();

  /**
   * @return the setup tree as an XML string
   */
  public String getXML()
  {
    DefaultMutableTreeNode nodeRoot =
      (DefaultMutableTreeNode) getModel().getRoot();
    StringBuffer str = new StringBuffer();
    int iM = 0;

    iM = nodeRoot.getChildCount();
    for (int i = 0; i < iM; i++)
    {
      updateChildStructure((DefaultMutableTreeNode) nodeRoot.getChildAt(i));
    }

    str.append("<root>");

    iM = nodeRoot.getChildCount();
    for (int i = 0; i < iM; i++)
    {
      str.append(getXML((DefaultMutableTreeNode) nodeRoot.getChildAt(i)));
    }

    str.append("\n</root>");

    return (str.toString());
  }

  /**
   * Get XML data for cell.
   */
  private String getXML(DefaultMutableTreeNode node)
  {
    StringBuffer str = new StringBuffer();
    String strTmp = null;
    E cell = null;

    if (node != null && node.getUserObject() != null)
    {
      cell = (E) node.getUserObject();

      strTmp = getXML(cell);

      if (strTmp != null && strTmp.length() > 0)
      {
        str.append("\n\t").append(strTmp);
      }
    }

    return (str.toString());
  }
  
  /**
   * Get XML data from cell.
   */
  protected abstract String getXML(E cell);

  /**
   * Get selected editable items.
   */
  public List<E> getSelectedEditableItems()
  {
    List<E> lstData = new ArrayList<E>();
    List<DefaultMutableTreeNode> lstNodeSelected = getSelectedNodes();

    int iM = lstNodeSelected.size();
    for (int i = 0; i < iM; i++)
    {
      if (((ITreeSetupNode) lstNodeSelected.get(i)
          .getUserObject()).isTreeItemEditable())
      {
        lstData.add((E) lstNodeSelected.get(i).getUserObject());
      }
    }

    lstNodeSelected = null;

    return (lstData);
  }

  /**
   * Get selected items.
   */
  public List<E> getSelectedItems()
  {
    List<E> lstData = new ArrayList<E>();
    List<DefaultMutableTreeNode> lstNodeSelected = getSelectedNodes();

    int iM = lstNodeSelected.size();
    for (int i = 0; i < iM; i++)
    {
      lstData.add((E) lstNodeSelected.get(i).getUserObject());
    }

    lstNodeSelected = null;

    return (lstData);
  }
  
  /**
   * @return the relevant selected node
   */
  public DefaultMutableTreeNode getSelectedNode()
  {
    List<DefaultMutableTreeNode> lstNodeSelected = getSelectedNodes();
    
    return
      lstNodeSelected.size() > 0 ?
        lstNodeSelected.get(lstNodeSelected.size() - 1)
        : null;
  }

  /**
   * Get selected nodes.
   */
  public List<DefaultMutableTreeNode> getSelectedNodes()
  {
    TreePath[] rgpath = getSelectionPaths();
    List<DefaultMutableTreeNode> lstNode = new ArrayList<DefaultMutableTreeNode>();
    Object objNode = null;

    int iM = rgpath == null ? 0 : rgpath.length;
    for (int i = 0; i < iM; i++)
    {
      objNode = rgpath[i].getLastPathComponent();
      lstNode.add((DefaultMutableTreeNode) objNode);
    }

    rgpath = null;

    return (lstNode);
  }

  /**
   * Check if tree has extra actions, such as a context menu.
   *
   * @see #updateContextPopup(LPopupMenu)
   */
  protected boolean hasContextMenu()
  {
    return (hasExtraActions());
  }

  /**
   * Check if tree has extra actions, such as a context menu.
   */
  public final boolean hasExtraActions()
  {
    return(true);
  }

  /**
   * Import data.
   */
  protected void importData()
  {
    File[] rgfile =
      
      LGUtil.browseForFiles(
          (Frame) SwingUtilities
            .getAncestorOfClass(Frame.class, getParent()),
          getTextImport(),
          null);
    
    DefaultMutableTreeNode nodeSelected = getSelectedNode();
    List<DefaultMutableTreeNode> lstAdded = new ArrayList<DefaultMutableTreeNode>();
    TreePath path = null;
    DefaultMutableTreeNode nodeAdded = null;

    if (rgfile != null)
    {
      int iM = rgfile.length;
      for (int i = 0; i < iM; i++)
      {
        nodeAdded = importDataFromFile(rgfile[i], nodeSelected);

        if (nodeAdded != null)
        {
          lstAdded.add(nodeAdded);
        }
      }
    }

    clearSelection();
    for (DefaultMutableTreeNode node : lstAdded)
    {
      path = new TreePath(node.getPath());
      addSelectionPath(path);
    }

    rgfile = null;
    nodeSelected = null;
    lstAdded = null;
    path = null;
    nodeAdded = null;
  }

  /**
   * Import data from file designated by its File object.
   */
  protected DefaultMutableTreeNode importDataFromFile(File fileData,
    DefaultMutableTreeNode nodeSelected)
  {
    E data = null;
    DefaultMutableTreeNode nodeNew = null;

    try
    {
      data =
        parseNode(
          LUtil.getXMLDocument(LUtil.readFile(fileData))
            .getDocumentElement());

      // Imported data goes under the selected node only if that node accepts it; otherwise it is
      // placed at root level when root drops are allowed, or an error is shown.
      if (nodeSelected != null
        && ((ITreeSetupNode) nodeSelected.getUserObject()).canHaveChild(data))
      {
        nodeNew = addChild(nodeSelected, data, false, false);
      }
      else
      {
        if (isAllowingRootDrop())
        {
          nodeNew = addChild(null, data, false, false);
        }
        else
        {
          LGUtil.alert(
            SwingUtilities.getWindowAncestor(getParent()),
            this,
            new String[]{
              getTextImportErrorSelectNode()
            },
            getTextError(),
            JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    catch (XPathExpressionException
      | IllegalArgumentException
      | TransformerException
      | IOException e)
    {
      LGUtil.alert(
        SwingUtilities.getWindowAncestor(getParent()),
        this,
        new String[]{
          getTextImportError(
            fileData.getPath(),
            e.getLocalizedMessage())
        },
        getTextError(),
        JOptionPane.ERROR_MESSAGE);
    }

    data = null;
    
    return (nodeNew);
  }
  
  /**
   * @return true if it is allowed to drag and drop nodes to root level, false if
   * not
   */
  public boolean isAllowingRootDrop()
  {
    return(mfAllowRootDrop);
  }

  /**
   * Whether double click on tree node should edit.
   *
   * @return false to prevent this case
   */
  protected boolean isDoubleClickEditable()
  {
    return (true);
  }

  /**
   * Add dropped node to target node.
   *
   * @param nodeChild the node
   * @param nodeParent the node to drop onto
   * @param iIndex the child index
   */
  public void nodeDropAdd(DefaultMutableTreeNode nodeChild,
    DefaultMutableTreeNode nodeParent, int iIndex)
  {
    DefaultTreeModel mod = (DefaultTreeModel) getModel();

    mod.insertNodeInto(nodeChild, nodeParent, iIndex);
    expandPath(new TreePath(nodeParent.getPath()));
    expandPath(new TreePath(nodeChild.getPath()));
    
    if (getDelegate() != null)
    {
      getDelegate().didDropAddNode(nodeChild, nodeParent, iIndex);
    }

    mod = null;
  }
  
  /**
   * Remove dropped node from parent node.
   * 
   * @param node the node
   */
  public void nodeDropRemoved(MutableTreeNode node)
  {
    DefaultTreeModel mod = (DefaultTreeModel) getModel();
    DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode) node.getParent();
    int iIndex = nodeParent.getIndex(node);
    
    // If the node is to be moved inside the tree, adjust index if later in the
    // child order
    if (node.getParent().equals(getDropParentNode()))
    {
      // The parent here is still the node's own parent, so this index equals iIndex; the drop
      // index is kept in step with the removal only through this branch.
      int iIndexChild = node.getParent().getIndex(node);
      if (getDropChildIndex() > iIndexChild)
      {
        // The drop index is reduced by one to account for the node leaving the same parent ahead
        // of the drop position.
        miDropChildIndex = getDropChildIndex() - 1;
      }
    }
    
    mod.removeNodeFromParent(node);
    
    if (getDelegate() != null)
    {
      getDelegate().didDropRemoveNode(node, nodeParent, iIndex);
    }
    
    mod = null;
    nodeParent = null;
  }

  /**
   * Do global painting.
   */
  public void paintComponent(Graphics g)
  {
    Graphics2D g2 =
      (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    
    super.paintComponent(g);

    if (getDropShape() != null)
    {
      // The drop parent row is tinted across the full width, except for the hidden root, before
      // the marker is drawn on top.
      if (getDropParentNode() != null
        && !getDropParentNode().equals((getModel().getRoot())))
      {
        Rectangle rect =
          getPathBounds(
            new TreePath(getDropParentNode().getPath()));
        
        if (rect != null)
        {
          rect.width = getWidth();
          g2.setColor(BG_DROP_PARENT);
          g2.fill(rect);
        }
      }
      
      g2.setColor(DROP_MARKER);
      g2.fill(getDropShape());
    }
  }

  /**
   * Process mouse event, also showing the context menu.
   */
  public void processMouseEvent(MouseEvent evt)
  {
    // The popup is rebuilt on each trigger so its items match the current selection and add types.
    if (evt.isPopupTrigger()
        && isEnabled())
    {
      LPopupMenu popup = getPopupContext();
      if (popup != null)
      {
        popup.removeAll();
        updateContextPopup(popup);
        popup.show(this, evt.getX(), evt.getY());
      }
    }

    super.processMouseEvent(evt);
  }

  /**
   * Remove change listener.
   */
  public void removeChangeListener(ChangeListener listener)
  {
    listenerList.remove(ChangeListener.class, listener);
  }

  @Override
  public void removeNotify()
  {
    removeTreeSelectionListener(getListenerSelection());
    
    super.removeNotify();
  }

  /**
   * Set to allow drag and drop to root level (no parent)
   * @param fAllowRootDrop true to allow, false to disallow
   */
  public void setAllowRootDrop(boolean fAllowRootDrop)
  {
    mfAllowRootDrop = fAllowRootDrop;
  }

  /**
   * Set enabled.
   */
  public void setEnabled(boolean fEnabled)
  {
    super.setEnabled(fEnabled);
    
    selectionChanged();
  }

  /**
   * Update tree based on XML string.
   */
  public void setXML(String strXML)
  {
    setXML(LUtil.string2Element(strXML));
  }

  /**
   * Update tree based on XML node.
   */
  public void setXML(Element elRoot)
  {
    DefaultTreeModel mod = (DefaultTreeModel) getModel();
    DefaultMutableTreeNode nodeRoot =
      (DefaultMutableTreeNode) getModel().getRoot();
    DefaultMutableTreeNode nodeChild = null;
    Node nodeTmp = null;
    NodeList lstItems = null;
    E data = null;
    int iM = 0;

    // Remove all children
    iM = nodeRoot.getChildCount();
    // Children are removed from last to first so the remaining indices stay valid while removing.
    for (int i = 0; i < iM; i++)
    {
      nodeChild = (DefaultMutableTreeNode) nodeRoot.getChildAt(iM - i - 1);
      mod.removeNodeFromParent(nodeChild);
    }

    try
    {
      lstItems =
        elRoot == null ?
          null
          : (NodeList) LUtil.getXPathResult(
              elRoot,
              "./*",
              null,
              XPathConstants.NODESET);
    }
    catch (XPathExpressionException | IllegalArgumentException e1)
    {
      e1.printStackTrace();
    }

    iM = lstItems == null ? 0 : lstItems.getLength();
    for (int i = 0; i < iM; i++)
    {
      nodeTmp = lstItems.item(i);

      if (nodeTmp != null)
      {
        try
        {
          // A node that fails to parse leaves data null, so nothing is added for it below.
          data = null;
          data = parseNode((Element) nodeTmp);
        }
        catch (XPathExpressionException
          | IllegalArgumentException
          | TransformerException e)
        {
          if (LUtil.isLogging(Level.SEVERE))
          {
            LUtil.log(Level.SEVERE, "Error while parsing tree node", e);
          }
        }

        if (data != null)
        {
          addChild(nodeRoot, data, false, true);
        }
      }
    }

    fireStateChanged();

    mod = null;
    nodeRoot = null;
    nodeTmp = null;
    lstItems = null;
    data = null;
  }

  /**
   * Parse data node.
   */
  protected abstract E parseNode(Element elNode)
    throws XPathExpressionException,
      IllegalArgumentException,
      TransformerException;

  /**
   * Perform updates based on selection change.
   */
  protected void selectionChanged()
  {
    if (getActionEditData() != null)
    {
      // super.isEnabled is used so the actions follow the component's own enabled state; duplicate
      // and delete need any selection, edit needs an editable one.
      getActionEditData().setEnabled(
        super.isEnabled() && getSelectedEditableItems().size() > 0);
    }
    
    getActionDuplicateData().setEnabled(
      super.isEnabled() && getSelectedItems().size() > 0);

    getActionDeleteData().setEnabled(
      super.isEnabled() && getSelectedItems().size() > 0);
  }

  /**
   * Set delegate.
   *
   * @param delegate the delegate to use
   */
  public void setDelegate(SetupTreeDelegate delegate)
  {
    mdelegate = delegate;
  }

  /**
   * Check tree update. If the changed nodes are not children of the root, the
   * event is propagated on to the parent node cell as a change to that tree
   * child. This will result in the underlying data being updated as well.
   */
  public void treeNodesChanged(TreeModelEvent evt)
  {
    DefaultMutableTreeNode nodeParent =
      (DefaultMutableTreeNode) evt.getPath()[evt.getPath().length - 1];
    int[] rgiChild = evt.getChildIndices();
    int iM = 0;

    // Children of the root have no parent data to update, so only nested changes are passed on to
    // the parent cell.
    if (!nodeParent.equals(getModel().getRoot()))
    {
      iM = rgiChild.length;
      for (int i = 0; i < iM; i++)
      {
        ((ITreeSetupNode) nodeParent.getUserObject()).treeChildChanged(
          rgiChild[i],
          (ITreeSetupNode) ((DefaultMutableTreeNode) nodeParent.getChildAt(rgiChild[i]))
            .getUserObject());
      }
    }

    // The data sync above runs even while events are ignored; only the change notification is
    // suppressed.
    if (miIgnoreTreeModelEvents > 0)
    {
      return;
    }
    
    fireStateChanged();

    nodeParent = null;
    rgiChild = null;
  }

  /**
   * Check for child insertion. If the inserted nodes are not children of the
   * root, the event is propagated on to the parent node cell as an insertion
   * of that tree child. This will result in the underlying data being updated
   * as well.
   */
  public void treeNodesInserted(TreeModelEvent evt)
  {
    DefaultMutableTreeNode nodeParent =
      (DefaultMutableTreeNode) evt.getPath()[evt.getPath().length - 1];
    int[] rgiChild = evt.getChildIndices();
    int iM = 0;

    if (!nodeParent.equals(getModel().getRoot()))
    {
      iM = rgiChild.length;
      for (int i = 0; i < iM; i++)
      {
        ((ITreeSetupNode) nodeParent.getUserObject()).treeChildInserted(
          rgiChild[i],
          (ITreeSetupNode) ((DefaultMutableTreeNode) nodeParent.getChildAt(rgiChild[i]))
            .getUserObject());
      }
    }

    if (miIgnoreTreeModelEvents > 0)
    {
      return;
    }
    
    fireStateChanged();

    nodeParent = null;
    rgiChild = null;
  }

  /**
   * Check for child removal. If the removed nodes are not children of the
   * root, the event is propagated on to the parent node cell as a removal of
   * that tree child. This will result in the underlying data being updated as
   * well.
   */
  public void treeNodesRemoved(TreeModelEvent evt)
  {
    DefaultMutableTreeNode nodeParent =
      (DefaultMutableTreeNode) evt.getPath()[evt.getPath().length - 1];
    int[] rgiChild = evt.getChildIndices();
    int iM = 0;

    if (!nodeParent.equals(getModel().getRoot()))
    {
      iM = rgiChild.length;
      for (int i = 0; i < iM; i++)
      {
        ((ITreeSetupNode) nodeParent.getUserObject()).treeChildRemoved(rgiChild[(iM - i)
          - 1]);
      }
    }

    if (miIgnoreTreeModelEvents > 0)
    {
      return;
    }
    
    fireStateChanged();
    
    nodeParent = null;
    rgiChild = null;
  }

  /**
   * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
   */
  public void treeStructureChanged(TreeModelEvent evt)
  {
    if (miIgnoreTreeModelEvents > 0)
    {
      return;
    }
    // Structure changes are not handled
  }

  /**
   * Update child structure.
   */
  private void updateChildStructure(DefaultMutableTreeNode node)
  {
    E cell = null;
    int iM = 0;

    if (node != null && node.getUserObject() != null)
    {
      cell = (E) node.getUserObject();

      iM = node.getChildCount();
      for (int i = 0; i < iM; i++)
      {
        updateChildStructure((DefaultMutableTreeNode) node.getChildAt(i));
      }

      // Rebuilds each container's child list from the tree bottom up, so getXML serialises the
      // order shown in the tree.
      if (cell.canHaveChildren())
      {
        cell.getChildren().clear();

        iM = node.getChildCount();
        for (int i = 0; i < iM; i++)
        {
          cell.addChild((ITreeSetupNode) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject());
        }
      }
    }

    cell = null;
  }

  /**
   * Update popup context menu with new items for adding.
   */
  public void updateContextAdd(LPopupMenu popup)
  {
    for (IDNamePair data : getAddTypes())
    {
      // An entry named SEPARATOR becomes a menu separator instead of an add action.
      if (SEPARATOR.equals(data.getName()))
      {
        popup.addSeparator();
      }
      else
      {
        popup.add(new AddDataAction(data.getName(), data.getID()));
      }
    }
  }

  /**
   * Update available context menu items with additional items.
   */
  public void updateContextExtra(LPopupMenu popup)
  {}

  /**
   * Update the context menu.
   *
   * @param popup the popup to update
   */
  protected final void updateContextPopup(LPopupMenu popup)
  {
    updateContextExtra(popup);
  }

  /**
   * Action to add data.
   */
  public class AddDataAction
    extends AbstractAction
  {
    private static final long serialVersionUID = 1L;
    
    private final String mstrType;
    
    public AddDataAction(String strName, String strType)
    {
      super(strName);
      mstrType = strType;
    }

    public void actionPerformed(ActionEvent evt)
    {
      addData(mstrType, true);
    }
  }
  
  /** Whether to allow drops at root level */
  private boolean mfAllowRootDrop = true;
  /** Delegate */
  private SetupTreeDelegate mdelegate;
  /** Change event */
  protected transient ChangeEvent meventChange;
  /** Tree selection listener */
  private TreeSelectionListener mlistenerSelection;
  /** Ignore tree model listener notifications */
  private int miIgnoreTreeModelEvents = 0;
  /** Extra actions context menu */
  private LPopupMenu mpopContext;
  /** Parent node for drop target */
  private DefaultMutableTreeNode mnodeDropParent;
  /** Index of the child of the parent node of the drop target */
  private int miDropChildIndex;
  /** Shape that represents drop region */
  private Shape mshapeDrop;
  /** Background color for parent node */
  private static Color BG_DROP_PARENT =
    new Color(
      UIManager.getColor("List.selectionBackground").getRed(),
      UIManager.getColor("List.selectionBackground").getGreen(),
      UIManager.getColor("List.selectionBackground").getBlue(),
      100);
  /** Shape color */
  private static Color DROP_MARKER = new Color(30, 30, 30, 200);
  /** Separator string */
  public static final String SEPARATOR = "---";
  /** Addable types */
  private List<IDNamePair> mlstAddType;
  /** Action that can be used to delete data */
  private Action mactionDeleteData;
  /** Action that can be used to duplicate data */
  private Action mactionDuplicateData;
  /** Action that can be used for editing data */
  private Action mactionEditData;
}
