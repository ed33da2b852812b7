/*
 * An abstract Swing tree of ITreeSetupNode2 items that adds, duplicates, edits, deletes and
 * drag-drops nodes through its DefaultTreeModel, converts the top-level items to and from an XML
 * string, and reports changes to ChangeListeners. Subclasses supply node creation and editing
 * (getNewCell), per-item XML (getXML, parseNode) and the transfer handler. An optional
 * SetupTreeDelegate2 may veto deletions and is told about inserts, deletes and drops. The tree
 * listens to its own model and turns model events into state-change events, except while addChild
 * raises the miIgnoreTreeModelEvents counter. A shared TreeDropHolder keeps the current drop
 * parent, index and marker shape, which paintComponent draws and treeNodesRemoved keeps aligned.
 */
package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Color;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.core.ITreeSetupNode2;
import se.obmevo.core.LUtil;

public abstract class ASetupTree2<E extends ITreeSetupNode2 > extends LTree implements TreeModelListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized; fireStateChanged creates it on first use and then reuses the same event,
	 * whose source is this tree, for every notification.
	 */
	protected transient ChangeEvent meventChange;

	private DefaultDragMouseHandler mlistenerTreeMouse;

	private Action mactionDuplicateData;

	/**
	 * Optional; every use below checks it for null, so without a delegate all deletions go ahead
	 * and no callbacks are made.
	 */
	private SetupTreeDelegate2 mdelegate;

	public ASetupTree2(DefaultTreeModel mod) {
		super(mod);

        setDropMode( DropMode.ON_OR_INSERT );

        addPropertyChangeListener( "dropLocation", new PropertyChangeListener() {
            @Override
            public void propertyChange( PropertyChangeEvent evt ) {
                dropLocationChanged( getDropLocation() );
            }
        } );
        
        // A non-positive row height makes each row as tall as its renderer asks.
        setRowHeight( -1 );
        setCellEditor( null );
        setEditable( false );
        setRootVisible( false );
        getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
		setShowsRootHandles(true);
		// A negative toggle count means clicks never expand or collapse a node, which leaves
		// double clicks free for editSelectedData below.
		setToggleClickCount(-1);
		putClientProperty( "JTree.lineStyle", "None");
		ToolTipManager.sharedInstance().registerComponent(this);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		
		
		// This hook and createTransferHandler are overridable, run during construction before
		// subclass fields are set, and are consulted only this once.
		if( isDoubleClickEditable() ){
	        addMouseListener( new MouseAdapter() {
	        	@Override
	            public void mouseClicked( MouseEvent evt ) {
	        		if( evt.getClickCount() == 2 ) {
	        			editSelectedData();
	        		}
	        	}
	        });
		}

        
        ATransferHandler handler = createTransferHandler();
        if (handler != null) {
            setTransferHandler(handler);
            
            // The same handler instance is registered for both motion and button events;
            // getListenerMouseDrag reads getTransferHandler, so it must run after
            // setTransferHandler above.
            addMouseMotionListener(getListenerMouseDrag());
            addMouseListener(getListenerMouseDrag());
        }
	}
	
	public ASetupTree2(DefaultTreeModel mod, SetupTreeDelegate2 delegate) {
		this(mod);
		
		setDelegate(delegate);
	}
	
	
	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

				
	/**
	 * Appends nodeChild as the last child of nodeParent (the root when null), tells the delegate,
	 * then optionally expands both paths and selects the new row. It fires no state change itself;
	 * callers such as addData do that when they want it.
	 */
	public E addChild(E nodeParent, E nodeChild, boolean fSelect, boolean fExpand) {
		DefaultTreeModel mod = (DefaultTreeModel) getModel();
		
    	TreePath path = null;

		// Raised while the model insert runs so treeNodesInserted skips its fireStateChanged; it
		// is lowered below, so nested calls still balance.
		miIgnoreTreeModelEvents++;
		


		//	Adding child to model
		
		if (nodeParent == null) {
			nodeParent = (E) mod.getRoot();
		}
		
		// An index equal to the child count appends; a parent with 3 children receives the new
		// node at index 3.
		int iIndex = nodeParent.getChildCount();
		
		mod.insertNodeInto(nodeChild, nodeParent, iIndex);
		
		if (getDelegate() != null) {
			getDelegate().didInsertNode(nodeChild, nodeParent, iIndex);
		}

		path = LUtil.getTreePath(getModel(), nodeChild);
		
		if (fExpand) {
			expandPath(LUtil.getTreePath(getModel(), nodeParent));
			expandPath(path);
		}
		if (fSelect) {
			scrollPathToVisible(path);
			setSelectionPath(path);
		}

		miIgnoreTreeModelEvents--;



		mod = null;
		nodeParent = null;
		path = null;
				

		//	Return new child
		
		return nodeChild;
	}

	/**
	 * Builds a new item of strType via getNewCell with no node to edit; a null result means
	 * nothing is added. With fAddToSelected the parent is the last selected node, otherwise the
	 * root, and one state change is fired after the insert.
	 */
	public E addData(String strType, boolean fAddToSelected) {
		E nodeChild = null;

		//	Generate new data

		nodeChild = getNewCell(strType, null);
		if (nodeChild != null) {
			nodeChild = addChild(fAddToSelected ? getSelectedNode() : null, nodeChild, true, true);

			fireStateChanged();
		}
		

		//	Return new child
		
		return nodeChild;
	}

    protected void dropLocationChanged( DropLocation loc ) {
        // Swing sets the drop location to null when a drag leaves or ends, so the marker is
        // cleared then; non-null locations are not handled here.
        if( loc == null ) {
            clearDrop();
        }
    }
    
    public void clearDrop() {
    	getDropHolder().clear();
        repaint();
    }

    /**
     * The marker is a bar 3 pixels high from iX to the right edge, plus a 3 by 9 tick at its left
     * end reaching 3 pixels above and below it. With iX=20, iY=10 on a 200-wide tree the bar sits
     * at (20,10), 179 wide, and the tick spans y=7 to y=16.
     */
    protected Shape createDropShape( int iX, int iY ) {
        Area area = new Area( new Rectangle2D.Double( iX, iY, getWidth() - iX - 1, 3 ) );
        area.add( new Area( new Rectangle2D.Double( iX, iY-3, 3, 9 ) ) );
        return area;
    }
    
	protected abstract ATransferHandler createTransferHandler();
		

	/**
	 * Does nothing on an empty selection, since getSelectionPaths() returns null then.
	 */
	public void deleteSelected() {
		DefaultTreeModel mod = (DefaultTreeModel) getModel();
		TreePath[] rgpath = getSelectionPaths();
		E nodeTmp = null;
		
		if (rgpath == null) {
			return;
		}
		
		// The delegate may veto the whole selection at once, and then each node separately in the
		// loop.
		if (getDelegate() != null) {
			if (!getDelegate().shouldDeleteNodes(rgpath)) {
				return;
			}
		}
		
		int iM = rgpath.length;
		for (int i = 0; i < iM; i++) {
			nodeTmp = (E) rgpath[i].getLastPathComponent();

			if ((getDelegate() == null) || (getDelegate().shouldDeleteNode(nodeTmp))) {
				

				if (getDelegate() != null) {
					getDelegate().willDeleteNode(nodeTmp);
				}

				// Not under the ignore counter, so each removal reaches treeNodesRemoved and fires
				// its own state change.
				mod.removeNodeFromParent(nodeTmp);

				if (getDelegate() != null) {
					// The flag is true only for the last selected path.
					getDelegate().didDeleteNode(nodeTmp, i == (iM - 1));
				}
			}
		}

		mod = null;
		rgpath = null;
		nodeTmp = null;
	}

	
	public void duplicateSelectedData() {
		List<E> lstNodeSelected = getSelectedNodes();
		E dataOld = null;
		E dataNew = null;
		
		int iM = lstNodeSelected.size();
		for (int i = 0; i < iM; i++) {
			// Walks the selection backwards, appending each copy to the end of its original's
			// parent and selecting it, so the copy of the first selected node ends up selected;
			// selection [A, B] appends B' then A'. A null copy is skipped, and a state change
			// fires per copy.
			dataOld = lstNodeSelected.get((iM - i) - 1);
			dataNew = (E) dataOld.copy();

			if (dataNew != null) {
				addChild((E) dataOld.getParent(), dataNew, true, true);
				fireStateChanged();
			}
		}

		
		lstNodeSelected = null;
		dataOld = null;
		dataNew = null;

	}

	/**
	 * Each selected editable node is passed to getNewCell for editing; a non-null result becomes
	 * that node's user object and nodeChanged notifies the model, which reaches treeNodesChanged
	 * and fires a state change. A null result leaves the node as it is.
	 */
	public void editSelectedData() {
		DefaultTreeModel mod = (DefaultTreeModel) getModel();
		List<E> lstNodeSelected = getSelectedNodes();
		E dataOld = null;
		E dataNew = null;

		int iM = lstNodeSelected.size();
		for (int i = 0; i < iM; i++) {
			dataOld = lstNodeSelected.get(i);
			dataNew = dataOld.isTreeItemEditable() ? getNewCell(dataOld.getTreeType(), dataOld) : null;

			if (dataNew != null) {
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
	 * Maps a pointer position to a drop parent, child index and marker shape in a new holder;
	 * Integer.MIN_VALUE in either coordinate means no drop and yields null.
	 */
	public TreeDropHolder findDropLocation(int iDropX, int iDropY) {
		TreeDropHolder holder = new TreeDropHolder(null, 0, null);
		TreePath pathDrop = null;
		E nodeRoot = (E) getModel().getRoot();
		E nodeParent = null;
		E nodeCurrentDrop = null;
		Rectangle rectDropCell = null;
		boolean fNoDrop = (iDropX == Integer.MIN_VALUE) || (iDropY == Integer.MIN_VALUE);
		boolean fDropBefore = false;

        // getClosestPathForLocation picks the nearest row, so positions below the last row map to
        // it. It is null only when no row is shown; then a 2-pixel strip at y=3 serves as the row
        // bounds and the root becomes the parent.
        pathDrop = fNoDrop ? null : getClosestPathForLocation(iDropX, iDropY);
        rectDropCell = pathDrop == null ? null : getPathBounds(pathDrop);
        
        if (rectDropCell == null) {
        	rectDropCell = new Rectangle(0, 3, getWidth(), 2);
        }
        
        nodeCurrentDrop = fNoDrop ? null : pathDrop == null ? null : (E) pathDrop.getLastPathComponent();
        
        nodeParent = fNoDrop ? null : pathDrop == null ? nodeRoot : (E) pathDrop.getLastPathComponent();
        
        // Only the top 2 pixels of a row count as before it: for a row at y=40, y values 40 and 41
        // are before, and 42 and below are on or after.
        fDropBefore = rectDropCell != null ? (iDropY < (rectDropCell.y + 2)) : false;
        
        
        if (fNoDrop) {
        	return null;
        }
        
        // Reached only when the root or the row's last path component is null.
        if (nodeParent == null) {
        	int iX = nodeCurrentDrop == null || nodeCurrentDrop.getChildCount() == 0 ? 20 : getPathBounds(LUtil.getTreePath(getModel(), nodeCurrentDrop.getChildAt(0))).x;
        	
    		holder.setDrop(nodeCurrentDrop, 0, createDropShape(iX, 1));
        }
        else if (nodeParent.getAllowsChildren()) {
        	// An empty container receives the node as its first child, with the marker 3 pixels
        	// above its row; in an empty tree this gives the root, index 0 and a marker at x=0,
        	// y=0.
        	if (nodeParent.getChildCount() == 0) {
            	int iX = rectDropCell.x;
        		int iY = rectDropCell.y - 3;
        		holder.setDrop(nodeParent, 0, createDropShape(iX, iY));
        	}
        	else if (fDropBefore) {
        		int iX = rectDropCell.x;
        		int iY = rectDropCell.y - 3;
    			holder.setDrop(nodeCurrentDrop.getParent(), nodeCurrentDrop.getParent().getIndex(nodeCurrentDrop), createDropShape(iX, iY));
        	}
        	else {
        		// Otherwise the node goes in as the first child of the row's node. The marker
        		// takes the first child's indent and sits 3 pixels above that child's bottom edge,
        		// or at 0,0 when those bounds are null.
        		Rectangle rectTmp = nodeCurrentDrop == null || nodeCurrentDrop.getChildCount() == 0 ? new Rectangle(rectDropCell.x + 20, rectDropCell.y, rectDropCell.width, rectDropCell.height) : getPathBounds(LUtil.getTreePath(getModel(), nodeCurrentDrop.getChildAt(0)));
        		
        		
        		int iX = rectTmp == null ? 0 : rectTmp.x;
        		int iY = rectTmp == null ? 0 : (int) (rectTmp.getMaxY() - 3);
        		
                holder.setDrop(nodeCurrentDrop, 0, createDropShape(iX, iY));
        	}
        }
        else { // only for sub-item
			// Items that take no children get the drop beside themselves: the index is the item's
			// own index, plus 1 for after, so dropping after the third child (index 2) gives 3.
			// The x follows the indent of the first sibling.
			int iChildIndex = nodeCurrentDrop.getParent().getIndex(nodeCurrentDrop) + (fDropBefore ? 0 : 1);
			int iX = nodeCurrentDrop.getParent().getChildCount() == 0 ? rectDropCell.x + 20 : getPathBounds(LUtil.getTreePath(getModel(), nodeCurrentDrop.getParent().getChildAt(0))).x;
			// Before uses the row top minus 3, except for the root's first child, whose row is the
			// first one shown with the root hidden, so its top is used as is; after uses the row
			// bottom minus 3.
			int iY = fDropBefore 
					? 
						(nodeCurrentDrop.getParent().equals(nodeRoot) && iChildIndex == 0) 
						? rectDropCell.y
						: rectDropCell.y - 3
					: rectDropCell.y + rectDropCell.height - 3;
			holder.setDrop(nodeCurrentDrop.getParent(), iChildIndex, createDropShape(iX, iY));
        }
		

		pathDrop = null;
        nodeRoot = null;
        nodeParent = null;
        nodeCurrentDrop = null;
        rectDropCell = null;
        
        return holder;
	}
	
	/**
	 * Listeners are notified in registration order; the EventListenerList array alternates class
	 * and listener, hence the step of 2.
	 */
	protected void fireStateChanged() {
		Object[] rglistener = listenerList.getListenerList();

		if (meventChange == null) {
			meventChange = new ChangeEvent(this);
		}

		for (int i = 0; i < (rglistener.length - 1); i += 2) {
			if (rglistener[i] == ChangeListener.class) {
				((ChangeListener) rglistener[i+1]).stateChanged(meventChange);
			}
		}
		
		rglistener = null;
	}

	/**
	 * Created once on first request and reused; performing it runs duplicateSelectedData.
	 */
	private Action getActionDuplicateData() {
		if (mactionDuplicateData == null) {
			mactionDuplicateData =  new AbstractAction() {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					duplicateSelectedData();
				}
			};
		}

		return mactionDuplicateData;
	}

	public SetupTreeDelegate2 getDelegate() {
		return mdelegate;
	}

	
	/**
	 * Created on first use with no parent, index -1 and no shape, so paintComponent draws nothing
	 * until a drop is set.
	 */
	public TreeDropHolder getDropHolder() {
		if (mholderDrop == null) {
			mholderDrop = new TreeDropHolder(null, -1, null);
		}
		return mholderDrop;
	}
	
	public TreeNode getLastVisibleNode() {
		return getLastVisibleNode((E) getModel().getRoot());
	}
	
	/**
	 * Follows the last child down while the current node has children and is expanded. An expanded
	 * root with children A and a collapsed B returns B; an empty root returns the root itself.
	 */
	public TreeNode getLastVisibleNode(E nodeParent) {
		if (nodeParent.getChildCount() > 0 && isExpanded(LUtil.getTreePath(getModel(), nodeParent))) {
			return getLastVisibleNode((E) nodeParent.getChildAt(nodeParent.getChildCount() - 1));
		}
		
		return nodeParent;
	}

	
	private DefaultDragMouseHandler getListenerMouseDrag() {
		if (mlistenerTreeMouse == null) {
			mlistenerTreeMouse = new DefaultDragMouseHandler(getTransferHandler());
		}
		
		return mlistenerTreeMouse;
	}
	
	protected abstract E getNewCell(String strType, E nodeEdit);
	
	
	/**
	 * Built only when hasContextMenu allows it. Each request passes it to updateContextPopup so
	 * its items can be rebuilt for the current state.
	 */
	private LPopupMenu getPopupContext() {
		if ((mpopContext == null) && hasContextMenu()) {
			mpopContext = new LPopupMenu(false);
			mpopContext.setInvoker(this);
		}
		
		if (mpopContext != null) {
			updateContextPopup(mpopContext);
		}
		return mpopContext;
	}

	/**
	 * Wraps the serialization of each top-level child in a root element, one per line after a tab;
	 * descendants are left to getXML(E). Two children serializing as X and Y give
	 * "<root>\n\tX\n\tY\n</root>", with no escaping done here.
	 */
	public String getXML() {
		E nodeRoot = (E) getModel().getRoot();
		StringBuffer str = new StringBuffer();
		str.append("<root>");
		
		int iM = nodeRoot.getChildCount();
		for(int i = 0; i < iM; i++) {
			str.append("\n\t").append(getXML((E) nodeRoot.getChildAt(i)));
		}
		
		str.append("\n</root>");
		
		return str.toString();
	}
	protected abstract String getXML(E nodeItem);
	
	public List<E> getSelectedEditableItems() {
		List<E> lstData = new ArrayList<E>();
		List<E> lstNodeSelected = getSelectedNodes();
		int iM = lstNodeSelected.size();
		
		for(int i = 0; i < iM; i++) {
			if (lstNodeSelected.get(i).isTreeItemEditable()) {
				lstData.add(lstNodeSelected.get(i));
			}
		}

		lstNodeSelected = null;
		
		return lstData;
	}
	
	/**
	 * The last entry of getSelectionPaths, or null with no selection.
	 */
	public E getSelectedNode() {
		List<E> lstNodeSelected = getSelectedNodes();
		return lstNodeSelected.size() > 0 ? lstNodeSelected.get(lstNodeSelected.size() - 1) : null;
	}

	public List<E> getSelectedNodes() {
		TreePath[] rgpath = getSelectionPaths();
		List<E> lstNode = new ArrayList<E>();
		
		int iM = rgpath == null ? 0 : rgpath.length;
		for (int i = 0; i < iM; i++) {
			lstNode.add( (E) rgpath[i].getLastPathComponent());
		}
		
		rgpath = null;
		
		return lstNode;
	}
	
	
	protected boolean hasContextMenu() {
		return true;
	}

	/**
	 * Searches the whole subtree under nodeDrop depth first and stops at the first match; nodes
	 * are compared by the text of their tree paths rather than by identity.
	 */
	public boolean isChild(E nodeToCheck, E nodeDrop) {
		boolean fHasChild = false;
		int jM = nodeDrop.getChildCount();
		for (int j = 0; (!fHasChild) && (j < jM); j++) {
			if (LUtil.getTreePath(getModel(), nodeDrop.getChildAt(j)).toString().equals(LUtil.getTreePath(getModel(), nodeToCheck).toString())) {
				fHasChild = true;
			}
			else {
				fHasChild = isChild(nodeToCheck, (E) nodeDrop.getChildAt(j));
			}
		}
		
		return fHasChild;
	}
	
	protected boolean isDoubleClickEditable() {
		return true;
	}
	
	/**
	 * Inserts at the given index without the ignore counter, so treeNodesInserted fires a state
	 * change; then expands parent and child and tells the delegate.
	 */
	public void nodeDropAdd(E nodeChild, E nodeParent, int iIndex) {
		DefaultTreeModel mod = (DefaultTreeModel) getModel();

		mod.insertNodeInto(nodeChild, nodeParent, iIndex);
		expandPath(LUtil.getTreePath(getModel(), nodeParent));
		expandPath(LUtil.getTreePath(getModel(), nodeChild));
		
		if (getDelegate() != null) {
			getDelegate().didDropAddNode(nodeChild, nodeParent, iIndex);
		}
		
		mod = null;
	}
	
	public void nodeDropRemoved(E node) {
		DefaultTreeModel mod = (DefaultTreeModel) getModel();
		E nodeParent = (E) node.getParent();
		// Read before removal, since the node is detached from its parent afterwards; the node
		// must have a parent here.
		int iIndex = nodeParent.getIndex(node);
		
		mod.removeNodeFromParent(node);
		
		if (getDelegate() != null) {
			getDelegate().didDropRemoveNode(node, nodeParent, iIndex);
		}

		mod = null;
		nodeParent = null;
	}
	

    @Override
    public void paintComponent( Graphics g ) {
        super.paintComponent( g );
        
        // Drawn over the normal tree painting only while a drop shape is held.
        if( getDropHolder().getDropShape() == null ) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        // DROP_MARKER is read from UIManager once, when the class loads.
        g2.setColor( DROP_MARKER );
        g2.fill( getDropHolder().getDropShape() );
    }

	
	@Override
	public void processMouseEvent(MouseEvent evt) {
		// The popup is shown before the event goes on to the superclass, so other mouse listeners
		// still receive the press; a disabled tree gets no popup.
		if (evt.getID() == MouseEvent.MOUSE_PRESSED && evt.isPopupTrigger() && isEnabled()) {
			LPopupMenu popup = getPopupContext();

			if (popup != null) {
				popup.show(this, evt.getX(), evt.getY());
			}
		}
			
		super.processMouseEvent(evt);
	}
	
	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}
	
	@Override
	public void setModel(TreeModel newModel) {
		// Moves this tree's model listener from the old model to the new one so model events keep
		// driving state changes.
		if (getModel() != null) {
			getModel().removeTreeModelListener(this);
		}
		
		super.setModel(newModel);
		
		if (getModel() != null) {
			getModel().addTreeModelListener(this);
		}
	}

	
	
	public void setXML(String strXML) {
		setXML(LUtil.string2Element(strXML));
	}
	/**
	 * Replaces the top-level items with one item per element child of elRoot.
	 */
	public void setXML(Element elRoot) {
		DefaultTreeModel mod = (DefaultTreeModel) getModel();
		E nodeRoot = (E) getModel().getRoot();
		E nodeChild = null;
		Node nodeTmp = null;
		NodeList lstItems = null;
		int iM = nodeRoot.getChildCount();

		
		//	Remove old

		for(int i = 0; i < iM; i++) {
			// Removing from the last index down keeps the remaining indices valid; each removal
			// fires treeNodesRemoved and with it a state change.
			nodeChild = (E) nodeRoot.getChildAt(iM - i - 1);
			mod.removeNodeFromParent(nodeChild);
		}

		
		//	Parse

		try {
			// A null element or an XPath failure leaves the list null, so the tree ends up empty.
			lstItems = elRoot == null ? null : (NodeList) LUtil.getXPathResult(elRoot, "./*", null, XPathConstants.NODESET);
		}
		catch (XPathExpressionException | IllegalArgumentException e1) {
			e1.printStackTrace();
		}
		
		
		//	Add to model
		
		iM = lstItems == null ? 0 : lstItems.getLength();
		for (int i = 0; i < iM; i++) {
			nodeTmp = lstItems.item(i);
			
			if (nodeTmp != null) {
				nodeChild = null;
				
				try {
					// A child that fails to parse is logged and skipped; the others still load.
					nodeChild = parseNode((Element) nodeTmp);
				}
				catch (XPathExpressionException | IllegalArgumentException | TransformerException e) {
					if (LUtil.isLogging(Level.SEVERE)) {
						LUtil.log(Level.SEVERE, "Error while parsing tree node", e);
					}
				}
				
				if (nodeChild != null) {
					// Added expanded but unselected; addChild's counter suppresses state changes
					// for these inserts.
					addChild(nodeRoot, nodeChild, false, true);
				}
			}
		}

		mod = null;
		nodeRoot = null;
		nodeChild = null;
		nodeTmp = null;
		lstItems = null;
	}
	protected abstract E parseNode(Element elNode) throws XPathExpressionException, IllegalArgumentException, TransformerException;

	public void setDelegate(SetupTreeDelegate2 delegate) {
		mdelegate = delegate;
	}

	@Override
	public void treeNodesChanged(TreeModelEvent evt) {
	    // Skipped while addChild is inserting.
	    if (miIgnoreTreeModelEvents > 0)
	        return;
	    
		fireStateChanged();
	}
	
	@Override
	public void treeNodesInserted(TreeModelEvent evt) {
	    if (miIgnoreTreeModelEvents > 0)
	        return;
	    
		fireStateChanged();
	}
	
	@Override
	public void treeNodesRemoved(TreeModelEvent evt) {
	    if (miIgnoreTreeModelEvents > 0)
	        return;
	    
		// The event path ends at the parent of the removed children.
		TreeNode nodeParent = (TreeNode) evt.getPath()[evt.getPath().length - 1];
		int[] rgiChild = evt.getChildIndices();
		boolean fChanged = false;

		//	Shift the drop index for removed siblings in front of it

		if (nodeParent.equals(getDropHolder().getDropParentNode()) && getDropHolder().getDropChildIndex() >= 0) {
			// Each removed index below the current drop index moves it down by one: drop index 3
			// with indices 0 and 2 removed ends at 1. Only the index moves; the held shape is not
			// recomputed.
			int iM = rgiChild.length;
			for (int i = 0; i < iM; i++) {
				if (rgiChild[iM - i - 1] < getDropHolder().getDropChildIndex()) {
					getDropHolder().setDropChildIndex(getDropHolder().getDropChildIndex() - 1);
					fChanged = true;
				}
			}
		}
		
		if (fChanged) {
			repaint();
		}

		
		nodeParent = null;
		rgiChild = null;
		

		//	Tell all who wants to know

		fireStateChanged();
	}

	
	@Override
	public void treeStructureChanged(TreeModelEvent evt) {
	    // Structure changes fire no state change, suppressed or not.
	    if (miIgnoreTreeModelEvents > 0)
	        return;
	}

	/**
	 * The base version only empties the popup; overrides add items for the current state.
	 */
	protected void updateContextPopup(LPopupMenu popup) {
		popup.removeAll();
	}
	
	
	
	/**
	 * Holds one drop target: the parent, the child index to insert at and the marker shape. clear
	 * resets it to no parent, index -1 and no shape. As an inner class, each instance belongs to
	 * its tree.
	 */
	public class TreeDropHolder {
		
		private TreeNode mnodeDropParent;
		private int miDropChildIndex;
		private Shape mshapeDrop;

		public TreeDropHolder(TreeNode nodeParent, int iDropChildIndex, Shape shapeDrop) {
			setDrop(nodeParent, iDropChildIndex, shapeDrop);
		}

		

		public void clear() {
			setDrop(null, -1, null);
		}
		
		public int getDropChildIndex() {
			return miDropChildIndex;
		}
		
		public TreeNode getDropParentNode() {
			return mnodeDropParent;
		}

		public Shape getDropShape() {
			return mshapeDrop;
		}

		
		public void setDrop(TreeNode nodeParent, int iDropChildIndex, Shape shapeDrop) {
			setDropParentNode(nodeParent);
			setDropChildIndex(iDropChildIndex);
			setDropShape(shapeDrop);
		}

		public void setDropChildIndex(int iIndex) {
			miDropChildIndex = iIndex;
		}
		
		public void setDropParentNode(TreeNode node) {
			mnodeDropParent = node;
		}
		
		public void setDropShape(Shape shape) {
			mshapeDrop = shape;
		}

		@Override
		public String toString() {
			// The shape is left out of the text.
			return new StringBuilder("Drop holder[").append(getDropParentNode()).append(",index=").append(getDropChildIndex()).append("]").toString();
		}
		
	}
	
	/**
	 * Nesting count of addChild calls in progress; tree model events are ignored while it is above
	 * zero.
	 */
	private int miIgnoreTreeModelEvents = 0;
	private LPopupMenu mpopContext;
	private TreeDropHolder mholderDrop;
    private static Color DROP_MARKER = UIManager.getColor("App.color.dropMarker");



}
