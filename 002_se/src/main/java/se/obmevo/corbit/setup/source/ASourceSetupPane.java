/*
 * Gives each source setup panel a collapsible scan-schedule section and copies the schedule
 * between the source model and that section. dataModelChanged hands the section a copy of the
 * incoming schedule. updateToDataModel saves the section and writes a copy of its edited schedule
 * back before the superclass runs its own steps. getPaneScanningContainer and getScanSetupPane
 * create their widgets on first use and share the same scan setup pane.
 */
package se.obmevo.corbit.setup.source;

import com.pelbera.IComparableSetupModel;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.AWorkflowComponentSetupPane;
import se.obmevo.corbit.client.source.RegularScanSetupPane;
import se.obmevo.corbit.client.source.SourceScanContainerPane;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.ScheduleModel;

/**
 * Abstract base class for all source types' setup panels.
 */

public abstract class ASourceSetupPane
       extends AWorkflowComponentSetupPane <AWorkflowSourceModel>
{

private SourceScanContainerPane mpnlScanContainer; 
private RegularScanSetupPane mpnlScanSetup;


@Override
public boolean checkCanSave()
{
   return super.checkCanSave();
}

/**
 * A null model clears the scan section; otherwise the section edits a copy of the schedule, so
 * unsaved edits never reach the model's own schedule. The section is filled before the superclass
 * handles the change.
 */
@Override
protected void dataModelChanged(AWorkflowSourceModel mod)
{
   ScheduleModel mods = null;
   if (mod == null)
   {
      mods = null;
   }
   else
   {
      mods = mod.getSchedule();
      mods = mod == null ? null : (ScheduleModel) mods.createEditableCopy();
   }

   getScanSetupPane().setDataModel(mods, mods);

   super.dataModelChanged(mod);
}

/**
 * Builds the container once, starting collapsed and stretching across its grid column, and places
 * the scan setup pane inside it.
 */
protected SourceScanContainerPane getPaneScanningContainer()
{
   if (mpnlScanContainer == null)
   {
      mpnlScanContainer = new SourceScanContainerPane();
      mpnlScanContainer.setMaxWidth(Double.MAX_VALUE);
      GridPane.setHgrow(mpnlScanContainer, Priority.ALWAYS);
      mpnlScanContainer.setExpanded(false);
      mpnlScanContainer.setContent(getScanSetupPane());
   }
   return mpnlScanContainer;
}

/**
 * The listener on latestChangeTime reports every schedule edit to this panel's invalidation
 * listener.
 */
protected RegularScanSetupPane getScanSetupPane()
{
   if (mpnlScanSetup == null)
   {
      mpnlScanSetup = new RegularScanSetupPane(this);
      mpnlScanSetup.latestChangeTimeProperty().addListener(getInvalidationListener());
   }
   return mpnlScanSetup;
}

@Override
protected void highlightChanged(Node nodeOld, Node nodeNew)
{
   super.highlightChanged(nodeOld, nodeNew);
   // Each highlight change folds the scan section closed again.
   getPaneScanningContainer().setExpanded(false);
}

/**
 * The model must not be null. save() has to run first so the editing model holds the latest input
 * before it is copied into the model.
 */
@Override
protected void updateToDataModel(AWorkflowSourceModel mod)
{
   getScanSetupPane().save();
   // getScanSetupPane().getEditingDataModel() on other hand should always be part of
   // a schedule model.
   mod.setSchedule((ScheduleModel) getScanSetupPane().getEditingDataModel().createEditableCopy());

   // Now that we have saved setttings, update current setting in containing UI.
   super.updateToDataModel(mod);
}


}
