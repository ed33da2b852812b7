/*
 * A Swing panel for editing the values of a set of keyed dynamic variables. setDefaultValues fills
 * a list with one DynamicValue per key, using the saved value when one exists and the default
 * otherwise, and shows either the list with its editor or a "no content" label. Picking an entry
 * calls showData to load it into the text field. Each edit to the field runs saveValue, which
 * replaces the selected entry and notifies change listeners. getCurrentValues reads the list back
 * as a key-to-value map.
 */
package se.obmevo.external.pdftoolbox.ui.java7;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.obmevo.core.LUtil;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LMacroTextField;
import se.obmevo.ui.LScrollPane;
import se.obmevo.ui.java7.LList;

public class ProfileDynamicInputPane extends JPanel {

    /**
     * Holds one key with its current and default value and has no setters, so an edit replaces the
     * whole object. toString returns the key, which a default list renderer shows as the entry
     * text.
     */
    public class DynamicValue {

        private String mstrDefault = null;
        private String mstrKey = null;
        private String mstrValue = null;

        public DynamicValue(String strKey, String strValue, String strDefault) {
            super();
            mstrKey = strKey;
            mstrValue = strValue;
            mstrDefault = strDefault;
            return;
        }

        public String getDefaultValue() {
            return mstrDefault;
        }

        public String getKey() {
            return mstrKey;
        }

        public String getValue() {
            return mstrValue;
        }

        @Override
        public String toString() {
            return mstrKey;
        }

    }

    private static final long serialVersionUID = 1L;

    /**
     * Created on first notification and then reused for every later one; its source is always this
     * panel.
     */
    protected transient ChangeEvent meventChange = null;

    private JPanel mpnlList = null;
    private JLabel mlblNoDynamicContent = null;

    /**
     * The methods below cast this list's model to DefaultListModel, so the model LList creates
     * must be one.
     */
    private JList mlst = null;

