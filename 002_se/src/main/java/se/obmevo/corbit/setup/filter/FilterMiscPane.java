/*
 * Supplies the setup pane for the misc filter type: a new ClientFilterMiscModel, a restriction
 * list whose rows offer allow-all, bucket and file-exists, a content layout with only the
 * all-filters toggle, a default name and the single class ID "system.filter.misc". Apart from the
 * model class, the name key and the class ID, its code matches the timer pane's.
 */
package se.obmevo.corbit.setup.filter;

import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.FilterRestrictionRow;
import se.obmevo.corbit.client.FilterRestrictionRowList;
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.client.workflowcomponent.filter.ClientFilterMiscModel;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneAllowAll;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneBucket;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneFileExists;

public class FilterMiscPane extends AFilterSetupPane {

    // ===============================================================================================================
    // Model creation

    @Override
    public AStationFilterModel createModel() {
        // Each call returns a new misc model.
        return new ClientFilterMiscModel();
    }

    // ===============================================================================================================
    // UI creation

    @Override
    protected FilterRestrictionRowList createPaneRestrictionContent() {
        // The factory builds a new three-entry row each time it is called, in this order:
        // allow-all, bucket, file-exists.
        return new FilterRestrictionRowList(this, item -> {
            List<FilterRestrictionSetup> lstRestriction = new ArrayList<>();
            lstRestriction.add(new RestrictionPaneAllowAll());
            lstRestriction.add(new RestrictionPaneBucket());
            lstRestriction.add(new RestrictionPaneFileExists());
            return new FilterRestrictionRow(lstRestriction);
        });
    }

    @Override
    protected void fillContent(Pane pnlContent) {
        // Unlike the file and folder panes, no handle-invisible toggle is added here; the children
        // are name and description, the all-filters toggle keyed by the class name plus "main",
        // then the restriction list.
        pnlContent.getChildren().addAll(getNameAndDescription(), CommonFXUIUtil.createToggleContainer(getToggleAllFilters(), this.getClass().getName() + "main"),
                                        getPaneRestrictionContent()
                                       );
        // The grow constraint lets a VBox parent give the restriction list the leftover height.
        VBox.setVgrow(getPaneRestrictionContent(), Priority.ALWAYS);
    }

    // ===============================================================================================================
    // Core

    @Override
    protected String getDefaultNameFromUI() {
        // The default name is whatever TextUtil returns for "filterTypeMisc".
        return TextUtil.get("filterTypeMisc");
    }

    @Override
    public List<String> getSupportedClassIDs() {
        // The fixed-size list holds one ID, "system.filter.misc".
        return Arrays.asList("system.filter.misc");
    }

}
