package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.AChangePane;
import com.pelbera.util.TextUtil;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.common.SchedulePartModel;
import se.obmevo.corbit.common.ScheduleTask;

/**
 * Edit pane for one schedule part: a When section of restriction rows and a Setup section with the
 * standard scan settings. Changes in either child pane reach this pane through its invalidation
 * listener.
 */
public class SchedulePartPane extends AChangePane{
	private SchedulePartModel				mmod; 

	private Label							mlblWhen;
	private SchedulePartWhenPane			mpnlWhen;
	private Label							mlblSetup;
	private ScheduleSetupStandardPane		mpnlScanStandardSetup;

	public SchedulePartPane() {
		getStyleClass().addAll("schedule-part-setup-pane");
		
		VBox 	pnl = new VBox();
		pnl.getStyleClass().add("input");
		
		pnl.getChildren().addAll(getLabelWhen(), getPaneWhen(), 
				getLabelSetup(), getPaneSetup());
		
		getChildren().add(pnl);		
	}
	
	/***************************************************************************************
	 * Clear the content of the pane.
	 */
	@Override
	protected void clearImpl() {
		// Passing null clears all When rows. Any parse failure on null is caught and printed
		// inside setXMLSetup.
		getPaneWhen().setXMLSetup(null);
		getPaneSetup().clear();
	}

	/**************************************************************************************************
	 * Return the label for the Setup section
	 * 
	 * @return
	 */
	private Label getLabelSetup() {
		if(mlblSetup == null) {
			mlblSetup = new Label(TextUtil.get("setup"));
			mlblSetup.getStyleClass().addAll("headline");
		}
		
		return mlblSetup;
	}
	
	/**************************************************************************************************
	 * Return the label for the When section
	 * 
	 * @return
	 */
	private Label getLabelWhen() {
		if(mlblWhen == null) {
			mlblWhen = new Label(TextUtil.get("when"));
			mlblWhen.getStyleClass().addAll("headline");
		}
		
		return mlblWhen;
	}
	
	/**************************************************************************************************
	 * Return the pane for entering when the scan should be executed
	 * 
	 * @return
	 */
	private SchedulePartWhenPane getPaneWhen() {
		if(mpnlWhen == null) {
			mpnlWhen = new SchedulePartWhenPane();
			mpnlWhen.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlWhen;
	}

	/**************************************************************************************************
	 * Returns the setup pane for the standard scan
	 * 
	 * @return
	 */
	private ScheduleSetupStandardPane getPaneSetup() {
		if(mpnlScanStandardSetup == null) {
			// Only these schedule task types are offered for a part.
			mpnlScanStandardSetup = new ScheduleSetupStandardPane(ScheduleTask.AUTOMATED, ScheduleTask.SECONDLY,
					ScheduleTask.HOURLY, ScheduleTask.DAILY, ScheduleTask.WEEKLY);
			mpnlScanStandardSetup.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		
		return mpnlScanStandardSetup;
	}

	/***************************************************************************************
	 * Create SchedulePartModel from the panes.
	 */
	public SchedulePartModel saveSchedulePart() {
		SchedulePartModel	part = new SchedulePartModel();
		
		// A new part keeps the UID of the model last passed to setSchedulePart, so saving an
		// edited part updates it instead of creating another. Without a prior setSchedulePart the
		// UID is left unset.
		if(mmod != null)
			part.setUID(mmod.getUID());
		
		// A new model is built on every save, so any field not written by the When pane or the
		// setup pane is not carried over from the loaded model.
		part.setWhenXML(getPaneWhen().getXMLSetup());
		// The setup pane writes its scan setup into the part, as into the schedule in
		// ScheduleSetupPane.getUpdatedSchedule (its saveToBackend writes nothing).
		getPaneSetup().updateToDataModel(part);
		
		return part;
	}
	
	/**************************************************************************************************
	 * Fill the pane with the given SchedulePart
	 * 
	 * @param part
	 */
	public void setSchedulePart(SchedulePartModel part) {
		// The part is kept only for its UID in saveSchedulePart. A null part throws on the next
		// line.
		mmod = part;
		
		getPaneWhen().setXMLSetup(part.getWhenXML());
		getPaneSetup().setDataModel(part);
	}

}
