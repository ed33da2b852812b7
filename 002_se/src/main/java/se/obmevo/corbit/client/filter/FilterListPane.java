/*
 * Setup list of filter components. The base pane shows the component manager's FILTER data models
 * under the filterSetup title, and each row is drawn by a FilterListCell from createRenderer. The
 * constructor also fills the type choices with one (class ID, client type name) entry for each
 * manager class that is an AStationFilterModel. An empty list shows the noItemCreated label.
 */
package se.obmevo.corbit.client.filter;

import com.pelbera.util.TextUtil;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map.Entry;

import javafx.collections.ObservableList;
import javafx.scene.Node;

import se.obmevo.corbit.client.AWorkflowComponentListCell;
import se.obmevo.corbit.client.AWorkflowComponentListPane;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class FilterListPane extends AWorkflowComponentListPane<AStationFilterModel>
{
  /**************************************************************************************************
   * Create a new FilterListPane.
   */
  public FilterListPane()
  {
    // The cast lets the manager's FILTER-filtered models be passed to the base constructor, whose
    // parameter is a list of AWComponentModel.
    super((ObservableList<? extends AWComponentModel>) CorbitClientUtil.getWComponentManager().getFilteredDataModels(WorkflowComponentCategoryType.FILTER), TextUtil.get("filterSetup"));
    getStyleClass().addAll("filter-list");
    for (IWComponentModel cls : CorbitClientUtil.getWComponentManager().getClasses())
    {
      // Classes of other categories are skipped, and entries are appended in the order the manager
      // returns its classes.
      if (cls instanceof AStationFilterModel)
      {
        // Fill the type combo with component classes provided by the component manager
        ((List) typesProperty().get().getSource()).add(new AbstractMap.SimpleEntry<String, String>( cls
            .getClassID() , cls .getClientTypeName() ));
      }
    }
  }

  /**************************************************************************************************
   * 
   * @see com.pelbera.fx.AListPane#createNodeEmpty()
   */
  @Override
  protected Node createNodeEmpty()
  {
    return createEmptyLabel(TextUtil.get("noItemCreated"));
  }

  /**************************************************************************************************
   * 
   * @see com.pelbera.fx.AListPane#createRenderer()
   */
  @Override
  public AWorkflowComponentListCell<?> createRenderer()
  {
    return new FilterListCell();
  }
}
