/*
 * Edits one time restriction of a schedule part as a row: a combo box chooses the restriction type
 * and the matching setup pane is shown beside it. The combo's items are the four setup panes
 * themselves; all four sit stacked in one container and switching type only changes which one is
 * visible. getRestriction reads the model from the selected pane, while setRestriction picks the
 * pane by restriction ID, loads the model into it and selects it. Switching type is the only
 * change this class stamps on its latest-change time.
 */
package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.IRowItem;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.schedulepartwhen.restriction.RestrictionPaneDayOfMonth;
import se.obmevo.corbit.client.schedulepartwhen.restriction.RestrictionPaneDayOfWeek;
import se.obmevo.corbit.client.schedulepartwhen.restriction.RestrictionPaneHourOfDay;
import se.obmevo.corbit.client.schedulepartwhen.restriction.RestrictionPaneMonthOfYear;
import se.obmevo.corbit.client.schedulepartwhen.restriction.SchedulePartWhenRestrictionSetup;
import se.obmevo.corbit.common.SchedulePartWhenRestrictionModel;

public class SchedulePartWhenRow extends StackPane implements IRowItem{
	private LongProperty									mpropLatestChange;
	private IntegerProperty									mpropIndex;
	private HBox				 							mpnlContent;
	private BComboBox<SchedulePartWhenRestrictionSetup>		mcmbType;
	private StackPane										mpnlSetup;
	/**
	 * The setup pane shown now; lets showRestrictionSetup skip a repeated selection of the same
	 * pane.
	 */
	private SchedulePartWhenRestrictionSetup						mpnlCurrent;
	private ObjectProperty<Node>							mpropDisplay;
	
	/*****************************************************************************************************************************
	 * Creates a new instance of restriction row
	 */
	public SchedulePartWhenRow() {
		super();
		
		setMaxWidth(Double.MAX_VALUE);
		getStyleClass().add("schedule-part-restriction-row");
		
		// Unlike the part row, this row keeps itself as its display node and holds the content box
		// as its own child.
		getChildren().add(getPaneContent());
		
		// Add all available restrictions
		getComboType().getItems().add(new RestrictionPaneHourOfDay());
		getComboType().getItems().add(new RestrictionPaneDayOfWeek());
		getComboType().getItems().add(new RestrictionPaneDayOfMonth());
		getComboType().getItems().add(new RestrictionPaneMonthOfYear());
		
		// Setup values
		getComboType().setValue(getComboType().getItems().get(0));
		
		// Selecting the first item above already fired the value listener, which hid the other
		// three panes before they were added here. The combo items are themselves the setup nodes,
		// so all four stay in this StackPane and keep their inputs when the user switches back and
		// forth; hidden panes stay managed, so the container is sized for the largest one.
		getPaneSetup().getChildren().addAll(getComboType().getItems());
	}
	
	/***************************************************************************************
	 * Returns the property for the node displaying this row
	 */
	@Override
	public ObjectProperty<Node> displayProperty() {
		if(mpropDisplay == null) {
			// The row itself is the display node.
			mpropDisplay = new SimpleObjectProperty<Node>(this, "display", this);
		}
		
		return mpropDisplay;
	}

	/*****************************************************************************************************************************
	 * Returns the ComboBox used for selection the restriction type
	 * 
	 * @return
	 */
	private BComboBox<SchedulePartWhenRestrictionSetup> getComboType() {
		if(mcmbType == null) {
			mcmbType = new BComboBox<>();
			mcmbType.getStyleClass().add("types");
			
			// Non-empty cells show the restriction's human-readable name rather than the item's
			// toString.
			mcmbType.setCellFactory(view -> new ListCell<SchedulePartWhenRestrictionSetup>() {
				@Override
				protected void updateItem(SchedulePartWhenRestrictionSetup item, boolean empty) {
					super.updateItem(item, empty);

					if (item != null && !empty) {
						setText(item.getHumanName());
					} else {
						setGraphic(null);
					}
				}
			});

			// The closed combo box uses a cell from the same factory, so it shows the same name as
			// the drop-down list.
			mcmbType.setButtonCell(mcmbType.getCellFactory().call(null));
			
			// Every selection change goes to showRestrictionSetup; the constructor's first
			// setValue already passes through here.
			mcmbType.valueProperty().addListener((observable, oldValue, newValue) -> showRestrictionSetup(mcmbType.getValue()));
		}
		
		return mcmbType;
	}

