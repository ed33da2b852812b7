package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.ASetupPane;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.SchedulePartModel;

/**
 * Setup pane that lists the schedule parts of a schedule model, one SchedulePartRow per part.
 * The rows' parts are written to the model by updateToDataModel, as the standard pane writes its
 * settings.
 */
public class ScheduleSetupAdditionalPane  extends ASetupPane<ScheduleModel>{
	private SchedulePartDynamicRowList			mpnlList;

	public ScheduleSetupAdditionalPane() {
		getStyleClass().add("schedule-setup");
		getStyleClass().add("additional");
		
		getChildren().add(getPaneSetupList());
	}
	
	/***************************************************************************************
	 * Clear the content of the pane.
	 */
	@Override
	protected void clearImpl() {
		getPaneSetupList().getItems().clear();
	}

	/***************************************************************************************
	 * Return true if all the inputs of the panes are valid.
	 */
	@Override
	public boolean checkCanSave() {
		// Always true, so this pane never blocks a save.
		return true;
	}

	/***************************************************************************************
	 * Fill the rows with the schedule parts of the data model.
	 */
	@Override
	protected void dataModelChanged(ScheduleModel model) {
		
		// The row count is set to match the parts first, so the index lookup below stays in range.
		// It relies on setRowCount leaving exactly that many items.
		getPaneSetupList().setRowCount(model.getScheduleParts().size());
		
		SchedulePartRow 	row = null;
		int					iRow = 0;
		
		// Parts map to rows by position, in the order of the model's list.
		for(SchedulePartModel part : model.getScheduleParts()) {
			row =  getPaneSetupList().getItems().get(iRow);
			
			row.setSchedulePart(part);
			iRow++;
		}
	}

	/*****************************************************************************************************************************
	 * Returns the setup list
	 * 
	 * @return
	 */
	private SchedulePartDynamicRowList getPaneSetupList() {
		if(mpnlList == null) {
			mpnlList = new SchedulePartDynamicRowList();
			// Any edit to the part rows marks the pane as changed through the shared invalidation
			// listener.
			mpnlList.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		
		return mpnlList;
	}
	
	/***************************************************************************************
	 * Save panes values to the backend model.
	 */
	@Override
	public void saveToBackend(ScheduleModel mod) {
	}
	
	@Override
	protected void updateToDataModel(ScheduleModel model) {
		List<SchedulePartModel> lstPart = new ArrayList<>();
		for(SchedulePartRow row : getPaneSetupList().getItems()) {
			// A new row has its part once its editor has been closed.
			if(row.getSchedulePart() != null)
				lstPart.add(row.getSchedulePart());
		}
		model.getScheduleParts().setAll(lstPart);
	}
}
