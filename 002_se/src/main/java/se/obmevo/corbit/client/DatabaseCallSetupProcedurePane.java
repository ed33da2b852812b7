/*
 * Edits the stored-procedure part of a database action: a procedure name and an ordered list of
 * parameter rows in a grid. importData fills the controls from an ActionDatabaseModel, exportData
 * writes them back, and clearImpl empties them. The controls are built lazily by their getters,
 * first during construction through getPaneMain. Name edits and parameter-list changes are wired
 * to the inherited invalidation listener.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.common.DatabaseProcedureParameterModel;
import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;
import se.obmevo.fx.control.MacroTextField;

public class DatabaseCallSetupProcedurePane extends AChangePane {

	/**
	 * Owning setup pane, used only to construct the parameter list pane.
	 */
	private ACorbitTransferableSetupPane<?> mpnlSetup;

	private GridPane mpnlMain;

	private Label mlblName;
	private MacroTextField mtfName;

	private Label mlblParameters;
	private DatabaseProcedureParameterListPane mpnlParameterList;

	public DatabaseCallSetupProcedurePane(ACorbitTransferableSetupPane<?> pnlSetup) {
		mpnlSetup = pnlSetup;
		getStyleClass().addAll("database-call-type-container", "procedure");
		getChildren().add(getPaneMain());
	}
	
	@Override
	protected void clearImpl() {
		getTextFieldName().clear();
		// Removing all rows means a following exportData writes an empty parameter list.
		getPaneParameterList().getItems().clear();
	}
	
	public void exportData(ActionDatabaseModel mod) {
		mod.setProcedureName(getTextFieldName().getText());
		
		// Clearing before refilling keeps the model's list equal to the rows shown, in the same
		// order. An empty pane leaves an empty list in the model.
		mod.getDatabaseProcedureParameters().clear();
		for (DatabaseProcedureParameterRow row : getPaneParameterList().getItems() )
			mod.getDatabaseProcedureParameters().add(row.getModel());
	}
	
	private Label getLabelName() {
		if (mlblName == null)
			mlblName = new Label(TextUtil.get("procedureName"));
		return mlblName;
	}
	
	private Label getLabelParameters() {
		if (mlblParameters == null) {
			mlblParameters = new Label(TextUtil.get("parameters"));
			mlblParameters.getStyleClass().add("title1");
		}
		return mlblParameters;
	}
	
	private GridPane getPaneMain() {
		if (mpnlMain == null) {
			mpnlMain = new GridPane();
			mpnlMain.setHgap(8d);
			mpnlMain.setVgap(8d);
			mpnlMain.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlMain.getStyleClass().add("data-container");

			// Row 0 holds the name label and field. Row 1 holds the parameter title and row 2 the
			// list, both spanning the two columns.
			int iRow = 0;
			mpnlMain.add(getLabelName(), 0, iRow, 1, 1);
			mpnlMain.add(getTextFieldName(), 1, iRow++, 1, 1);
			mpnlMain.add(getLabelParameters(), 0, iRow++, 2, 1);
			mpnlMain.add(getPaneParameterList(), 0, iRow++, 2, 1);
		}
		return mpnlMain;
	}
	
	private DatabaseProcedureParameterListPane getPaneParameterList() {
		if (mpnlParameterList == null) {
			mpnlParameterList = new DatabaseProcedureParameterListPane(getSetupPane());
			// Only the list grows vertically, while the name field grows only horizontally, so
			// spare height goes to the parameter rows.
			GridPane.setHgrow(mpnlParameterList, Priority.ALWAYS);
			GridPane.setFillHeight(mpnlParameterList, true);
			GridPane.setVgrow(mpnlParameterList, Priority.ALWAYS);
			GridPane.setFillWidth(mpnlParameterList, true);
			// Parameter edits are relayed to this pane's invalidation listener, so they count as
			// changes of this pane.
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
	
	public void importData(ActionDatabaseModel mod) {
		getTextFieldName().setText(mod.getDatabaseProcedureName());

		// mod must not be null. The row count is set first so that get(iRow) is valid for each
		// entry. For example, two parameters yield rows 0 and 1, filled in model order.
		getPaneParameterList().setRowCount(mod.getDatabaseProcedureParameters().size());
		
		DatabaseProcedureParameterRow row = null;
		int iRow = 0;
		for (DatabaseProcedureParameterModel entry : mod.getDatabaseProcedureParameters() ) {
			row = getPaneParameterList().getItems().get(iRow);
			row.setModel((DatabaseProcedureParameterModel) entry.createEditableCopy());
			iRow++;
		}
	}
}
