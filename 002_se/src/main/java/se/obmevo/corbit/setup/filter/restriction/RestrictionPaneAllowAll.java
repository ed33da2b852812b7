/*
 * Shows only an informational label for a restriction that allows everything, and holds no
 * settings. Its ID is allowAll, it returns no model, and saving, loading and clearing do nothing.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import javafx.geometry.Pos;
import javafx.scene.control.Label;

import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.common.FilterRestrictionModel;

/**
 * Pane for allow all restriction that only shows an info label
 */
public class RestrictionPaneAllowAll extends FilterRestrictionSetup {

    private Label mlblAllowAll;
    
    public RestrictionPaneAllowAll() {
        // Creates initial view
        // Setup view
        getPaneContent().add(getLabelAllowAll(), 0, 0);
    }
    
    @Override
    protected void clearImpl() {
        
    }

    @Override
    public String getHumanName() {
        return TextUtil.get("restrictionAllowAll");
    }

    /**
     * @return label for allow all
     */
    protected Label getLabelAllowAll() {
        if (mlblAllowAll == null) {
            mlblAllowAll = new Label(TextUtil.get("allowAllFilterInfo"));
            // CENTER_LEFT with the unbounded max height keeps the text at the left edge,
            // vertically centered within the grid row.
            mlblAllowAll.setAlignment(Pos.CENTER_LEFT);
            mlblAllowAll.setMaxHeight(Double.MAX_VALUE);
        }
        return mlblAllowAll;
    }
    
    @Override
    public String getRestrictionID() {
        return "allowAll";
    }

    @Override
    public FilterRestrictionModel getRestrictionModel() {
        // No model is built for this restriction, so callers get null here and must handle it.
        return null;
    }

    @Override
    public void saveRestrictionModel(FilterRestrictionModel mod) {
    }

    @Override
    public void setRestrictionModelImpl(FilterRestrictionModel mod) {
    }
    
}
