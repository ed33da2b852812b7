/*
 * Setup pane for a bucket action. A toggle group picks the bucket type (object, station or
 * system), and a BucketListPane holds key/value rows. dataModelChanged rebuilds the rows from the
 * model and selects the matching radio. updateToDataModel writes back the chosen type and replaces
 * the model's bucket list with the rows. Each radio joins the shared group when it is first built,
 * and radio or list changes fire the invalidation listener.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.geometry.HPos;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.BucketListPane;
import se.obmevo.corbit.client.BucketRow;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionBucketModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.BucketType;
import se.obmevo.corbit.common.wcomponent.action.ActionBucketModel;

public class ActionBucketPane extends AActionSetupPane {
/**
 * Every control field is filled lazily by its getter.
 */
private HBox mpnlType;
private ToggleGroup mgroupType;
private RadioButton mrbtnTypeObject;
private RadioButton mrbtnTypeStation;
private RadioButton mrbtnTypeSystem;
private BucketListPane mpnlBucketList;

public ActionBucketPane() {
	// Object is selected by default before any model loads; this call also builds the group and
	// the object radio.
	getRadioGroupType().selectToggle(getRadioTypeObject());
}
@Override
public AWorkflowActionModel createModel() {
	return new ClientActionBucketModel();
}
@Override
protected void dataModelChanged(AWorkflowActionModel mod) {
	// Rows are cleared first, so that loading a model replaces the earlier rows instead of adding
	// to them.
	getPaneBucketList().getItems().clear();
	if (mod != null) {
		for (BucketModel bucket : ((ActionBucketModel) mod).getBuckets()) {
			getPaneBucketList().getItems().add(new BucketRow(bucket));
		}
	}
	// A model without buckets still shows one empty row for the user to edit.
	if (getPaneBucketList().getItems().size() == 0)
		getPaneBucketList().getItems().add(new BucketRow());
	// A null model selects OBJECT, and any type other than STATION or SYSTEM also falls through to
	// OBJECT.
	BucketType type = mod == null ? BucketType.OBJECT : ((ActionBucketModel) mod).getBucketType();
	switch(type) {
	case STATION:
		getRadioTypeStation().setSelected(true);
		break;
	case SYSTEM:
		getRadioTypeSystem().setSelected(true);
		break;
	case OBJECT:
	default:
		getRadioTypeObject().setSelected(true);
		break;
	}
	super.dataModelChanged(mod);
}
@Override
protected void fillContent(Pane pnlContent) {
	pnlContent.getChildren().addAll(
		getNameAndDescription(),
		getPaneType(),
		getPaneBucketList()
	);
	VBox.setVgrow(getPaneBucketList(), Priority.ALWAYS);
}
@Override
protected String getDefaultNameFromUI() {
	// The name is the selected radio's label followed by keys. With five rows a to e it is "label
	// a, b, c..."; with four rows all four keys are listed, because the cut needs more than four
	// rows.
	StringBuilder str = new StringBuilder(((RadioButton) getRadioGroupType().getSelectedToggle()).getText()).append(" ");
	int iM = getPaneBucketList().getItems().size();
	for (int i = 0; i < iM; i++) {
		if (i > 0)
			str.append(", ");
		str.append(getPaneBucketList().getItems().get(i).getKey());
		if (i == 2 && iM > 4) {
			str.append("...");
			break;
		}
	}
	return str.toString();
}
private BucketListPane getPaneBucketList() {
	if (mpnlBucketList == null) {
		// The list pane receives this pane, and any change to its latestChangeTime property
		// invalidates the setup.
		mpnlBucketList = new BucketListPane(this);
		mpnlBucketList.latestChangeTimeProperty().addListener(getInvalidationListener());
	}
	return mpnlBucketList;
}
/**
 * The HBox gets the "bucket-type-view" style class; adding the radios here also builds them and
 * puts them in the group.
 */
public HBox getPaneType() {
	if (mpnlType == null) {
		mpnlType = new HBox();
		mpnlType.getStyleClass().add("bucket-type-view");
		mpnlType.getChildren().addAll(
			getRadioTypeObject(),
			getRadioTypeStation(),
			getRadioTypeSystem()
		);
	}
	return mpnlType;
}
private ToggleGroup getRadioGroupType() {
	if (mgroupType == null) {
		mgroupType = new ToggleGroup();
	}
	return mgroupType;
}
private RadioButton getRadioTypeObject() {
	if (mrbtnTypeObject == null) {
		mrbtnTypeObject = new RadioButton(TextUtil.get("objectBucket"));
		mrbtnTypeObject.selectedProperty().addListener(getInvalidationListener());
		// Joining the shared group keeps the three type radios mutually exclusive.
		getRadioGroupType().getToggles().add(mrbtnTypeObject);
		GridPane.setFillWidth(mrbtnTypeObject, false);
		GridPane.setHalignment(mrbtnTypeObject, HPos.LEFT);
	}
	return mrbtnTypeObject;
}
private RadioButton getRadioTypeStation() {
	if (mrbtnTypeStation == null) {
		mrbtnTypeStation = new RadioButton(TextUtil.get("workflowBucket"));
		mrbtnTypeStation.selectedProperty().addListener(getInvalidationListener());
		getRadioGroupType().getToggles().add(mrbtnTypeStation);
		GridPane.setFillWidth(mrbtnTypeStation, false);
		GridPane.setHalignment(mrbtnTypeStation, HPos.LEFT);
	}
	return mrbtnTypeStation;
}
private RadioButton getRadioTypeSystem() {
	if (mrbtnTypeSystem == null) {
		mrbtnTypeSystem = new RadioButton(TextUtil.get("systemBucket"));
		mrbtnTypeSystem.selectedProperty().addListener(getInvalidationListener());
		getRadioGroupType().getToggles().add(mrbtnTypeSystem);
		GridPane.setFillWidth(mrbtnTypeSystem, false);
		GridPane.setHalignment(mrbtnTypeSystem, HPos.LEFT);
	}
	return mrbtnTypeSystem;
}
@Override
public List<String> getSupportedClassIDs() {
	return Arrays.asList("system.action.bucket");
}
@Override
protected void updateToDataModel(AWorkflowActionModel mod) {
	// System is tested first, then station, and anything else, including no selection, is stored
	// as OBJECT.
	if (getRadioTypeSystem().isSelected())
		((ActionBucketModel) mod).setBucketType(BucketType.SYSTEM);
	else if (getRadioTypeStation().isSelected())
		((ActionBucketModel) mod).setBucketType(BucketType.STATION);
	else
		((ActionBucketModel) mod).setBucketType(BucketType.OBJECT);
	((ActionBucketModel) mod).getBuckets().clear();
	for (BucketRow row : getPaneBucketList().getItems()) {
		((ActionBucketModel) mod).getBuckets().add(new BucketModel(row.getKey(), row.getValue()));
	}
	super.updateToDataModel(mod);
}
}
