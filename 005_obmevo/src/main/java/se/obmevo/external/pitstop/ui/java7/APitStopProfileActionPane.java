/*
 * Edits a PitStop preflight setup made of one profile choice and an ordered list of
 * PreflightMutator actions. The profile combo box, the list and its four buttons are created
 * lazily by their getters, and the add, remove, move-up and move-down handlers edit the list model
 * directly, each marking the pane changed. setData parses the stored action-list XML into paths,
 * then pitstopActionsChanged replaces those entries with matching mutators from the local and
 * default lists that LUtil holds. getData turns the list back into XML and stores the profile
 * path. updateState enables each list button only when the current selection allows its action.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.obmevo.core.LUtil;
import se.obmevo.external.pitstop.PitStopUtil;
import se.obmevo.external.pitstop.PreflightMutator;
import se.obmevo.external.pitstop.ui.PitStopActionComboBox;
import se.obmevo.external.pitstop.ui.PitStopProfileComboBox;
import se.obmevo.ui.LDialog;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LIconButton;
import se.obmevo.ui.LScrollPane;
import se.obmevo.ui.LViewport;
import se.obmevo.ui.java7.LList;

public abstract class APitStopProfileActionPane extends APitStopChangePane {
    private static final long serialVersionUID = 1L;
    
    private JLabel mlblAction;
    /**
     * Its model is used as a DefaultListModel of PreflightMutator entries, and the order of rows
     * here is the order written to the action XML.
     */
    private LList mlstActionList;
    private LScrollPane mscrollAction;
    private LIconButton mbtnAddPreflightAction;
    private LIconButton mbtnRemovePreflightAction;
    private LIconButton mbtnMoveUpPreflightAction;
    private LIconButton mbtnMoveDownPreflightAction;
    
    private JLabel mlblProfile;
    private PitStopProfileComboBox mcmbProfile;
    
    /**
     * The abstract text getters getTextPreflightProfile and getTextPreflightActions run from this
     * constructor, before any subclass field is initialised, so implementations must not rely on
     * such fields.
     */
    public APitStopProfileActionPane() {
        setLayout(new GridBagLayout());
        
        LGUtil.addComp(getLabelProfile(), this, 0, 0, 2, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(getLabelAction(), this, 1, 0, 4, 1, 0, 0, 0, new Insets(0, 21, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 0.0);
        LGUtil.addComp(getProfileComboBox(), this, 0, 1, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(getActionListScroll(), this, 1, 1, 4, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 21, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(getButtonAddAction(), this, 1, 2, 1, 1, 0, 0, 0, new Insets(0, 21, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(getButtonRemoveAction(), this, 2, 2, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(getButtonMoveActionUp(), this, 3, 2, 1, 1, 0, 0, 0, new Insets(0, 8, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(getButtonMoveActionDown(), this, 4, 2, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
    }
    
    protected LList getActionList() {
        if (mlstActionList == null) {
            mlstActionList = new LList();
            // Every selection change, including those made by code after an add, delete or move,
            // re-runs updateState so the buttons always match the new selection.
            mlstActionList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent evt) {
                    updateState();
                }
            });
        }
        return mlstActionList;
    }
    
    protected LScrollPane getActionListScroll() {
        if (mscrollAction == null) {
            mscrollAction = new LScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            LViewport vpAL = new LViewport();
            vpAL.setView(getActionList());
            vpAL.setOpaque(false);
            mscrollAction.setViewport(vpAL);
            mscrollAction.setPreferredSize(new Dimension(70, 70));
        }
        return mscrollAction;
    }
    
    protected LIconButton getButtonAddAction() {
        if (mbtnAddPreflightAction == null) {
            mbtnAddPreflightAction = new LIconButton(LGUtil.getIcon("App.icon.add"), "first");
            mbtnAddPreflightAction.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    handleAddPreflightActionList();
                }
            });
        }
        return mbtnAddPreflightAction;
    }
    
    protected LIconButton getButtonMoveActionDown() {
        if (mbtnMoveDownPreflightAction == null) {
            mbtnMoveDownPreflightAction = new LIconButton(LGUtil.getIcon("App.icon.moveDown"), "last");
            mbtnMoveDownPreflightAction.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    handleMoveActionListDown();
                }
            });
        }
        return mbtnMoveDownPreflightAction;
    }
    
    protected LIconButton getButtonMoveActionUp() {
        if (mbtnMoveUpPreflightAction == null) {
            mbtnMoveUpPreflightAction = new LIconButton(LGUtil.getIcon("App.icon.moveUp"), "first");
            mbtnMoveUpPreflightAction.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    handleMoveActionListUp();
                }
            });
        }
        return mbtnMoveUpPreflightAction;
    }
    
    protected LIconButton getButtonRemoveAction() {
        if (mbtnRemovePreflightAction == null) {
            mbtnRemovePreflightAction = new LIconButton(LGUtil.getIcon("App.icon.delete"), "last");
            mbtnRemovePreflightAction.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    handleDeletePreflightActionList();
                }
            });
        }
        return mbtnRemovePreflightAction;
    }
    
    @Override
    public void getData(Map<String, String> mapSetup) {
        // Writes two keys: the action paths in list order, converted to XML by PitStopUtil, and
        // the profile path, which is empty when no real profile is chosen.
        mapSetup.put("PitStopPreflight.actionList", PitStopUtil.getActionXML(getSelectedActions()));
        mapSetup.put("PitStopPreflight.profile", getSelectedProfile());
    }
    
    protected JLabel getLabelAction() {
        if (mlblAction == null) {
            mlblAction = new JLabel(getTextPreflightActions());
        }
        return mlblAction;
    }
    
    protected JLabel getLabelProfile() {
        if (mlblProfile == null) {
            mlblProfile = new JLabel(getTextPreflightProfile());
        }
        return mlblProfile;
    }
    
    protected PitStopProfileComboBox getProfileComboBox() {
        if (mcmbProfile == null) {
            mcmbProfile = new PitStopProfileComboBox();
            mcmbProfile.addItemListener(getChangeListener());
        }
        return mcmbProfile;
    }
    
    @SuppressWarnings("unchecked")
    private List<String> getSelectedActions() {
        List<String> lstAction = new ArrayList<String>();
        // The cast assumes the list model is a DefaultListModel of PreflightMutator items, which
        // is what setData, the add handler and pitstopActionsChanged put into it.
        DefaultListModel<PreflightMutator> modAL = (DefaultListModel<PreflightMutator>)getActionList().getModel();
        for (int i = 0, iM = modAL.getSize(); i < iM; i++) {
            lstAction.add(modAL.get(i).getMutatorPath());
        }
        modAL = null;
        return lstAction;
    }
    
    private String getSelectedProfile() {
        String strPath = "";
        // Both -1 (no selection) and index 0 give an empty path, so the first combo entry counts
        // as no profile; only index 1 and above yield the selected item's mutator path.
        strPath = getProfileComboBox().getSelectedIndex() <= 0 ? "" : ((PreflightMutator)getProfileComboBox().getSelectedItem()).getMutatorPath();
        return strPath;
    }
    
    protected abstract String getTextCancel();
    
    protected abstract String getTextOk();
    
    protected abstract String getTextPreflightActions();
    
    protected abstract String getTextPreflightProfile();
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void handleAddPreflightActionList() {
        DefaultListModel mod = (DefaultListModel)getActionList().getModel();
        Window wnd = SwingUtilities.getWindowAncestor(this);
        
        ActionListDialog dlg = null;
        // The chooser is owned by the pane's top-level Frame or Dialog, or by a new Frame when the
        // pane has no window ancestor yet.
        if (wnd == null) {
            dlg = new ActionListDialog(new Frame());
        } else if (wnd instanceof Frame) {
            dlg = new ActionListDialog((Frame)wnd);
        } else if (wnd instanceof Dialog) {
            dlg = new ActionListDialog((Dialog)wnd);
        }
        
        PreflightMutator mutator = null;
        dlg.setLocationRelativeTo(this);
        // getMutator shows the dialog and returns the action chosen with OK, or null when the
        // dialog was closed any other way.
        mutator = dlg.getMutator();
        
        // A chosen action is appended at the end and selected; the selection listener then updates
        // the button states.
        if (mutator != null) {
            mod.addElement(mutator);
            getActionList().setSelectedIndex(mod.getSize() - 1);
            setChanged(true);
        }
        mod = null;
        dlg = null;
        mutator = null;
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void handleDeletePreflightActionList() {
        DefaultListModel mod = (DefaultListModel)getActionList().getModel();
        
        // Remove is enabled only while a row is selected, so at least one index is expected here.
        // getSelectedIndices lists them in ascending order, and removing from the last one
        // backwards keeps each lower index pointing at the same row.
        int[] rgiIndex = getActionList().getSelectedIndices();
        for (int i = 0; i < rgiIndex.length; i++) {
            mod.removeElementAt(rgiIndex[rgiIndex.length - 1 - i]);
        }
        
        // Example: with rows 0 to 4 and rows 1 and 3 selected, two removals leave size 3;
        // rgiIndex[0] is 1, below size - 1 = 2, so row 0 is selected. When the first removed index
        // is at or past the new last row, that same index is requested.
        getActionList().setSelectedIndex(rgiIndex[0] >= mod.getSize() - 1 ? rgiIndex[0] : rgiIndex[0] - 1);
        setChanged(true);
        mod = null;
        rgiIndex = null;
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleMoveActionListDown() {
        DefaultListModel mod = (DefaultListModel)getActionList().getModel();
        // Expects a selected row that is not the last, which is when Move Down is enabled, so
        // iIndex + 1 is a valid insert position after the removal. Example: with 3 rows, moving
        // row 1 removes it, reinserts it at 2 and reselects 2.
        int iIndex = getActionList().getSelectedIndex();
        Object objData = null;
        objData = mod.get(iIndex);
        mod.removeElementAt(iIndex);
        mod.insertElementAt(objData, iIndex + 1);
        getActionList().setSelectedIndex(iIndex + 1);
        setChanged(true);
        mod = null;
        objData = null;
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleMoveActionListUp() {
        DefaultListModel mod = (DefaultListModel)getActionList().getModel();
        // Expects a selected row above 0, which is when Move Up is enabled; the row is taken out,
        // put back one place higher, and the selection follows it.
        int iIndex = getActionList().getSelectedIndex();
        Object objData = null;
        objData = mod.get(iIndex);
        mod.removeElementAt(iIndex);
        mod.insertElementAt(objData, iIndex - 1);
        getActionList().setSelectedIndex(iIndex - 1);
        setChanged(true);
        mod = null;
        objData = null;
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void pitstopActionsChanged() {
        // Rebuilds the list from its own paths. Each path is compared with getMutatorPath(true) of
        // the local list first, then of the default list. The first match is added, so a local
        // entry wins over a default one with the same path, and a path matching neither list is
        // dropped.
        DefaultListModel modAL = (DefaultListModel)getActionList().getModel();
        List<PreflightMutator> vALLocal = (List<PreflightMutator>)LUtil.get("preflight.PitStop.actionListLocal");
        List<PreflightMutator> vALDefault = (List<PreflightMutator>)LUtil.get("preflight.PitStop.actionListDefault");
        // The paths must be read before the model is cleared, because getSelectedActions takes
        // them from the model itself.
        List<String> lstAction = getSelectedActions();
        
        modAL.removeAllElements();
        for (String strActionTmp: lstAction) {
            boolean fFound = false;
            for (int i = 0, iM = vALLocal.size(); !fFound && i < iM; i++) {
                if (vALLocal.get(i).getMutatorPath(true).equals(strActionTmp)) {
                    modAL.addElement(vALLocal.get(i));
                    fFound = true;
                }
            }
            for (int i = 0, iM = vALDefault.size(); !fFound && i < iM; i++) {
                if (vALDefault.get(i).getMutatorPath(true).equals(strActionTmp)) {
                    modAL.addElement(vALDefault.get(i));
                    fFound = true;
                }
            }
        }
        
        modAL = null;
        vALLocal = null;
        vALDefault = null;
        lstAction = null;
    }
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void setData(Map<String, String> mapSetup) {
        DefaultListModel modAL = (DefaultListModel)getActionList().getModel();
        Map<String, Object> mapActionList = null;
        List<String> lstAction = null;
        PreflightMutator actionTmp = null;
        
        try {
            // A null map or a missing key passes null to the parser. If parsing throws, the trace
            // is printed, mapActionList stays null and the list ends up empty.
            mapActionList = PitStopUtil.parseActionList(mapSetup == null ? null : mapSetup.get("PitStopPreflight.actionList"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        modAL.clear();
        // The parsed map is read as holding the paths as a List of String under the key
        // actionList.
        lstAction = mapActionList == null ? null : (List<String>)mapActionList.get("actionList");
        
        for (int i = 0, iM = lstAction == null ? 0 : lstAction.size(); i < iM; i++) {
            // These entries are temporary: pitstopActionsChanged, called below, reads the model's
            // paths back through getSelectedActions and replaces the entries with matching local
            // or default mutators.
            actionTmp = new PreflightMutator("", lstAction.get(i));
            modAL.addElement(actionTmp);
        }
        
        // A null map passes null as the profile to select.
        getProfileComboBox().setSelectedProfile(mapSetup == null ? null : mapSetup.get("PitStopPreflight.profile"));
        
        pitstopActionsChanged();
        
        modAL = null;
        mapActionList = null;
        lstAction = null;
    }
    
    @Override
    public void setEnabled(boolean f) {
        super.setEnabled(f);
        getLabelAction().setEnabled(f);
        getActionList().setEnabled(f);
        getButtonAddAction().setEnabled(f);
        getButtonRemoveAction().setEnabled(f);
        getButtonMoveActionUp().setEnabled(f);
        getButtonMoveActionDown().setEnabled(f);
        getLabelProfile().setEnabled(f);
        getProfileComboBox().setEnabled(f);
        // Enabling turns every button on, so the selection is cleared and updateState run
        // afterwards to switch Remove and both move buttons back off until a row is chosen.
        getActionList().clearSelection();
        updateState();
    }
    
    private void updateState() {
        // With three rows, row 0 selected enables Remove and Move Down only, row 2 enables Remove
        // and Move Up only, and no selection (-1) disables all three; Add is not touched here.
        int iIndexAL = getActionList().getSelectedIndex();
        getButtonRemoveAction().setEnabled(iIndexAL != -1);
        getButtonMoveActionUp().setEnabled(iIndexAL > 0);
        getButtonMoveActionDown().setEnabled(iIndexAL >= 0 && iIndexAL < getActionList().getModel().getSize() - 1);
    }
    
    /**
     * Small dialog with an action combo box plus OK and Cancel; as an inner class it takes its
     * title and button texts from the outer pane's abstract getters.
     */
    public class ActionListDialog extends LDialog {
        private static final long serialVersionUID = 1L;
        
        /**
         * Stays null unless OK is pressed, in which case it takes whatever the combo box reports
         * as the selected action.
         */
        private PreflightMutator mobjResult;
        private PitStopActionComboBox mcmbAL;
        
        public ActionListDialog(Frame frm) {
            super(frm, true);
            createGUI();
        }
        
        public ActionListDialog(Dialog dlg) {
            super(dlg, true);
            createGUI();
        }
        
        private void createGUI() {
            setTitle(getTextPreflightActions());
            mcmbAL = new PitStopActionComboBox();
            JButton btnOk = new JButton(getTextOk());
            btnOk.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    mobjResult = mcmbAL.getSelectedAction();
                    closeWindow();
                }
            });
            JButton btnCancel = new JButton(getTextCancel());
            btnCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    closeWindow();
                }
            });
            
            JPanel pnlMain = new JPanel(new GridBagLayout());
            pnlMain.setBorder(new EmptyBorder(21, 21, 21, 21));
            
            LGUtil.addComp(mcmbAL, pnlMain, 0, 0, 2, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
            LGUtil.addComp(btnOk, pnlMain, 1, 1, 1, 1, 0, 0, 0, new Insets(21, 7, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
            LGUtil.addComp(btnCancel, pnlMain, 0, 1, 1, 1, 0, 0, 0, new Insets(21, 0, 0, 0), GridBagConstraints.LINE_END, 1.0, 0.0);
            
            setContentPane(pnlMain);
            pack();
        }
        
        /**
         * Reads the result right after setVisible(true), so it relies on that call returning only
         * once the dialog has been closed.
         */
        public PreflightMutator getMutator() {
            setVisible(true);
            return mobjResult;
        }
    }
}
