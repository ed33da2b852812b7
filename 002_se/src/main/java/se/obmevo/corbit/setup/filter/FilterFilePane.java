/*
 * Supplies the file filter's setup pane by filling in the hooks of AFilterSetupPane: a new
 * ClientFilterFileModel, a restriction list, the layout of the content pane, a default name and
 * the one class ID it handles. The restriction list gets this pane and a factory lambda, and each
 * call of that lambda builds a FilterRestrictionRow offering twenty-two restriction kinds.
 * fillContent places the name and description, two toggle containers and that list, and lets the
 * list take spare height.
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
import se.obmevo.corbit.client.workflowcomponent.filter.ClientFilterFileModel;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneBucket;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneFileExists;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneFileName;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneFileSize;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneIPTC;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneImageColorspace;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneImageDimension;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneImageResolution;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneMP3Album;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneMP3Artist;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneMP3Comment;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneMP3Genre;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneMP3Title;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneMP3Track;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneMP3TrackCount;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneMP3Year;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneModificationTime;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPanePDFFormat;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPanePDFVersion;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPanePageCount;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneTimeFromDiscovery;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneXMP;

public class FilterFilePane extends AFilterSetupPane {

    // ===============================================================================================================
    // Model creation

    @Override
    public AStationFilterModel createModel() {
        // Each call returns a new model instance, so two callers of this method never get the same
        // model object.
        return new ClientFilterFileModel();
    }

    // ===============================================================================================================
    // UI creation

    @Override
    protected FilterRestrictionRowList createPaneRestrictionContent() {
        // The lambda builds a new list and new restriction objects on every call, so no two rows
        // share a restriction instance.
        return new FilterRestrictionRowList(this, item -> {
            List<FilterRestrictionSetup> lstRestriction = new ArrayList<>();
            // Entries go to the row in the order they are added here: file-level checks first,
            // then page count, image, PDF, XMP, IPTC and MP3 tags, with TrackCount added ahead of
            // Track.
            lstRestriction.add(new RestrictionPaneFileName());
            lstRestriction.add(new RestrictionPaneBucket());
            lstRestriction.add(new RestrictionPaneFileSize());
            lstRestriction.add(new RestrictionPaneModificationTime());
            lstRestriction.add(new RestrictionPaneTimeFromDiscovery());
            lstRestriction.add(new RestrictionPaneFileExists());
            lstRestriction.add(new RestrictionPanePageCount());
            lstRestriction.add(new RestrictionPaneImageDimension());
            lstRestriction.add(new RestrictionPaneImageResolution());
            lstRestriction.add(new RestrictionPaneImageColorspace());
            lstRestriction.add(new RestrictionPanePDFFormat());
            lstRestriction.add(new RestrictionPanePDFVersion());
            lstRestriction.add(new RestrictionPaneXMP());
            lstRestriction.add(new RestrictionPaneIPTC());
            lstRestriction.add(new RestrictionPaneMP3Album());
            lstRestriction.add(new RestrictionPaneMP3Artist());
            lstRestriction.add(new RestrictionPaneMP3Comment());
            lstRestriction.add(new RestrictionPaneMP3Genre());
            lstRestriction.add(new RestrictionPaneMP3Title());
            lstRestriction.add(new RestrictionPaneMP3TrackCount());
            lstRestriction.add(new RestrictionPaneMP3Track());
            lstRestriction.add(new RestrictionPaneMP3Year());
            return new FilterRestrictionRow(lstRestriction);
        });
    }

    @Override
    protected void fillContent(Pane pnlContent) {
        // Children are added in this order: name and description, the all-filters toggle, the
        // handle-invisible toggle, then the restriction list. Both toggle containers get the same
        // key, the class name plus "main", for example
        // "se.obmevo.corbit.setup.filter.FilterFilePane" followed by "main".
        pnlContent.getChildren().addAll(getNameAndDescription(), CommonFXUIUtil.createToggleContainer(getToggleAllFilters(), this.getClass().getName() + "main"), CommonFXUIUtil.createToggleContainer(getToggleHandleInvisible(),
                                                                                                                                                                                          this.getClass().getName() + "main"),
                                        getPaneRestrictionContent()
                                       );
        // VBox.setVgrow records a grow constraint on the restriction node, and a VBox parent then
        // gives that node all extra vertical space while the header rows keep their preferred
        // height.
        VBox.setVgrow(getPaneRestrictionContent(), Priority.ALWAYS);
    }

    // ===============================================================================================================
    // Core

    @Override
    protected String getDefaultNameFromUI() {
        // The default name is looked up through TextUtil under the key "filterTypeFile" rather
        // than written as a literal.
        return TextUtil.get("filterTypeFile");
    }

    @Override
    public List<String> getSupportedClassIDs() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries; this
        // pane claims only "system.filter.file".
        return Arrays.asList("system.filter.file");
    }

}
