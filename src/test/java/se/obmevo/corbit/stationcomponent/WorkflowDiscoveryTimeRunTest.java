package se.obmevo.corbit.stationcomponent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.destination;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.fileFilter;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.folder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.hotFolder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.restriction;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.runWorkflow;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.waitFor;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.write;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;
import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;

/**
 * The time-from-discovery restriction in a file filter of a workflow the server runs: the time a
 * file was found in the hot folder against a span before now.
 */
public class WorkflowDiscoveryTimeRunTest {

	@BeforeAll
	public static void startServer() throws Exception {
		WorkflowRunTest.startServer();
	}

	@AfterAll
	public static void stopServer() throws Exception {
		WorkflowRunTest.stopServer();
	}

	/**
	 * Hot folder -> a text file in the seen folder (the file was handled) -> file filter with the
	 * time-from-discovery restriction -> copy
	 */
	private static void runDiscoveryWorkflow(String strName, String strValueXML) throws Exception {
		ActionTextFileModel seen = destination(new ActionTextFileModel(), folder(strName + "Seen"));
		seen.setTextContent("seen");
		runWorkflow("discovery " + strName, hotFolder(folder(strName + "In")), seen, fileFilter(restriction("timeFromDiscovery", strValueXML, false)),
				destination(new ActionCopyModel(), folder(strName + "Out")));
	}

	@Test
	public void timeFromDiscovery() throws Exception {
		runDiscoveryWorkflow("recent", "<value compare=\"lessThan\" value=\"1\" unit=\"hour\"/>");
		runDiscoveryWorkflow("old", "<value compare=\"moreThan\" value=\"1\" unit=\"hour\"/>");

		File folderRecentOut = folder("recentOut");
		File folderOldSeen = folder("oldSeen");
		write(new File(folder("recentIn"), "r.txt"), "found just now");
		write(new File(folder("oldIn"), "o.txt"), "found just now");

		assertTrue(waitFor(() -> new File(folderRecentOut, "r.txt").exists()), "found less than an hour ago");
		assertTrue(waitFor(() -> new File(folderOldSeen, "o.txt").exists()), "handled");
		Thread.sleep(2000);
		assertFalse(new File(folder("oldOut"), "o.txt").exists(), "not found more than an hour ago");
	}
}
