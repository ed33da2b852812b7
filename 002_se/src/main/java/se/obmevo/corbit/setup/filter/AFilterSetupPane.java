/*
 * Base for filter setup panes. It copies the all-must-match switch, the handle-invisible switch
 * and the restriction row list between the UI and an AStationFilterModel. Subclasses supply the
 * row list through createPaneRestrictionContent and decide which controls to place. Only controls
 * already created through their getters take part in loading and saving, because each step checks
 * the backing field for null first. Any created control signals the shared invalidation listener
 * when it changes.
 */
package se.obmevo.corbit.setup.filter;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.HPos;
import javafx.scene.layout.GridPane;

import se.obmevo.corbit.client.AWorkflowComponentSetupPane;
import se.obmevo.corbit.client.FilterRestrictionRow;
import se.obmevo.corbit.client.FilterRestrictionRowList;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.FilterRestrictionModel;

public abstract class AFilterSetupPane extends AWorkflowComponentSetupPane<AStationFilterModel> {

	private BToggleSwitch		mtoggleAllFilters, mtoggleHandleInvisible;
	private FilterRestrictionRowList mpnlRestrictionList;

	@Override
	public boolean checkCanSave() {
		return super.checkCanSave();
	}

	protected abstract FilterRestrictionRowList createPaneRestrictionContent();

	@Override
	protected void dataModelChanged(AStationFilterModel mod) {
		// Checks the fields rather than calling the getters, so that syncing never creates a
		// control a subclass did not place.
		if (mtoggleAllFilters != null) {
			getToggleAllFilters().setSelected(mod.isAllRestrictionsMustMatch());
		}
		if (mtoggleHandleInvisible != null) {
			getToggleHandleInvisible().setSelected(mod.isHandlingInvisible());
		}
		if (mpnlRestrictionList != null) {
			// Sizing the list first makes index lookups match the restrictions. With three
			// restrictions there are three rows, and row i gets restriction i.
			getPaneRestrictionContent().setRowCount(mod.getRestrictions().size());
			FilterRestrictionRow row = null;
			int iRow = 0;
			for (FilterRestrictionModel restriction : mod.getRestrictions()) {
				row = getPaneRestrictionContent().getItems().get(iRow);
				row.setRestriction(restriction);
				iRow++;
			}
		}
		super.dataModelChanged(mod);
	}

	public FilterRestrictionRowList getPaneRestrictionContent() {
		if (mpnlRestrictionList == null) {
			// Built once by the subclass factory. Listening to latestChangeTime marks the pane
			// changed when any row is edited.
			mpnlRestrictionList = createPaneRestrictionContent();
			mpnlRestrictionList.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlRestrictionList;
	}

	protected BToggleSwitch getToggleAllFilters() {
		if (mtoggleAllFilters == null) {
			mtoggleAllFilters = new BToggleSwitch();
			mtoggleAllFilters.setText(TextUtil.get("allRestrictionsMustMatch"));
			mtoggleAllFilters.selectedProperty().addListener(getInvalidationListener());
			// Keeps the switch at its natural width, left-aligned in a GridPane cell; the same
			// applies to the switch below.
			GridPane.setFillWidth(mtoggleAllFilters, false);
			GridPane.setHalignment(mtoggleAllFilters, HPos.LEFT);
		}
		return mtoggleAllFilters;
	}

	protected BToggleSwitch getToggleHandleInvisible() {
		if (mtoggleHandleInvisible == null) {
			mtoggleHandleInvisible = new BToggleSwitch();
			mtoggleHandleInvisible.setText(TextUtil.get("handleInvisible"));
			mtoggleHandleInvisible.selectedProperty().addListener(getInvalidationListener());
			GridPane.setFillWidth(mtoggleHandleInvisible, false);
			GridPane.setHalignment(mtoggleHandleInvisible, HPos.LEFT);
		}
		return mtoggleHandleInvisible;
	}

	@Override
	protected void updateToDataModel(AStationFilterModel mod) {
		if (mtoggleAllFilters != null) {
			mod.setAllRestrictionsMustMatch(getToggleAllFilters().isSelected());
		}
		if (mtoggleHandleInvisible != null) {
			mod.setHandleInvisible(getToggleHandleInvisible().isSelected());
		}
		if (mpnlRestrictionList != null) {
			// Rows without a restriction are skipped, so blank rows never reach the model. setAll
			// then replaces the whole list, so removed rows disappear from the model too.
			List<FilterRestrictionModel> lstRestriction = new ArrayList<>();
			for (FilterRestrictionRow row : getPaneRestrictionContent().getItems()) {
				if (row.getRestriction() != null) {
					lstRestriction.add(row.getRestriction());
				}
			}
			mod.getRestrictions().setAll(lstRestriction);
		}
		super.updateToDataModel(mod);
	}
}
