/*
 * Turns the striped list into a check-box list where each mouse press toggles one row's selection
 * instead of replacing it. The constructor installs a check-box renderer and allows multiple
 * intervals. processMouseEvent takes over ordinary presses and hands all other mouse events to
 * LList. The renderer ticks each box from the list's current selection, so the selection model is
 * the only state, and the boxes follow it on every repaint.
 */
package se.obmevo.ui.java7;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class LMultiList extends LList {
    public LMultiList() {
        setCellRenderer(new MultiCheckBoxRenderer());
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public void processMouseEvent(MouseEvent evt) {
        // Ordinary presses are not passed to the parent, so JList's own press handling never
        // replaces the selection, and the registered mouse listeners do not see them.
        // Popup-trigger presses still go to the parent.
        if (evt.getID() == MouseEvent.MOUSE_PRESSED && !evt.isPopupTrigger()) {
            int iRow = locationToIndex(evt.getPoint());
            // A press below the last row is on no row, which toggles nothing.
            if (iRow >= 0 && !getCellBounds(iRow, iRow).contains(evt.getPoint())) {
                iRow = -1;
            }

            try {
                // Each press toggles the selection of the row under the mouse
                if (getSelectionModel().isSelectedIndex(iRow)) {
                    getSelectionModel().removeSelectionInterval(iRow, iRow);
                } else {
                    getSelectionModel().addSelectionInterval(iRow, iRow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.processMouseEvent(evt);
        }
    }

    // PRIVATE //////////////////////////////////
    private class MultiCheckBoxRenderer extends JCheckBox implements ListCellRenderer {
        public MultiCheckBoxRenderer() {
            setFont(UIManager.getFont("List.font"));
            setBorder(null);
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int iIndex, boolean isSelected, boolean cellHasFocus) {
            // Index 0 takes the odd-row color, so rows 0, 2 and 4 share one color and rows 1, 3
            // and 5 the other. These colors come from App.color keys, not the keys LList paints
            // its empty area with.
            setBackground(iIndex % 2 == 0 ? mclrOddRow: mclrEvenRow);
            setText(getText(value));
            setEnabled(list.isEnabled());
            setSelected(list.isSelectedIndex(iIndex));
            return this;
        }

        private String getText(Object objValue) {
            String str = " ";
            // A null element shows as a single space rather than failing on toString.
            if (objValue != null) {
                str = objValue.toString();
            }
            return str;
        }

        private Color mclrOddRow = UIManager.getColor("App.color.oddRow");
        private Color mclrEvenRow = UIManager.getColor("App.color.evenRow");
        private static final long serialVersionUID = 1L;
    } // MultiCheckBoxRenderer

    private static final long serialVersionUID = 1L;
} // class LMultiList
