/*
 * Shows one schedule part as a row: a label summarising the part and an edit button that opens a
 * pop-over holding a SchedulePartPane. Closing the pop-over saves the pane into a new part, which
 * becomes the row's part, rebinds the label and refills the pane. Edits inside the pane bump the
 * row's latest-change time, so an owner listening to that property sees them. init can open the
 * editor once without a click, and getSchedulePart stays null until the editor has been closed or
 * a part has been set.
 */
package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.IRowItem;
import com.pelbera.fx.RoundButton;
import com.pelbera.util.TextUtil;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.PopOver;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.SchedulePartModel;

public class SchedulePartRow extends StackPane implements IRowItem{
	/**
	 * Set to the current time whenever the part pane reports a change; it starts at the time the
	 * property is first read.
	 */
	private LongProperty					mpropLatestChange;
	private IntegerProperty					mpropIndex;
	private ObjectProperty<Node>			mpropDisplay;
	private SchedulePartPane				mpnlPartSetup;
	/**
	 * Null until setSchedulePart runs, which for a new row happens on the first close of the
	 * pop-over.
	 */
	private SchedulePartModel				mpart;
	private Label							mlblInfo;
	private PopOver							mpopSchedule;
	private HBox							mpnlContent;
	private RoundButton 					mbtnEdit;
	/**
	 * Makes init open the editor at most once per row.
	 */
	private boolean							mfInited;
	
	/*****************************************************************************************************************************
	 * Creates a new instance of this class
	 */
	public SchedulePartRow() {
		super();
		
		setMaxWidth(Double.MAX_VALUE);
		getStyleClass().add("schedule-part-row");
		
		// The default display node is the row itself; here it is replaced by the content box, and
		// that box is never added to this StackPane's children, so the label and button appear
		// only where the owner places the display node.
		displayProperty().set(getPaneContent());
	}
	
	
	/***************************************************************************************
	 * Returns the property for the node displaying this row
	 */
	@Override
	public ObjectProperty<Node> displayProperty() {
		if(mpropDisplay == null) {
			mpropDisplay = new SimpleObjectProperty<Node>(this, "display", this);
		}
		
		return mpropDisplay;
	}
	
	/*****************************************************************************************************************************
	 * Returns the edit button use for edit the schedule part
	 * 
	 * @return
	 */
	protected RoundButton getButtonEdit() {
		if(mbtnEdit == null) {
			mbtnEdit = new RoundButton(22);
			mbtnEdit.setGraphic(PelberaFXUtil.createCircleIconPane(16, "ellipsis"));
			// Only a mouse click on the button opens the editor.
			mbtnEdit.setOnMouseClicked(evt -> startEdit());
		}
		
		return mbtnEdit;
	}

	/*****************************************************************************************************************************
	 * Returns the schedule part the row shows; null until its editor has been closed once
	 * 
	 * @return
	 */
	public SchedulePartModel getSchedulePart() {
		return mpart;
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
	 * Returns the label with the setup info
	 * 
	 * @return
	 */
	private Label getLabelInfo() {
		if(mlblInfo == null) {
			mlblInfo = new Label();
			mlblInfo.setMaxWidth(Double.MAX_VALUE);
		}
		
		return mlblInfo;
	}
	
	/*****************************************************************************************************************************
	 * Returns the content of the schedule part row
	 * 
	 * @return
	 */
	private HBox getPaneContent() {
		if(mpnlContent == null) {
			mpnlContent = new HBox();
			mpnlContent.getStyleClass().addAll("schedule-part-row");
			mpnlContent.getChildren().add(getLabelInfo());
			mpnlContent.getChildren().add(getButtonEdit());
			
			HBox.setHgrow(getLabelInfo(), Priority.ALWAYS);
		}
		
		return mpnlContent;
	}
	
	/*****************************************************************************************************************************
	 * Returns the pane for entering the schedule part setup
	 * 
	 * @return
	 */
	private SchedulePartPane getPaneSetup() {
		if(mpnlPartSetup == null) {
			mpnlPartSetup = new SchedulePartPane();
			// Any change the part pane reports becomes a new timestamp on this row.
			mpnlPartSetup.latestChangeTimeProperty().addListener(
						(InvalidationListener)observable-> updateLatestChange()
					);
		}
		
		return mpnlPartSetup;
	}
	
	/*****************************************************************************************************************************
	 * Returns the pop over containing the setup pane
	 * 
	 * @return
	 */
	protected PopOver getPopSchedule() {
		if(mpopSchedule == null) {
			mpopSchedule = PelberaFXUtil.createPopOver(true);
			mpopSchedule.setTitle(TextUtil.get("additionalSetup"));
			// Runs each time the pop-over hides: the pane's inputs are collected into a fresh part
			// that keeps the earlier part's UID, and setSchedulePart then stores it, rebinds the
			// label and feeds the same part back into the pane.
			mpopSchedule.setOnHidden(evt-> setSchedulePart(getPaneSetup().saveSchedulePart()));

			mpopSchedule.setAnimated(true);
		}
		
		return mpopSchedule;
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
	 * Initiate the row
	 * 
	 */
	public void init() {
		// The index starts at 0, so a row whose index was never set still opens; a negative index
		// skips the automatic edit and leaves the flag unset, so a later call can still open it.
		if(! mfInited && getIndex() >= 0) {
			mfInited = true;
			
			// startEdit defers again, so the pop-over is shown only after two passes through the
			// FX application thread's queue.
			Platform.runLater(()-> startEdit());
		}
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
	 * Sets the schedule part to display
	 * 
	 * @param part
	 */
	public void setSchedulePart(SchedulePartModel part) {
		mpart = part;
		// Drops the binding to the previous part before binding to the new one.
		getLabelInfo().textProperty().unbind();
		// The summary text is recomputed whenever the part's latest-change time is invalidated;
		// part must not be null, since its property is read here.
		getLabelInfo().textProperty().bind(
				Bindings.createStringBinding(()-> CorbitClientUtil.getSchedulePartString(part), 
					part.latestChangeTimeProperty()
					)
			);
		
		getPaneSetup().setSchedulePart(part);
	}
	
	/*****************************************************************************************************************************
	 * Activates and show the edit popup
	 * 
	 */
	public void startEdit() {
		Platform.runLater(()-> {
			// The same SchedulePartPane is set as content on every opening, so the editor shows
			// the values last saved into it.
			getPopSchedule().setContentNode(getPaneSetup());
			// The pop-over is anchored to the edit button.
			getPopSchedule().show(getButtonEdit());
		});
	}
	
	/*****************************************************************************************************************************
	 * updates the latests change timestamp on the property
	 */
	private void updateLatestChange() {
		latestChangeTimeProperty().set(System.currentTimeMillis());
		
		// Reading the value back revalidates the property; a JavaFX property left invalid does not
		// notify invalidation listeners again, so without this read the next set could go
		// unreported to listeners that never call get.
		latestChangeTimeProperty().get();
	}
}
