package se.obmevo.corbit.stationcomponent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelbera.util.StringUtil;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterFileModel;
import se.obmevo.corbit.common.wcomponent.source.SourceFolderModel;

/**
 * The time-from-discovery restriction in a file filter of a workflow the server runs: the time a
 * file was found in the hot folder against a span before now.
 */
public class WorkflowDiscoveryTimeRunTest extends AWorkflowServerTest {

	@BeforeAll
	static void start() throws Exception {
		startServer("workflowsDiscovery");
	}

	/**
	 * Hot folder -> the file's name appended to seen.txt -> file filter with the time-from-discovery
	 * restriction -> copy
	 */
	private static void runDiscoveryWorkflow(File folderIn, File folderOut, String strValueXML) throws Exception {
		SourceFolderModel source = new SourceFolderModel();
		source.setName("in " + folderIn.getName());
		source.setHotfolder(folderIn.getPath());
		FilterFileModel filter = new FilterFileModel();
		filter.setName("discovered " + strValueXML);
		filter.getRestrictions().add(restriction("timeFromDiscovery", strValueXML, false));
		ActionCopyModel copy = new ActionCopyModel();
		copy.setName("copy to " + folderOut.getName());
		DestinationModel dest = new DestinationModel();
		dest.setRootFolder(folderOut.getPath());
		dest.setOverwrite(true);
		copy.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		runWorkflow("discovery " + folderIn.getName(), source, appendTo(folderOut, "seen.txt", "%F%;"), filter, copy);
	}

	@Test
	public void timeFromDiscovery() throws Exception {
		File folderRecentIn = folder("recentIn");
		File folderRecentOut = folder("recentOut");
		File folderOldIn = folder("oldIn");
		File folderOldOut = folder("oldOut");
		runDiscoveryWorkflow(folderRecentIn, folderRecentOut, "<value compare=\"lessThan\" value=\"1\" unit=\"hour\"/>");
		runDiscoveryWorkflow(folderOldIn, folderOldOut, "<value compare=\"moreThan\" value=\"1\" unit=\"hour\"/>");

		write(new File(folderRecentIn, "r.txt"), "found just now");
		write(new File(folderOldIn, "o.txt"), "found just now");

		assertTrue(waitFor(() -> new File(folderRecentOut, "r.txt").exists()), "found less than an hour ago");
		assertTrue(waitFor(() -> new File(folderOldOut, "seen.txt").exists()), "handled");
		Thread.sleep(2000);
		assertFalse(new File(folderOldOut, "o.txt").exists(), "not found more than an hour ago");
	}
}
