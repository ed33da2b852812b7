/*
 * Scan setup pane for a ScheduleModel that shows an optional automated-scan toggle above a
 * collapsible manual section. The manual section holds a scan-at-activation toggle, the schedule
 * text with an edit button that opens a schedule editor in a popover, and a safety margin field.
 * dataModelChanged copies the model into the controls, and updateToDataModel writes the controls
 * back into a model. Changes go through fireChange, which refreshes the description property
 * before notifying listeners. Controls are created lazily by getters, and the fields that hold
 * them have no initializers, so objects built during the superclass constructor are kept.
 */
package se.obmevo.corbit.client.source;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;
import com.pelbera.fx.SlideBox;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.schedule.ScheduleSetupPane;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.setup.source.ASourceSetupPane;

/**
 * Regular scan panel. Show scan as regular, periodical scanning (Manual
 * schedule) with optional setting to allow scanning to be activated by other
 * stations (station scan activation)
 *
 */
public class RegularScanSetupPane extends ASourceScanSetupPane {

	private BToggleSwitch mtoggleAutomated;
	private int INDEX_SAFETY_MARGIN = 0;
	private SlideBox mpnlManualContainer;
	private GridPane mpnlManual;

	private Label mlblScanSetup;

	private Label mlblScanValue;

	private RoundButton mbtnEditScanValue;
	private Label mlblSafetyMargin;
	private HBox mpnlSafetyMargin;
	private CustomTextField mtfSafetyMargin;
	private Label mlblSafetyMarginUnit;

	private BToggleSwitch mtoggleScanAtActivation;
	private PopOver mpopSchedule;
	private BooleanProperty mpropShowAutomatedOption;
	private BooleanProperty mpropShowSafetyMargin;
	private ObjectProperty<ScheduleTask> mpropDefaultManualScheduleTask;
	private IntegerProperty mpropDefaultManualInterval;

	public RegularScanSetupPane(ASourceSetupPane pnl) {
		super(pnl);

		// Opens the manual section, whatever state fillContent left it in while the superclass
		// constructor ran.
		setManualVisible(true);
	}

	@Override
	protected void clearImpl() {
		// Resets the controls: automated is selected only when that option is shown, scan at
		// activation is switched on, and the margin is set to 1 second.
		if (showAutomatedProperty().get()) {
			getToggleAutomated().setSelected(true);
		}
		getToggleScanAtActivation().setSelected(true);
		getTextFieldSafetyMargin().setText("1");
	}

	/**
	 * Builds a schedule editor for the given model. When editing is done, the popover closes with
	 * a 150 ms animation and the new schedule's XML is written into the editing data model. If
	 * toXML throws, the stack trace is printed and the change is still fired.
	 */
	protected Node createScheduleSetupNode(ScheduleModel mod) {
		ScheduleSetupPane node = new ScheduleSetupPane();
		node.setSchedule(mod);
		// The updated schedule replaces the editing model's content through setXML, so the same
		// model object is kept.
		node.addEventHandler(AChangePane.EDITING_DONE_TYPE, (event) -> {
			ScheduleModel modNew = node.getUpdatedSchedule();
			getPopSchedule().hide(Duration.millis(150));

			// Update xml
			try {
				editingDataModelProperty().get().setXML(modNew.toXML());
			} catch (IOException e) {
				e.printStackTrace();
			}
			fireChange();
		});

		// Cancelling only closes the popover and leaves the model untouched.
		node.addEventHandler(AChangePane.EDITING_CANCEL_TYPE, (event) -> {
			getPopSchedule().hide(Duration.millis(150));
		});
		return node;
	}
	@Override
	protected void dataModelChanged(ScheduleModel model) {
		if (showAutomatedProperty().get()) {
			// A null model leaves the automated toggle deselected.
			getToggleAutomated().setSelected(model != null && model.getScheduleTask() == ScheduleTask.AUTOMATED);
		} else if (model != null && model.getScheduleTask() == ScheduleTask.AUTOMATED) {
			// Automated scans are not offered here: the model takes the default manual schedule
			setDefaultManualValues(model);
		}
		getLabelScanValue().setText(model == null ? "" : CorbitClientUtil.getScheduleText(model));
		// The model holds the margin in milliseconds and the field shows whole seconds. For
		// example, 5000 gives "5", and 1500 gives "1" because the long division drops the
		// remainder. With no model, the field shows "5".
		getTextFieldSafetyMargin().setText(model == null ? "5" : Integer.toString((int) (model.getSafetyMargin() / 1000L)));
		getToggleScanAtActivation().setSelected(model == null ? false : model.isScanAtActivation());
		updateDescription();
	}

