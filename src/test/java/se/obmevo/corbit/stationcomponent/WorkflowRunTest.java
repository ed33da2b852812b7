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
import java.nio.file.LinkOption;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.BucketType;
import se.obmevo.corbit.common.XMPInsertModel;
import se.obmevo.corbit.common.IPTCInsertModel;
import se.obmevo.corbit.common.IPTCEditOption;
import se.obmevo.corbit.common.XMPEditOption;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.WorkflowMapLinkModel;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.common.wcomponent.action.ActionBackupModel;
import se.obmevo.corbit.common.wcomponent.action.ActionBucketModel;
import se.obmevo.corbit.common.wcomponent.action.ActionXMPModel;
import se.obmevo.corbit.common.wcomponent.action.ActionIPTCModel;
import se.obmevo.corbit.common.wcomponent.action.ActionCLIModel;
import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;
import se.obmevo.corbit.common.wcomponent.action.ActionDeleteModel;
import se.obmevo.corbit.common.wcomponent.action.ActionEmailModel;
import se.obmevo.corbit.common.wcomponent.action.ActionFTPModel;
import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;
import se.obmevo.corbit.common.wcomponent.action.ActionMoveModel;
import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;
import se.obmevo.corbit.common.wcomponent.action.ActionUnzipModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterFileModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterFolderModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterMiscModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterTimerModel;
import se.obmevo.corbit.common.wcomponent.source.SourceFTPModel;
import se.obmevo.corbit.common.wcomponent.source.SourceFolderModel;
import se.obmevo.corbit.common.wcomponent.source.SourceMultiFolderModel;
import se.obmevo.corbit.common.wcomponent.source.SourceTimerModel;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.client.login.CorbitClientTest;
import se.obmevo.corbit.service.ServerProcess;
import se.obmevo.corbit.setup.source.SourceMultiFolderPane;
import se.obmevo.corbit.stationcomponent.action.ServerActionForEach;
import se.obmevo.corbit.common.WorkflowMapModel;
import se.obmevo.corbit.common.wcomponent.source.SourceEmailModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterEmailModel;
import com.pelbera.email.EmailProtocol;
import com.icegreen.greenmail.util.GreenMailUtil;
import se.obmevo.corbit.common.RESTParameterModel;
import se.obmevo.corbit.common.wcomponent.action.ActionRESTModel;
import se.obmevo.RESTCallType;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Workflows saved and started through the API on one server (started as CorbitService starts it):
 * a file is dropped in a hot folder and the result of the workflow is read back.
 */
public class WorkflowRunTest {

	static ServerProcess mserver;

	@BeforeAll
	public static void startServer() throws Exception {
		mserver = new ServerProcess("workflows").start();
		// ImageMagick 6 (Debian) has no "magick" to find on the path: its convert is set up as the tool
		assertOk(mserver.post("api-saveIntegrationToolSetup", "toolID", "imagemagick", "dataXML",
				"<toolSetup tool-id=\"imagemagick\"><exe-path>/usr/bin/convert</exe-path></toolSetup>"));
	}

	@AfterAll
	public static void stopServer() throws Exception {
		if (mserver != null)
			mserver.stop();
	}

	static File folder(String strName) throws IOException {
		File folder = new File(mserver.folder, strName);
		Files.createDirectories(folder.toPath());
		return folder;
	}

	static SourceFolderModel hotFolder(File folder) {
		SourceFolderModel source = new SourceFolderModel();
		source.setName("in " + folder.getName());
		source.setHotfolder(folder.getPath());
		return source;
	}

	static <T extends AWorkflowActionModel> T destination(T action, File folder) throws Exception {
		DestinationModel dest = new DestinationModel();
		dest.setRootFolder(folder.getPath());
		dest.setOverwrite(true);
		action.setName(action.getClassID() + " to " + folder.getName());
		action.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		return action;
	}

	static FilterRestrictionModel restriction(String strID, String strValueXML, boolean fInvert) throws IOException {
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
	static void runWorkflow(String strName, AWComponentModel... rgcmp) throws Exception {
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

	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < lEnd) {
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(200);
		}
		return condition.getAsBoolean();
	}

