/*
 * Abstract base for scan setup panes edited against a ScheduleModel. The constructor calls initUI,
 * which builds the content grid once and adds it as this pane's child. Building the grid calls the
 * subclass's fillContent, so that override runs inside this constructor, before any subclass field
 * initializers or constructor body. updateUI empties and refills the same grid. A description
 * property is exposed for enclosing panes to bind to.
 */
package se.obmevo.corbit.client.source;

import com.pelbera.fx.ASetupPane;
import com.pelbera.util.TextUtil;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.GridPane;

import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.setup.source.ASourceSetupPane;

public abstract class ASourceScanSetupPane extends ASetupPane<ScheduleModel> {

	/**
	 * Weekday names start with Monday and are looked up through TextUtil once, when the class is
	 * loaded.
	 */
	public static final String[] WEEK_DAYS = new String[] {
		TextUtil.get("shortDayMon"),
		TextUtil.get("shortDayTue"),
		TextUtil.get("shortDayWed"),
		TextUtil.get("shortDayThu"),
		TextUtil.get("shortDayFri"),
		TextUtil.get("shortDaySat"),
		TextUtil.get("shortDaySun")
	};

	private GridPane mpnlGrid;
	private StringProperty mpropDescription;
	private ASourceSetupPane mpnl;

	public ASourceScanSetupPane(ASourceSetupPane pnl) {
		mpnl = pnl;
		// This reaches the overridden fillContent before the subclass constructor body runs.
		initUI();
	}

	/**
	 * Default implementation which delegates to the super class check
	 *
	 * @see com.pelbera.fx.ASetupPane#checkCanSave()
	 */
	@Override
	public boolean checkCanSave() {
		return super.checkCanSave();
	}

	/**
	 * Get the description property
	 *
	 * @return the description property
	 */
	public StringProperty descriptionProperty() {
		if (mpropDescription == null) {
			mpropDescription = new SimpleStringProperty(this, "description");
		}
		return mpropDescription;
	}

	/**
	 * Fill the content grid with the setup controls.
	 *
	 * @param pane the grid to fill
	 */
	protected abstract void fillContent(GridPane pane);

	public final GridPane getPaneContent() {
		// The grid is created on the first call only, and fillContent runs only then; later calls
		// return the same grid unchanged.
		if (mpnlGrid == null) {
			mpnlGrid = new GridPane();
			mpnlGrid.setMaxWidth(Double.MAX_VALUE);
			mpnlGrid.setHgap(13);
			mpnlGrid.setVgap(8);
			fillContent(mpnlGrid);
		}

		return mpnlGrid;
	}

	protected ASourceSetupPane getSourcePane() {
		return mpnl;
	}

	public abstract String getValueText();

	protected void initUI() {
		getChildren().add(getPaneContent());
	}

	public void updateUI() {
		// The grid is emptied first, so fillContent can add the same lazily built nodes again
		// without them being added twice.
		getPaneContent().getChildren().clear();
		fillContent(getPaneContent());
	}
}
