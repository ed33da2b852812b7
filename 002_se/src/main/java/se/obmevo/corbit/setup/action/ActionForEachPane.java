/*
 * Setup pane for the "system.action.forEach" action. It arranges input value, delimiter and
 * iterator bucket key fields in a two-column grid under the name and description, with a nested
 * workflow map below them. dataModelChanged fills every control from an ActionForEachModel, using
 * empty strings and no map when the model is null. updateToDataModel writes the same four values
 * back, and clearImpl empties them. Each control is built lazily by its getter, which also
 * attaches the invalidation listener, so a text edit or a map change marks the action changed.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.WorkflowMapPane;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionForEachModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.wcomponent.action.ActionForEachModel;
import se.obmevo.fx.control.MacroTextField;

public class ActionForEachPane extends AActionSetupPane {

	/**
	 * None of these controls exists until its getter runs, so methods always reach them through
	 * the getters.
	 */
	private Label mlblDelimiter;
	private MacroTextField mtfDelimiter;
	private Label mlblInputValue;
	private MacroTextField mtfInputValue;
	private Label mlblIteratorBucket;
	private CustomTextField mtfIteratorBucket;
	private WorkflowMapPane mpnlWorkflowMap;

	public ActionForEachPane() {
		super();
	}

	@Override
	public void clearImpl() {
		getNameAndDescription().clear();
		getTextFieldDelimiter().clear();
		getTextFieldInputValue().clear();
		getTextFieldIteratorBucket().clear();
		getPaneWorkflowMap().setWorkflowMap(null);
	}

	@Override
	protected Pane createContentPane() {
		GridPane pnl = new GridPane();
		pnl.setVgap(8.0);
		pnl.setMaxWidth(Double.MAX_VALUE);
		pnl.setMaxHeight(Double.MAX_VALUE);
		return pnl;
	}

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionForEachModel();
	}

	@Override
	protected void dataModelChanged(AWorkflowActionModel mod) {
		super.dataModelChanged(mod);
		// A null model resets each text field to an empty string; a non-null model must be an
		// ActionForEachModel for the casts to succeed.
		getTextFieldDelimiter().setText(mod == null ? "" : ( (ActionForEachModel)mod).getDelimiter());
		getTextFieldInputValue().setText(mod == null ? "" : ( (ActionForEachModel)mod).getInputValue());
		getTextFieldIteratorBucket().setText(mod == null ? "" : ( (ActionForEachModel)mod).getIteratorBucket());
		// The map is loaded after the three text values, and a null model clears it.
		getPaneWorkflowMap().setWorkflowMap(mod == null ? null : ( (ActionForEachModel)mod).getWorkflowMap());
	}

	@Override
	protected void fillContent(Pane pnlContent) {
		// iRow advances only on the second add of each row: the name block is row 0, input value
		// row 1, delimiter row 2, iterator bucket key row 3 and the map row 4.
		int iRow = 0;
		
		// > name and description
		( (GridPane)pnlContent).add(getNameAndDescription(), 0, iRow++, 2, 1);
		GridPane.setHgrow(getNameAndDescription(), Priority.ALWAYS);
		
		// > input value
		( (GridPane)pnlContent).add(getLabelInputValue(), 0, iRow, 1, 1);
		( (GridPane)pnlContent).add(getTextFieldInputValue(), 1, iRow++, 1, 1);
		// Horizontal growth lets the input field widen with the grid.
		GridPane.setHgrow(getTextFieldInputValue(), Priority.ALWAYS);
		
		// > delimiter
		( (GridPane)pnlContent).add(getLabelDelimiter(), 0, iRow, 1, 1);
		( (GridPane)pnlContent).add(getTextFieldDelimiter(), 1, iRow++, 1, 1);
		GridPane.setHgrow(getTextFieldDelimiter(), Priority.ALWAYS);

		// > iterator bucket key
		( (GridPane)pnlContent).add(getLabelIteratorBucket(), 0, iRow, 1, 1);
		( (GridPane)pnlContent).add(getTextFieldIteratorBucket(), 1, iRow++, 1, 1);
		GridPane.setHgrow(getTextFieldIteratorBucket(), Priority.ALWAYS);
		
		// > pane map
		( (GridPane)pnlContent).add(getPaneWorkflowMap(), 0, iRow++, 2, 1);
		GridPane.setFillHeight(getPaneWorkflowMap(), true);
		GridPane.setHgrow(getPaneWorkflowMap(), Priority.ALWAYS);
		// The map is the only vertically growing node, so it takes the extra height of the grid.
		GridPane.setVgrow(getPaneWorkflowMap(), Priority.ALWAYS);
	}

	@Override
	protected String getDefaultNameFromUI() {
		// Example: with input value "list.txt" the name is the localized "forEachIn" text plus "
		// list.txt". An empty input leaves only the localized text and a trailing space.
		StringBuilder str = new StringBuilder(TextUtil.get("forEachIn")).append(" ");
		str.append(getTextFieldInputValue().getText());
		return str.toString();
	}

	private Label getLabelDelimiter() {
		if (mlblDelimiter == null) {
			// Label texts are looked up through TextUtil by key.
			mlblDelimiter = new Label(TextUtil.get("delimiter"));
		}
		return mlblDelimiter;
	}

	private Label getLabelInputValue() {
		if (mlblInputValue == null) {
			mlblInputValue = new Label(TextUtil.get("inputValue"));
		}
		return mlblInputValue;
	}

	private Label getLabelIteratorBucket() {
		if (mlblIteratorBucket == null) {
			mlblIteratorBucket = new Label(TextUtil.get("iteratorBucketKey"));
		}
		return mlblIteratorBucket;
	}

	private WorkflowMapPane getPaneWorkflowMap() {
		if (mpnlWorkflowMap == null) {
			mpnlWorkflowMap = new ActionForEachWorkflowMapPane();
			// Map edits are reported through the latest-change time, the same way the text fields
			// report text changes.
			mpnlWorkflowMap.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlWorkflowMap;
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.forEach");
	}

	private MacroTextField getTextFieldDelimiter() {
		if (mtfDelimiter == null) {
			// The delimiter and input value fields offer CorbitClientUtil's full macro list; the
			// iterator bucket field is a plain CustomTextField without macros.
			mtfDelimiter = new MacroTextField(CorbitClientUtil.getMacroListFull());
			// An unbounded max width lets the field fill its grid cell.
			mtfDelimiter.setMaxWidth(Double.MAX_VALUE);
			mtfDelimiter.textProperty().addListener(getInvalidationListener());
		}
		return mtfDelimiter;
	}

	private MacroTextField getTextFieldInputValue() {
		if (mtfInputValue == null) {
			mtfInputValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfInputValue.setMaxWidth(Double.MAX_VALUE);
			mtfInputValue.textProperty().addListener(getInvalidationListener());
		}
		return mtfInputValue;
	}

	private CustomTextField getTextFieldIteratorBucket() {
		if (mtfIteratorBucket == null) {
			// A plain text field: the bucket key is entered as typed, with no macro list.
			mtfIteratorBucket = new CustomTextField();
			mtfIteratorBucket.setMaxWidth(Double.MAX_VALUE);
			mtfIteratorBucket.textProperty().addListener(getInvalidationListener());
		}
		return mtfIteratorBucket;
	}

	@Override
	protected void updateToDataModel(AWorkflowActionModel mod) {
		// Base fields are written first, then delimiter, input value, bucket key and map; the cast
		// requires an ActionForEachModel.
		super.updateToDataModel(mod);
		( (ActionForEachModel)mod).setDelimiter(getTextFieldDelimiter().getText());
		( (ActionForEachModel)mod).setInputValue(getTextFieldInputValue().getText());
		( (ActionForEachModel)mod).setIteratorBucket(getTextFieldIteratorBucket().getText());
		( (ActionForEachModel)mod).setWorkflowMap(getPaneWorkflowMap().getWorkflowMap());
	}
}
