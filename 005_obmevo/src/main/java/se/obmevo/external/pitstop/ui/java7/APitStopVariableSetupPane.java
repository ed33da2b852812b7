package se.obmevo.external.pitstop.ui.java7;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Map;

import se.obmevo.ui.LDynamicPane;
import se.obmevo.ui.LGUtil;

/**
 * Base class for creating a macro input pane for a PitStop preflight custom
 * PDF/X profile variable setup.
 *
 * @see APitStopChangePane
 * @see APitStopVariableRestrictionPane
 */
public abstract class APitStopVariableSetupPane
    extends APitStopChangePane
{
    private static final long serialVersionUID = 1L;

    private LDynamicPane mpnlRestriction;

    /**
     * Default constructor
     *
     * @see GridBagLayout
     */
    public APitStopVariableSetupPane()
    {
        super();
        setLayout(new GridBagLayout());
        // The restriction pane fills the row horizontally and spans two columns, so it takes all
        // extra width.
        LGUtil.addComp(getFieldRestriction(), this, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0,
            new Insets(0, 0, 0, 0),
            GridBagConstraints.LINE_START, 1.0, 0.0);
    }

    /**
     * Populates the supplied mapping with one entry, where the key is the data
     * tag to populate and the value is the save data
     */
    @Override
    public void getData(Map<String, String> mapSetup)
    {
        // The whole restriction list is stored as one XML string under a single key; setData reads
        // back the same key.
        mapSetup.put("PitStopPreflight.profileAndActions.variableSetupXML", getFieldRestriction().getXML());
    }

    /**
     * The class extending the abstract restriction pane
     *
     * @return class for restricting input
     */
    protected abstract Class<? extends APitStopVariableRestrictionPane> getRestrictionClass();

    /**
     * Getter for the restriction panel
     *
     * @return restriction panel
     */
    protected LDynamicPane getFieldRestriction()
    {
        if (mpnlRestriction == null)
        {
            // The dynamic pane builds its rows from the subclass-supplied restriction class; any
            // edit in it reaches this pane's change listener.
            mpnlRestriction = new LDynamicPane(getRestrictionClass());
            mpnlRestriction.addChangeListener(getChangeListener());
        }
        return mpnlRestriction;
    }

    /**
     * Populates the restriction panel from the variable setup XML in the
     * supplied mapping, without notifying the change listener
     */
    @Override
    public void setData(Map<String, String> mapSetup)
    {
        // The listener is muted while loading so populating the fields is not reported as a user
        // change; it is re-enabled after the catch, so an IOException does not leave it muted.
        getChangeListener().setEnabled(false);
        try
        {
            // A null map or missing key both load an empty string.
            getFieldRestriction().setXML(
                mapSetup == null
                    ? ""
                    : mapSetup.get("PitStopPreflight.profileAndActions.variableSetupXML") != null
                        ? mapSetup.get("PitStopPreflight.profileAndActions.variableSetupXML")
                        : "");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        getChangeListener().setEnabled(true);
    }
}
