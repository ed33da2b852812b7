/*
 * Edits the function-call part of a database action: a function name, a result bucket key and an
 * ordered list of parameter rows, laid out in a two-column grid. importData copies an
 * ActionDatabaseModel into these controls, exportData writes them back, and clearImpl empties
 * them. Each child control is built lazily by its getter. The constructor's call to getPaneMain is
 * the first use, so all of them exist once construction ends. Edits in the two text fields and
 * change notices from the parameter list are all hooked to the inherited invalidation listener.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.common.DatabaseFunctionParameterModel;
import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;
import se.obmevo.fx.control.MacroTextField;

public class DatabaseCallSetupFunctionPane extends AChangePane {

	/**
	 * Owning setup pane, kept only so it can be handed to the parameter list pane when that list
	 * is created.
	 */
	private ACorbitTransferableSetupPane<?> mpnlSetup;

	private GridPane mpnlMain;

	private Label mlblName;
	private MacroTextField mtfName;

	private Label mlblResultBucketKey;
	private MacroTextField mtfResultBucketKey;

	private Label mlblParameters;
	private DatabaseFunctionParameterListPane mpnlParameterList;

	public DatabaseCallSetupFunctionPane(ACorbitTransferableSetupPane<?> pnlSetup) {
		mpnlSetup = pnlSetup;
		getStyleClass().addAll("database-call-type-container", "function");
		// getPaneMain calls every control getter, so after this line no field below is still null.
		getChildren().add(getPaneMain());
	}

	@Override
	protected void clearImpl() {
		getTextFieldName().clear();
		getTextFieldResultBucketKey().clear();
		// Clearing the list's items removes every parameter row, leaving an empty list that
		// exportData would turn into an empty parameter list in the model.
		getPaneParameterList().getItems().clear();
	}

	public void exportData(ActionDatabaseModel mod) {
		mod.setFunctionName(getTextFieldName().getText());
		mod.setFunctionResultBucketKey(getTextFieldResultBucketKey().getText());

		// The model's list is emptied before refilling so that rows deleted in the pane do not
		// linger in the model. The result holds one entry per row, in display order.
		mod.getDatabaseFunctionParameters().clear();
		for (DatabaseFunctionParameterRow row : getPaneParameterList().getItems())
			mod.getDatabaseFunctionParameters().add(row.getModel());
	}

	private Label getLabelName() {
		if (mlblName == null)
			mlblName = new Label(TextUtil.get("functionName"));

		return mlblName;
	}

	private Label getLabelParameters() {
		if (mlblParameters == null) {
			mlblParameters = new Label(TextUtil.get("parameters"));
			mlblParameters.getStyleClass().add("title1");
		}
		return mlblParameters;
	}

	private Label getLabelResultBucketKey() {
		if (mlblResultBucketKey == null)
			mlblResultBucketKey = new Label(TextUtil.get("resultBucketKey"));
		return mlblResultBucketKey;
	}

	private GridPane getPaneMain() {
		if (mpnlMain == null) {
			mpnlMain = new GridPane();
			mpnlMain.setHgap(8d);
			mpnlMain.setVgap(8d);
			mpnlMain.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlMain.getStyleClass().add("data-container");

			// iRow is advanced only on the field of each pair, so label and field share a row:
			// name on row 0, result key on row 1, then the parameter title and list each span both
			// columns on rows 2 and 3.
			int iRow = 0;
			mpnlMain.add(getLabelName(), 0, iRow, 1, 1);
			mpnlMain.add(getTextFieldName(), 1, iRow++, 1, 1);

			mpnlMain.add(getLabelResultBucketKey(), 0, iRow, 1, 1);
			mpnlMain.add(getTextFieldResultBucketKey(), 1, iRow++, 1, 1);

			mpnlMain.add(getLabelParameters(), 0, iRow++, 2, 1);
			mpnlMain.add(getPaneParameterList(), 0, iRow++, 2, 1);
		}
		return mpnlMain;
	}

	private DatabaseFunctionParameterListPane getPaneParameterList() {
		if (mpnlParameterList == null) {
			mpnlParameterList = new DatabaseFunctionParameterListPane(getSetupPane());
			// Only the parameter list is given vertical grow, so any spare height in the grid goes
			// to the parameter rows rather than the text fields.
			GridPane.setHgrow(mpnlParameterList, Priority.ALWAYS);
			GridPane.setFillHeight(mpnlParameterList, true);
			GridPane.setVgrow(mpnlParameterList, Priority.ALWAYS);
			GridPane.setFillWidth(mpnlParameterList, true);
			// Relays changes made inside the parameter list to this pane's invalidation listener,
			// so editing a parameter counts as a change of this pane.
			mpnlParameterList.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlParameterList;
	}

	private ACorbitTransferableSetupPane<?> getSetupPane() {
		return mpnlSetup;
	}

	private MacroTextField getTextFieldName() {
		if (mtfName == null) {
			mtfName = new MacroTextField(CorbitClientUtil.getMacroListFull());
			GridPane.setFillWidth(mtfName, true);
			GridPane.setHgrow(mtfName, Priority.ALWAYS);
			mtfName.textProperty().addListener(getInvalidationListener());
		}
		return mtfName;
	}

	private MacroTextField getTextFieldResultBucketKey() {
		if (mtfResultBucketKey == null) {
			mtfResultBucketKey = new MacroTextField(CorbitClientUtil.getMacroListFull());
			GridPane.setFillWidth(mtfResultBucketKey, true);
			GridPane.setHgrow(mtfResultBucketKey, Priority.ALWAYS);
			mtfResultBucketKey.textProperty().addListener(getInvalidationListener());
		}
		return mtfResultBucketKey;
	}

	/**
	 * mod must not be null. setRowCount runs before the loop so every index read by get(iRow)
	 * exists. For example, three parameters give rows 0, 1 and 2, filled in the model's order. The
	 * cast relies on createEditableCopy returning a DatabaseFunctionParameterModel.
	 */
	public void importData(ActionDatabaseModel mod) {
		getTextFieldName().setText(mod.getDatabaseFunctionName());
		getTextFieldResultBucketKey().setText(mod.getDatabaseFunctionResultBucketKey());

		getPaneParameterList().setRowCount(mod.getDatabaseFunctionParameters().size());

		DatabaseFunctionParameterRow row = null;
		int iRow = 0;
		for (DatabaseFunctionParameterModel entry : mod.getDatabaseFunctionParameters()) {
			row = getPaneParameterList().getItems().get(iRow);
			row.setModel((DatabaseFunctionParameterModel) entry.createEditableCopy());
			iRow++;
		}
	}
}
