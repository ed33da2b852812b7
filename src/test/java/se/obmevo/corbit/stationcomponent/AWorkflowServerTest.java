package se.obmevo.corbit.stationcomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelbera.http.AppServerResponse;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.WorkflowMapLinkModel;
import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.service.ServerProcess;

/**
 * One server (started as CorbitService starts it) per test class, and the steps the tests take
 * with it: save components and a workflow through the API, start it, wait for its result (as in
 * WorkflowRunTest).
 */
abstract class AWorkflowServerTest {

	static ServerProcess mserver;

	static void startServer(String strName) throws Exception {
		mserver = new ServerProcess(strName).start();
	}

	@AfterAll
	static void stopServer() throws Exception {
		if (mserver != null)
			mserver.stop();
		mserver = null;
	}

	static File folder(String strName) throws IOException {
		File folder = new File(mserver.folder, strName);
		Files.createDirectories(folder.toPath());
		return folder;
	}

	static FilterRestrictionModel restriction(String strID, String strValueXML, boolean fInvert) throws IOException {
		FilterRestrictionModel restriction = new FilterRestrictionModel();
		restriction.setRestrictionID(strID);
		restriction.setValue(StringUtil.getXMLRootElement(strValueXML));
		restriction.setInvert(fInvert);
		return restriction;
	}

	/** A text file action appending the given macro text to one file in the folder */
	static ActionTextFileModel appendTo(File folder, String strFileName, String strText) throws Exception {
		ActionTextFileModel text = new ActionTextFileModel();
		text.setName("append to " + strFileName);
		DestinationModel dest = new DestinationModel();
		dest.setRootFolder(folder.getPath());
		dest.setFileName(strFileName);
		dest.setOverwrite(true);
		text.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		text.setTextContent(strText);
		text.setAppendText(true);
		return text;
	}

	/**
	 * Saves the components, then a workflow running them in the given order (each one from the
	 * pass-on, or a filter's pass, connector of the one before), and starts it.
	 */
	static void runWorkflow(String strName, AWComponentModel... rgcmp) throws Exception {
		ServerWorkflowModel workflow = new ServerWorkflowModel();
		workflow.setName(strName);
		workflow.checkModelProperties();
		String strFromVIID = "INITIAL";
		String strFromConnector = "INITIAL";
		for (AWComponentModel cmp : rgcmp) {
			cmp.checkModelProperties();
			assertOk(mserver.post("api-saveWorkflowComponent", "dataXML", StringUtil.formatXML(cmp.toXML())));
			workflow.getWorkflowMap().getWorkflowItems().add(cmp);
			if (cmp instanceof AWorkflowSourceModel)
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

	static void assertOk(AppServerResponse response) {
		assertEquals(0, response.getResponseResult(), response.getResponseXML());
	}

	interface Condition {
		boolean met() throws Exception;
	}

	static boolean waitFor(Condition condition) throws Exception {
		long lEnd = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < lEnd) {
			if (condition.met())
				return true;
			Thread.sleep(200);
		}
		return condition.met();
	}

	static void write(File file, String strText) throws IOException {
		Files.write(file.toPath(), strText.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
