/*
 * Base class for the setup panes of workflow actions, built on the generic component setup pane
 * for AWorkflowActionModel. It builds a source pane and a destination pane lazily, and only when a
 * subclass asks for them through getPaneSource or getPaneDestination. dataModelChanged and
 * updateToDataModel copy data to and from the model only for sub-panes that already exist. The
 * destination is turned into, and read back from, the model's string properties through
 * DestinationModel. Invalidation events from either sub-pane are passed on as changes of this
 * pane, and highlightChanged opens the destination pane when the highlighted node is one of its
 * visible inputs.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.AChangePane;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.client.AWorkflowComponentSetupPane;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.action.ActionDestinationSetupPane;
import se.obmevo.corbit.client.action.ActionSourceSetupPane;
import se.obmevo.corbit.common.AWorkflowActionModel;

public abstract class AActionSetupPane extends AWorkflowComponentSetupPane<AWorkflowActionModel> {
/**
 * Created by getPaneSource on first use; while it is null the model sync steps skip the source
 * entirely.
 */
private ActionSourceSetupPane mpnlSource;
/**
 * Created by getPaneDestination from createActionDestinationPane; the same null rule as the source
 * field applies to the sync and highlight steps.
 */
protected ActionDestinationSetupPane mpnlDestination;

/**
 * Lets the pane fill and grow horizontally when it sits in a GridPane parent.
 */
public AActionSetupPane() {
	GridPane.setFillWidth(this, true);
	GridPane.setHgrow(this, Priority.ALWAYS);
}
@Override
public boolean checkCanSave() {
	return true;
}
/**
 * Factory hook that getPaneDestination calls once, when it first builds the destination pane; a
 * subclass overrides it to supply its own destination pane.
 */
