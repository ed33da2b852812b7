/*
 * List pane for workflow sources. Its items are the manager's models filtered to the SOURCE
 * category, and it is titled with the localized source setup text. Its type list gets a (class ID,
 * client type name) entry for each registered component class that is an AWorkflowSourceModel.
 * Empty lists show a "no item created" label, and rows are drawn by SourceListCell.
 */
package se.obmevo.corbit.client.source;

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
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

/**
 * Source list panel
 *
 */
public class SourceListPane extends AWorkflowComponentListPane<AWorkflowSourceModel> {

	/**
	 * Constructor
	 *
	 */
	public SourceListPane() {
		super((ObservableList<? extends AWComponentModel>) CorbitClientUtil.getWComponentManager().getFilteredDataModels(WorkflowComponentCategoryType.SOURCE), TextUtil.get("sourceSetup"));
		getStyleClass().addAll("source-list");
		
		// Add types
		for(IWComponentModel cls : CorbitClientUtil.getWComponentManager().getClasses()) {
			// Entries go into the list underneath the SortedList, because a SortedList cannot be
			// modified directly. The casts require typesProperty to hold a SortedList whose source
			// is a modifiable List.
			if (cls instanceof AWorkflowSourceModel) {
				((List) ((SortedList) typesProperty().get()).getSource()).add(new AbstractMap.SimpleEntry(cls.getClassID(), cls.getClientTypeName()));
			}
		}
	}

	@Override
	protected Node createNodeEmpty() {
		return createEmptyLabel(TextUtil.get("noItemCreated"));
	}

	@Override
	public AWorkflowComponentListCell<?> createRenderer() {
		return new SourceListCell();
	}
}
