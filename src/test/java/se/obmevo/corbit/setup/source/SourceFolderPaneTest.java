package se.obmevo.corbit.setup.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.client.login.CorbitClientTest.onFX;

import org.junit.jupiter.api.Test;

import se.obmevo.corbit.client.workflowcomponent.source.ClientSourceFolderModel;
import se.obmevo.corbit.client.workflowcomponent.source.ClientSourceMultiFolderModel;
import se.obmevo.corbit.common.ScheduleTask;

/**
 * The scanning part of a folder source's setup, as the source's editor shows it.
 */
public class SourceFolderPaneTest
{
	@Test
	void automatedScanSwitchedOffGivesManualSchedule() throws Exception
	{
		ClientSourceFolderModel mod = new ClientSourceFolderModel();
		assertEquals(ScheduleTask.AUTOMATED, mod.getSchedule().getScheduleTask());

		ScheduleTask task = onFX(() -> {
			SourceFolderPane pnl = new SourceFolderPane();
			pnl.setDataModel(mod);
			pnl.getScanSetupPane().getToggleAutomated().setSelected(false);
			return pnl.getEditingDataModel().getSchedule().getScheduleTask();
		});
		assertNotEquals(ScheduleTask.AUTOMATED, task);
	}

	@Test
	void emptySafetyMarginKeepsScanAtActivation() throws Exception
	{
		ClientSourceFolderModel mod = new ClientSourceFolderModel();
		assertTrue(onFX(() -> {
			SourceFolderPane pnl = new SourceFolderPane();
			pnl.setDataModel(mod);
			pnl.getScanSetupPane().getTextFieldSafetyMargin().setText("");
			pnl.getScanSetupPane().getToggleScanAtActivation().setSelected(true);
			// the scan pane's own model: the source's copy follows its change time, in milliseconds
			return pnl.getScanSetupPane().getEditingDataModel().isScanAtActivation();
		}));
	}

	@Test
	void multiFolderModTimeOrderIsSavedAndShownAgain() throws Exception
	{
		ClientSourceMultiFolderModel mod = new ClientSourceMultiFolderModel();
		mod.getHotfolderPaths().add("/tmp/in");
		ClientSourceMultiFolderModel modSaved = onFX(() -> {
			SourceMultiFolderPane pnl = new SourceMultiFolderPane();
			pnl.setDataModel(mod);
			pnl.getToggleHandleFilesInModTimeOrder().setSelected(true);
			return (ClientSourceMultiFolderModel) pnl.getEditingDataModel();
		});
		assertTrue(modSaved.isHandlingInModTimeOrder());

		// reopened in a new editor
		assertTrue(onFX(() -> {
			SourceMultiFolderPane pnl = new SourceMultiFolderPane();
			pnl.setDataModel(modSaved);
			return pnl.getToggleHandleFilesInModTimeOrder().isSelected();
		}));
	}
}
