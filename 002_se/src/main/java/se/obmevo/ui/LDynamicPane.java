/*
 * Shows an editable, ordered list of rows in a Swing panel, where each row wraps a content pane
 * created by reflection from a given class. The outer pane owns the row list, which is also its
 * lock. Each insert or removal re-lays every row into an inner container, renumbers the rows and
 * allows removal only when more than one row exists. Rows forward content changes to the outer
 * pane as a ChangeListener, which recomputes its height and refires unless its change listener is
 * disabled, as it is while XML loads. getXML wraps each row's XML in dynamicDataList; setXML reads
 * that form or a legacy run of restrictionRow elements. The inner container is both drag source
 * and drop target, so a row dragged by its order handle travels as a copy, is re-created at the
 * drop row, and on a move the original is removed.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.LThread;
import se.obmevo.core.LUtil;
import se.obmevo.dnd.IDropDelegate;
import se.obmevo.dnd.LDropTarget;

//-----------------------------------------------------------------------------
/**
 * Pane which contains a list of dynamic values. Rows can be added and removed.
 * The row content is specified by a DynamicRowPane.
 * 
 * Note that the content pane must have implemented setHolder() and setRowHolder().
 */
@SuppressWarnings("serial")
public class LDynamicPane extends AChangePane implements ChangeListener {
  private static final long serialVersionUID = 1L;

  /**
   * Counter increased by every setXML(Element) call and returned by getCurrentThreadID for
   * THREAD_ID_LOAD_KEY, so each load gets a new id.
   */
  private int THREAD_ID_LOAD = 0;
  /**
   * Built from the runtime class, so a subclass gets its own key ending in ".load".
   */
  private String THREAD_ID_LOAD_KEY = this.getClass().getName()+".load";

  //-----------------------------------------------------------------------------
  //-----------------------------------------------------------------------------
  private static final Border BORDER_DEFAULT = new CompoundBorder(new EmptyBorder(0, 0, 0, 0), new MatteBorder(1, 0, 1, 0, new Color(0x89, 0x89, 0x89)));
  /**
   * Fallback when UIManager has no "DynamicPaneRow.border"; setRowIndex gives row 0 no border, so
   * this two-line separator appears only above later rows.
   */
  private static final Border ROW_BORDER_DEFAULT = new CompoundBorder(new MatteBorder(1, 0, 0, 0, new Color(0xc6, 0xc6, 0xc6)), new MatteBorder(1, 0, 0, 0, new Color(0xf5, 0xf5, 0xf5)));

  //-----------------------------------------------------------------------------
  //-----------------------------------------------------------------------------
  public LDynamicPane(Class<? extends DynamicRowPane> cls) {
    // Content panes of this pane receive a null holder through setHolder.
    this((IDynamicHolder)null, cls);
  }
  
  /**
   * Both fields must be set before createGUI and addRow, because addRow reaches
   * createRowComponent, which reads mcls and mholder; the pane therefore starts with one row.
   */
  public LDynamicPane(IDynamicHolder holder, Class<? extends DynamicRowPane> cls) {
    mholder = holder;
    mcls    = cls;

    // construct
    createGUI();

    // add a row
    addRow();
  }

  //-----------------------------------------------------------------------------
  //-----------------------------------------------------------------------------
  public DynamicRow addRow() {
    // insertRow treats an index equal to the count as an append.
    return insertRow(getRowCount());
  }

  public void clearRows() {
    // Detaches this pane from each row so dropped rows no longer call stateChanged; unlike
    // removeRow it fires no change event and leaves the list empty, so callers add a row
    // afterwards.
    synchronized(getRows()) {
      for (DynamicRow row : getRows()) {
        row.removeChangeListener(this);
      }
      getRows().clear();
      updateRows();
    }
  }

  //-----------------------------------------------------------------------------
  //-----------------------------------------------------------------------------
  protected void createGUI() {
    setLayout(new GridBagLayout());
    // The rows container sits on grid row 0 with no vertical weight, and the empty label below
    // takes weighty 1.0, so spare height goes to the label and the rows stay pinned to the top.
    LGUtil.addComp(getPaneRows(),  this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START,   1.0, 0.0);
    LGUtil.addComp(new JLabel(),   this, 0, 1, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START,   1.0, 1.0);
    // Looks up the UIManager border and uses BORDER_DEFAULT when none is registered.
    setBorder(UIManager.getBorder("DynamicPane.border") == null?BORDER_DEFAULT:UIManager.getBorder("DynamicPane.border"));
  }