	public IntegerProperty defaultManualIntervalProperty() {
		if (mpropDefaultManualInterval == null) {
			// The default interval is 60 and is copied into a model by setDefaultManualValues.
			mpropDefaultManualInterval = new SimpleIntegerProperty(this, "default manual schedule task", 60);
		}
		return mpropDefaultManualInterval;
	}

	public ObjectProperty<ScheduleTask> defaultManualScheduleTaskProperty() {
		if (mpropDefaultManualScheduleTask == null) {
			// The default task is SECONDLY, paired with the default interval of 60.
			mpropDefaultManualScheduleTask = new SimpleObjectProperty(this, "default manual schedule task", ScheduleTask.SECONDLY);
		}
		return mpropDefaultManualScheduleTask;
	}

	protected void editSchedule() {
		// Each call builds a fresh editor from the current editing model and anchors the popover
		// at the edit button.
		getPopSchedule().setContentNode(createScheduleSetupNode(getEditingDataModel()));
		getPopSchedule().show(getButtonEditScanValue());
	}

	/**
	 * @see se.obmevo.corbit.client.source.ASourceScanSetupPane#fillContent(
	 *      javafx.scene.layout.GridPane)
	 */
	@Override
	protected void fillContent(GridPane pnlScanTaskContainer) {
		int iRow = 0;
		if (showAutomatedProperty().get()) {
			// The key passed with the toggle is the same one used in getPaneManual for the
			// activation toggle and for bindWidth on the setup label.
			pnlScanTaskContainer.add(CommonFXUIUtil.createToggleContainer(getToggleAutomated(), this.getClass().getName() + "scan"), 0, iRow++, 1, 1);
			GridPane.setMargin(getToggleAutomated(), new Insets(0, 0, 13, 0));
		}
		pnlScanTaskContainer.add(getPaneManualSetupContainer(), 0, iRow++, 1, 1);

		// Make sure manual scan is defaulted if automated isnt available
		if (!showAutomatedProperty().get()) {
			// Without the automated option, nothing else would expand the manual section, so it is
			// opened here.
			setManualVisible(true);
		}
	}

	@Override
	public void fireChange() {
		// The description is refreshed before listeners are notified, so they read the new text.
		updateDescription();
		super.fireChange();
	}

	private RoundButton getButtonEditScanValue() {
		if (mbtnEditScanValue == null) {
			mbtnEditScanValue = new RoundButton(22);
			mbtnEditScanValue.setGraphic(PelberaFXUtil.createCircleIconPane(16, "edit"));
			mbtnEditScanValue.setOnAction((event) -> {
				editSchedule();
			});
		}

		return mbtnEditScanValue;
	}

	/**
	 * Get the label for safety margin
	 *
	 * @return the label
	 */
	public Label getLabelSafetyMargin() {
		if (mlblSafetyMargin == null) {
			mlblSafetyMargin = new Label(TextUtil.get("safetyMarginPrompt"));
		}

		return mlblSafetyMargin;
	}

	public Label getLabelSafetyMarginUnit() {
		if (mlblSafetyMarginUnit == null) {
			mlblSafetyMarginUnit = new Label(TextUtil.get("second_s"));
		}
		return mlblSafetyMarginUnit;
	}

	public Label getLabelScanSetup() {
		if (mlblScanSetup == null) {
			mlblScanSetup = new Label(TextUtil.get("scanSetup"));
		}
		return mlblScanSetup;
	}

