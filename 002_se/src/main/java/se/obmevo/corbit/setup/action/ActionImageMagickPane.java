/*
 * Setup pane for the "system.action.imageMagick" action. It spreads its options across five
 * sub-panes (size, color, output, clipping path and advanced), each wrapped in a scroll pane on a
 * non-closable tab. The tab pane sits between the source and destination panes. dataModelChanged
 * passes the same ActionImageMagickModel to each sub-pane's importData, and updateToDataModel
 * passes it to each exportData in the same order, with the superclass called afterwards. Every
 * sub-pane's latest-change time feeds the invalidation listener, so an edit in any tab marks the
 * action changed.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionImageMagickModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;

public class ActionImageMagickPane extends AActionSetupPane {

    /**
     * Built lazily by getTabPane, which also creates all five sub-panes through their getters.
     */
    private TabPane mtbp;
    private ImageMagickSizePane mpnlSize;
    private ImageMagickColorPane mpnlColor;
    private ImageMagickOutputPane mpnlOutputOption;
    private ImageMagickPathOptionPane mpnlClippingPathOption;
    private ImageMagickAdvancedPane mpnlAdvancedOption;

    @Override
    public AWorkflowActionModel createModel() {
        return new ClientActionImageMagickModel();
    }

    private ScrollPane createScroll(Node node) {
        ScrollPane scroll = new ScrollPane();
        // Fitting to both dimensions stretches the content to the viewport, so scrollbars appear
        // only when the viewport is smaller than what the content needs.
        scroll.setFitToHeight(true);
        scroll.setFitToWidth(true);
        scroll.setContent(node);
        return scroll;
    }

	@Override
	protected void dataModelChanged(AWorkflowActionModel mod) {
		// Each sub-pane reads its own part of the same model; a non-null model must be an
		// ActionImageMagickModel for the cast.
		getPaneSize().importData((ActionImageMagickModel)mod);
		getPaneColor().importData((ActionImageMagickModel)mod);
		getPaneOutputOptions().importData((ActionImageMagickModel)mod);
		getPaneClippingPath().importData((ActionImageMagickModel)mod);
		getPaneAdvanced().importData((ActionImageMagickModel)mod);
        // The superclass is called only after all five sub-panes have loaded.
        super.dataModelChanged(mod);			
	}

    @Override
    protected void fillContent(Pane pnlContent) {
        pnlContent.getChildren().addAll(getNameAndDescription(), getPaneSource(), getTabPane(), getPaneDestination());
        // Vertical growth takes effect only if the content pane is a VBox; it then gives extra
        // height to the tab pane.
        VBox.setVgrow(getTabPane(), Priority.ALWAYS);
    }

    @Override
    protected String getDefaultNameFromUI() {
        // The default name is fixed localized text, independent of any option value.
        return TextUtil.get("imageProcessing");
    }

    private ImageMagickAdvancedPane getPaneAdvanced() {
        if (mpnlAdvancedOption == null) {
            mpnlAdvancedOption = new ImageMagickAdvancedPane();
			// Changes to this sub-pane's latest-change time mark the action changed.
			mpnlAdvancedOption.latestChangeTimeProperty().addListener(getInvalidationListener());
        }
        return mpnlAdvancedOption;
    }

    private ImageMagickPathOptionPane getPaneClippingPath() {
        if (mpnlClippingPathOption == null) {
            mpnlClippingPathOption = new ImageMagickPathOptionPane();
			mpnlClippingPathOption.latestChangeTimeProperty().addListener(getInvalidationListener());
        }
        return mpnlClippingPathOption;
    }

    private ImageMagickColorPane getPaneColor() {
        if (mpnlColor == null) {
            mpnlColor = new ImageMagickColorPane();
			mpnlColor.latestChangeTimeProperty().addListener(getInvalidationListener());
        }
        return mpnlColor;
    }

    private ImageMagickOutputPane getPaneOutputOptions() {
        if (mpnlOutputOption == null) {
            mpnlOutputOption = new ImageMagickOutputPane();
			mpnlOutputOption.latestChangeTimeProperty().addListener(getInvalidationListener());
        }
        return mpnlOutputOption;
    }

    private ImageMagickSizePane getPaneSize() {
        if (mpnlSize == null) {
            mpnlSize = new ImageMagickSizePane();
			mpnlSize.latestChangeTimeProperty().addListener(getInvalidationListener());
        }
        return mpnlSize;
    }

    @Override
    public List<String> getSupportedClassIDs() {
        return Arrays.asList("system.action.imageMagick");
    }

    private TabPane getTabPane() {
        if (mtbp == null) {
            mtbp = new TabPane();
            // Tabs are added in a fixed order (size, color, output, clipping path, extra
            // parameters), and each is made non-closable so the user cannot remove an options
            // page.
            Tab tabSize = new Tab(TextUtil.get("sizeAndResolution"), createScroll(getPaneSize()));
            tabSize.setClosable(false);
            mtbp.getTabs().add(tabSize);
            Tab tabColor = new Tab(TextUtil.get("color"), createScroll(getPaneColor()));
            tabColor.setClosable(false);
            mtbp.getTabs().add(tabColor);
            Tab tabOutput = new Tab(TextUtil.get("output"), createScroll(getPaneOutputOptions()));
            tabOutput.setClosable(false);
            mtbp.getTabs().add(tabOutput);
            Tab tabClippingPath = new Tab(TextUtil.get("clippingPath"), createScroll(getPaneClippingPath()));
            tabClippingPath.setClosable(false);
            mtbp.getTabs().add(tabClippingPath);
            Tab tabAdvanced = new Tab(TextUtil.get("extraParameters"), createScroll(getPaneAdvanced()));
            tabAdvanced.setClosable(false);
            mtbp.getTabs().add(tabAdvanced);
        }
        return mtbp;
    }

	@Override
    protected void updateToDataModel(AWorkflowActionModel mod) {
        // The export order mirrors the import order in dataModelChanged.
        getPaneSize().exportData((ActionImageMagickModel)mod);
        getPaneColor().exportData((ActionImageMagickModel)mod);
        getPaneOutputOptions().exportData((ActionImageMagickModel)mod);
        getPaneClippingPath().exportData((ActionImageMagickModel)mod);
        getPaneAdvanced().exportData((ActionImageMagickModel)mod);
        // The superclass writes its fields after the five sub-panes.
        super.updateToDataModel(mod);
    }
}
