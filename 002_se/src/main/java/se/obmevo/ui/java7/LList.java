package se.obmevo.ui.java7;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * LList extends the JList and modifies it according to the general settings in the Laid back look and feel. The most
 * important features are striped painting and optional selection swallowing on drag.
 */
public class LList<E> extends JList<E> {

    public LList() {
        // The model tolerates out-of-range rows: an index below 0 or at or past the size yields
        // null instead of throwing, so a stale index during painting is harmless.
        super(new DefaultListModel<E>() {
            private static final long serialVersionUID = 1L;

            @Override
            public E getElementAt(int iRow) {
                E obj = null;

                try {
                    if (iRow < 0 || iRow >= getSize()) {
                        obj = null;
                    } else {
                        obj = super.getElementAt(iRow);
                    }
                } catch (Exception e) {
                    // Any other model exception is logged to standard error and null is returned.
                    System.err.println(new StringBuilder("Caught list model error: ").append(e.getMessage()).toString());
                }

                return obj;
            }
        });

        // Cells are painted by the striped renderer; subclasses may replace it after this
        // constructor.
        setCellRenderer(new LListRenderer());
    }

    @Override
    protected ListSelectionModel createSelectionModel() {
        // Every way the model can change the selection is gated by isNewSelectionOk, so a
        // swallowed drag cannot move the anchor or lead either.
        return new DefaultListSelectionModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public void addSelectionInterval(int iIndex0, int iIndex1) {
                if (LList.this.isNewSelectionOk()) {
                    super.addSelectionInterval(iIndex0, iIndex1);
                }
            }

            @Override
            public void setAnchorSelectionIndex(int iIndex0) {
                if (LList.this.isNewSelectionOk()) {
                    super.setAnchorSelectionIndex(iIndex0);
                }
            }

            @Override
            public void setLeadSelectionIndex(int iIndex0) {
                if (LList.this.isNewSelectionOk()) {
                    super.setLeadSelectionIndex(iIndex0);
                }
            }

            @Override
            public void setSelectionInterval(int iIndex0, int iIndex1) {
                if (LList.this.isNewSelectionOk()) {
                    super.setSelectionInterval(iIndex0, iIndex1);
                }
            }
        };
    }

    /**
     * This method gets the row background color for the specified row.
     * 
     * @param iRow the row of interest
     * 
     * @return the color
     */
    public Color getBackground(int iRow) {
        // Row 0 counts as the first, odd row, so even indices get the odd color: row 0 gets
        // mclrOddRow, row 1 mclrEvenRow.
        return iRow % 2 == 0 ? mclrOddRow: mclrEvenRow;
    }

    /**
     * Selection is always allowed unless drag prevention is on; then it follows the mouse state
     * kept by the mouse event methods.
     */
    private boolean isNewSelectionOk() {
        return mfPreventSelectionOnDrag ? mfOkToSelect: true;
    }

    /**
     * This overridden method makes sure that the empty space under the list is painted correctly.
     * 
     * @param g the graphics object
     */
    @Override
    public void paintComponent(Graphics g) {
        // After the rows are painted, the area below the last row is filled with stripes that
        // continue the row pattern.
        super.paintComponent(g);

        Dimension dim = getSize();
        Rectangle rectG = g.getClipBounds();

        if (rectG == null) {
            rectG = getBounds();
        }

        // A list without a fixed cell height reports a value below 1, so 15 pixels is used as the
        // stripe height.
        int iRH = getFixedCellHeight();
        int iRowCount = getModel() == null ? 0: getModel().getSize();
        int iTmp = iRowCount;
        Color clr = g.getColor();

        try {
            // The bounds of rows 0 through the last give the total height the rows cover; an empty
            // list covers 0.
            int iTotH = iRowCount < 1 ? 0: getCellBounds(0, iRowCount - 1).height;

            if (iRH < 1) {
                iRH = 15;
            }
            if (iTotH < dim.height) {
                // Striping starts at the row index after the last real row, so with 3 rows the
                // first filler stripe uses getBackground(3) and alternation continues unbroken.
                int iY = iTotH;
                while (iY < dim.height) {
                    g.setColor(getBackground(iTmp));
                    g.fillRect(0, iY, dim.width, iRH);

                    iY += iRH;
                    iTmp++;
                }
            }

            // The original graphics color is restored so later painting is unaffected.
            g.setColor(clr);
        } catch (Exception e) {
            // Painting of the empty area is skipped on error.
        }

        rectG = null;
        dim = null;
        clr = null;
    } // paintComponent(Graphics)

    @Override
    public void processMouseEvent(MouseEvent evt) {
        // A press or release reopens selection; only motion with a button held closes it.
        if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
            mfOkToSelect = true;
        } else if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
            mfOkToSelect = true;
        }

        super.processMouseEvent(evt);
    }

    @Override
    public void processMouseMotionEvent(MouseEvent evt) {
        // Once a drag starts, selection changes are ignored until the next press or release when
        // drag prevention is on.
        if (evt.getID() == MouseEvent.MOUSE_DRAGGED) {
            mfOkToSelect = false;
        }

        super.processMouseMotionEvent(evt);
    }

    /**
     * This method specifies if the list should swallow drag selection events. This is useful when a list contains
     * check boxes for multiple selection. The default selection on drag is not very useful in this case...
     * 
     * @param f <code>true</code> to swallow drag selection events
     */
    public void setPreventSelectionOnDrag(boolean f) {
        mfPreventSelectionOnDrag = f;
    }

    /**
     * The JList selection setters are gated too, since they can be reached without going through
     * the selection model overrides.
     */
    @Override
    public void setSelectedIndex(int index) {
        if (isNewSelectionOk()) {
            super.setSelectedIndex(index);
        }
    }

    @Override
    public void setSelectedIndices(int[] indices) {
        if (isNewSelectionOk()) {
            super.setSelectedIndices(indices);
        }
    }

    @Override
    public void setSelectedValue(Object anObject, boolean shouldScroll) {
        if (isNewSelectionOk()) {
            super.setSelectedValue(anObject, shouldScroll);
        }
    }

    @Override
    public void addSelectionInterval(int anchor, int lead) {
        if (isNewSelectionOk()) {
            super.addSelectionInterval(anchor, lead);
        }
    }

    // PRIVATE //////////////////////////////////
    private Color mclrOddRow = UIManager.getColor("LList.background.odd");
    private Color mclrEvenRow = UIManager.getColor("LList.background.even");

    private boolean mfPreventSelectionOnDrag = false;
    private boolean mfOkToSelect = true;

    private static final long serialVersionUID = 1L;

} // class LList

// EOF //
