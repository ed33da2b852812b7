/*
 * The list pane of actions. The constructor gives the base class the component manager's filtered
 * data models for the ACTION category, plus a localized title. It then fills the pane's type
 * choices with a (class ID, client type name) entry for each registered class that is an
 * AWorkflowActionModel. When the list is empty it shows a localized label, and each row is a new
 * ActionListCell.
 */
package se.obmevo.corbit.client.action;

import com.pelbera.util.TextUtil;

import java.util.AbstractMap;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;

import se.obmevo.corbit.client.AWorkflowComponentListCell;
import se.obmevo.corbit.client.AWorkflowComponentListPane;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

/*
 * List of all actions
 */
public class ActionListPane extends AWorkflowComponentListPane<AWorkflowActionModel> {
	//------------------------------------------------------------------------------------//
	//																					  //
	//	Inits																			  //
	//																					  //
	//------------------------------------------------------------------------------------//
	/*
	 * Constructor
	 */
	public ActionListPane() {
		// The unchecked cast lets the filtered list of action models match the base constructor's
		// parameter type.
		super((ObservableList<? extends AWComponentModel>) CorbitClientUtil.getWComponentManager().getFilteredDataModels(WorkflowComponentCategoryType.ACTION), TextUtil.get("actionSetup"));
		getStyleClass().addAll("action-list");
		
		// register every action class as an available type
		for (IWComponentModel cls : CorbitClientUtil.getWComponentManager().getClasses()) {
			// Only action model classes are offered. Entries go into the source list beneath the
			// types property because a SortedList cannot be added to directly; the sorted view
			// then picks them up. This depends on the types property holding a SortedList.
			if (cls instanceof AWorkflowActionModel) {
				// add to the source list beneath the sorted types list
				((List)((SortedList)typesProperty().get()).getSource()).add(new AbstractMap.SimpleEntry<>(cls.getClassID(), cls.getClientTypeName()));
			}
		}
	}

	@Override
	protected Node createNodeEmpty() {
		return createEmptyLabel(TextUtil.get("noItemCreated"));
	}

	@Override
	public AWorkflowComponentListCell<?> createRenderer() {
		// Each call returns a new cell.
		return new ActionListCell();
	}
}
