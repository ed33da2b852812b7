/*
 * Lists configured actions (mutators) from two shared lists, local ones first, and rebuilds itself
 * when either list changes. One cached listener is registered for both keys. Each change calls
 * pitstopActionChanged, which clears the items, adds both lists back with a marker string between
 * them, and restores the earlier selection by equality. The renderer draws the marker as a line,
 * and an action listener added after the first fill moves the selection off the marker.
 */
package se.obmevo.external.pitstop.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import se.obmevo.core.LUtil;
import se.obmevo.external.pitstop.PreflightMutator;

/**
 * PitStopActionComboBox is a JComboBox that has a list of configured actions
 * (mutators) as its items and which content is updated when the action list is
 * updated. Keys "preflight.PitStop.actionListLocal" (local) and
 * "preflight.PitStop.actionListDefault" (default) hold the listed actions.
 */
public class PitStopActionComboBox extends JComboBox {
    private static final long serialVersionUID = 1L;

    public PitStopActionComboBox() {
        super();
        setRenderer(new PitStopMutatorRenderer());
        // Add a listener on the action lists
        LUtil.addPropertyChangeListener("preflight.PitStop.actionListLocal", getListenerActionChange());
        LUtil.addPropertyChangeListener("preflight.PitStop.actionListDefault", getListenerActionChange());
        // The box is filled before the action listener exists, so the listener starts out
        // remembering the selection this first fill produced.
        pitstopActionChanged();
        addActionListener(new MutatorActionListener(this));
    }

    /**
     * The listener is created on the first call and the same instance is returned afterwards, so
     * both keys share it.
     */
    protected PropertyChangeListener getListenerActionChange() {
        if (mlistenerActionChange == null) {
            // Holds this combo box weakly, so the global action lists keep no discarded one alive
            WeakReference<PitStopActionComboBox> refCombo = new WeakReference<>(this);
            mlistenerActionChange = evt -> {
                PitStopActionComboBox cmb = refCombo.get();
                if (cmb != null) cmb.pitstopActionChanged();
            };
        }
        return mlistenerActionChange;
    }

    /**
     * @return The selected action or <code>null</code> if no item is selected.
     */
    public PreflightMutator getSelectedAction() {
        Object obj = getSelectedItem();
        PreflightMutator objSelected = null;
        // Returns null both when nothing is selected and when the marker string is selected, since
        // the marker is not a mutator.
        if (obj != null && obj instanceof PreflightMutator) {
            objSelected = (PreflightMutator) obj;
        }
        obj = null;
        return objSelected;
    }

    /**
     * Keeps the enabled state and the selected mutator across the rebuild, and treats a missing
     * list as empty. Example: local [A, B] and default [C] give A, B, marker, C, while an empty
     * local list gives just C with no marker.
     */
    protected synchronized void pitstopActionChanged() {
        boolean fEnabled = isEnabled();
        PreflightMutator objSelected = getSelectedAction();
        List<PreflightMutator> vMutator = null;
        setEnabled(false);
        removeAllItems();
        // Local actions
        vMutator = (List<PreflightMutator>) LUtil.get("preflight.PitStop.actionListLocal");
        int iM = (vMutator == null) ? 0 : vMutator.size();
        for (int i = 0; i < iM; i++) {
            addItem(vMutator.get(i));
        }
        if (vMutator != null && vMutator.size() > 0) {
            addItem(SEPARATOR);
        }
        // Default actions
        vMutator = (List<PreflightMutator>) LUtil.get("preflight.PitStop.actionListDefault");
        iM = (vMutator == null) ? 0 : vMutator.size();
        for (int i = 0; i < iM; i++) {
            addItem(vMutator.get(i));
        }
        // If the earlier mutator is no longer listed, nothing matches, and the selection the model
        // made while items were added stays.
        setSelectedAction(objSelected);
        setEnabled(fEnabled);
        objSelected = null;
        vMutator = null;
    }

    /**
     * Selects the first item equal to the given mutator and skips the marker. With no match the
     * selection is left unchanged.
     */
    public void setSelectedAction(PreflightMutator objMutator) {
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
            // Items are compared by their string form. A null value renders as an empty label, and
            // only the marker is swapped for the shared separator component.
            if (SEPARATOR.equals(str)) {
                return separator;
            }
            return this;
        }
    }

    /**
     * This listener will make it impossible for the user to select the separator
     * in the combo box.
     */
    public class MutatorActionListener implements ActionListener {
        private JComboBox mcmb;
        private Object mobjCurrent;

        MutatorActionListener(JComboBox cmb) {
            this.mcmb = cmb;
            this.mobjCurrent = cmb.getSelectedItem();
        }

        /**
         * Remembers the last selection that is not the marker. Picking the marker puts that
         * selection back, or clears it when none was recorded.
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
     * This marker item sits between local and default mutators and can never stay selected.
     */
    private final String SEPARATOR = "SEPARATOR";
    private PropertyChangeListener mlistenerActionChange;
}