protected ActionDestinationSetupPane createActionDestinationPane() {
	return new ActionDestinationSetupPane();
}
@Override
protected void dataModelChanged(AWorkflowActionModel mod) {
	// Tests the fields instead of calling the getters, because a getter would build a pane that
	// the subclass never laid out.
	if (mpnlSource != null)
		getPaneSource().setSource(mod.getActionSource());
	if (mpnlDestination != null) {
		try {
			// Parses the destination from the model's string properties; on a parse or IO error
			// the trace is printed and the pane keeps its earlier destination.
			getPaneDestination().setDestination(
					DestinationModel.parseDestination(mod.getModelStringProperties(), null));
		}
		catch (XPathExpressionException | IllegalArgumentException| IOException e) {
			e.printStackTrace();
		}
	}
	super.dataModelChanged(mod);
}
@Override
protected void updateToDataModel(AWorkflowActionModel mod) {
	if (mpnlSource != null)
		mod.setActionSource(getPaneSource().getSource());
	if (mpnlDestination != null) {
		// A new map receives the exported destination entries and is then handed to the model,
		// even if the export failed partway.
		Map<String, String> map = new HashMap<>();
		try {
			DestinationModel.exportDestination(getPaneDestination().getDestinationFromUI(), map, null);
		}
		catch (TransformerException  | IOException e) {
			e.printStackTrace();
		}
		mod.setModelProperties(map, false);
	}
	super.updateToDataModel(mod);
}
protected ActionDestinationSetupPane getPaneDestination() {
	// Building happens once. Each destination input that the pane shows is registered with
	// CorbitClientUtil under its own "action.destination.*" key, and hidden inputs are not
	// registered.
	if (mpnlDestination == null) {
		mpnlDestination = createActionDestinationPane();
		mpnlDestination.setMaxWidth(Double.MAX_VALUE);
		GridPane.setHgrow(mpnlDestination, Priority.ALWAYS);
		// Any invalidation inside the destination pane is reported as a change of this whole pane.
		mpnlDestination.addEventHandler(AChangePane.InvalidatedEvent.INVALIDATED_TYPE, evt -> fireChange());
		if (mpnlDestination.getPaneDestination().isShowingFileName())
			CorbitClientUtil.registerGeneralTransferComponent(mpnlDestination.getPaneDestination().getInputFileName(), this, "action.destination.fileName", null);
		if (mpnlDestination.getPaneDestination().isShowingKeepFolderStructure())
			CorbitClientUtil.registerGeneralTransferComponent(mpnlDestination.getPaneDestination().getToggleKeepFolderStructure(), this, "action.destination.keepFolderStructure", null);
		if (mpnlDestination.getPaneDestination().isShowingOverwrite())
			CorbitClientUtil.registerGeneralTransferComponent(mpnlDestination.getPaneDestination().getToggleOverwrite(), this, "action.destination.overwrite", null);
		if (mpnlDestination.getPaneDestination().isShowingRootFolder())
			CorbitClientUtil.registerGeneralTransferComponent(mpnlDestination.getPaneDestination().getInputRootFolder(), this, "action.destination.rootFolder", null);
		if (mpnlDestination.getPaneDestination().isShowingRoutingFolder())
			CorbitClientUtil.registerGeneralTransferComponent(mpnlDestination.getPaneDestination().getInputRoutingFolder(), this, "action.destination.routingFolder", null);
		if (mpnlDestination.getPaneDestination().isShowingSafetyLocalFolder())
			CorbitClientUtil.registerGeneralTransferComponent(mpnlDestination.getPaneDestination().getInputSafetyLocalFolder(), this, "action.destination.safetyLocalFolder", null);
	}
	return mpnlDestination;
}
protected ActionSourceSetupPane getPaneSource() {
	if (mpnlSource == null) {
		mpnlSource = new ActionSourceSetupPane();
		mpnlSource.setMaxWidth(Double.MAX_VALUE);
		GridPane.setHgrow(mpnlSource, Priority.ALWAYS);
		mpnlSource.addEventHandler(AChangePane.InvalidatedEvent.INVALIDATED_TYPE, evt -> fireChange());
	}
	return mpnlSource;
}
@Override
protected void highlightChanged(Node nodeOld, Node nodeNew) {
	super.highlightChanged(nodeOld, nodeNew);
	boolean fDestinationExpanded = false;
	if (mpnlDestination != null) {
		// Each isShowing check comes before the matching getter, so inputs that the pane does not
		// show are never compared.
		if (getPaneDestination().getPaneDestination().isShowingFileName()) {
			if (getPaneDestination().getPaneDestination().getInputFileName().equals(nodeNew)) {
				fDestinationExpanded = true;
			}
		}
		if (getPaneDestination().getPaneDestination().isShowingKeepFolderStructure()) {
			if (getPaneDestination().getPaneDestination().getToggleKeepFolderStructure().equals(nodeNew)) {
				fDestinationExpanded = true;
			}
		}
		if (getPaneDestination().getPaneDestination().isShowingOverwrite()) {
			if (getPaneDestination().getPaneDestination().getToggleOverwrite().equals(nodeNew)) {
				fDestinationExpanded = true;
			}
		}
		if (getPaneDestination().getPaneDestination().isShowingRootFolder()) {
			if (getPaneDestination().getPaneDestination().getInputRootFolder().equals(nodeNew)) {
				fDestinationExpanded = true;
			}
		}
		if (getPaneDestination().getPaneDestination().isShowingRoutingFolder()) {
			if (getPaneDestination().getPaneDestination().getInputRoutingFolder().equals(nodeNew)) {
				fDestinationExpanded = true;
			}
		}
		if (getPaneDestination().getPaneDestination().isShowingSafetyLocalFolder()) {
			if (getPaneDestination().getPaneDestination().getInputSafetyLocalFolder().equals(nodeNew)) {
				fDestinationExpanded = true;
			}
		}
		getPaneDestination().setExpanded(fDestinationExpanded);
	}
}
}
