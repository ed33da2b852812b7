package se.obmevo.external.pitstop.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a configured PitStop report path by its report type: the file name without folder and
 * extension. The full path is the tool tip.
 */
public class PitStopReportTypeRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof String) {
            String strName = new File((String) value).getName();
            setText(strName.lastIndexOf('.') > 0 ? strName.substring(0, strName.lastIndexOf('.')) : strName);
            setToolTipText((String) value);
        }
        return this;
    }
}
