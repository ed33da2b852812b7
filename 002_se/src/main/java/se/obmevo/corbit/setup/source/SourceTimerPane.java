/*
 * Edits a source that fires on a schedule and has no settings of its own, only the name,
 * description and scanning sections. The constructor makes hourly every 1 the default manual
 * schedule, hides the automated and safety margin options, and opens the scanning section
 * expanded. The default name follows the schedule text.
 */
package se.obmevo.corbit.setup.source;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.source.ClientSourceTimerModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.ScheduleTask;

public class SourceTimerPane extends ASourceSetupPane
{
  public SourceTimerPane()
  {
    getPaneScanningContainer().setExpanded( true );
    getScanSetupPane().showAutomatedProperty().set( false );
    getScanSetupPane().showSafetyMarginProperty().set( false );

    getScanSetupPane().defaultManualScheduleTaskProperty().set( ScheduleTask.HOURLY );
    getScanSetupPane().defaultManualIntervalProperty().set( 1 );
  }

  @Override
  public boolean checkCanSave()
  {
    // Saving needs both the base checks and a valid scan schedule.
    if ( super.checkCanSave()
      && getScanSetupPane().canSave() )
    {
      return true;
    }
    return false;
  }

  @Override
  public AWorkflowSourceModel createModel()
  {
    return new ClientSourceTimerModel();
  }

  @Override
  protected void fillContent( Pane pnlContent )
  {
    pnlContent.getChildren().addAll( getNameAndDescription(), getPaneScanningContainer() );
  }

  @Override
  protected String getDefaultNameFromUI()
  {
    // Example: the translated timer label, " - ", then the schedule's value text, so the name
    // changes whenever the schedule does.
    return TextUtil.get( "sourceType-timer" ) + " - " + getScanSetupPane().getValueText();
  }

  @Override
  public List<String> getSupportedClassIDs()
  {
    return Arrays.asList( new String[]
      {
        "system.source.timer"
      } );
  }

}
