package se.obmevo.external.pitstop.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComboBox;

import se.obmevo.core.LUtil;

/**
 * PitStopReportComboBox is a JComboBox that has a list of configured report types as its items and which
 * content is updated when the report list is updated. Key
 * "preflight.PitStop.reportPathList" holds the listed report types.
 */
public class PitStopReportComboBox extends JComboBox {
    private static final long serialVersionUID = 1L;

    public PitStopReportComboBox() {
        super();
        setRenderer(new PitStopReportTypeRenderer());
        LUtil.addPropertyChangeListener("preflight.PitStop.reportPathList", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                pitstopReportTypesChanged();
            }
        });
        pitstopReportTypesChanged();
    }

    /**
     * The new list is compared to the old selection with equals(), so a report path keeps its
     * selection even if its position changes. If the old selection is no longer in the list,
     * nothing is selected.
     */
    private void pitstopReportTypesChanged() {
        synchronized(this) {
        boolean fEnabled = isEnabled();
        Object objSelected = getSelectedItem();
        // Read after the old selection is captured, because removeAllItems() clears the selection.
        List<String> v = (List<String>) LUtil.get("preflight.PitStop.reportPathList");
        setEnabled(false);
        removeAllItems();
        int iM = (v == null) ? 0 : v.size();
        for (int i = 0; i < iM; i++) {
            // Adding the first item to an empty box may select it automatically. The later
            // setSelectedIndex call only overrides that when the old selection is found.
            addItem(v.get(i));
            if (objSelected != null && v.get(i).equals(objSelected)) {
                setSelectedIndex(i);
            }
        }
        setEnabled(fEnabled);
        objSelected = null;
        v = null;
        }
    }
}