	/*****************************************************************************************************************************
	 * Returns the index of the dynamic row
	 * 
	 * @return
	 */
	@Override
	public int getIndex() {
		return indexProperty().get();
	}
	
	/*****************************************************************************************************************************
	 * Returns the content of the restriction row
	 * 
	 * @return
	 */
	private HBox getPaneContent() {
		if(mpnlContent == null) {
			mpnlContent = new HBox();
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.setAlignment(Pos.TOP_LEFT);
			mpnlContent.getStyleClass().add("content");
			
			mpnlContent.getChildren().add(getComboType());
			mpnlContent.getChildren().add(getPaneSetup());
			
			// The setup container takes all spare width beside the combo box.
			HBox.setHgrow(getPaneSetup(), Priority.ALWAYS);
		}
		
		return mpnlContent;
	}
	
	/*****************************************************************************************************************************
	 * Return the pane for showing the current restriction setup pane
	 * 
	 * @return
	 */
	private StackPane getPaneSetup() {
		if(mpnlSetup == null) {
			mpnlSetup = new StackPane();
			mpnlSetup.setMaxWidth(Double.MAX_VALUE);
			mpnlSetup.getStyleClass().add("setup-container");
		}
		
		return mpnlSetup;
	}
	
	/**************************************************************************************************
	 * Create the restriction from the inputs
	 * 
	 * @return
	 */
	public SchedulePartWhenRestrictionModel getRestriction() {
		// Null only when no type is selected; otherwise the model comes from the selected setup
		// pane alone, so inputs left in hidden panes are not part of the result.
		return getComboType().getValue() == null ?
				null :
				getComboType().getValue().getRestrictionModel();
	}
	
	/*****************************************************************************************************************************
	 * Returns the property for the row index
	 * 
	 * @return
	 */
	@Override
	public IntegerProperty indexProperty() {
		if(mpropIndex == null) {
			mpropIndex = new SimpleIntegerProperty(this, "index");
		}
		
		return mpropIndex;
	}

	/*****************************************************************************************************************************
	 * Return the property for the latest change time
	 * 
	 */
	@Override
	public LongProperty latestChangeTimeProperty() {
		if(mpropLatestChange == null) {
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
		}
		
		return mpropLatestChange;
	}

	/*****************************************************************************************************************************
	 * Set the row index
	 * 
	 * @param iIndex
	 */
	@Override
	public void setIndex(int iIndex) {
		indexProperty().set(iIndex);
	}
	
	/*************************************************************************************
	 * Sets the restriction to display
	 * 
	 * @param restriction
	 */
	public void setRestriction(SchedulePartWhenRestrictionModel restriction) {
		// A null restriction compares as an empty ID, so the loop never calls equals on null.
		String strID = (restriction == null ? "" : restriction.getRestrictionID());
		
		for(SchedulePartWhenRestrictionSetup pnl : getComboType().getItems()) {
			// Only the first pane with a matching ID receives the model; when no pane matches, the
			// selection and all pane values stay as they were.
			if(strID.equals(pnl.getRestrictionID())) {
				pnl.setRestrictionModel(restriction);
				// Selecting the pane fires the value listener, which shows it and stamps a change
				// time unless it was already selected.
				getComboType().setValue(pnl);
				break;
			}
		}
		
		strID = null;
	} 
	
	/*****************************************************************************************************************************
	 * Shows the current selected restriction and hide all other
	 * 
	 * @param pnl
	 */
	private void showRestrictionSetup(SchedulePartWhenRestrictionSetup pnl) {
		// Reselecting the pane already shown returns early, so it neither re-toggles visibility
		// nor stamps a new change time.
		if(mpnlCurrent != null && mpnlCurrent.equals(pnl))
			return;
		
		mpnlCurrent = pnl;
		
		for(SchedulePartWhenRestrictionSetup setup : getComboType().getItems()) {
			// A null selection hides all four panes.
			setup.setVisible(mpnlCurrent != null && mpnlCurrent.equals(setup));
		}
		
		updateLatestChange();
	}
	
	/*****************************************************************************************************************************
	 * updates the latests change timestamp on the property
	 */
	private void updateLatestChange() {
		latestChangeTimeProperty().set(System.currentTimeMillis());
		
		// Reading the value back revalidates the property; a JavaFX property left invalid does not
		// notify invalidation listeners again, so without this read the next type switch could go
		// unreported to listeners that never call get.
		latestChangeTimeProperty().get();
	}
}
