/*
 * Lets the user choose whether a database action runs a query, a procedure or a function, and
 * shows the matching editor sub-pane below that choice. Three radio buttons share one toggle
 * group, and a listener on its selection swaps the content stack to the sub-pane for the chosen
 * type. importData selects the radio for the model's call type and loads only that sub-pane.
 * exportData stores the type and then lets only the selected sub-pane write, and clearImpl resets
 * the choice to query and clears all three sub-panes. Selection changes and change notices from
 * each sub-pane all feed the inherited invalidation listener.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.util.TextUtil;

import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.common.DatabaseCallType;
import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;

public class DatabaseCallSetupPane extends AChangePane {

	/**
	 * Passed unchanged to each of the three sub-panes when they are created.
	 */
	private ACorbitTransferableSetupPane<?> mpnlSetup;

	private PelberaBorderPane mpnlMain;

	private HBox mpnlCallType;
	private ToggleGroup mgrpCallType;
	private RadioButton mrbtnQuery;
	private RadioButton mrbtnProcedure;
	private RadioButton mrbtnFunction;

	private StackPane mpnlContent;

	private DatabaseCallSetupQueryPane mpnlQuery;
	private DatabaseCallSetupFunctionPane mpnlFunction;
	private DatabaseCallSetupProcedurePane mpnlProcedure;

	public DatabaseCallSetupPane(ACorbitTransferableSetupPane<?> pnlSetup) {
		mpnlSetup = pnlSetup;
		GridPane.setFillHeight(this, true);
		GridPane.setFillWidth(this, true);
		getStyleClass().add("database-call-container");
		// Building the main pane creates the radios and toggle group, but nothing is selected yet,
		// so the content stack stays empty until a selection is made by clearImpl, importData or
		// the user.
		getChildren().add(getPaneMain());
	}

	@Override
	protected void clearImpl() {
		// If query was not already selected, this fires the selection listener, which shows the
		// query sub-pane. This happens before all three sub-panes are emptied, which also creates
		// any not yet built.
		getToggleGroupCallType().selectToggle(getRadioCallTypeQuery());
		getPaneSetupQuery().clear();
		getPaneSetupFunction().clear();
		getPaneSetupProcedure().clear();
	}

	/**
	 * The selected radio decides which sub-pane writes into the model. The other two sub-panes are
	 * not read, so their unsaved edits are not exported.
	 */
	public void exportData(ActionDatabaseModel mod) {
		mod.setCallType(getCallType());
		switch (getCallType()) {
		case FUNCTION:
			getPaneSetupFunction().exportData(mod);
			break;
		case PROCEDURE:
			getPaneSetupProcedure().exportData(mod);
			break;
		case QUERY:
			getPaneSetupQuery().exportData(mod);
			break;
		}
	}

	/**
	 * Function is checked before procedure. Anything else, including no selection at all, yields
	 * QUERY.
	 */
	private DatabaseCallType getCallType() {
		return getRadioCallTypeFunction().isSelected()
				? DatabaseCallType.FUNCTION
				: getRadioCallTypeProcedure().isSelected()
						? DatabaseCallType.PROCEDURE
						: DatabaseCallType.QUERY;
	}

	private HBox getPaneCallType() {
		if (mpnlCallType == null) {
			mpnlCallType = new HBox();
			mpnlCallType.setSpacing(8d);
			mpnlCallType.getStyleClass().add("type-container");
			// The radios appear in the order query, procedure, function. Creating each one also
			// adds it to the toggle group.
			mpnlCallType.getChildren().addAll(
					getRadioCallTypeQuery(), getRadioCallTypeProcedure(), getRadioCallTypeFunction());
		}
		return mpnlCallType;
	}

	private StackPane getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = new StackPane();
			mpnlContent.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlContent.getStyleClass().add("database-call-content");
		}
		return mpnlContent;
	}

	private PelberaBorderPane getPaneMain() {
		if (mpnlMain == null) {
			mpnlMain = new PelberaBorderPane();
			mpnlMain.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlMain.getStyleClass().add("database-call-container");
			mpnlMain.setTop(getPaneCallType());
			mpnlMain.setCenter(getPaneContent());
		}
		return mpnlMain;
	}

	/**
	 * Sub-panes are made on first request. Each one's change time is relayed here whether or not
	 * it is the one on display.
	 */
	private DatabaseCallSetupFunctionPane getPaneSetupFunction() {
		if (mpnlFunction == null) {
			mpnlFunction = new DatabaseCallSetupFunctionPane(getSetupPane());
			mpnlFunction.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlFunction;
	}

	private DatabaseCallSetupProcedurePane getPaneSetupProcedure() {
		if (mpnlProcedure == null) {
			mpnlProcedure = new DatabaseCallSetupProcedurePane(getSetupPane());
			mpnlProcedure.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlProcedure;
	}

	private DatabaseCallSetupQueryPane getPaneSetupQuery() {
		if (mpnlQuery == null) {
			mpnlQuery = new DatabaseCallSetupQueryPane(getSetupPane());
			mpnlQuery.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlQuery;
	}

	private RadioButton getRadioCallTypeFunction() {
		if (mrbtnFunction == null) {
			mrbtnFunction = new RadioButton(TextUtil.get("databaseCallType-function"));
			// GridPane constraints are set on each radio, though the radios sit in an HBox.
			GridPane.setFillWidth(mrbtnFunction, false);
			GridPane.setHalignment(mrbtnFunction, HPos.LEFT);
			getToggleGroupCallType().getToggles().add(mrbtnFunction);
		}
		return mrbtnFunction;
	}

	private RadioButton getRadioCallTypeProcedure() {
		if (mrbtnProcedure == null) {
			mrbtnProcedure = new RadioButton(TextUtil.get("databaseCallType-procedure")); 
			GridPane.setFillWidth(mrbtnProcedure, false);
			GridPane.setHalignment(mrbtnProcedure, HPos.LEFT);
			getToggleGroupCallType().getToggles().add(mrbtnProcedure);
		}
		return mrbtnProcedure;
	}

	private RadioButton getRadioCallTypeQuery() {
		if (mrbtnQuery == null) {
			mrbtnQuery = new RadioButton(TextUtil.get("databaseCallType-query"));
			GridPane.setFillWidth(mrbtnQuery, false);
			GridPane.setHalignment(mrbtnQuery, HPos.LEFT);
			getToggleGroupCallType().getToggles().add(mrbtnQuery);
		}
		return mrbtnQuery;
	}

	private ACorbitTransferableSetupPane<?> getSetupPane() {
		return mpnlSetup;
	}

	private ToggleGroup getToggleGroupCallType() {
		if (mgrpCallType == null) {
			mgrpCallType = new ToggleGroup();
			// The first listener marks this pane as changed. The second chooses the sub-pane from
			// getCallType rather than from newValue, so a cleared selection shows the query
			// sub-pane. setAll replaces whatever was shown, so the stack holds one sub-pane at a
			// time.
			mgrpCallType.selectedToggleProperty().addListener(getInvalidationListener());
			mgrpCallType.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
				Node node = null;
				switch (getCallType()) {
				case FUNCTION:
					node = getPaneSetupFunction();
					break;
				case PROCEDURE:
					node = getPaneSetupProcedure();
					break;
				case QUERY:
					node = getPaneSetupQuery();
					break;
				}

				getPaneContent().getChildren().setAll(node);
			});
		}
		return mgrpCallType;
	}

	/**
	 * A null model is ignored and the current state is kept. QUERY, and any other constant besides
	 * FUNCTION and PROCEDURE, selects the query editor.
	 */
	public void importData(ActionDatabaseModel mod) {

		if (mod != null) {
			switch ( mod.getDatabaseCallType()) {
			case FUNCTION:
				// The radio is selected before the import, so the matching sub-pane is already on
				// display when its fields are filled. The other two sub-panes keep whatever they
				// held.
				getToggleGroupCallType().selectToggle(getRadioCallTypeFunction());
				getPaneSetupFunction().importData(mod);
				break;
			case PROCEDURE:
				getToggleGroupCallType().selectToggle(getRadioCallTypeProcedure());
				getPaneSetupProcedure().importData(mod);
				break;
			default:
				getToggleGroupCallType().selectToggle(getRadioCallTypeQuery());
				getPaneSetupQuery().importData(mod);
				break;
			}
		}
	}

}