	static void write(File file, String strText) throws IOException {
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
	public void copyCreatesLinks() throws Exception {
		File folderIn = folder("linkIn");
		File folderOut = folder("linkOut");
		ActionCopyModel copy = destination(new ActionCopyModel(), folderOut);
		copy.setCreateLink(true);
		runWorkflow("link", hotFolder(folderIn), copy);

		File folder = new File(mserver.folder, "linked");
		Files.createDirectories(folder.toPath());
		write(new File(folder, "inside.txt"), "in folder");
		Files.move(folder.toPath(), new File(folderIn, "linked").toPath());
		write(new File(folderIn, "a.txt"), "file");

		File fileLink = new File(folderOut, "a.txt");
		File folderLink = new File(folderOut, "linked");
		assertTrue(waitFor(() -> Files.isSymbolicLink(fileLink.toPath()) && Files.isSymbolicLink(folderLink.toPath())), "links made");
		assertEquals(new File(folderIn, "a.txt").toPath(), Files.readSymbolicLink(fileLink.toPath()));
		assertEquals(new File(folderIn, "linked").toPath(), Files.readSymbolicLink(folderLink.toPath()));
		assertEquals("in folder", new String(Files.readAllBytes(new File(folderLink, "inside.txt").toPath()), StandardCharsets.UTF_8));
		Thread.sleep(2000);
		assertEquals(List.of("inside.txt"), List.of(new File(folderIn, "linked").list()), "the source folder is left as it was");

		// taken out of the hot folder, and a new folder of the same name put in: a new link replaces the old one
		FileTime timeLink = linkTime(folderLink);
		Files.move(new File(folderIn, "linked").toPath(), new File(mserver.folder, "linkedBefore").toPath());
		Thread.sleep(2000);
		Files.createDirectories(folder.toPath());
		write(new File(folder, "new.txt"), "new folder");
		Files.move(folder.toPath(), new File(folderIn, "linked").toPath());

		assertTrue(waitFor(() -> linkTime(folderLink).compareTo(timeLink) > 0), "linked again");
		assertEquals(new File(folderIn, "linked").toPath(), Files.readSymbolicLink(folderLink.toPath()));
		assertEquals(List.of("new.txt"), List.of(new File(folderIn, "linked").list()), "no link in the source folder");
	}

	/** The time a link was made (not of what it links to), or the epoch while there is none */
	static FileTime linkTime(File fileLink) {
		try {
			return Files.getLastModifiedTime(fileLink.toPath(), LinkOption.NOFOLLOW_LINKS);
		} catch (IOException e) {
			return FileTime.fromMillis(0);
		}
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

	static FilterFileModel fileFilter(FilterRestrictionModel restriction) {
		FilterFileModel filter = new FilterFileModel();
		filter.setName("filter " + restriction.getRestrictionID());
		filter.getRestrictions().add(restriction);
		return filter;
	}

	@Test
	public void invertedRestrictionIsInvertedOnce() throws Exception {
		File folderIn = folder("sizeIn");
		File folderOut = folder("sizeOut");
		// "not more than 100 bytes"
		runWorkflow("small files", hotFolder(folderIn), fileFilter(restriction("fileSize", "<value compare=\"moreThan\" value=\"100\" unit=\"b\"/>", true)),
				destination(new ActionCopyModel(), folderOut));

		write(new File(folderIn, "big.txt"), new String(new char[500]).replace('\0', 'x'));
		write(new File(folderIn, "small.txt"), "small");

		assertTrue(waitFor(() -> new File(folderOut, "small.txt").exists()), "small file passes the inverted test");
		Thread.sleep(2000);
		assertFalse(new File(folderOut, "big.txt").exists(), "big file does not");
	}

	@Test
	public void imageDimensionRestriction() throws Exception {
		File folderIn = folder("dimIn");
		File folderOut = folder("dimOut");
		runWorkflow("wide images", hotFolder(folderIn),
				fileFilter(restriction("imageDimensions", "<value compareW=\"moreThan\" valueW=\"30\" compareH=\"moreThan\" valueH=\"5\" unit=\"px\"/>", false)),
				destination(new ActionCopyModel(), folderOut));

		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(folderIn, "narrow.png"));
		ImageIO.write(new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB), "png", new File(folderIn, "wide.png"));

		assertTrue(waitFor(() -> new File(folderOut, "wide.png").exists()), "wide image passes");
		Thread.sleep(2000);
		assertFalse(new File(folderOut, "narrow.png").exists(), "narrow image does not");
	}

