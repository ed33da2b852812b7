package se.obmevo.corbit.stationcomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelbera.http.AppServerResponse;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.WorkflowMapLinkModel;
import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;
import se.obmevo.corbit.common.wcomponent.action.ActionMoveModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterFileModel;
import se.obmevo.corbit.common.wcomponent.source.SourceFolderModel;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.service.ServerProcess;

/**
 * Workflows saved and started through the API on one server (started as CorbitService starts it):
 * a file is dropped in a hot folder and the result of the workflow is read back.
 */
public class WorkflowRunTest {

	private static ServerProcess mserver;

	@BeforeAll
	public static void startServer() throws Exception {
		mserver = new ServerProcess("workflows").start();
	}

	@AfterAll
	public static void stopServer() throws Exception {
		if (mserver != null)
			mserver.stop();
	}

	private static File folder(String strName) throws IOException {
		File folder = new File(mserver.folder, strName);
		Files.createDirectories(folder.toPath());
		return folder;
	}

	private static SourceFolderModel hotFolder(File folder) {
		SourceFolderModel source = new SourceFolderModel();
		source.setName("in " + folder.getName());
		source.setHotfolder(folder.getPath());
		return source;
	}

	private static <T extends AWorkflowActionModel> T destination(T action, File folder) throws Exception {
		DestinationModel dest = new DestinationModel();
		dest.setRootFolder(folder.getPath());
		dest.setOverwrite(true);
		action.setName(action.getClassID() + " to " + folder.getName());
		action.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		return action;
	}

	private static FilterRestrictionModel restriction(String strID, String strValueXML, boolean fInvert) throws IOException {
		FilterRestrictionModel restriction = new FilterRestrictionModel();
		restriction.setRestrictionID(strID);
		restriction.setValue(StringUtil.getXMLRootElement(strValueXML));
		restriction.setInvert(fInvert);
		return restriction;
	}

	/**
	 * Saves the components, then a workflow running them in the given order (each one from the
	 * pass-on, or a filter's pass, connector of the one before), and starts it.
	 */
	private static void runWorkflow(String strName, AWComponentModel... rgcmp) throws Exception {
		ServerWorkflowModel workflow = new ServerWorkflowModel();
		workflow.setName(strName);
		workflow.checkModelProperties();
		String strFromVIID = "INITIAL";
		String strFromConnector = "INITIAL";
		for (AWComponentModel cmp : rgcmp) {
			// as the client's editable copy, which has its class ID and VCID written
			cmp.checkModelProperties();
			assertOk(mserver.post("api-saveWorkflowComponent", "dataXML", StringUtil.formatXML(cmp.toXML())));
			workflow.getWorkflowMap().getWorkflowItems().add(cmp);
			if (cmp instanceof SourceFolderModel)
				continue;
			workflow.getWorkflowMap().getWorkflowLinks()
					.add(new WorkflowMapLinkModel(strFromVIID, strFromConnector, cmp.getVIID(), cmp.getConnectorInputUID()));
			strFromVIID = cmp.getVIID();
			strFromConnector = cmp instanceof AStationFilterModel ? ((AStationFilterModel) cmp).getConnectorPassUID()
					: ((AWorkflowActionModel) cmp).getConnectorPassonUID();
		}
		assertOk(mserver.post("api-saveWorkflow", "dataXML", StringUtil.formatXML(workflow.toXML())));
		assertOk(mserver.post("api-setWorkflowRunningState", "dataVCID", workflow.getVCID(), "stateRun", "true"));
	}

	private static void assertOk(AppServerResponse response) {
		assertEquals(0, response.getResponseResult(), response.getResponseXML());
	}

	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < lEnd) {
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(200);
		}
		return condition.getAsBoolean();
	}

	private static void write(File file, String strText) throws IOException {
		Files.write(file.toPath(), strText.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void hotFolderCopy() throws Exception {
		File folderIn = folder("copyIn");
		File folderOut = folder("copyOut");
		runWorkflow("copy", hotFolder(folderIn), destination(new ActionCopyModel(), folderOut));

		write(new File(folderIn, "a.txt"), "copied");

		assertTrue(waitFor(() -> new File(folderOut, "a.txt").exists()), "copied to the destination");
		assertEquals("copied", new String(Files.readAllBytes(new File(folderOut, "a.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void fileFilterThenMove() throws Exception {
		File folderIn = folder("moveIn");
		File folderOut = folder("moveOut");
		FilterFileModel filter = new FilterFileModel();
		filter.setName("text files");
		filter.getRestrictions().add(restriction("fileName", "<value>*.txt</value>", false));
		runWorkflow("filter and move", hotFolder(folderIn), filter, destination(new ActionMoveModel(), folderOut));

		write(new File(folderIn, "b.txt"), "moved");
		write(new File(folderIn, "c.jpg"), "stays");

		assertTrue(waitFor(() -> new File(folderOut, "b.txt").exists() && !new File(folderIn, "b.txt").exists()), "text file moved");
		Thread.sleep(3000);
		assertFalse(new File(folderOut, "c.jpg").exists(), "other file filtered out");
	}
}