	public Label getLabelScanValue() {
		if (mlblScanValue == null) {
			mlblScanValue = new Label();
			mlblScanValue.getStyleClass().addAll("scan-value");
			mlblScanValue.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mlblScanValue, Priority.ALWAYS);
		}
		return mlblScanValue;
	}

	/**
	 * Get the scan task setup pane
	 *
	 * @return the setup pane
	 */
	public GridPane getPaneManual() {
		if (mpnlManual == null) {
			mpnlManual = new GridPane();
			mpnlManual.setAlignment(Pos.CENTER_LEFT);
			mpnlManual.getStyleClass().addAll("manual");
			mpnlManual.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mpnlManual, Priority.ALWAYS);
			mpnlManual.setPadding(new Insets(0, 0, 0, 0));
			mpnlManual.setHgap(0);
			mpnlManual.setVgap(13);

			int iRow = 0;
			// Row 0 holds the scan-at-activation toggle across both columns.
			mpnlManual.add(CommonFXUIUtil.createToggleContainer(
					getToggleScanAtActivation(), this.getClass().getName() + "scan"), 0, iRow++, 2, 1);

			HBox pnlV = new HBox();
			pnlV.setAlignment(Pos.CENTER_LEFT);
			pnlV.setSpacing(8);
			pnlV.getChildren().addAll(getLabelScanValue(), getButtonEditScanValue());
			getLabelScanValue().setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(getLabelScanValue(), Priority.ALWAYS);

			// Row 1 holds the label in column 0 and the schedule text with the edit button in
			// column 1.
			mpnlManual.add(getLabelScanSetup(), 0, iRow, 1, 1);
			CommonFXUIUtil.bindWidth(getLabelScanSetup(), this.getClass().getName() + "scan");
			mpnlManual.add(pnlV, 1, iRow++, 1, 1);
			pnlV.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(pnlV, Priority.ALWAYS);

			INDEX_SAFETY_MARGIN = iRow;
			// Row 2 holds the safety margin box, which starts empty. updateUI adds or removes the
			// text field in it.
			mpnlManual.add(getPaneSafetyMargin(), 1, iRow++, 1, 1);
		}

		return mpnlManual;
	}

	/**
	 * Get the setup pane for manual scan setup
	 *
	 * @return the setup pane
	 */
	private SlideBox getPaneManualSetupContainer() {
		if (mpnlManualContainer == null) {
			mpnlManualContainer = new SlideBox();
			mpnlManualContainer.setSide(SlideBox.ExpandSource.BOTTOM);
			mpnlManualContainer.setContent(getPaneManual());
			// The section starts expanded. setManualVisible later collapses or expands it.
			mpnlManualContainer.setExpandedFlag(true);
			mpnlManualContainer.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mpnlManualContainer, Priority.ALWAYS);
		}

		return mpnlManualContainer;
	}

	/**
	 * Get the pane where safety margin is located
	 *
	 * @return the pane
	 */
	private HBox getPaneSafetyMargin() {
		if (mpnlSafetyMargin == null) {
			mpnlSafetyMargin = new HBox();
			mpnlSafetyMargin.setAlignment(Pos.CENTER_LEFT);
			mpnlSafetyMargin.setSpacing(8);
			GridPane.setHgrow(mpnlSafetyMargin, Priority.NEVER);
		}

		return mpnlSafetyMargin;
	}

	protected PopOver getPopSchedule() {
		if (mpopSchedule == null) {
			mpopSchedule = PelberaFXUtil.createPopOver(true);
			// The first call needs this pane attached to a scene whose window is a Stage. The
			// popover title then follows the window title.
			mpopSchedule.titleProperty().bind(((Stage) getScene().getWindow()).titleProperty());
			mpopSchedule.setAnimated(true);
		}

		return mpopSchedule;
	}

	/**
	 * Get the text field for safety margin
	 *
	 * @return the text field
	 */
	public CustomTextField getTextFieldSafetyMargin() {
		if (mtfSafetyMargin == null) {
			mtfSafetyMargin = new CustomTextField();
			getLabelSafetyMargin().getStyleClass().add("label-unit");
			mtfSafetyMargin.setLeft(getLabelSafetyMargin());
			getLabelSafetyMarginUnit().getStyleClass().add("label-unit");
			mtfSafetyMargin.setRight(getLabelSafetyMarginUnit());
			mtfSafetyMargin.setPrefColumnCount(5);
			mtfSafetyMargin.setPromptText(TextUtil.get("safetyMarginPrompt"));
			// Each edit of the margin text notifies the pane's invalidation listener.
			mtfSafetyMargin.textProperty().addListener(getInvalidationListener());
		}

		return mtfSafetyMargin;
	}

	/**
	 * @return the toggleAutomated
	 */
	public BToggleSwitch getToggleAutomated() {
		if (mtoggleAutomated == null) {
			mtoggleAutomated = new BToggleSwitch();
			mtoggleAutomated.setSelected(false);
			mtoggleAutomated.setText(TextUtil.get("automatedScan"));
			mtoggleAutomated.selectedProperty().addListener(getInvalidationListener());
			// Selecting automated collapses the manual section and deselecting it expands the
			// section, but only while the toggle's visible property is true.
			mtoggleAutomated.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
				if (mtoggleAutomated.isVisible()) {
					setManualVisible(!newValue);
				}
			});
		}

		return mtoggleAutomated;
	}

	/**
	 * @return The toggle for enabling scanning at this site when activated from
	 *         other sites
	 */
	public BToggleSwitch getToggleScanAtActivation() {
		if (mtoggleScanAtActivation == null) {
			mtoggleScanAtActivation = new BToggleSwitch();
			mtoggleScanAtActivation.setText(TextUtil.get("scanAtActivation"));
			mtoggleScanAtActivation.selectedProperty().addListener(getInvalidationListener());
		}
		return mtoggleScanAtActivation;
	}

	@Override
	public String getValueText() {
		// When automated is selected, the fixed automated text is returned instead of the schedule
		// text.
		return getToggleAutomated().isSelected() ? TextUtil.get("automatedScan") : getLabelScanValue().getText();
	}

	@Override
	public void saveToBackend(ScheduleModel mod) {
	}

	protected void setDefaultManualValues(ScheduleModel schedule) {
		// This overwrites the model's interval and task, by default with 60 and SECONDLY.
		schedule.setInterval(defaultManualIntervalProperty().get());
		schedule.setScheduleTask(defaultManualScheduleTaskProperty().get());
	}

	public BooleanProperty showAutomatedProperty() {
		if (mpropShowAutomatedOption == null) {
			mpropShowAutomatedOption = new SimpleBooleanProperty(this, "show automated");
			mpropShowAutomatedOption.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
				// When the automated option is hidden, its toggle is deselected so a hidden choice
				// cannot stay active. The grid is then rebuilt either way.
				if (!newValue) {
					// Deselect automated scan
					getToggleAutomated().setSelected(false);
				}
				updateUI();
			});
			// A new property already holds false, so this set fires no change and does not call
			// updateUI.
			mpropShowAutomatedOption.set(false);
		}
		return mpropShowAutomatedOption;
	}

	public BooleanProperty showSafetyMarginProperty() {
		if (mpropShowSafetyMargin == null) {
			mpropShowSafetyMargin = new SimpleBooleanProperty(this, "show safety margin");
			mpropShowSafetyMargin.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
				updateUI();
			});
			// This does change false to true, so the listener runs updateUI while the property is
			// first created.
			mpropShowSafetyMargin.set(true);
		}
		return mpropShowSafetyMargin;
	}

	protected void updateDescription() {
		// The property is unbound first because a bound property cannot be set directly.
		descriptionProperty().unbind();
		getLabelScanValue().setText(getEditingDataModel() == null ? "" : CorbitClientUtil.getScheduleText(getEditingDataModel()));
		if (showAutomatedProperty().get() && getToggleAutomated().isSelected()) {
			descriptionProperty().set(TextUtil.get("automatedScan"));
		} else {
			// In manual mode the description follows the schedule label, so later label changes
			// reach it without another call.
			descriptionProperty().bind(getLabelScanValue().textProperty());
		}
	}

	/**
	 * @see com.pelbera.fx.ASetupPane#updateToDataModel(java.lang.Object)
	 */
	@Override
	protected void updateToDataModel(ScheduleModel model) {
		if (getToggleAutomated().isSelected()) {
			model.setScheduleTask(ScheduleTask.AUTOMATED);
		} else if (model.getScheduleTask() == ScheduleTask.AUTOMATED) {
			setDefaultManualValues(model);
		}
		// Seconds typed in the field are stored as milliseconds, so "5" becomes 5000. Text that is
		// not an integer leaves the model's margin unchanged. When automated is not selected, an
		// automated task takes the default manual schedule, otherwise the existing manual task is kept.
		try {
			model.setSafetyMargin(Integer.parseInt(getTextFieldSafetyMargin().getText()) * 1000);
		} catch (NumberFormatException e) {
		}
		model.setScanAtActivation(getToggleScanAtActivation().isSelected());
	}

	@Override
	public void updateUI() {
		synchronized (getPaneSafetyMargin()) {
			if (showSafetyMarginProperty().get()) {
				// The parent check stops the field being added twice. That can happen when the
				// first call here creates showSafetyMarginProperty and its listener re-enters
				// updateUI.
				if (getTextFieldSafetyMargin().getParent() == null) {
					getPaneSafetyMargin().getChildren().addAll(getTextFieldSafetyMargin());
				}
			} else {
				getPaneSafetyMargin().getChildren().remove(getTextFieldSafetyMargin());
			}

			// Rebuilds the outer grid through fillContent, which reflects the current automated
			// option.
			super.updateUI();
			updateDescription();
		}
	}

	protected void setManualVisible(boolean fManual) {
		getPaneManualSetupContainer().setExpandedFlag(fManual);
	}
}
