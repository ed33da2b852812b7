/*
 * Renders filter components. Its only override tells the base renderer that it draws the FILTER
 * category; FilterListCell creates one instance per cell.
 */
package se.obmevo.corbit.client.filter;

import se.obmevo.corbit.client.AWorkflowComponentRenderer;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class FilterRenderer extends AWorkflowComponentRenderer<AStationFilterModel>
{
  /**************************************************************************************************
   * @see se.obmevo.corbit.client.renderer.AComponentRenderer#getCategoryType()
   */
  @Override
  protected WorkflowComponentCategoryType getCategoryType()
  {
    return WorkflowComponentCategoryType.FILTER;
  }

}
