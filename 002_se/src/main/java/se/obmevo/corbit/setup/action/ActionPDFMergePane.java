/*
 * Setup pane for a PDF merge workflow action, showing name and description, a list of source
 * entries and a destination pane that starts expanded. dataModelChanged copies the model's sources
 * into the list, and updateToDataModel writes the list back, each then handing off to the
 * superclass. Any change to the list's items reaches the base class invalidation listener. The
 * default name is the localized "mergePDFTo" text followed by the destination's value text.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.client.FileSourceListPane;
import se.obmevo.corbit.client.action.ActionDestinationSetupPane;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionPDFMergeModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.wcomponent.action.ActionPDFMergeModel;

public class ActionPDFMergePane extends AActionSetupPane {
	private VBox						mpnlSourceList;
	private Label						mlblSource;
	private FileSourceListPane			mlstSource;

	public ActionPDFMergePane() {
		getPaneDestination().setExpanded(true);
	}

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionPDFMergeModel();
	}

	@Override
	protected void dataModelChanged(final AWorkflowActionModel mod) {
		// Clearing first means a null model leaves the list empty instead of still showing the
		// previous model's sources.
		getSourceList().getItems().clear();
		if (mod != null) {
			getSourceList().getItems()
					.addAll(((ActionPDFMergeModel) mod).getSources());
		}

		super.dataModelChanged(mod);
	}

	@Override
	protected void fillContent(final Pane pnlContent) {
		pnlContent.getChildren().addAll(getNameAndDescription(),
				getSourceListContainer(), getPaneDestination());
	}

	private String getDefaultName(DestinationModel dest) {
		final String strValue = ActionDestinationSetupPane.getValueText(dest);
		final StringBuilder str = new StringBuilder(TextUtil.get("mergePDFTo"));

		// An empty destination value text gives just the localized prefix, with no trailing space.
		if (strValue.length() > 0) {
			str.append(" ").append(strValue);
		}

		return str.toString();
	}

	@Override
	protected String getDefaultNameFromUI() {
		return getDefaultName(getPaneDestination().getDestinationFromUI());
	}

	public Label getLabelSource() {
		if (mlblSource == null) {
			mlblSource = new Label();
			mlblSource.setText(TextUtil.get("sources"));
		}

		return mlblSource;
	}

	public VBox getSourceListContainer() {
		if (mpnlSourceList == null) {

			mpnlSourceList = new VBox();
			mpnlSourceList.getStyleClass().add("source-list-container");

			mpnlSourceList.getChildren().add(getLabelSource());
			mpnlSourceList.getChildren().add(getSourceList());
		}

		return mpnlSourceList;
	}

	public FileSourceListPane getSourceList() {
		if (mlstSource == null) {
			mlstSource = new FileSourceListPane();
			// The listener is added once, when the list is first built, so later clears and
			// additions, including those made by dataModelChanged, notify the base class.
			mlstSource.getItems().addListener(getInvalidationListener());
		}

		return mlstSource;
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.pdfMerge");
	}

	@Override
	protected void updateToDataModel(final AWorkflowActionModel mod) {

		((ActionPDFMergeModel) mod).getSources().clear();

		for (final String row : getSourceList().getItems()) {
			((ActionPDFMergeModel) mod).getSources().add(row);
		}

		super.updateToDataModel(mod);
	}
}
