/*
 * List cell for filter station components. It adds the station-component and filter style classes,
 * reports the FILTER category to its base class, and hands out one lazily built FilterRenderer
 * that it keeps for its whole life.
 */
package se.obmevo.corbit.client.filter;

import se.obmevo.corbit.client.AWorkflowComponentListCell;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class FilterListCell extends AWorkflowComponentListCell<AStationFilterModel>
{
  private FilterRenderer mpnlRenderer;
  /**************************************************************************************************
   * Create a new FilterListCell.
   */
  public FilterListCell()
  {
    super();
    getStyleClass().addAll("station-component-cell" , "filter-cell");
  }

  /**************************************************************************************************
   * 
   * @see se.obmevo.corbit.client.AWorkflowComponentListCell#getCategoryType()
   */
  @Override
  protected WorkflowComponentCategoryType getCategoryType()
  {
    return WorkflowComponentCategoryType.FILTER;
  }

  /**************************************************************************************************
   * 
   * @see com.pelbera.fx.AListCell#getRenderer()
   */
  @Override
  public FilterRenderer getRenderer()
  {
    // The renderer is built on first request and then reused, so every call on this cell returns
    // the same instance.
    if (mpnlRenderer == null) 
    {
      mpnlRenderer = new FilterRenderer();
    }
    return mpnlRenderer;
  }

}
