/*
 * Edits the setup of a portfolio task that updates assets; the data source holds that setup as one
 * XML string. dataModelChanged parses the XML into a PortfolioTaskUpdateAssetModel, then fills an
 * embed-in-original toggle and one change row for each asset change. updateToDataModel goes the
 * other way: it builds a new model, lets the base class fill the shared part through updateTask,
 * adds the toggle state and each row's change, and writes the XML back. fieldDefUpdated keeps the
 * change list's catalog ID and field definitions in step with the base class's current catalog.
 * The controls are created lazily by their getters, and edits to them report to the base class's
 * invalidation listener.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.util.TextUtil;

import java.io.IOException;

import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.portfolio.PortfolioAssetChangeActionModel;
import se.obmevo.corbit.common.portfolio.PortfolioTaskUpdateAssetModel;

public class PortfolioTaskSetupUpdateAssets extends APortfolioTaskSetupAsset {
	// ---------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------
	public PortfolioTaskSetupUpdateAssets(PortfolioServerBridge bridge) {
		super(bridge);
	}

	// ---------------------------------------------------------
	// Clear
	// ---------------------------------------------------------
	@Override
	protected void clearImpl() {
		// The base class clears its own part first; then the rows are dropped, so a cleared pane
		// shows no asset changes.
		super.clearImpl();

		getPaneChangeList().getItems().clear();
	}

	// ---------------------------------------------------------
	// Update from data model change
	// ---------------------------------------------------------
	@Override
	public void dataModelChanged(IPortfolioServerDataSource mod) {
		super.dataModelChanged(mod);

		final PortfolioTaskUpdateAssetModel task = new PortfolioTaskUpdateAssetModel();
		// The model is built only to read the setup here and is not kept after this method
		// returns.
		task.setXML(mod.getPortfolioTaskSetup());


		getToggleEmbedOriginal().setSelected(task.isEmbedOriginal());

		PortfolioAssetChangeRow rowC = null;

		// Existing rows are removed before refilling so that repeated model changes do not pile up
		// rows; the list ends with one row per asset change, in the task's order.
		getPaneChangeList().getItems().clear();
		for (final PortfolioAssetChangeActionModel item : task.assetChanges()) {
			rowC = new PortfolioAssetChangeRow(getPaneChangeList());
			// Each row is given the result of createEditableCopy rather than the parsed item
			// itself; the cast is needed because that method's declared return type is wider than
			// PortfolioAssetChangeActionModel.
			rowC.setAssetTerm((PortfolioAssetChangeActionModel) item
					.createEditableCopy());

			getPaneChangeList().getItems().add(rowC);
		}

		rowC = null;

	}

	// ---------------------------------------------------------
	// Catalog updated
	// ---------------------------------------------------------
	@Override
	protected void fieldDefUpdated() {
		super.fieldDefUpdated();

		// The catalog ID is null when there is no catalog, so the change list also sees that no
		// catalog is set.
		getPaneChangeList().catalogIDProperty().set(getCatalog() == null ? null : getCatalog().getID());

		// With no catalog the list has no field definitions; otherwise setAll replaces them all,
		// so none are left over from an earlier catalog.
		if (getCatalog() == null) {
			getPaneChangeList().fieldDefinitions().clear();
		} else {
			getPaneChangeList().fieldDefinitions().setAll(getCatalog().fieldDefinitions());
		}
	}

	// ---------------------------------------------------------
	// Label changes
	// ---------------------------------------------------------
	private Label mlblChanges;

	/**
	 * Lazily created title label above the change list, styled with "title1".
	 */
	private Label getLabelChanges() {
		if (mlblChanges == null) {
			mlblChanges = new Label(TextUtil.get("changes"));
			mlblChanges.getStyleClass().add("title1");

		}

		return mlblChanges;
	}

	// ---------------------------------------------------------
	// Panel - list of action changes
	// ---------------------------------------------------------
	private PortfolioAssetChangeRowList mpnlChangeList;

	private PortfolioAssetChangeRowList getPaneChangeList() {
		if (mpnlChangeList == null) {
			// The lambda reads the mpnlChangeList field each time it runs rather than capturing a
			// value, because the field is not yet assigned while this constructor call is being
			// evaluated.
			mpnlChangeList = new PortfolioAssetChangeRowList(this, (list) -> {
				return new PortfolioAssetChangeRow(mpnlChangeList);
			});
			mpnlChangeList.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			// A change in the list's latest-change time marks the pane invalid, so row edits reach
			// the base class the same way toggle changes do.
			mpnlChangeList.latestChangeTimeProperty().addListener(
					getInvalidationListener());
		}
		return mpnlChangeList;

	}

	// ---------------------------------------------------------
	// Toggle - embed modifications in original
	// ---------------------------------------------------------
	private BToggleSwitch mchbEmbedOriginal;

	public BToggleSwitch getToggleEmbedOriginal() {
		if (mchbEmbedOriginal == null) {
			mchbEmbedOriginal = new BToggleSwitch();
			mchbEmbedOriginal.setText(TextUtil.get("embedInOriginal"));
			mchbEmbedOriginal.selectedProperty().addListener(getInvalidationListener());

			// Inside a GridPane the switch keeps its preferred width and sits at the left instead
			// of stretching across both columns.
			GridPane.setFillWidth(mchbEmbedOriginal, false);
			GridPane.setHalignment(mchbEmbedOriginal, HPos.LEFT);
		}
		return mchbEmbedOriginal;
	}

	// ---------------------------------------------------------
	// Update content
	// ---------------------------------------------------------
	@Override
	protected void updateContentImpl(GridPane pnl, int iRow) {
		// The base class passes the first free row; each add spans two columns and iRow++ moves to
		// the next row, so with iRow 3 the toggle is on row 3, the label on row 4 and the list on
		// row 5.
		pnl.add(getToggleEmbedOriginal(), 0, iRow++, 2, 1);
		pnl.add(getLabelChanges(), 0, iRow++, 2, 1);
		pnl.add(getPaneChangeList(), 0, iRow++, 2, 1);

		// Only the change list grows in both directions, so extra space in the grid goes to it.
		GridPane.setFillWidth(getPaneChangeList(), true);
		GridPane.setHgrow(getPaneChangeList(), Priority.ALWAYS);
		GridPane.setFillHeight(getPaneChangeList(), true);
		GridPane.setVgrow(getPaneChangeList(), Priority.ALWAYS);

	}

	// ---------------------------------------------------------
	// Update to data model
	// ---------------------------------------------------------
	@Override
	public void updateToDataModel(IPortfolioServerDataSource mod) {
		// A new model is built on each call, and updateTask fills its shared settings before the
		// fields specific to this task are set.
		final PortfolioTaskUpdateAssetModel task = new PortfolioTaskUpdateAssetModel();
		updateTask(task);

		task.setEmbedOriginal(getToggleEmbedOriginal().isSelected());
		// The list is emptied before adding, so the saved changes are exactly the current rows, in
		// their displayed order.
		task.assetChanges().clear();
		for (final PortfolioAssetChangeRow row : getPaneChangeList().getItems()) {
			task.assetChanges().add(row.getChange());
		}

		// toXML runs before setPortfolioTaskSetup, so if it throws, the stack trace is printed and
		// the data source's setup is left as it was.
		try {
			mod.setPortfolioTaskSetup(task.toXML());
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
