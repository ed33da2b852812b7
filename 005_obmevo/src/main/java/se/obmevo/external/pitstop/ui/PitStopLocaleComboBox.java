/*
 * Lists locales from a shared list stored under one key, drawn by their names, and rebuilds itself
 * whenever that key changes. Selection is read and restored by locale code, so the chosen language
 * survives a refresh as long as its code is still listed.
 */
package se.obmevo.external.pitstop.ui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import se.obmevo.core.LUtil;
import se.obmevo.external.pitstop.PitStopLocale;

public class PitStopLocaleComboBox extends JComboBox {
    private static final long serialVersionUID = 1L;

    public PitStopLocaleComboBox() {
        super();
        setRenderer(new PitStopLocaleRenderer());
        LUtil.addPropertyChangeListener("preflight.PitStop.languageList", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                pitstopLocaleChanged();
            }
        });
        pitstopLocaleChanged();
    }

    /**
     * @return The code of the selected locale or an empty string if no item is selected.
     */
    public String getSelectedCode() {
        Object obj = getSelectedItem();
        String strCode = "";
        // Any item that is not a PitStopLocale counts as no selection.
        if (obj != null && obj instanceof PitStopLocale) {
            strCode = ((PitStopLocale) obj).getCode();
        }
        obj = null;
        return strCode;
    }

    /**
     * Saves the selected code and the enabled state, refills the items from the list, then
     * restores both. A missing list leaves the box empty.
     */
    private synchronized void pitstopLocaleChanged() {
        boolean fEnabled = isEnabled();
        List<PitStopLocale> v = (List<PitStopLocale>) LUtil.get("preflight.PitStop.languageList");
        String strCodeSelected = getSelectedCode();
        setEnabled(false);
        removeAllItems();
        int iM = (v == null) ? 0 : v.size();
        for (int i = 0; i < iM; i++) {
            addItem(v.get(i));
        }
        // If the saved code no longer matches any item, the selection stays where the model put it
        // while items were added.
        setSelectedCode(strCodeSelected);
        setEnabled(fEnabled);
        v = null;
        strCodeSelected = null;
    }

    public void setSelectedCode(String strCode) {
        int iM = getItemCount();
        for (int i = 0; i < iM; i++) {
            if (getItemAt(i) instanceof PitStopLocale
                    && ((PitStopLocale) getItemAt(i)).getCode().equals(strCode)) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    public class PitStopLocaleRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Other values keep the default text set by the super call.
            if (value instanceof PitStopLocale) {
                setText(((PitStopLocale) value).getName());
            }
            return this;
        }
    }
}
