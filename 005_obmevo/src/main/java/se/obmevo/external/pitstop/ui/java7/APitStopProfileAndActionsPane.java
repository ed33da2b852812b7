/*
 * Puts a fixed profile-and-action pane and a variable setup pane into tabs, and can let the user
 * choose between those fixed values and a variable action/profile definition that subclasses keep
 * as XML. The choice uses two radio buttons in one group, laid out only when the constructor flag
 * is true; updateState then enables either the fixed pane or the Change button. uiUpdate rebuilds
 * tabs and layout, and runs again on each PitStop version change, adding the variable setup tab
 * only from version 12. getData and setData pass the map on to both sub-panes and handle one extra
 * key for the variable XML.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LRadioButton;

public abstract class APitStopProfileAndActionsPane extends APitStopChangePane {
    private static final long serialVersionUID = 1L;
    
    /**
     * One listener instance shared by both radio buttons, so either selection change re-runs
     * updateState.
     */
    private ActionListener mlistenerUpdateState;
    
    private ButtonGroup mbtngrpActionProfile;
    private JTabbedPane mtbp;
    private JPanel mpnlProfileAndActions;
    private JRadioButton mrbtnActionFix;
    private JRadioButton mrbtnActionVariable;
    private APitStopProfileActionPane mpnlActionFix;
    private JButton mbtnActionProfileChangeVariableSetup;
    private APitStopVariableSetupPane mpnlVariable;
    
    /**
     * The flag is stored as a client property before uiUpdate runs, because uiUpdate reads it
     * there and on each later version change. The abstract factories and text getters are called
     * from this constructor, before subclass fields are set.
     */
    public APitStopProfileAndActionsPane(boolean fEnableVariableProfileAction) {
        putClientProperty("ActionProfileVariable.enabled", fEnableVariableProfileAction);
        setLayout(new GridBagLayout());
        
        LGUtil.addComp(getTabMain(), this, 0, 0, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        
        uiUpdate();
    }
    
    protected abstract APitStopProfileActionPane createActionProfileFixPane();
    
    protected abstract APitStopVariableSetupPane createVariableSetupPane();
    
    protected abstract void editActionProfileVariable();
    
    protected abstract String getActionProfileVariableXML();
    
    protected JButton getButtonActionProfileChangeVariableSetup() {
        if (mbtnActionProfileChangeVariableSetup == null) {
            mbtnActionProfileChangeVariableSetup = new JButton(getTextChange());
            mbtnActionProfileChangeVariableSetup.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    editActionProfileVariable();
                }
            });
        }
        return mbtnActionProfileChangeVariableSetup;
    }
    
    protected ButtonGroup getButtonGroupActionProfile() {
        if (mbtngrpActionProfile == null) {
            mbtngrpActionProfile = new ButtonGroup();
        }
        return mbtngrpActionProfile;
    }
    
    @Override
    public void getData(Map<String, String> mapSetup) {
        // The fixed pane writes its keys only while the fixed radio is selected. The variable XML
        // key is always written: the subclass XML when the variable radio is selected, an empty
        // string otherwise, which setData reads back as fixed.
        if (getFieldRadioActionProfileFix().isSelected()) {
            getPaneActionProfileFix().getData(mapSetup);
        }
        mapSetup.put("PitStopPreflight.profileAndActions.actionProfileVariableXML", getFieldRadioActionProfileVariable().isSelected() ? getActionProfileVariableXML() : "");
        
        // Variable setup data is written whether or not its tab is shown.
        getPaneVariableSetup().getData(mapSetup);
    }
    
    protected JRadioButton getFieldRadioActionProfileVariable() {
        if (mrbtnActionVariable == null) {
            mrbtnActionVariable = new LRadioButton(getTextVariableValue());
            getButtonGroupActionProfile().add(mrbtnActionVariable);
            mrbtnActionVariable.addActionListener(getChangeListener());
            mrbtnActionVariable.addActionListener(getListenerUpdateState());
        }
        return mrbtnActionVariable;
    }
    
    protected JRadioButton getFieldRadioActionProfileFix() {
        if (mrbtnActionFix == null) {
            mrbtnActionFix = new LRadioButton(getTextFixedValue());
            getButtonGroupActionProfile().add(mrbtnActionFix);
            mrbtnActionFix.addActionListener(getChangeListener());
            mrbtnActionFix.addActionListener(getListenerUpdateState());
        }
        return mrbtnActionFix;
    }
    
    protected ActionListener getListenerUpdateState() {
        if (mlistenerUpdateState == null) {
            mlistenerUpdateState = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateState();
                }
            };
        }
        return mlistenerUpdateState;
    }
    
    protected APitStopProfileActionPane getPaneActionProfileFix() {
        if (mpnlActionFix == null) {
            mpnlActionFix = createActionProfileFixPane();
            mpnlActionFix.setOpaque(false);
            mpnlActionFix.addChangeListener(getChangeListener());
        }
        return mpnlActionFix;
    }
    
    protected JPanel getPaneProfileAndActions() {
        if (mpnlProfileAndActions == null) {
            mpnlProfileAndActions = new JPanel();
            mpnlProfileAndActions.setOpaque(false);
            mpnlProfileAndActions.setLayout(new GridBagLayout());
        }
        return mpnlProfileAndActions;
    }
    
    protected APitStopVariableSetupPane getPaneVariableSetup() {
        if (mpnlVariable == null) {
            mpnlVariable = createVariableSetupPane();
            mpnlVariable.addChangeListener(getChangeListener());
            mpnlVariable.setOpaque(false);
        }
        return mpnlVariable;
    }
    
    protected JTabbedPane getTabMain() {
        if (mtbp == null) {
            mtbp = new JTabbedPane();
        }
        return mtbp;
    }
    
    protected abstract String getTextChange();
    
    protected abstract String getTextFixedValue();
    
    protected abstract String getTextProfileAndActions();
    
    protected abstract String getTextVariableSetup();
    
    protected abstract String getTextVariableValue();
    
    @Override
    protected void pitStopVersionChange() {
        uiUpdate();
    }
    
    protected abstract void setActionProfileVariableXML(String strXML);
    
    @Override
    public void setData(Map<String, String> mapSetup) {
        // The shared change listener is off for the whole load and turned back on only after
        // updateState, so every field set in between is set with it disabled.
        getChangeListener().setEnabled(false);
        getPaneActionProfileFix().setData(mapSetup);
        
        // Non-empty XML under the variable key selects the variable radio; a null map, a missing
        // key or an empty string selects the fixed one.
        if (mapSetup != null && mapSetup.get("PitStopPreflight.profileAndActions.actionProfileVariableXML") != null && mapSetup.get("PitStopPreflight.profileAndActions.actionProfileVariableXML").length() > 0) {
            setActionProfileVariableXML(mapSetup.get("PitStopPreflight.profileAndActions.actionProfileVariableXML"));
            getFieldRadioActionProfileVariable().setSelected(true);
        } else {
            getFieldRadioActionProfileFix().setSelected(true);
        }
        // Sets the fixed radio to the opposite of the variable one, so exactly one of the two ends
        // up selected.
        getFieldRadioActionProfileFix().setSelected(!getFieldRadioActionProfileVariable().isSelected());
        
        getPaneVariableSetup().setData(mapSetup);
        
        updateState();
        getChangeListener().setEnabled(true);
    }
    
    protected void uiUpdate() {
        // Tabs and panel contents are removed first, so repeated calls on version change do not
        // add anything twice.
        getTabMain().removeAll();
        getTabMain().addTab(getTextProfileAndActions(), getPaneProfileAndActions());
        
        // The variable setup tab appears only for PitStop version 12 and above; version 11, for
        // example, shows only the profile-and-actions tab.
        if (getPitStopVersion() >= 12) {
            getTabMain().addTab(getTextVariableSetup(), getPaneVariableSetup());
        }
        
        getPaneProfileAndActions().removeAll();
        // A missing client property counts as false. With the flag on, the fixed pane sits beside
        // the fixed radio and the Change button beside the variable radio. Otherwise only the
        // fixed pane is laid out, stretched, and the radios stay out of view, though getData and
        // setData still read and set them.
        if (getClientProperty("ActionProfileVariable.enabled") != null && (Boolean)getClientProperty("ActionProfileVariable.enabled")) {
            LGUtil.addComp(getFieldRadioActionProfileFix(), getPaneProfileAndActions(), 0, 0, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 0.0, 0.0);
            LGUtil.addComp(getPaneActionProfileFix(), getPaneProfileAndActions(), 1, 0, 1, 1, 0, 0, 0, new Insets(0, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
            
            LGUtil.addComp(getFieldRadioActionProfileVariable(), getPaneProfileAndActions(), 0, 1, 1, 1, 0, 0, 0, new Insets(3, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
            LGUtil.addComp(getButtonActionProfileChangeVariableSetup(), getPaneProfileAndActions(), 1, 1, 1, 1, 0, 0, 0, new Insets(3, 8, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        } else {
            LGUtil.addComp(getPaneActionProfileFix(), getPaneProfileAndActions(), 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 1.0);
        }
    }
    
    private void updateState() {
        // Enables the fixed pane only while the fixed radio is selected and the Change button only
        // while the variable radio is; with neither selected, both stay disabled.
        getPaneActionProfileFix().setEnabled(getFieldRadioActionProfileFix().isSelected());
        getButtonActionProfileChangeVariableSetup().setEnabled(getFieldRadioActionProfileVariable().isSelected());
    }
}
