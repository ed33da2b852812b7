/*
 * Supplies the folder filter's setup pane through the same AFilterSetupPane hooks as the file
 * pane: a new ClientFilterFolderModel, a restriction list whose factory builds rows of six
 * folder-level restriction kinds, the same content layout with both toggles, a default name and
 * the single class ID "system.filter.folder".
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
import se.obmevo.corbit.client.workflowcomponent.filter.ClientFilterFolderModel;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneBucket;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneFileExists;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneFolderName;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneFolderSize;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneModificationTime;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneTimeFromDiscovery;

public class FilterFolderPane extends AFilterSetupPane {

    // ===============================================================================================================
    // Model creation

    @Override
    public AStationFilterModel createModel() {
        // Returns a new folder model on every call.
        return new ClientFilterFolderModel();
    }

    // ===============================================================================================================
    // UI creation

    @Override
    protected FilterRestrictionRowList createPaneRestrictionContent() {
        // Every call of the lambda creates fresh restriction objects, so rows never share them.
        // Folder name and folder size take the place of the file name and file size entries that
        // the file pane offers.
        return new FilterRestrictionRowList(this, item -> {
            List<FilterRestrictionSetup> lstRestriction = new ArrayList<>();
            lstRestriction.add(new RestrictionPaneFolderName());
            lstRestriction.add(new RestrictionPaneBucket());
            lstRestriction.add(new RestrictionPaneFolderSize());
            lstRestriction.add(new RestrictionPaneFileExists());
            lstRestriction.add(new RestrictionPaneModificationTime());
            lstRestriction.add(new RestrictionPaneTimeFromDiscovery());
            return new FilterRestrictionRow(lstRestriction);
        });
    }

    @Override
    protected void fillContent(Pane pnlContent) {
        // Same order and toggle key as the file pane: name and description, the all-filters
        // toggle, the handle-invisible toggle, then the restriction list, with both toggles keyed
        // by the class name plus "main".
        pnlContent.getChildren().addAll(getNameAndDescription(), CommonFXUIUtil.createToggleContainer(getToggleAllFilters(), this.getClass().getName() + "main"), CommonFXUIUtil.createToggleContainer(getToggleHandleInvisible(),
                                                                                                                                                                                          this.getClass().getName() + "main"),
                                        getPaneRestrictionContent()
                                       );
        // The grow constraint lets a VBox parent hand the restriction list all spare height.
        VBox.setVgrow(getPaneRestrictionContent(), Priority.ALWAYS);
    }

    // ===============================================================================================================
    // Core

    @Override
    protected String getDefaultNameFromUI() {
        // Default name text comes from TextUtil under the key "filterTypeFolder".
        return TextUtil.get("filterTypeFolder");
    }

    @Override
    public List<String> getSupportedClassIDs() {
        // A fixed-size, one-entry list; this pane handles only "system.filter.folder".
        return Arrays.asList("system.filter.folder");
    }

}