    public ProfileDynamicInputPane() {

        super(new BorderLayout());
        setOpaque(false);

        mpnlList = new JPanel(new GridBagLayout());
        mpnlList.setOpaque(false);
        mlblNoDynamicContent = new JLabel(LUtil.getString("htmlNoDynamicContentInfo"));

        mlst = new LList<DynamicValue>();

        mlst.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent event) {

                // Skips the events sent while the selection is still moving, so showData runs once
                // for the final selection.
                if (event.getValueIsAdjusting()) {

                    return;
                }

                DynamicValue data = null;

                // This is null when the selection is cleared, and showData then blanks and
                // disables the editor.
                data = (DynamicValue) mlst.getSelectedValue();
                showData(data);
                data = null;

                return;
            }
        });

        LScrollPane scroll = new LScrollPane(mlst);

        JLabel lblValue = new JLabel(LUtil.getString("value"));

        mtfValue = new LMacroTextField();
        // Each insert, remove or attribute change writes the text back to the selected entry, so
        // the list is updated on every keystroke.
        mtfValue.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent evt) {

                saveValue();
            }

            @Override
            public void insertUpdate(DocumentEvent evt) {

                saveValue();
            }

            @Override
            public void removeUpdate(DocumentEvent evt) {

                saveValue();
            }
        });

        mbtnDefault = new JButton(LUtil.getString("setDefaultValue"));
        mbtnDefault.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                setDefaultValue();
            }
        });

        mpnlSetup = new JPanel(new GridBagLayout());
        mpnlSetup.setBorder(new TitledBorder(" "));
        mpnlSetup.setOpaque(false);

        LGUtil.addComp(lblValue, mpnlSetup, 0, 0, 1, 1,
                GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfValue, mpnlSetup, 1, 0, 1, 1,
                GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mbtnDefault, mpnlSetup, 1, 1, 1, 1,
                GridBagConstraints.NONE, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);

        LGUtil.addComp(scroll, mpnlList, 0, 0, 1, 1,
                GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 1.0);
        LGUtil.addComp(mpnlSetup, mpnlList, 1, 0, 1, 1,
                GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 21, 0, 0), GridBagConstraints.PAGE_START, 1.0, 0.0);

        // The label shows until setDefaultValues supplies at least one entry.
        super.add(mlblNoDynamicContent, BorderLayout.CENTER);

        return;
    }

    public void addChangeListener(ChangeListener listener) {

        listenerList.add(ChangeListener.class, listener);
        return;
    }

    /**
     * listenerList stores pairs of class and listener, so the loop steps by two and only calls
     * entries registered as ChangeListener. Scanning forward calls listeners in the order they
     * were added.
     */
    protected void fireStateChanged() {

        Object[] rglistener = listenerList.getListenerList();

        if (meventChange == null) {

            meventChange = new ChangeEvent(this);
        }

        for (int i = 0; i < rglistener.length - 1; i += 2) {

            if (rglistener[i] == ChangeListener.class) {

                ((ChangeListener) rglistener[i + 1]).stateChanged(meventChange);
            }
        }

        rglistener = null;
        return;
    }

    /**
     * Keys are unique because setDefaultValues builds the entries from map keys. A value can be
     * null when both the saved value and the default were null.
     */
    public Map<String, String> getCurrentValues() {

        Map<String, String> hsInput = new HashMap<String, String>();
        DefaultListModel mod = (DefaultListModel) mlst.getModel();
        DynamicValue data = null;
        int iM = mod.getSize();

        for (int i = 0; i < iM; i++) {

            data = (DynamicValue) mod.get(i);
            hsInput.put(data.getKey(), data.getValue());
        }

        mod = null;
        data = null;

        return hsInput;
    }

    public void removeChangeListener(ChangeListener listener) {

        listenerList.remove(ChangeListener.class, listener);

        return;
    }

    public void saveValue() {

        DefaultListModel mod = (DefaultListModel) mlst.getModel();
        DynamicValue data = null;
        int iIndex = mlst.getSelectedIndex();

        // An index of -1 means nothing is selected. A disabled field means showData is replacing
        // the text, so the text is not a user edit and must not be stored.
        if ((iIndex != -1) && (mtfValue.isEnabled())) {

            data = (DynamicValue) mlst.getSelectedValue();
            // Builds a new DynamicValue with the field's text and puts it in place of the selected
            // entry, keeping its key and default.
            data = new DynamicValue(data.getKey(), mtfValue.getText(), data.getDefaultValue());
            mod.setElementAt(data, iIndex);
        }

        // Listeners are notified even when nothing was stored.
        fireStateChanged();

        mod = null;
        data = null;

        return;
    }

    public void setDefaultValue() {

        DynamicValue data = null;
        int iIndex = mlst.getSelectedIndex();

        if ((iIndex != -1) && (mtfValue.isEnabled())) {

            data = (DynamicValue) mlst.getSelectedValue();
            // setText fires document events, so saveValue then stores the default and notifies
            // listeners.
            mtfValue.setText(data.getDefaultValue());
        }

        data = null;

        return;
    }

    /**
     * For example, with map {a=1, b=2} and setup {a=9}, entry a gets value 9 and entry b gets
     * value 2. If setup maps a to null, containsKey is true but the null value makes a fall back
     * to 1. Any setup keys not in map are ignored.
     */
    public void setDefaultValues(Map<String, String> map, Map<String, String> mhsDynamicVariableSetup) {

        DefaultListModel mod = (DefaultListModel) mlst.getModel();
        DynamicValue data = null;
        String strKey = null;
        String strValue = null;
        String strDefault = null;
        Iterator<String> enm = null;

        mod.clear();

        // A null map leaves the list empty, and the no-content label is shown.
        enm = map == null ? null : map.keySet().iterator();

        while ((enm != null) && (enm.hasNext())) {

            strKey = enm.next();
            strDefault = map.get(strKey);
            strValue = (mhsDynamicVariableSetup != null) && (mhsDynamicVariableSetup.containsKey(strKey))
                    ? mhsDynamicVariableSetup.get(strKey) : null;

            data = new DynamicValue(strKey, strValue == null ? strDefault : strValue, strDefault);
            mod.addElement(data);
        }

        mbtnDefault.setEnabled(true);

        // Removes whichever child is showing before adding the right one. The revalidate and
        // repaint calls that follow make the swap appear on screen.
        removeAll();

        if (mod.getSize() > 0) {
            super.add(mpnlList, BorderLayout.CENTER);
        } else {
            super.add(mlblNoDynamicContent, BorderLayout.CENTER);

        }

        revalidate();
        repaint();

        fireStateChanged();

        mod = null;
        data = null;
        strKey = null;
        strValue = null;
        strDefault = null;
        enm = null;

        return;
    }

    public void showData(DynamicValue data) {

        // disabled while the text is replaced so saveValue does not store it
        mtfValue.setEnabled(false);

        mpnlSetup.setBorder(new TitledBorder(data == null ? " " : data.getKey()));

        mtfValue.setText(data == null ? "" : data.getValue());
        // The field is enabled only when an entry is shown, so with no selection saveValue and
        // setDefaultValue store nothing.
        mtfValue.setEnabled(data != null);

        return;
    }

    /**
     * These fields are declared here but assigned in the constructor.
     */
    private JPanel mpnlSetup = null;

    private LMacroTextField mtfValue = null;
    private JButton mbtnDefault = null;

}