	@Test
	public void textFileAndDelete() throws Exception {
		File folderIn = folder("textIn");
		File folderOut = folder("textOut");
		ActionTextFileModel text = destination(new ActionTextFileModel(), folderOut);
		text.setTextContent("written by the workflow");
		runWorkflow("text file", hotFolder(folderIn), text, new ActionDeleteModel());

		write(new File(folderIn, "t.txt"), "source");

		assertTrue(waitFor(() -> new File(folderOut, "t.txt").exists() && !new File(folderIn, "t.txt").exists()), "text written, source deleted");
		assertEquals("written by the workflow", new String(Files.readAllBytes(new File(folderOut, "t.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void commandLine() throws Exception {
		File folderIn = folder("cliIn");
		File fileMarker = new File(folder("cliOut"), "marker");
		ActionCLIModel cli = new ActionCLIModel();
		cli.setName("touch");
		cli.setCommand("touch");
		cli.getParameters().add(fileMarker.getPath());
		runWorkflow("command line", hotFolder(folderIn), cli);

		write(new File(folderIn, "go.txt"), "go");

		assertTrue(waitFor(fileMarker::exists), "command run");
	}

	@Test
	public void unzip() throws Exception {
		File folderIn = folder("zipIn");
		File folderOut = folder("zipOut");
		runWorkflow("unzip", hotFolder(folderIn), destination(new ActionUnzipModel(), folderOut));

		File fileZip = new File(mserver.folder, "z.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(fileZip.toPath()))) {
			out.putNextEntry(new ZipEntry("inner.txt"));
			out.write("zipped".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		Files.move(fileZip.toPath(), new File(folderIn, "z.zip").toPath());

		assertTrue(waitFor(() -> new File(folderOut, "inner.txt").exists()), "entry unzipped");
		assertEquals("zipped", new String(Files.readAllBytes(new File(folderOut, "inner.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void unzipGoesOnAfterAnEmptyEntry() throws Exception {
		File folderIn = folder("zipEmptyIn");
		File folderOut = folder("zipEmptyOut");
		runWorkflow("unzip empty entry", hotFolder(folderIn), destination(new ActionUnzipModel(), folderOut));

		File fileZip = new File(mserver.folder, "e.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(fileZip.toPath()))) {
			out.putNextEntry(new ZipEntry("empty.txt"));
			out.closeEntry();
			out.putNextEntry(new ZipEntry("after.txt"));
			out.write("after".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		Files.move(fileZip.toPath(), new File(folderIn, "e.zip").toPath());

		assertTrue(waitFor(() -> new File(folderOut, "after.txt").exists()), "entry after the empty one unzipped");
		assertEquals("after", new String(Files.readAllBytes(new File(folderOut, "after.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(0, new File(folderOut, "empty.txt").length());
	}

	@Test
	public void imageMagickResize() throws Exception {
		File folderIn = folder("imIn");
		File folderOut = folder("imOut");
		ActionImageMagickModel im = destination(new ActionImageMagickModel(), folderOut);
		im.setModelProperty(ActionImageMagickModel.PROP_EXTRA_PARAMETERS, "-resize 50x50");
		runWorkflow("imagemagick", hotFolder(folderIn), im);

		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(folderIn, "big.png"));

		File fileOut = new File(folderOut, "big.png");
		assertTrue(waitFor(() -> fileOut.length() > 0), "converted");
		Thread.sleep(500);
		BufferedImage img = ImageIO.read(fileOut);
		assertEquals(50, img.getWidth());
		assertEquals(25, img.getHeight());
	}

	@Test
	public void timerSource() throws Exception {
		File folderOut = folder("timerOut");
		SourceTimerModel timer = new SourceTimerModel();
		timer.setName("every second");
		timer.setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(1));
		ActionTextFileModel text = destination(new ActionTextFileModel(), folderOut);
		DestinationModel dest = new DestinationModel();
		dest.setRootFolder(folderOut.getPath());
		dest.setFileName("ticks.txt");
		dest.setOverwrite(true);
		text.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		text.setTextContent("tick");
		text.setAppendText(true);
		runWorkflow("timer", timer, text);

		assertTrue(waitFor(() -> new File(folderOut, "ticks.txt").length() >= "ticktick".length()), "the timer ran the action again and again");
	}

	/** An FTP server on this machine whose one user has the given home folder */
	private static FtpServer ftpServer(File folderHome, int iPort) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(iPort);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("corbit");
		user.setPassword("secret");
		user.setHomeDirectory(folderHome.getPath());
		user.setAuthorities(java.util.Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	@Test
	public void ftpUploadAndFtpSource() throws Exception {
		File folderHome = folder("ftpHome");
		File folderIn = folder("ftpIn");
		File folderOut = folder("ftpOut");
		Files.createDirectories(new File(folderHome, "up").toPath());
		int iPort = ServerProcess.freePort();
		FtpServer ftp = ftpServer(folderHome, iPort);
		try {
			ActionFTPModel upload = new ActionFTPModel();
			DestinationModel dest = new DestinationModel();
			dest.setRoutingFolder("up");
			upload.setName("upload");
			upload.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
			SourceFTPModel download = new SourceFTPModel();
			download.setName("ftp in");
			download.setFTPServerPath("up");
			download.setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(1));
			for (se.obmevo.corbit.common.IFTPConnectionTestDataSource conn : new se.obmevo.corbit.common.IFTPConnectionTestDataSource[] { upload, download }) {
				conn.setFTPServerAddress("localhost");
				conn.setFTPServerPort(iPort);
				conn.setFTPUser("corbit");
				conn.setFTPPassword("secret");
				conn.setFTPPassive(true);
			}
			runWorkflow("ftp upload", hotFolder(folderIn), upload);
			runWorkflow("ftp source", download, destination(new ActionCopyModel(), folderOut));

			write(new File(folderIn, "f.txt"), "over ftp");

			assertTrue(waitFor(() -> new File(folderHome, "up/f.txt").exists()), "uploaded");
			assertTrue(waitFor(() -> new File(folderOut, "f.txt").length() > 0), "downloaded by the FTP source");
			assertEquals("over ftp", new String(Files.readAllBytes(new File(folderOut, "f.txt").toPath()), StandardCharsets.UTF_8));
		} finally {
			ftp.stop();
		}
	}

	/** A text file action that appends the text, for each item it handles, to the file in the folder */
	static ActionTextFileModel appendText(File folderOut, String strFileName, String strText) throws Exception {
		ActionTextFileModel text = new ActionTextFileModel();
		text.setName(strFileName);
		DestinationModel dest = new DestinationModel();
		dest.setRootFolder(folderOut.getPath());
		dest.setFileName(strFileName);
		dest.setOverwrite(true);
		text.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		text.setTextContent(strText);
		text.setAppendText(true);
		return text;
	}

	/** Appends the name of each file handled to handled.txt in the folder */
	static ActionTextFileModel handlings(File folderOut) throws Exception {
		return appendText(folderOut, "handled.txt", "%F%;");
	}

	/** Waits for the first handling, then lets the source run a few seconds more: the names handled */
	static String handledAfterAWhile(File folderOut) throws Exception {
		File fileOut = new File(folderOut, "handled.txt");
		assertTrue(waitFor(fileOut::exists), "handled");
		Thread.sleep(5000);
		return new String(Files.readAllBytes(fileOut.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void ftpSourceHandlesAFileLeftOnTheServerOnce() throws Exception {
		File folderHome = folder("ftpOnceHome");
		File folderOut = folder("ftpOnceOut");
		Files.createDirectories(new File(folderHome, "in").toPath());
		int iPort = ServerProcess.freePort();
		FtpServer ftp = ftpServer(folderHome, iPort);
		try {
			SourceFTPModel source = new SourceFTPModel();
			source.setName("ftp left");
			source.setFTPServerPath("in");
			source.setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(1));
			source.setFTPServerAddress("localhost");
			source.setFTPServerPort(iPort);
			source.setFTPUser("corbit");
			source.setFTPPassword("secret");
			source.setFTPPassive(true);
			runWorkflow("ftp once", source, handlings(folderOut));

			write(new File(folderHome, "in/left.txt"), "stays on the server");

			assertEquals("left;", handledAfterAWhile(folderOut), "handled once over several scans");

			// the server is away for a few scans and comes back with the file still on it
			ftp.stop();
			Thread.sleep(3000);
			ftp = ftpServer(folderHome, iPort);
			write(new File(folderHome, "in/new.txt"), "put on the server after");

			assertEquals("left;new;", handledAfterAWhile(folderOut), "not handled again after the server was away; a new file is");
		} finally {
			ftp.stop();
		}
	}

	@Test
	public void fileDroppedInAHotFolderIsHandledOnce() throws Exception {
		File folderIn = folder("onceIn");
		File folderOut = folder("onceOut");
		runWorkflow("hot folder once", hotFolder(folderIn), handlings(folderOut));

		// dropped once the poller watches the folder (after its first scan)
		Thread.sleep(2000);
		write(new File(folderIn, "dropped.txt"), "dropped once");

		assertEquals("dropped;", handledAfterAWhile(folderOut), "handled once");
	}

	@Test
	public void multiFolderBackup() throws Exception {
		File folderIn1 = folder("multiIn1");
		File folderIn2 = folder("multiIn2");
		File folderOut = folder("backupOut");
		SourceMultiFolderModel source = new SourceMultiFolderModel();
		source.setName("two folders");
		source.getHotfolderPaths().addAll(folderIn1.getPath(), folderIn2.getPath());
		// scanned at an interval, as the client saves it; its automated default has only the scan at activation
		source.setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(1));
		runWorkflow("backup", source, destination(new ActionBackupModel(), folderOut));

		write(new File(folderIn1, "one.txt"), "1");
		write(new File(folderIn2, "two.txt"), "2");

		assertTrue(waitFor(() -> new File(folderOut, "one.txt").exists() && new File(folderOut, "two.txt").exists()), "both folders backed up");
	}

	@Test
	public void multiFolderSourceSavedByTheClientScansAtItsInterval() throws Exception {
		File folderIn = folder("clientMultiIn");
		File folderOut = folder("clientMultiOut");
		// a new multi-folder source as the client's setup pane makes it, with the pane's scan setup
		AWorkflowSourceModel source = CorbitClientTest.onFX(() -> {
			SourceMultiFolderPane pnl = new SourceMultiFolderPane();
			SourceMultiFolderModel mod = (SourceMultiFolderModel) pnl.createModel();
			mod.setName("client's multi folder");
			mod.getHotfolderPaths().add(folderIn.getPath());
			pnl.setDataModel(mod);
			pnl.fireChange();
			return pnl.getEditingDataModel();
		});
		runWorkflow("client multi folder", source, handlings(folderOut));

		// dropped after the scan at activation
		Thread.sleep(2000);
		write(new File(folderIn, "later.txt"), "dropped after the start");

		assertTrue(waitFor(() -> new File(folderOut, "handled.txt").exists()), "handled at a later scan");
	}

	@Test
	public void multiFolderSourceInModTimeOrderHandlesTheOldestFirst() throws Exception {
		File folderIn = folder("modTimeIn");
		File folderOut = folder("modTimeOut");
		write(new File(folderIn, "a.txt"), "new");
		write(new File(folderIn, "b.txt"), "old");
		new File(folderIn, "b.txt").setLastModified(System.currentTimeMillis() - 3600000);
		AWorkflowSourceModel source = CorbitClientTest.onFX(() -> {
			SourceMultiFolderPane pnl = new SourceMultiFolderPane();
			SourceMultiFolderModel mod = (SourceMultiFolderModel) pnl.createModel();
			mod.setName("oldest first");
			mod.getHotfolderPaths().add(folderIn.getPath());
			pnl.setDataModel(mod);
			pnl.getToggleHandleFilesInModTimeOrder().setSelected(true);
			return pnl.getEditingDataModel();
		});
		runWorkflow("oldest first", source, handlings(folderOut));

		assertEquals("b;a;", handledAfterAWhile(folderOut));
	}

	@Test
	public void emailWithTheFileAttached() throws Exception {
		File folderIn = folder("mailIn");
		GreenMail mail = new GreenMail(new ServerSetup(ServerProcess.freePort(), "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			SMTPModel smtp = new SMTPModel();
			smtp.setName("local");
			smtp.setModelProperty(SMTPModel.P_HOST, "localhost");
			smtp.setModelProperty(SMTPModel.P_PORT, "" + mail.getSmtp().getPort());
			smtp.setModelProperty(SMTPModel.P_SENDER_EMAIL, "corbit@localhost");
			smtp.checkModelProperties();
			assertOk(mserver.post("api-saveSMTP", "dataXML", StringUtil.formatXML(smtp.toXML())));
			ActionEmailModel email = new ActionEmailModel();
			email.setName("mail it");
			email.setSMTPVCID(smtp.getVCID());
			// an address given twice gets one copy
			email.setSendTo("a@localhost, a@localhost");
			email.setEmailSubject("From the workflow");
			email.setEmailBody("See the attachment");
			runWorkflow("email", hotFolder(folderIn), email);

			write(new File(folderIn, "report.txt"), "attached");

			assertTrue(mail.waitForIncomingEmail(30000, 1), "sent");
			MimeMessage msg = mail.getReceivedMessages()[0];
			assertEquals("From the workflow", msg.getSubject());
			Multipart multipart = (Multipart) msg.getContent();
			assertEquals("report.txt", multipart.getBodyPart(1).getFileName());
			Thread.sleep(2000);
			assertEquals(1, mail.getReceivedMessages().length, "one copy for the address");
			assertEquals(1, msg.getRecipients(javax.mail.Message.RecipientType.TO).length);
		} finally {
			mail.stop();
		}
	}

	@Test
	public void bucketActionAndBucketRestriction() throws Exception {
		File folderIn = folder("bucketIn");
		File folderOut = folder("bucketOut");
		ActionBucketModel bucket = new ActionBucketModel();
		bucket.setName("mark");
		bucket.setBucketType(BucketType.OBJECT);
		bucket.getBuckets().add(new BucketModel("kind", "from %F%"));
		runWorkflow("bucket", hotFolder(folderIn), bucket,
				fileFilter(restriction("bucket", "<value bucketType=\"object\" key=\"kind\" compare=\"equals\">from k</value>", false)),
				destination(new ActionCopyModel(), folderOut));

		write(new File(folderIn, "k.txt"), "kept");
		write(new File(folderIn, "l.txt"), "left");

		assertTrue(waitFor(() -> new File(folderOut, "k.txt").exists()), "the bucket value set by the action passes the filter");
		Thread.sleep(2000);
		assertFalse(new File(folderOut, "l.txt").exists(), "another value does not");
	}

	private static void dropJpegs(File folderIn, String... rgstrName) throws IOException {
		for (String strName : rgstrName) {
			File fileJpg = new File(mserver.folder, strName);
			ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", fileJpg);
			Files.move(fileJpg.toPath(), new File(folderIn, strName).toPath());
		}
	}

	/** Waits for the workflow from the middle folder to copy x.jpg out, then reads a tag of it with ExifTool */
	private static String tagOfCopy(File folderMid, File folderOut, String strTag) throws Exception {
		File fileOut = new File(folderOut, "x.jpg");
		assertTrue(waitFor(() -> fileOut.length() > 0 && fileOut.length() == new File(folderMid, "x.jpg").length()), "tag written by the action, read by the filter");
		Thread.sleep(1000);
		assertTrue(new File(folderMid, "y.jpg").exists());
		assertFalse(new File(folderOut, "y.jpg").exists(), "another value does not pass");
		Process exiftool = new ProcessBuilder("/usr/bin/exiftool", "-s3", strTag, fileOut.getPath()).start();
		return new String(exiftool.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	@Test
	public void xmpActionAndXMPRestriction() throws Exception {
		File folderIn = folder("xmpIn");
		File folderMid = folder("xmpMid");
		File folderOut = folder("xmpOut");
		ActionXMPModel xmp = destination(new ActionXMPModel(), folderMid);
		xmp.getEdits().add(new XMPInsertModel("http://ns.adobe.com/photoshop/1.0/", "Headline", "Head of %F%", XMPEditOption.REPLACE));
		runWorkflow("xmp", hotFolder(folderIn), xmp);
		runWorkflow("xmp filter", hotFolder(folderMid),
				fileFilter(restriction("XMP", "<value ns=\"http://ns.adobe.com/photoshop/1.0/\" property=\"Headline\" compare=\"equals\" value=\"Head of x\"/>", false)),
				destination(new ActionCopyModel(), folderOut));

		dropJpegs(folderIn, "x.jpg", "y.jpg");

		assertEquals("Head of x", tagOfCopy(folderMid, folderOut, "-XMP-photoshop:Headline"));
	}

	@Test
	public void xmpPrecedeWithAnUnreadableDateKeepsTheDates() throws Exception {
		File folderIn = folder("xmpDateIn");
		File fileOut = new File(folder("xmpDateOut"), "x.jpg");
		ActionXMPModel xmp = destination(new ActionXMPModel(), fileOut.getParentFile());
		xmp.getEdits().add(new XMPInsertModel("http://purl.org/dc/elements/1.1/", "date", "2001-02-03", XMPEditOption.REPLACE));
		xmp.getEdits().add(new XMPInsertModel("http://purl.org/dc/elements/1.1/", "date", "2004-05-06,no date", XMPEditOption.PRECEDE));
		runWorkflow("xmp date", hotFolder(folderIn), xmp);

		dropJpegs(folderIn, "x.jpg");

		assertTrue(waitFor(() -> fileOut.length() > 0));
		Thread.sleep(1000);
		Process exiftool = new ProcessBuilder("/usr/bin/exiftool", "-s3", "-XMP-dc:Date", fileOut.getPath()).start();
		assertTrue(new String(exiftool.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("2001:02:03"));
	}

	@Test
	public void iptcActionAndIPTCRestriction() throws Exception {
		File folderIn = folder("iptcIn");
		File folderMid = folder("iptcMid");
		File folderOut = folder("iptcOut");
		ActionIPTCModel iptc = destination(new ActionIPTCModel(), folderMid);
		// dataset 2:105, the headline
		iptc.getEdits().add(new IPTCInsertModel(105, "Head of %F%", IPTCEditOption.REPLACE));
		runWorkflow("iptc", hotFolder(folderIn), iptc);
		runWorkflow("iptc filter", hotFolder(folderMid),
				fileFilter(restriction("iptc", "<value iptc=\"105\" compare=\"equals\" value=\"Head of x\"/>", false)),
				destination(new ActionCopyModel(), folderOut));

		dropJpegs(folderIn, "x.jpg", "y.jpg");

		assertEquals("Head of x", tagOfCopy(folderMid, folderOut, "-IPTC:Headline"));
	}

	@Test
	public void oneOfTheRestrictionsWithModificationTime() throws Exception {
		File folderIn = folder("orIn");
		File folderOut = folder("orOut");
		FilterFileModel filter = fileFilter(restriction("fileName", "<value>*.txt</value>", false));
		filter.getRestrictions().add(restriction("modificationTime", "<value compare=\"moreThan\" value=\"1\" unit=\"day\"/>", false));
		filter.setAllRestrictionsMustMatch(false);
		runWorkflow("text or old", hotFolder(folderIn), filter, destination(new ActionCopyModel(), folderOut));

		File fileOld = new File(mserver.folder, "old.jpg");
		write(fileOld, "old");
		fileOld.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		Files.move(fileOld.toPath(), new File(folderIn, "old.jpg").toPath());
		write(new File(folderIn, "new.txt"), "new");
		write(new File(folderIn, "new.jpg"), "new");

		assertTrue(waitFor(() -> new File(folderOut, "old.jpg").exists() && new File(folderOut, "new.txt").exists()), "either restriction lets a file pass");
		Thread.sleep(2000);
		assertFalse(new File(folderOut, "new.jpg").exists(), "neither does not");
	}

	@Test
	public void folderFilter() throws Exception {
		File folderIn = folder("folderIn");
		File folderOut = folder("folderOut");
		FilterFolderModel filter = new FilterFolderModel();
		filter.setName("keep folders");
		filter.getRestrictions().add(restriction("folderName", "<value>keep*</value>", false));
		runWorkflow("folders", hotFolder(folderIn), filter, destination(new ActionCopyModel(), folderOut));

		for (String strName : new String[] { "keepA", "dropB" }) {
			File folder = new File(mserver.folder, strName);
			Files.createDirectories(folder.toPath());
			write(new File(folder, "inside.txt"), strName);
			Files.move(folder.toPath(), new File(folderIn, strName).toPath());
		}

		assertTrue(waitFor(() -> new File(folderOut, "keepA/inside.txt").exists()), "folder passes by its name");
		Thread.sleep(2000);
		assertFalse(new File(folderOut, "dropB").exists(), "other folder does not");
	}

	@Test
	public void miscFilterWithFileExists() throws Exception {
		File folderIn = folder("miscIn");
		File folderOut = folder("miscOut");
		File folderFlags = folder("miscFlags");
		FilterMiscModel filter = new FilterMiscModel();
		filter.setName("flagged");
		filter.getRestrictions().add(restriction("fileExists", "<value>" + folderFlags.getPath() + "/%F%.ok</value>", false));
		runWorkflow("misc", hotFolder(folderIn), filter, destination(new ActionCopyModel(), folderOut));

		write(new File(folderFlags, "m.ok"), "");
		write(new File(folderIn, "m.txt"), "flagged");
		write(new File(folderIn, "n.txt"), "not flagged");

		assertTrue(waitFor(() -> new File(folderOut, "m.txt").exists()), "file with its flag passes");
		Thread.sleep(2000);
		assertFalse(new File(folderOut, "n.txt").exists(), "file without does not");
	}

	@Test
	public void timerFilter() throws Exception {
		File folderOut = folder("timerFilterOut");
		File fileFlag = new File(folder("timerFlag"), "on");
		SourceTimerModel timer = new SourceTimerModel();
		timer.setName("every second, filtered");
		timer.setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(1));
		FilterTimerModel filter = new FilterTimerModel();
		filter.setName("switched on");
		filter.getRestrictions().add(restriction("fileExists", "<value>" + fileFlag.getPath() + "</value>", false));
		ActionTextFileModel text = new ActionTextFileModel();
		text.setName("tick");
		DestinationModel dest = new DestinationModel();
		dest.setRootFolder(folderOut.getPath());
		dest.setFileName("ticks.txt");
		dest.setOverwrite(true);
		text.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		text.setTextContent("tick");
		runWorkflow("timer filter", timer, filter, text);

		Thread.sleep(3000);
		assertFalse(new File(folderOut, "ticks.txt").exists(), "held back while the flag is missing");
		write(fileFlag, "");
		assertTrue(waitFor(() -> new File(folderOut, "ticks.txt").exists()), "passes once it is there");
	}

	@Test
	public void forEachRunsItsMapPerValue() throws Exception {
		File folderIn = folder("eachIn");
		File folderOut = folder("eachOut");
		ActionTextFileModel text = new ActionTextFileModel();
		text.setName("one per value");
		DestinationModel dest = new DestinationModel();
		dest.setRootFolder(folderOut.getPath());
		dest.setFileName("%BUCKET[letter]%.txt");
		text.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		text.setTextContent("%BUCKET[letter]% of %F%");
		text.checkModelProperties();
		assertOk(mserver.post("api-saveWorkflowComponent", "dataXML", StringUtil.formatXML(text.toXML())));
		WorkflowMapModel map = new WorkflowMapModel();
		map.getWorkflowItems().add(text);
		map.getWorkflowLinks().add(new WorkflowMapLinkModel("INITIAL", "INITIAL", text.getVIID(), text.getConnectorInputUID()));
		// the client's model needs the JavaFX toolkit; the server's writes the same setup
		ServerActionForEach each = new ServerActionForEach();
		each.setName("for each letter");
		each.setInputValue("a;b;c");
		each.setDelimiter(";");
		each.setIteratorBucket("letter");
		each.setWorkflowMap(map);
		runWorkflow("for each", hotFolder(folderIn), each);

		write(new File(folderIn, "e.txt"), "each");

		assertTrue(waitFor(() -> new File(folderOut, "a.txt").exists() && new File(folderOut, "b.txt").exists() && new File(folderOut, "c.txt").exists()), "one file per value");
		assertEquals("b of e", new String(Files.readAllBytes(new File(folderOut, "b.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void restCallAnswerInABucket() throws Exception {
		File folderIn = folder("restIn");
		File folderOut = folder("restOut");
		AtomicReference<String> strRequest = new AtomicReference<>();
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", ServerProcess.freePort()), 0);
		http.createContext("/hook", exchange -> {
			strRequest.set(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] rgbAnswer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, rgbAnswer.length);
			exchange.getResponseBody().write(rgbAnswer);
			exchange.close();
		});
		http.start();
		try {
			ActionRESTModel rest = new ActionRESTModel();
			rest.setName("call");
			rest.setURI("http://localhost:" + http.getAddress().getPort() + "/hook");
			rest.setCallType(RESTCallType.POST);
			rest.getParameters().add(new RESTParameterModel("name", "%F%", false));
			rest.setResultBucketKey("answer");
			ActionTextFileModel text = destination(new ActionTextFileModel(), folderOut);
			text.setTextContent("%BUCKET[answer]% %BUCKET[answer.response.code]%");
			runWorkflow("rest", hotFolder(folderIn), rest, text);

			write(new File(folderIn, "r.txt"), "rest");

			assertTrue(waitFor(() -> new File(folderOut, "r.txt").length() > 0), "answer written");
			assertTrue(strRequest.get().startsWith("POST ") && strRequest.get().contains("name") && strRequest.get().contains("r"), strRequest.get());
			assertEquals("{\"ok\":true} 200", new String(Files.readAllBytes(new File(folderOut, "r.txt").toPath()), StandardCharsets.UTF_8));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void restJsonCallSendsUTF8() throws Exception {
		File folderIn = folder("restJsonIn");
		File folderOut = folder("restJsonOut");
		AtomicReference<String> strRequest = new AtomicReference<>();
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", ServerProcess.freePort()), 0);
		http.createContext("/json", exchange -> {
			strRequest.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] rgbAnswer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, rgbAnswer.length);
			exchange.getResponseBody().write(rgbAnswer);
			exchange.close();
		});
		http.start();
		try {
			ActionRESTModel rest = new ActionRESTModel();
			rest.setName("json call");
			rest.setURI("http://localhost:" + http.getAddress().getPort() + "/json");
			rest.setCallType(RESTCallType.POST);
			rest.setCallMimeType("application/json");
			rest.getParameters().add(new RESTParameterModel("city", "Malm\u00f6", false));
			rest.setResultBucketKey("answer");
			ActionTextFileModel text = destination(new ActionTextFileModel(), folderOut);
			text.setTextContent("%BUCKET[answer.response.code]%");
			runWorkflow("rest json", hotFolder(folderIn), rest, text);

			write(new File(folderIn, "j.txt"), "json");

			assertTrue(waitFor(() -> new File(folderOut, "j.txt").length() > 0), "answer written");
			assertTrue(strRequest.get().contains("Malm\u00f6"), strRequest.get());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void pop3SourceAndEmailFilter() throws Exception {
		File folderOut = folder("pop3Out");
		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(ServerProcess.freePort(), "localhost", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(ServerProcess.freePort(), "localhost", ServerSetup.PROTOCOL_POP3) });
		mail.start();
		try {
			mail.setUser("in@localhost", "in", "secret");
			SourceEmailModel source = new SourceEmailModel();
			source.setName("pop3 in");
			source.setProtocol(EmailProtocol.POP);
			source.setServerAddress("localhost");
			source.setServerPort(mail.getPop3().getPort());
			source.setAccountLogin("in");
			source.setAccountPassword("secret");
			source.setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(1));
			FilterEmailModel filter = new FilterEmailModel();
			filter.setName("reports from boss");
			filter.getRestrictions().add(restriction("emailSubject", "<value>Report*</value>", false));
			filter.getRestrictions().add(restriction("emailSender", "<value>boss@*</value>", false));
			runWorkflow("pop3", source, filter, appendText(folderOut, "subjects.txt", "%EMAIL_SUBJECT%;"));

			GreenMailUtil.sendTextEmail("in@localhost", "boss@localhost", "Report 1", "body", mail.getSmtp().getServerSetup());
			GreenMailUtil.sendTextEmail("in@localhost", "boss@localhost", "Spam", "body", mail.getSmtp().getServerSetup());
			GreenMailUtil.sendTextEmail("in@localhost", "other@localhost", "Report 2", "body", mail.getSmtp().getServerSetup());

			File fileOut = new File(folderOut, "subjects.txt");
			assertTrue(waitFor(fileOut::exists), "a mail passed");
			Thread.sleep(3000);
			assertEquals("Report 1;", new String(Files.readAllBytes(fileOut.toPath()), StandardCharsets.UTF_8));
		} finally {
			mail.stop();
		}
	}
}
