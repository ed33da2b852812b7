/*
 * Supplies the tag choices for restriction rows. Given a method id, getTags returns a new list
 * holding one MaterialID tag for GetRelatedMaterial and an empty list for every other id,
 * including null and unknown ones. The restriction pane calls it from fillTags whenever its method
 * changes. An empty list hides the tag combo box, so the row falls back to its free-text tag
 * field.
 */
package se.obmevo.external.adpoint.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Restriction pane offering the default parameter tags per method.
 */
public abstract class ADefaultAdPointInParameterRestriction extends
        AAdPointInParameterRestriction {
    // ------------------------------------------------------------------------
    // Attribute
    // ========================================================================
    private static final long serialVersionUID = 1L;

    // ------------------------------------------------------------------------
    // Method: implement AAdPointInParameterRestriction
    // ========================================================================
    /**
     * {@inheritDoc}
     * 
     * @see se.obmevo.external.adpoint.ui.AAdPointInParameterRestriction#getTags(java.lang.String)
     */
    @Override
    protected List<AdPointTagComboBox.TagHolder> getTags(String strMethodID) {
        List<AdPointTagComboBox.TagHolder> lst = new ArrayList<AdPointTagComboBox.TagHolder>();
        // The literal is compared first, so a null id matches no branch and ends in the final else
        // with an empty list.
        if ("ChangeAdMaterial".equals(strMethodID))
        {
            // Nothing
        }
        else if ("CreateMaterial".equals(strMethodID))
        {
            // Nothing
        }
        else if ("GetDisplayAds".equals(strMethodID))
        {
            // Nothing
        }
        else if ("GetHistoricEvents".equals(strMethodID))
        {
            // Nothing
        }
        else if ("GetOnlineAds".equals(strMethodID))
        {
            // Nothing
        }
        else if ("GetRelatedMaterial".equals(strMethodID))
        {
            // Id and name are the same text; the id is what setSelectedTagID matches and
            // getXMLImpl writes out, while the name is what the combo box shows.
            lst.add(new AdPointTagComboBox.TagHolder("MaterialID", "MaterialID"));
        }
        else if ("ProcessEvent".equals(strMethodID))
        {
            // Nothing
        }
        else if ("SetMaterialInfo".equals(strMethodID))
        {
            // Nothing
        }
        else {
            // Nothing
        }
        return lst;
    }
}
