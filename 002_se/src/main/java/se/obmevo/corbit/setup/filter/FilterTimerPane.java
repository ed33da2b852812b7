/*
 * Supplies the setup pane for the timer filter type: a new ClientFilterTimerModel, a restriction
 * list whose rows offer allow-all, bucket and file-exists, a content layout without the
 * handle-invisible toggle, a default name and the single class ID "system.filter.timer". It offers
 * the same three restriction kinds as the misc pane and differs from it only in model, name key
 * and class ID.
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
import se.obmevo.corbit.client.workflowcomponent.filter.ClientFilterTimerModel;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneAllowAll;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneBucket;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneFileExists;

public class FilterTimerPane extends AFilterSetupPane {

    // ===============================================================================================================
    // Model creation

    @Override
    public AStationFilterModel createModel() {
        // A new timer model is created per call, never reused.
        return new ClientFilterTimerModel();
    }

    // ===============================================================================================================
    // UI creation

    @Override
    protected FilterRestrictionRowList createPaneRestrictionContent() {
        // Each invocation of the lambda yields its own row and its own three restriction objects,
        // added as allow-all, bucket, then file-exists.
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
        // Only the all-filters toggle is placed between the name and description and the
        // restriction list, with its container keyed by the class name plus "main".
        pnlContent.getChildren().addAll(getNameAndDescription(), CommonFXUIUtil.createToggleContainer(getToggleAllFilters(), this.getClass().getName() + "main"),
                                        getPaneRestrictionContent()
                                       );
        // The restriction list is marked to grow, so inside a VBox it takes all spare vertical
        // space.
        VBox.setVgrow(getPaneRestrictionContent(), Priority.ALWAYS);
    }

    // ===============================================================================================================
    // Core

    @Override
    protected String getDefaultNameFromUI() {
        // The default name is looked up through TextUtil under the key "filterTypeTimer".
        return TextUtil.get("filterTypeTimer");
    }

    @Override
    public List<String> getSupportedClassIDs() {
        // Returns a one-element fixed-size list; this pane claims only "system.filter.timer".
        return Arrays.asList("system.filter.timer");
    }

}
