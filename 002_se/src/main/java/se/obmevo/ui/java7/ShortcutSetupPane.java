/*
 * Lets the user bind a keystroke to each named action in a striped list whose rows are
 * ShortcutCell objects held in the list's DefaultListModel. The record button or a double click
 * toggles a recording flag. While the flag is set, a key-event post-processor registered with the
 * current KeyboardFocusManager sends each key press to updateStroke, which stores a stroke on the
 * selected row. Changing the selection or clearing a stroke stops recording, and stroke changes
 * mark the pane changed through setChanged. Each cell also writes itself to, and reads itself
 * from, a small XML fragment.
 */
package se.obmevo.ui.java7;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LIconButton;
import se.obmevo.ui.LScrollPane;

/** ShortcutSetupPane is a pane where keyboard shortcuts can be setup. */
public class ShortcutSetupPane extends AChangePane {

    public ShortcutSetupPane() {
        super();

        // getListShortcut runs here, before either button field is assigned. Its selection
        // listener reads mbtnClearShortcut only when an event fires, so the list must not change
        // selection before the clear button exists.
        LScrollPane scrollShortcut = new LScrollPane(getListShortcut(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        mbtnRecordShortcut = new LIconButton(LGUtil.getIcon("App.icon.record"));
        mbtnRecordShortcut.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                // Each release that is not a popup trigger flips recording, and setRecordShortcut
                // keeps the button's selected look in step with the flag.
                if (!evt.isPopupTrigger()) {
                    setRecordShortcut(!isRecordingShortcut());
                }
            }
        });
        mbtnClearShortcut = new LIconButton(LGUtil.getIcon("App.icon.clear"));
        mbtnClearShortcut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passing null bypasses the recording check in updateStroke, so the selected row's
                // stroke is removed whether or not recording is on.
                updateStroke(null);
                setRecordShortcut(false);
            }
        });
        mbtnClearShortcut.setEnabled(false);

        // The processor sees key presses dispatched through the focus manager for any component,
        // after the focused component has handled them. It relies on the recording flag to leave
        // ordinary typing alone.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new ShortcutKeyEventPostProcessor());
        setLayout(new GridBagLayout());

        // The list spans both columns of row 0 and takes all extra space. In row 1 the clear
        // button's column absorbs the spare width, so with LINE_START anchoring both buttons sit
        // together at the left.
        LGUtil.addComp(scrollShortcut, this, 0, 0, 2, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(mbtnRecordShortcut, this, 0, 1, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(mbtnClearShortcut, this, 1, 1, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
    }

    public void addShortcut(String strID, String strName) {
        // Rows are appended without checking for an existing ID; when IDs repeat,
        // setStrokeForShortcut updates only the first match.
        getShortcutModel().addElement(new ShortcutCell(strID, strName));
    }

    /**
     * Get the list with shortcut entries.
     */
    protected LList<ShortcutCell> getListShortcut() {
        // The list is created lazily, so access it through this getter; the field stays null until
        // the first call.
        if (mlstShortcut2 == null) {
            mlstShortcut2 = new LList<>();
            mlstShortcut2.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent evt) {
                    mbtnClearShortcut.setEnabled(getListShortcut().getSelectedIndex() >= 0);
                    // Any selection change ends recording, so a pending key press cannot be
                    // written to the newly selected row.
                    setRecordShortcut(false);
                }
            });
            mlstShortcut2.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    // If the double click moves the selection, the listener first stops recording,
                    // so this toggle then starts recording for the newly selected row.
                    if (evt.getClickCount() == 2) {
                        setRecordShortcut(!isRecordingShortcut());
                    }
                }

            });
            mlstShortcut2.setCellRenderer(new ShortcutRenderer());
        }

        return mlstShortcut2;
    }

    public List<ShortcutCell> getShortcuts() {
        // Returns a new list that holds the same ShortcutCell objects, so changing a returned cell
        // changes the model's row without notifying the list.
        DefaultListModel<ShortcutCell> mod = getShortcutModel();
        List<ShortcutCell> list = new ArrayList<>();

        for (int i = 0, iM = mod.size(); i < iM; i++) {
            list.add((mod.get(i)));
        }

        mod = null;
        return list;
    }

    public static String getShortcutString(KeyStroke stroke) {
        // Returns an empty string for a null stroke. Otherwise it gives both platform forms with
        // the plus signs removed from the modifier text, so Ctrl+Shift with A reads as "CtrlShift
        // A".
        StringBuffer str = new StringBuffer();
        KeyStroke strokeTmp = null;

        if (stroke != null) {
            strokeTmp = LUtil.getMacShortcut(stroke);
            str.append("Mac: ");
            str.append(KeyEvent.getKeyModifiersText(strokeTmp.getModifiers()).replaceAll("[+]", ""));
            str.append("   ").append(KeyEvent.getKeyText(strokeTmp.getKeyCode()));

            strokeTmp = LUtil.getWinShortcut(stroke);
            str.append(", Win: ");
            str.append(KeyEvent.getKeyModifiersText(strokeTmp.getModifiers()).replaceAll("[+]", ""));
            str.append("   ").append(KeyEvent.getKeyText(strokeTmp.getKeyCode()));
        }

        return str.toString();
    }

    public boolean isRecordingShortcut() {
        return mfRecordingShortcut;
    }

    public void setRecordShortcut(boolean fRecord) {
        // Returns early when nothing changes, so the record button's selected state always matches
        // the flag.
        if (isRecordingShortcut() == fRecord) {
            return;
        }

        mfRecordingShortcut = fRecord;
        mbtnRecordShortcut.setSelected(fRecord);
    }

    public void setStrokeForShortcut(String strID, KeyStroke stroke) {
        DefaultListModel<ShortcutCell> mod = getShortcutModel();
        ShortcutCell cell = null;
        boolean fChange = false;

        // Only the first cell whose ID equals strID is examined. An unknown ID changes nothing,
        // and so does null, since getID never returns null.
        for (int i = 0, iM = mod.getSize(); i < iM; i++) {
            cell = mod.get(i);
            if (cell.getID().equals(strID)) {
                if (cell.setStroke(stroke)) {
                    // Putting the same cell back fires a contents-changed event, so the list
                    // repaints the row with its new stroke.
                    mod.setElementAt(cell, i);
                    fChange = true;
                }
                break;
            }
        }

        // The pane is marked changed only while getChangeListener().isEnabled() is true, unlike
        // updateStroke, which marks it on every stroke change.
        if (fChange && getChangeListener().isEnabled()) {
            setChanged(true);
        }

        mod = null;
        cell = null;
    }

    // PROTECTED /////////////////////////////////////
    protected transient ChangeEvent meventChange;
    /**
     * While true, every key press reaching the post-processor is handed to updateStroke and
     * withheld from later post-processors.
     */
    private boolean mfRecordingShortcut;

    protected LList<ShortcutCell> mlstShortcut2;
    private final LIconButton mbtnRecordShortcut;
    private final LIconButton mbtnClearShortcut;

    private void updateStroke(KeyEvent evt) {
        DefaultListModel<ShortcutCell> mod = getShortcutModel();
        KeyStroke stroke = null;
        ShortcutCell cell = null;
        int iSelected = getListShortcut().getSelectedIndex();

        if (iSelected >= 0) {
            if (isRecordingShortcut() || evt == null) { // Allow null value, to reset the shortcut...
                // A null evt clears the stroke. Otherwise the key code is tested as a character:
                // the A–Z and 0–9 keys pass because their codes equal those characters, while a
                // lone Shift press (code 16) is ignored and recording continues.
                int iCode = evt == null ? -1: evt.getKeyCode();

                if (evt == null || Character.isLetterOrDigit(iCode)) {
                    cell = mod.get(iSelected);
                    // The stroke combines the key code with the event's modifier mask, and
                    // setChanged runs only if it differs from the stored stroke.
                    stroke = evt == null ? null: KeyStroke.getKeyStroke(evt.getKeyCode(), evt.getModifiers());
                    if (cell.setStroke(stroke)) {
                        mod.setElementAt(cell, iSelected);
                        setChanged(true);
                    }
                }
            }
        }

        mod = null;
        cell = null;
        stroke = null;
    }

    /** Utility method returning a reference to the list model */
    protected DefaultListModel<ShortcutCell> getShortcutModel() {
        // The cast holds because LList's constructor installs a DefaultListModel subclass;
        // installing another model type on this list would make it throw.
        return (DefaultListModel<ShortcutCell>) getListShortcut().getModel();
    }

    /**
     * The getters turn a null ID or name into an empty string. getStroke returns the stored stroke
     * converted for the running platform, while getXML writes the stored stroke unchanged.
     */
    public static class ShortcutCell {
        public ShortcutCell(String strID, String strName) {
            this(strID, strName, null);
        }

        public ShortcutCell(String strID, String strName, KeyStroke stroke) {
            setID(strID);
            setName(strName);
            setStroke(stroke);
        }

        public String getID() {
            return mstrID == null ? "": mstrID;
        }

        public String getName() {
            return mstrName == null ? "": mstrName;
        }

        public KeyStroke getStroke() {
            return LUtil.WIN ? LUtil.getWinShortcut(mstroke): LUtil.getMacShortcut(mstroke);
        }

        /**
         * The XML is the following:
         * 
         * e.g. <shortcut>
         * <id><![CDATA[10]]></id>
         * <name><![CDATA[World Clock]]></name>
         * </shortcut>
         */
        public String getXML() {
            StringBuffer str = new StringBuffer();

            str.append("<shortcut>");
            // The ID and name are always written...
            str.append("<id><![CDATA[").append(getID()).append("]]></id>");
            str.append("<name><![CDATA[").append(getName()).append("]]></name>");

            // Only set the stroke when the stroke is initialized/exists.
            if (mstroke != null) {
                // A stroke with key code 65 and modifiers 0 yields
                // <keyCode>65</keyCode><modifiers>0</modifiers>, which setXML parses back.
                str.append("<keyCode>").append(mstroke.getKeyCode()).append("</keyCode>");
                str.append("<modifiers>").append(mstroke.getModifiers()).append("</modifiers>");
            }
            str.append("</shortcut>");

            return str.toString();
        }

        public void setID(String strID) {
            mstrID = strID;
        }

        public void setName(String strName) {
            mstrName = strName;
        }

        /**
         * This method sets the stroke. The method works something like the update method...
         * The return value will be true if the stroke changed, false otherwise.
         */
        public boolean setStroke(KeyStroke stroke) {
            // Compares without failing on null; setting an equal stroke again returns false, so
            // callers skip the model update and the changed flag.
            if (stroke == null ? mstroke != null: !stroke.equals(mstroke)) {
                mstroke = stroke;
                return true;
            }

            return false;
        }

        public void setXML(String strXML) {
            Document doc = null;
            Element elRoot = null;
            int iCode = -1;
            int iModifiers = 0;
            String strTmp = null;

            try {
                // A null or empty string leaves the cell untouched. ID and name are set before the
                // stroke is read, so a bad keyCode value keeps them, and the parse error is
                // silently ignored.
                if (strXML != null && strXML.length() > 0) {
                    doc = LUtil.getXMLDocument(strXML);
                    elRoot = doc.getDocumentElement();

                    setID(elRoot == null ? null: LUtil.getNodeValue(elRoot.getElementsByTagName("id").item(0)));
                    setName(elRoot == null ? null: LUtil.getNodeValue(elRoot.getElementsByTagName("name").item(0)));

                    try {
                        strTmp = LUtil.getNodeValue(elRoot.getElementsByTagName("keyCode").item(0));
                        iCode = elRoot == null || strTmp == null ? -1: Integer.parseInt(strTmp);
                        strTmp = LUtil.getNodeValue(elRoot.getElementsByTagName("modifiers").item(0));
                        iModifiers = elRoot == null || strTmp == null ? 0: Integer.parseInt(strTmp);

                        // A missing keyCode leaves the existing stroke in place rather than
                        // clearing it; a missing modifiers element gives 0.
                        if (iCode != -1) {
                            setStroke(KeyStroke.getKeyStroke(iCode, iModifiers));
                        }
                    } catch (Exception e) {}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            doc = null;
            elRoot = null;
            strTmp = null;
        }

        private String mstrID;
        private String mstrName;
        private KeyStroke mstroke;
    }

    public static class ShortcutRenderer extends LListRenderer {
        @Override
        public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Every model element must be a ShortcutCell. The name and the formatted stroke are
            // joined in HTML, separated by five non-breaking spaces, with the stroke in bold.
            setText(new StringBuilder("<html>").append(((ShortcutCell) value).getName()).append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>")
                    .append(getShortcutString(((ShortcutCell) value).getStroke())).append("</b></html>").toString());
            return this;
        }

        private static final long serialVersionUID = 1L;
    } // ShortcutRenderer

    public final class ShortcutKeyEventPostProcessor implements KeyEventPostProcessor {
        // Returning true keeps later KeyEventPostProcessors from seeing the event while recording.
        @Override
        public boolean postProcessKeyEvent(KeyEvent evt) {
            // Only KEY_PRESSED is handled, so typed and released events always pass on. While
            // recording, the press is claimed even when updateStroke ignores it, for example when
            // no row is selected.
            if (evt.getID() == KeyEvent.KEY_PRESSED) {
                if (isRecordingShortcut()) {
                    updateStroke(evt);
                    return true;
                }
            }

            return false;
        }
    }

    private static final long serialVersionUID = 1L;

} // class ShortcutSetupPane

// EOF //
