package se.obmevo.corbit.stationcomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.assertOk;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.destination;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.folder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.hotFolder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.runWorkflow;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.waitFor;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.write;

import com.pelbera.util.StringUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.common.WorkflowMapLinkModel;
import se.obmevo.corbit.common.WorkflowMapModel;
import se.obmevo.corbit.common.portfolio.PortfolioTask;
import se.obmevo.corbit.common.portfolio.PortfolioTaskAssetGeneralModel;
import se.obmevo.corbit.common.portfolio.PortfolioTaskGetAssetModel;
import se.obmevo.corbit.common.portfolio.PortfolioTaskGetAssetOriginalModel;
import se.obmevo.corbit.common.wcomponent.action.ActionPortfolioModel;
import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;
import se.obmevo.corbit.common.wcomponent.source.SourcePortfolioCatalogModel;
import se.obmevo.corbit.stationcomponent.action.ServerActionForEachAsset;
import standin.portfolio.PortfolioAssetServer;

/**
 * The Portfolio source (a catalog), the Portfolio action and the for-each-asset action in
 * workflows the server runs, against the Portfolio stand-in server on a free local port.
 */
public class WorkflowPortfolioRunTest {

	private static PortfolioAssetServer mportfolio;

	@BeforeAll
	public static void startServer() throws Exception {
		WorkflowRunTest.startServer();
		File folderCatalogs = folder("catalogs");
		Files.createDirectories(new File(folderCatalogs, "Press").toPath());
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", new File(folderCatalogs, "Press/cover.jpg"));
		write(new File(folderCatalogs, "Press/story.txt"), "the story");
		mportfolio = new PortfolioAssetServer(folderCatalogs, "editor", "s3cret", null);
		mportfolio.start(0);
	}

	@AfterAll
	public static void stopServer() throws Exception {
		if (mportfolio != null)
			mportfolio.stop();
		WorkflowRunTest.stopServer();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static <T extends PortfolioTaskAssetGeneralModel> T task(T task, String strAssetID) {
		task.setCatalogID("Press");
		task.setAssetID(strAssetID);
		return task;
	}

	private static ActionPortfolioModel portfolioAction(PortfolioTask taskType, PortfolioTaskAssetGeneralModel task) throws Exception {
		ActionPortfolioModel action = new ActionPortfolioModel();
		action.setName("portfolio " + taskType.getValue());
		action.setPortfolioServerAddress("127.0.0.1");
		action.setPortfolioServerPort(mportfolio.getPort());
		action.setPortfolioUser("editor");
		action.setPortfolioPassword("s3cret");
		action.setTask(taskType);
		action.setPortfolioTaskSetup(task.toXML());
		return action;
	}

	@Test
	public void catalogSourceAndOriginalDownload() throws Exception {
		File folderOut = folder("originalsOut");
		SourcePortfolioCatalogModel source = new SourcePortfolioCatalogModel();
		source.setName("press catalog");
		source.setPortfolioServerAddress("127.0.0.1");
		source.setPortfolioServerPort(mportfolio.getPort());
		source.setPortfolioUser("editor");
		source.setPortfolioPassword("s3cret");
		source.setPortfolioTaskSetup(task(new PortfolioTaskGetAssetModel(), "").toXML());
		source.setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(1));
		ActionPortfolioModel download = destination(portfolioAction(PortfolioTask.GET_ASSET_ORIGINAL, task(new PortfolioTaskGetAssetOriginalModel(), "%ASSET_ID%")), folderOut);
		runWorkflow("portfolio source", source, download);

		assertTrue(waitFor(() -> new File(folderOut, "story.txt").length() > 0 && new File(folderOut, "cover.jpg").length() > 0), "each asset of the catalog downloaded");
		assertEquals("the story", read(new File(folderOut, "story.txt")));
	}

	@Test
	public void assetListForEachAsset() throws Exception {
		File folderIn = folder("assetsIn");
		File folderOut = folder("assetsOut");
		ActionTextFileModel text = new ActionTextFileModel();
		text.setName("one file per asset");
		DestinationModel dest = new DestinationModel();
		dest.setRootFolder(folderOut.getPath());
		dest.setFileName("%ASSET[Filename]%.txt");
		text.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		text.setTextContent("%ASSET_ID% for %F%");
		text.checkModelProperties();
		assertOk(WorkflowRunTest.mserver.post("api-saveWorkflowComponent", "dataXML", StringUtil.formatXML(text.toXML())));
		WorkflowMapModel map = new WorkflowMapModel();
		map.getWorkflowItems().add(text);
		map.getWorkflowLinks().add(new WorkflowMapLinkModel("INITIAL", "INITIAL", text.getVIID(), text.getConnectorInputUID()));
		// the client's model needs the JavaFX toolkit; the server's writes the same setup
		ServerActionForEachAsset each = new ServerActionForEachAsset();
		each.setName("for each asset");
		each.setWorkflowMap(map);
		runWorkflow("asset list", hotFolder(folderIn), portfolioAction(PortfolioTask.GET_ASSETS, task(new PortfolioTaskGetAssetModel(), "")), each);

		write(new File(folderIn, "go.txt"), "go");

		assertTrue(waitFor(() -> new File(folderOut, "cover.jpg.txt").exists() && new File(folderOut, "story.txt.txt").exists()), "the map ran once per asset");
		assertEquals("story.txt for go", read(new File(folderOut, "story.txt.txt")));
	}
}
