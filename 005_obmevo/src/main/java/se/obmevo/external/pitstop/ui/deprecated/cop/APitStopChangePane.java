package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JLabel;

import se.obmevo.core.LUtil;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.GroupTitleLabel;

/**
 * An abstract change pane for the PitStop Preflight. This class listens for changes to the
 * PitStop version, the profile lists and the action lists.
 *
 * @see    se.obmevo.ui.AChangePane
 */
public abstract class APitStopChangePane extends AChangePane {
    private static final long serialVersionUID = 1L;

    // The property change listeners.
    private transient PropertyChangeListener mlistenerPitStopAction;
    private transient PropertyChangeListener mlistenerPitStopProfile;
    private transient PropertyChangeListener mlistenerPitStopVersion;


    /**
     * Creates an instance of this class.
     */
    public APitStopChangePane() {

        // Create and add the property change listeners.
        LUtil.addPropertyChangeListener("preflight.PitStop.version", getPitStopVersionChangeListener());
        LUtil.addPropertyChangeListener("preflight.PitStop.profileListDefault", getPitStopProfileChangeListener());
        LUtil.addPropertyChangeListener("preflight.PitStop.profileListLocal", getPitStopProfileChangeListener());
        LUtil.addPropertyChangeListener("preflight.PitStop.actionListDefault", getPitStopActionChangeListener());
        LUtil.addPropertyChangeListener("preflight.PitStop.actionListLocal", getPitStopActionChangeListener());

        // Simulates a PitStop Action, PitStop Profile and PitStop Version change.
        pitstopActionChanged();
        pitstopProfileChanged();
        pitStopVersionChange();
    }


    /**
     * Creates and returns a label used to set the group title for this Preflight Pane.
     *
     * @return Returns the title group label, never null.
     */
    protected JLabel createTitleLabel() {
        return new GroupTitleLabel();
    }


    /**
     * Collects the data of all UI components into the map.
     *
     * @param map The data map to fill with all data.
     */
    public abstract void getData(Map<String, String> map);


    /**
     * Returns the property change listener for action list change events.
     *
     * @return Returns the property change listener, never null.
     */
    private PropertyChangeListener getPitStopActionChangeListener() {
        if (mlistenerPitStopAction == null) {
            mlistenerPitStopAction = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    pitstopActionChanged();
                }
            };
        }
        return mlistenerPitStopAction;
    }


    /**
     * Returns the property change listener for profile list change events.
     *
     * @return Returns the property change listener, never null.
     */
    private PropertyChangeListener getPitStopProfileChangeListener() {
        if (mlistenerPitStopProfile == null) {
            mlistenerPitStopProfile = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    pitstopProfileChanged();
                }
            };
        }
        return mlistenerPitStopProfile;
    }


    /**
     * Returns the PitStop version.
     *
     * @return Returns the PitStop version or -1 if not set or not a number.
     */
    protected int getPitStopVersion() {
        // Get the PitStop version.
        String strVersion = (String) LUtil.get("preflight.PitStop.version");
        int    iVersion = -1;
        try {
            // Only a plain decimal integer parses. A null, empty or dotted value such as "12.1"
            // falls back to -1, since parseInt rejects decimal points.
            iVersion = Integer.parseInt(strVersion);
        }
        catch (Exception e) {
            // Ignore and use -1.
        }
        strVersion = null;
        return iVersion;
    }


    /**
     * Returns the property change listener that is invoked when the PitStop version changes.
     *
     * @return Returns the version change property change listener, never null.
     */
    private PropertyChangeListener getPitStopVersionChangeListener() {
        if (mlistenerPitStopVersion == null) {
            mlistenerPitStopVersion = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    pitStopVersionChange();
                }
            };
        }
        return mlistenerPitStopVersion;
    }


    /**
     * Invoked when a PitStop action list is changed.
     */
    protected void pitstopActionChanged() {
    }


    /**
     * Invoked when a PitStop profile list is changed.
     */
    protected void pitstopProfileChanged() {
    }


    /**
     * Invoked when the PitStop version is changed.
     */
    protected void pitStopVersionChange() {
    }


    /**
     * Fill all UI components with the values specified in the map.
     *
     * @param map The data map with the values.
     */
    public abstract void setData(Map<String, String> map);

}