  /**
   * Create a pane for the row content
   *
   * @param rowHolder the row to create the pane for
   *
   * @return a content pane of specified type or null if the component cannot be created
   */
  private DynamicRowPane createRowComponent(DynamicRow rowHolder) {
    DynamicRowPane pnl = null;

    // instantiate the component
    try {
      // Needs an accessible no-argument constructor; on the two caught exceptions the trace is
      // printed and null is returned.
      pnl = mcls.newInstance();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    // update its data
    if (pnl != null) {
      // The row and holder are wired in before the row adds the pane to its layout.
      pnl.setRowHolder(rowHolder);
      pnl.setHolder(mholder);
    }

    return pnl;
  }

  protected void doSetXML(Element elRoot, LThread thr) {
    synchronized(this) {
      // set status
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Silences stateChanged while rows are rebuilt; the finally block restores it and the cursor
      // even when loading throws.
      getChangeListener().setEnabled(false);

      // try to parse
      try {

        // local elements
        List<Element>  vel   = null;
        DynamicRow       pnl = null;
        Element      elTmp   = null;

        // set new values
        vel = LUtil.getDynamicRowElements(elRoot);
        clearRows();

        // thr is null for setXML(Element), so pauses and checks happen only when LoadDataThread
        // runs this.
        if (thr != null) {
          thr.sleepAndCheck(5);
        }

        // add all rows
        int iM = vel == null?0:vel.size();
        // A null list counts as zero elements.
        for (int i = 0; i < iM; i++) {
          elTmp = vel.get(i);
          pnl = addRow();
          pnl.setXML(elTmp);

          if (thr != null) {
            thr.sleepAndCheck(5);
          }
        }

        // be sure to have at least one row
        if (this.getRowCount() == 0) {
          this.addRow();
        }

        // recalculate the height
        this.setWantedHeight(-1, 0);
        
        // release
        vel   = null;
        pnl   = null;
        elTmp = null;
      } catch (Throwable e) {
        // Anything thrown inside, including from thr.sleepAndCheck, is printed and swallowed,
        // leaving whatever rows were added so far.
        e.printStackTrace();
      } finally {
        // set status
        setCursor(Cursor.getDefaultCursor());
        getChangeListener().setEnabled(true);
      }
    }
  }

  public int getCurrentThreadID(String strThreadClass) {
    // Any other key is answered by the superclass.
    if (THREAD_ID_LOAD_KEY.equals(strThreadClass)) {
      return THREAD_ID_LOAD;
    } else {
      return super.getCurrentThreadID(strThreadClass);
    }
  }

  private DynamicRowPaneContainer getPaneRows() {
    // First created from createGUI in the constructor, then reused.
    if (mpnlRows == null) {
      mpnlRows = new DynamicRowPaneContainer();
      mpnlRows.setLayout(new GridBagLayout());
    }
    return mpnlRows;
  }

  public DynamicRow getRow(int iRowIndex) {
    // Out-of-range indexes, such as -1 or the count, return null instead of throwing.
    return (iRowIndex >= 0 && iRowIndex < getRowCount())?getRows().get(iRowIndex):null;
  }

  public int getRowCount() {
    return getRows().size();
  }

  public int getRowIndex(DynamicRow pnl) {
    // Returns -1 for a row not in the list.
    return getRows().indexOf(pnl);
  }

  private List<DynamicRow> getRows() {
    if (mvRowData == null) {
      mvRowData = new ArrayList<DynamicRow>();
    }
    return mvRowData;
  }

  /**
   * Get a xml string from the pane data.
   *
   * @return a xml string, never null
   */
  public String getXML() {
    // E.g. two rows whose content gives "<a/>" and "<b/>" produce
    // "<dynamicDataList><a/><b/></dynamicDataList>"; row XML is appended as given, without
    // escaping.
    StringBuffer strResult = new StringBuffer();

    synchronized(getRows()) {
      // wrap entries
      strResult.append("<").append("dynamicDataList").append(">");
  
      for (int i = 0, iM = getRows().size(); i < iM; i++) {
        strResult.append(getRows().get(i).getXML());
      }
  
      strResult.append("</").append("dynamicDataList").append(">");
    }

    return strResult.toString();
  }

  /**
   * Inserts a new row at the given index.
   */
  public DynamicRow insertRow(int iIndex) {
    // The row is built outside the lock; this pane listens to it and it takes the pane's current
    // edit-order mode before it is shown.
    DynamicRow pnl = new DynamicRow(this);

    pnl.addChangeListener(this);
    pnl.setEditOrder(isEditOrder());

    synchronized(getRows()) {
      // An index at or past the end appends and a negative one is clamped to 0; with 3 rows,
      // insertRow(7) lands at 3 and insertRow(-2) at 0.
      if (iIndex >= getRowCount()) {
        getRows().add(pnl);
      } else {
        getRows().add(Math.max(0, iIndex), pnl);
      }
    }

    // Renumbers and re-lays all rows before listeners are told of the change.
    updateRows();
    fireStateChanged();

    return pnl;
  }

  public boolean isEditOrder() {
    return mfEditOrder;
  }

  public void removeRow(DynamicRow pnl) {
    int iRow = getRowIndex(pnl);
    // A row not in the list is ignored.
    if (iRow != -1) {
      removeRow(iRow);
    }
  }

  public void removeRow(int iRow) {
    DynamicRow pnl = null;

    // remove from list
    synchronized(getRows()) {
      // Out-of-range indexes remove nothing, so no event is fired.
      pnl = (iRow >= 0 && iRow < getRowCount())?getRows().remove(iRow):null;
    }

    if (pnl != null) {
      // Detached so later changes in the removed row no longer reach this pane.
      pnl.removeChangeListener(this);
      updateRows();
      fireStateChanged();
    }

    pnl = null;
  }

  public void setEditOrder(boolean fEdit) {
    // Skips the loop over rows when the mode is unchanged.
    if (isEditOrder() == fEdit) {
      return;
    }

    mfEditOrder = fEdit;
    
    synchronized(getRows()) {
      for (DynamicRow row : getRows()) {
        row.setEditOrder(fEdit);
      }
    }
  }

  public void setEnabled(boolean f) {
    super.setEnabled(f);
    synchronized(getRows()) {
      for (int i = 0, iM = getRows().size(); i < iM; i++) {
        // Each row's setEnabled also refreshes its add and remove buttons.
        getRows().get(i).setEnabled(f);
      }
    }
  }

  /**
   * Reads the legacy format: each restrictionRow child's first "value" element supplies the node
   * value passed to a new row's setXML(String).
   */
  private void setOldXML(Element elRoot) {
    DynamicRow          pnl     = null;
    NodeList             lstItems = null;
    Element               elTmp   = null;

    // make sure to not generate events here
    getChangeListener().setEnabled(false);
    clearRows();

    // get entry nodes
    try {
      // A null root yields no items and hence one blank row.
      lstItems  = elRoot == null?null:LUtil.getChildElementsByTagName(elRoot, "restrictionRow");
    } catch (NullPointerException e){
      if (LUtil.isLogging(Level.SEVERE)) {
        LUtil.log(Level.SEVERE, "Could not set old XML in dynamic panel", e);
      }
    }

    int iM = lstItems == null?0:lstItems.getLength();

    // fill all rows
    for (int i = 0; i < iM; i++) {
      elTmp = (Element)lstItems.item(i);
      pnl   = addRow();
      pnl.setXML(LUtil.getNodeValue(elTmp.getElementsByTagName("value").item(0)));
    }

    // be sure to have at least one row
    if (this.getRowCount() == 0) {
      this.addRow();
    }

    // re-add listeners
    getChangeListener().setEnabled(true);

    // release
    pnl      = null;
    lstItems = null;
    elTmp    = null;
  }

  public void setXML(String strXML) throws IOException {
    Document      doc        = null;
    Element root            = null;
    boolean fOldSetup = false;

    // get the document
    if (strXML != null && strXML.length() > 0) {

      // depend on whether is old or new setup format
      if (strXML.startsWith("<restrictionRow>")) {
        fOldSetup = true;
        // Legacy input is a run of sibling elements, so it is wrapped in a single root element to
        // parse as one document.
        doc  = LUtil.getXMLDocument("<root>"+strXML+"</root>");
        root = doc.getDocumentElement();
      } else { // new setup
        doc  = LUtil.getXMLDocument(strXML);
        root = doc == null?null:doc.getDocumentElement();
      }
    }

    // load the list in the matching format
    if (!fOldSetup) {
      // Null or empty input leaves root null and takes this path.
      setXML(root);
    } else {
      setOldXML(root);
    }

    // release
    doc  = null;
    root = null;
  }

  public final void setXML(Element xml) {
    // Loads synchronously on the caller's thread with no pauses, after giving the load a fresh id.
    THREAD_ID_LOAD++;
    doSetXML(xml, null);
  }

  @Override
  public void stateChanged(ChangeEvent event) {
    // Height is recomputed on every row change, but the event is passed on only while the change
    // listener is enabled, so loads stay silent.
    this.setWantedHeight(-1, 0);
    if (getChangeListener().isEnabled()) {
      fireStateChanged();
    }
  }

  public String toString() {
    // Falls back to "?" when no content class is set.
    return new StringBuilder("Dynamic row[").append(getName()).append(", ").append(mcls == null?"?":mcls.getName()).append("]").toString();
  }

  private void updateRows() {
    synchronized(getRows()) {
      // All rows are removed and re-added in list order, so each row's grid y and child index
      // equal its list index, which getDropRow and findDropLocationForPoint rely on.
      getPaneRows().removeAll();

      for (int i = 0, iM = getRows().size(); i < iM; i++) {
        // set the row index
        getRows().get(i).setRowIndex(i);
        // With a single row, e.g. after clearRows plus one addRow, its remove button is disabled.
        getRows().get(i).setRemoveEnabled(iM > 1);

        // update the component
        LGUtil.addComp(
          getRows().get(i),
          getPaneRows(),
          0,
          i,
          1,
          1,
          GridBagConstraints.HORIZONTAL,
          0,
          0,
          new Insets(0, 0, 2, 0),
          GridBagConstraints.FIRST_LINE_START,
          1.0,
          0.0
        );

        this.setWantedHeight(-1, 0);
      }
    }
  }

  /**
   * A row with an order handle on the west, the content pane in the centre and remove/add buttons
   * on the east; content changes go to the row's change listener, and the outer pane listens to
   * the row.
   */
  public class DynamicRow extends AChangePane {
    private static final long serialVersionUID = 1L;

    private boolean mfRemoveEnabled = true;

    private LRoundButton   mbtnRemove;
    private LRoundButton   mbtnAdd;

    private DynamicRowPane mpnlContent;
    private JPanel         mpnlButtons;
    /**
     * Owning pane, used for creating content and for inserting or removing rows.
     */
    protected LDynamicPane mpnlParent2;

    /**
     * List position assigned by updateRows; the add button and drag start read it.
     */
    private int            miRowIndex;
    /**
     * Switches ANDed with mfRemoveEnabled and the enabled states in updateState.
     */
    private boolean        mfInternalAddEnabled    = true;
    private boolean        mfInternalRemoveEnabled = true;
    private LPanel         mpnlEditOrder;
    private JLabel         mlblEditOrder;
    protected transient ChangeEvent meventChange;
    private MouseInputAdapter mlistenerDragMouse;

    public DynamicRow(LDynamicPane pnl) {
      mpnlParent2 = pnl;
      createGUI();
      // Starts at 0; updateRows sets the real index once the row is in the list.
      setRowIndex(0);
      updateState();
    }

    protected DynamicRow copy() {
      // The copy is bound to the same pane but never added to its list; content travels as an XML
      // string and the content pane is then told through componentCopied.
      DynamicRow rowCopy = new DynamicRow(this.getDynamicPane());
      rowCopy.setXML(this.getXML());
      
      if (this.getRowComponent() != null) {
        this.getRowComponent().componentCopied(rowCopy);
      }
      
      return rowCopy;
    }

    protected void createGUI() {
      getButtonPanel().add(getRemoveButton());
      getButtonPanel().add(getAddButton());
      setLayout(new BorderLayout());
      add(getEditOrderComponent(), BorderLayout.WEST);
      add(getRowComponent(),       BorderLayout.CENTER);
      add(getButtonPanel(),        BorderLayout.EAST);
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    private LRoundButton getAddButton() {
      if (mbtnAdd == null) {
        mbtnAdd = new LRoundButton(LGUtil.getIcon("App.icon.add"));
        mbtnAdd.setFocusable(false);
        mbtnAdd.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            // Inserts right after this row, e.g. from row 2 the new row becomes row 3.
            getDynamicPane().insertRow(getRowIndex() + 1);
          }
        });
      }
      return mbtnAdd;
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    public JPanel getButtonPanel() {
      if (mpnlButtons == null) {
        mpnlButtons = new JPanel();
      }
      return mpnlButtons;
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    protected LDynamicPane getDynamicPane() {
      return mpnlParent2;
    }

    private JLabel getLabelEditOrder() {
      if (mlblEditOrder == null) {
        mlblEditOrder = new JLabel(LGUtil.getIcon("App.icon.ordering"));
        // Dragging over the order icon starts a row drag.
        mlblEditOrder.addMouseMotionListener(getListenerMouseDrag());
      }
      return mlblEditOrder;
    }

    private LPanel getEditOrderComponent() {
      if (mpnlEditOrder == null) {
        mpnlEditOrder = new LPanel(new BorderLayout());
        mpnlEditOrder.add(getLabelEditOrder(), BorderLayout.CENTER);
        // 21 pixels of padding on every side enlarge the drag handle.
        mpnlEditOrder.setBorder(new EmptyBorder(21, 21, 21, 21));
      }
      return mpnlEditOrder;
    }

    private MouseInputAdapter getListenerMouseDrag() {
      if (mlistenerDragMouse == null) {
        mlistenerDragMouse = new MouseInputAdapter() {
          @Override
          public void mouseDragged(MouseEvent evt) {
            // Hands this row and the triggering event to the container, which snapshots it and
            // starts the transfer.
            getPaneRows().startDrag(DynamicRow.this, evt);
          }
        };
      }
      return mlistenerDragMouse;
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    private LRoundButton getRemoveButton() {
      if (mbtnRemove == null) {
        mbtnRemove = new LRoundButton(LGUtil.getIcon("App.icon.delete"));
        mbtnRemove.setFocusable(false);
        mbtnRemove.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            // Goes through the pane so listeners, numbering and button states are updated.
            remove();
          }
        });
      }
      return mbtnRemove;
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    public DynamicRowPane getRowComponent() {
      if (mpnlContent == null) {
        // Created on first use; the pane reference is set in the constructor before createGUI
        // calls this.
        mpnlContent = getDynamicPane().createRowComponent(this);

        if (mpnlContent != null) {
          // Content changes reach this row's own change listener.
          mpnlContent.addChangeListener(this.getChangeListener());
          mpnlContent.setBackground(getBackground());
        } else if (LUtil.isLogging(Level.SEVERE)) {
          LUtil.log(Level.SEVERE, "Could not get dynamic row component");
        }
      }

      return mpnlContent;
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    private int getRowIndex() {
      return miRowIndex;
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    public String getXML() {
      StringBuffer strResult = new StringBuffer();

      if (getRowComponent() != null) {
        strResult.append(getRowComponent().getXML());
      }

      return strResult.toString();
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    private void remove() {
      getDynamicPane().removeRow(this);
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    public void setBackground(Color clr) {
      super.setBackground(clr);
      getButtonPanel().setBackground(clr);
      // The content pane is only touched when already created, so this does not force its
      // creation.
      if (mpnlContent != null) {
        mpnlContent.setBackground(clr);
      }
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    public void setEditOrder(boolean fEdit) {
      // In edit-order mode the handle shows and the content and button panel are disabled;
      // updateState reads the panel's state, so add and remove are disabled too.
      getEditOrderComponent().setVisible(fEdit);
      getRowComponent().setEnabled(!fEdit);
      getButtonPanel().setEnabled(!fEdit);
      updateState();
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    public void setEnabled(boolean f) {
      super.setEnabled(f);
      getRowComponent().setEnabled(f);
      updateState();
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    public void setInternalAddRemoveEnabled(boolean fAddEnabled, boolean fRemoveEnabled) {
      mfInternalAddEnabled    = fAddEnabled;
      mfInternalRemoveEnabled = fRemoveEnabled;
      updateState();
    }

    public void setRemoveEnabled(boolean f) {
      mfRemoveEnabled = f;
      updateState();
    }

    public void setRowIndex(int iIndex) {
      miRowIndex = iIndex;
      // The background is reset from UIManager on each renumbering; row 0 gets no border.
      setBackground(UIManager.getColor("DynamicRow.background"));
      getRowComponent().setRowIndex(iIndex);
      setBorder(iIndex == 0?null:(UIManager.getBorder("DynamicPaneRow.border") == null?ROW_BORDER_DEFAULT:UIManager.getBorder("DynamicPaneRow.border")));
    }

    public void setXML(String strXML) {
      // The row's listener is off while the content loads so loading raises no change from this
      // row.
      getChangeListener().setEnabled(false);
      getRowComponent().setXML(strXML);
      getChangeListener().setEnabled(true);
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    public void setXML(Element elRoot) {
      getChangeListener().setEnabled(false);
      getRowComponent().setXML(elRoot);
      getChangeListener().setEnabled(true);
    }

    private void updateState() {
      boolean f = super.isEnabled();
      // Add needs the row enabled, the internal add switch and an enabled button panel; remove
      // also needs mfRemoveEnabled, so a lone enabled row shows add on and remove off.
      getAddButton().setEnabled(f && mfInternalAddEnabled && getButtonPanel().isEnabled());
      getRemoveButton().setEnabled(mfRemoveEnabled && f && mfInternalRemoveEnabled && getButtonPanel().isEnabled());
    }
  }
  
  /**
   * Inner container of the rows, acting as drop target, transfer delegate and Transferable;
   * startDrag stores the dragged row, its copy and its source index for the later drop calls.
   */
  public class DynamicRowPaneContainer extends LPanel implements IDropDelegate, ITransferHandlerDelegate, Transferable
  {
    private static final long serialVersionUID = 1L;

    private Shape mshapeDrop;
    private DataFlavor[] mrgflavor;
    private DynamicRow mrowOriginal;
    private DynamicRow mrowCopy;
    private int miRowIndex;

    public DynamicRowPaneContainer() {
      super();
      this.setDropTarget(new LDropTarget(this));
      this.setTransferHandler(new DynamicRowTransferHandler(this));
    }

    @Override
    public boolean canImport(LDropTarget.LTransferSupport support) {
      // Finds the row the pointer is over, which is where the copy would be inserted.
      int iDropRow       = getDropRow(support.getDropLocation().getDropPoint());
      boolean fFlavorOk = false;
      for (DataFlavor flavor : support.getDataFlavors()) {
        if (this.isDataFlavorSupported(flavor)) {
          fFlavorOk = true;
          break;
        }
      }
      // Dropping at the source index or just after it would leave the order unchanged, so dragging
      // row 2 refuses drop rows 2 and 3.
      return fFlavorOk && iDropRow != this.getRowIndex() && iDropRow != this.getRowIndex() + 1;
    }

    @Override
    public void dndComplete() {
      mshapeDrop = null;
      // Repaint erases the drop indicator.
      this.repaint();
    }

    @Override
    public boolean exportAsDrag(JComponent c, InputEvent evt, int action, TransferHandler handler) {
      return true;
    }

    @Override
    public LDropTarget.LDropLocation findDropLocationForPoint(Point p) {
      int iRow = this.getDropRow(p);
      // Row 0 marks the top edge, the row count marks 3 pixels above the bottom, and any other row
      // marks the top of the child at that index.
      Point pnt = iRow == 0?
                  new Point(0,0):
                  iRow == LDynamicPane.this.getRowCount()?
                    new Point(0, this.getHeight() - 3):
                    new Point(0, (int)this.getComponent(iRow).getBounds().getMinY());
      return new LDropTarget.LDropLocation(pnt);
    }

    public int getDropRow(Point dropPoint) {
      int iIndex = 0;
      boolean fFound = false;
      synchronized(LDynamicPane.this.getRows()) {
        // A point at or above the top means insert first; otherwise the row whose bounds span the
        // pointer's y is used, so a drop goes before that row.
        if (dropPoint.getY() <= 0) {
          fFound = true;
          iIndex = 0;
        } else {
          for (Component cmp : this.getComponents()) {
            if (cmp.getBounds().getMinY() <= dropPoint.getY() && cmp.getBounds().getMaxY() >= dropPoint.getY()) {
              iIndex = ((DynamicRow)cmp).getRowIndex();
              fFound = true;
              break;
            }
          }
        }

        if (!fFound) {
          // A point inside no row's bounds, such as below the last row, gives the row count,
          // meaning append.
          iIndex = LDynamicPane.this.getRowCount();
        }
      }
      return iIndex;
    }

    public Shape getDropShape() {
      return mshapeDrop;
    }

    private DynamicRow getRowCopy() {
      return mrowCopy;
    }

    private int getRowIndex() {
      return miRowIndex;
    }

    private DynamicRow getRowOriginal() {
      return mrowOriginal;
    }

    @Override
    public Transferable getTransferable() {
      return this;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      // Returns the drag copy for any flavor; the flavor check happens in canImport.
      return this.getRowCopy();
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
      if (mrgflavor == null) {
        mrgflavor = new DataFlavor[1];
        // The single flavor is keyed to the DynamicRow class.
        mrgflavor[0] = new DataFlavor(DynamicRow.class, "dynamicRow");
      }
      return mrgflavor;
    }

    @Override
    public boolean importData(LDropTarget.LTransferSupport support) {
      int iNewRow = getDropRow(support.getDropLocation().getDropPoint());
      // A fresh row is inserted and filled from the copy's XML; the copy itself never joins the
      // list.
      DynamicRow row = LDynamicPane.this.insertRow(iNewRow);
      row.setXML(this.getRowCopy().getXML());
      row.setEditOrder(LDynamicPane.this.isEditOrder());
      return true;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return flavor.equals(this.getTransferDataFlavors()[0]);
    }

    @Override
    public void moveDone(JComponent source, Transferable data, int action) {
      // Removes the original by identity, so an index shifted by importData does not matter;
      // dragging row 1 to drop row 3 of four inserts at 3 and the new row ends at 2.
      LDynamicPane.this.removeRow(this.getRowOriginal());
    }

    @Override
    public void paintChildren(Graphics g) {
      super.paintChildren(g);
      if (this.getDropShape() != null) {
        // The indicator is painted over the rows in the list selection colour.
        g.setColor(UIManager.getColor("List.selectionBackground"));
        ((Graphics2D)g).fill(this.getDropShape());
      }
    }

    @Override
    public Object setDropLocation(LDropTarget.LDropLocation dropLocation, Object state, boolean forDrop) {
      if (dropLocation == null) {
        mshapeDrop = null;
      } else {
        // The indicator is a 3-pixel bar across the width at the drop y, plus a 5-by-13 tab on the
        // left starting 5 pixels above it.
        mshapeDrop = new Area(new Rectangle2D.Double(0, dropLocation.getDropPoint().getY(), this.getWidth(), 3));
        ((Area)mshapeDrop).add(new Area(new Rectangle2D.Double(0, dropLocation.getDropPoint().getY() - 5, 5, 13)));
      }
      this.repaint();
      // The state object is passed back unchanged.
      return state;
    }

    public void startDrag(DynamicRow row, InputEvent evt) {
      mrowOriginal = row;
      mrowCopy = row.copy();
      miRowIndex = row.getRowIndex();
      // Holding Alt starts a copy, otherwise a move; fields are set first because the transfer
      // reads them.
      this.getTransferHandler().exportAsDrag(this, evt, evt.isAltDown() ? TransferHandler.COPY : TransferHandler.MOVE);
    }
  }

  public class DynamicRowTransferHandler extends ATransferHandler {
    private static final long serialVersionUID = 1L;

    public DynamicRowTransferHandler(ITransferHandlerDelegate delegate) {
      super(delegate);
    }

    @Override
    protected ImageIcon getDragIcon() {
      // The drag image is rendered from the delegate, here the rows container.
      return LGUtil.createImageIcon((JComponent)this.getTransferDelegate());
    }
  }

  public class LoadDataThread extends LThread {

    private Element melRoot;

    public LoadDataThread(int iThreadID, LDynamicPane pnl, String strThreadClass, Element elRoot, String strThreadName) {
      super(iThreadID, pnl, strThreadClass, "Load dynamic data - "+strThreadName);
      melRoot = elRoot;
    }

    public void runImpl() throws InterruptedException {
      // Passing itself as thr makes doSetXML pause and check between rows.
      doSetXML(melRoot, this);
    }
  }
  /**
   * Given to every content pane through setHolder.
   */
  private IDynamicHolder mholder;

  protected Class<? extends DynamicRowPane> mcls;

  /**
   * Created on first use by getRows; it is also the lock for all row-list access.
   */
  protected List<DynamicRow>              mvRowData;
  private DynamicRowPaneContainer mpnlRows;
  /**
   * Edit-order mode, applied to new and dropped rows.
   */
  private boolean                         mfEditOrder;
}
