/*
 * Lists configured profiles (mutators) under a leading "-" entry and a marker string, then local
 * profiles, another marker, then default profiles. It rebuilds itself whenever either list key
 * changes. A lazily built listener serves both keys and calls pitstopProfileChanged, which refills
 * the items and restores the earlier profile by equality. A renderer draws each marker as a line,
 * and an action listener keeps the marker from staying selected. Profiles can also be selected
 * from outside by path or by object.
 */
package se.obmevo.external.pitstop.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import se.obmevo.core.LUtil;
import se.obmevo.external.pitstop.PreflightMutator;

/**
 * PitStopProfileComboBox is a JComboBox that has a list of configured profiles (mutators) as its
 * items and which content is updated when the profile list is updated. Keys
 * "preflight.PitStop.profileListLocal" (local) and "preflight.PitStop.profileListDefault"
 * (default) hold the listed profiles.
 */
public class PitStopProfileComboBox extends JComboBox {
    private static final long serialVersionUID = 1L;

    public PitStopProfileComboBox() {
        super();
        setRenderer(new PitStopMutatorRenderer());
        // Add a listener on the profile lists
        LUtil.addPropertyChangeListener("preflight.PitStop.profileListLocal", getListenerProfileChange());
        LUtil.addPropertyChangeListener("preflight.PitStop.profileListDefault", getListenerProfileChange());
        // The box is filled before the action listener is added, so the listener's remembered
        // selection starts as whatever this fill selected.
        pitstopProfileChanged();
        addActionListener(new MutatorActionListener(this));
    }

    /**
     * The listener is created once and the same instance is returned on every later call.
     */
    protected PropertyChangeListener getListenerProfileChange() {
        if (mlistenerProfileChange == null) {
            mlistenerProfileChange = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    pitstopProfileChanged();
                }
            };
        }
        return mlistenerProfileChange;
    }

    /**
     * @return The selected profile or <code>null</code> if no profile is selected.
     */
    public PreflightMutator getSelectedProfile() {
        Object obj = getSelectedItem();
        PreflightMutator objSelected = null;
        // Returns null for "-" and for the marker as well as for no selection, since neither is a
        // mutator.
        if (obj != null && obj instanceof PreflightMutator) {
            objSelected = (PreflightMutator) obj;
        }
        obj = null;
        return objSelected;
    }

    /**
     * Example: local [P] and default [Q, R] give "-", marker, P, marker, Q, R, while an empty or
     * missing local list gives "-", marker, Q, R. The enabled state is saved and put back around
     * the rebuild.
     */
    protected synchronized void pitstopProfileChanged() {
        boolean fEnabled = isEnabled();
        PreflightMutator objSelected = getSelectedProfile();
        List<PreflightMutator> vMutator = null;
        setEnabled(false);
        removeAllItems();
        addItem(NONE_SELECTED);
        addItem(SEPARATOR);
        // Local profiles
        vMutator = (List<PreflightMutator>) LUtil.get("preflight.PitStop.profileListLocal");
        int iM = (vMutator == null) ? 0 : vMutator.size();
        for (int i = 0; i < iM; i++) {
            addItem(vMutator.get(i));
        }
        if (vMutator != null && vMutator.size() > 0) {
            addItem(SEPARATOR);
        }
        // Default profiles
        vMutator = (List<PreflightMutator>) LUtil.get("preflight.PitStop.profileListDefault");
        iM = (vMutator == null) ? 0 : vMutator.size();
        for (int i = 0; i < iM; i++) {
            addItem(vMutator.get(i));
        }
        // When no earlier profile matches, the selection stays on "-", the first item added after
        // the list was cleared.
        setSelectedProfile(objSelected);
        setEnabled(fEnabled);
        objSelected = null;
        vMutator = null;
    }

    /**
     * Matches items by their mutator path and selects the first hit. Separators and "-" are
     * skipped, and with no match the selection is left unchanged.
     */
    public void setSelectedProfile(String strPath) {
        int iM = getItemCount();
        for (int i = 0; i < iM; i++) {
            if (getItemAt(i) instanceof PreflightMutator
                    && ((PreflightMutator) getItemAt(i)).getMutatorPath().equals(strPath)) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Matches by equals, in the same way as the path variant.
     */
    public void setSelectedProfile(PreflightMutator objMutator) {
        int iM = getItemCount();
        for (int i = 0; i < iM; i++) {
            if (getItemAt(i) instanceof PreflightMutator
                    && ((PreflightMutator) getItemAt(i)).equals(objMutator)) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    public class PitStopMutatorRenderer extends BasicComboBoxRenderer {
        private static final long serialVersionUID = 1L;
        private JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            String str = value == null ? "" : value.toString();
            // The marker is recognised by its string form and drawn with the shared separator
            // component.
            if (SEPARATOR.equals(str)) {
                return separator;
            }
            return this;
        }
    }

    /**
     * This listener will make it impossible for the user to select the separator in the combo
     * box.
     */
    public class MutatorActionListener implements ActionListener {
        private JComboBox mcmb;
        private Object mobjCurrent;

        MutatorActionListener(JComboBox cmb) {
            this.mcmb = cmb;
            this.mobjCurrent = cmb.getSelectedItem();
        }

        /**
         * Choosing the marker restores the last other selection, which is "-" right after
         * construction, or clears the selection when nothing was recorded.
         */
        public void actionPerformed(ActionEvent e) {
            Object tempItem = mcmb.getSelectedItem();
            if (SEPARATOR.equals(tempItem)) {
                if (mobjCurrent == null) {
                    mcmb.setSelectedIndex(-1);
                }
                else {
                    mcmb.setSelectedItem(mobjCurrent);
                }
            }
            else {
                mobjCurrent = tempItem;
            }
        }
    }

    /**
     * Plain text items for the "no profile" entry and the marker. The marker is what the renderer
     * and the action listener look for.
     */
    private final String NONE_SELECTED = "-";
    private final String SEPARATOR = "SEPARATOR";
    private PropertyChangeListener mlistenerProfileChange;
}
