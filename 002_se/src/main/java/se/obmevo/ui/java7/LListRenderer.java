package se.obmevo.ui.java7;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * LListRenderer is the default cell renderer for the <code>LList</code> class. Its main job is to draw all cells with
 * background and foreground colors according to the row. Additionally, it can specify if the selected cells should be
 * painted with their respective row color or their selection color.
 */
public class LListRenderer extends DefaultListCellRenderer {

    public LListRenderer() {
        this(true);
    }

    /**
     * The constructor is given a boolean specifying if the selection background should be visible or not. This way all
     * cells - including the selected cells - will get the background color for the row.
     * 
     * @param fSelectionVisible <code>true</code> if the selection should be painted for the selected elements
     */
    public LListRenderer(boolean fSelectionVisible) {
        mfSelectionVisible = fSelectionVisible;
    }

    /**
     * Returns the background color for the even rows.
     */
    public Color getEvenRowBackground() {
        return mclrBGEvenRow;
    }

    /**
     * Returns the background color for the odd rows.
     */
    public Color getOddRowBackground() {
        return mclrBGOddRow;
    }

    /**
     * The method that is called when the cell is meant to be rendered. This method is called by JList to retrieve
     * the renderer for all cells painted by the list.
     * 
     * @param lst the list
     * @param objValue the cell value
     * @param iIndex the index row
     * @param fSelected <code>true</code> if the cell is selected
     * @param fFocus <code>true</code> if the cell has the focus
     */
    @Override
    public Component getListCellRendererComponent(JList<? extends Object> lst, Object objValue, int iIndex, boolean fSelected, boolean fFocus) {
        // The superclass sets text, font, focus border and the selection colors; this method then
        // overrides colors per row.
        super.getListCellRendererComponent(lst, objValue, iIndex, fSelected, fFocus);

        // When selection is not shown, selected cells also get the row background, but they keep
        // the selection foreground.
        if (!fSelected || !mfSelectionVisible) {
            // Index 0 uses the odd color, matching LList.getBackground so stripes continue below
            // the rows.
            setBackground(iIndex % 2 == 0 ? mclrBGOddRow: mclrBGEvenRow);
        }
        if (!fSelected) {
            setForeground(iIndex % 2 == 0 ? mclrFGOddRow: mclrFGEvenRow);
        }

        return this;
    }

    /**
     * Sets the background color to use for the even rows.
     * 
     * @param clr the even row background color
     */
    public void setEvenRowBackground(Color clr) {
        mclrBGEvenRow = clr;
    }

    /**
     * Sets the background color to use for the odd rows.
     * 
     * @param clr the odd row background color
     */
    public void setOddRowBackground(Color clr) {
        mclrBGOddRow = clr;
    }

    /**
     * This method is called when UI settings are changed. It retrieves the UI specific row colors for the list.
     */
    @Override
    public void updateUI() {
        // Colors are reloaded whenever the look and feel changes; both foregrounds use the same
        // list foreground.
        super.updateUI();

        mclrBGOddRow = UIManager.getColor("LList.background.odd");
        mclrBGEvenRow = UIManager.getColor("LList.background.even");
        mclrFGOddRow = UIManager.getColor("List.foreground");
        mclrFGEvenRow = UIManager.getColor("List.foreground");
    }

    // PRIVATE ///////////////////////////////////
    private Color mclrBGOddRow;
    private Color mclrBGEvenRow;
    private Color mclrFGOddRow;
    private Color mclrFGEvenRow;
    private boolean mfSelectionVisible;
    private static final long serialVersionUID = 1L;

} // class LListRenderer

// EOF //
