package se.obmevo.corbit.client.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelbera.IVersionModel;
import com.pelbera.fx.NavigatorItem;
import com.pelbera.fx.RoundButton;
import com.pelbera.fx.StageUtil;
import com.pelbera.fx.TimeTextField;
import com.pelbera.util.StringUtil;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Region;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;
import javafx.stage.Window;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import se.obmevo.corbit.client.CorbitClient;
import se.obmevo.corbit.client.AWorkflowComponentSetupPane;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.FilterRestrictionRowList;
import se.obmevo.corbit.client.ServerBridge;
import se.obmevo.corbit.client.ServerLocation;
import se.obmevo.corbit.client.schedule.SchedulePartDynamicRowList;
import se.obmevo.corbit.client.schedule.SchedulePartPane;
import se.obmevo.corbit.client.schedule.ScheduleSetupPane;
import se.obmevo.corbit.client.source.RegularScanSetupPane;
import se.obmevo.corbit.client.workflow.ClientWorkflowModel;
import se.obmevo.corbit.client.workflow.WorkflowExportPane;
import se.obmevo.corbit.client.workflow.WorkflowListPane;
import se.obmevo.corbit.client.workflow.WorkflowSetupPane;
import se.obmevo.corbit.client.workflow.control.WorkflowMapView;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.AWorkflowModel;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.common.CorbitUserRole;
import se.obmevo.corbit.common.IPTCModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.SchedulePartModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.common.wcomponent.source.SourceMultiFolderModel;
import se.obmevo.corbit.common.StationRunningState;
import se.obmevo.corbit.client.dashboard.DashboardPane;
import se.obmevo.corbit.service.ServerProcess;
import se.obmevo.corbit.setup.filter.AFilterSetupPane;
import se.obmevo.corbit.setup.filter.restriction.ARestrictionPaneFileSize;
import se.obmevo.corbit.setup.source.SourceMultiFolderPane;
import se.obmevo.core.LUtil;
import se.obmevo.external.IExternalTool;

/**
 * The client as CorbitClient starts it (toolkit under Xvfb), against a server started from a fresh
 * working folder with the demo licence.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class CorbitClientTest
{
	private static Process mprocServer;
	private static String mstrServlet;
	private static Stage mstage;

	@BeforeAll
	static void start() throws Exception
	{
		Path pathWork = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "client");
		System.setProperty("java.util.prefs.userRoot", pathWork.resolve("prefs").toString());
		mstrServlet = startServer(pathWork.resolve("server"));

		onFX(() -> {
			CorbitClient client = new CorbitClient();
			client.init();
			mstage = new Stage();
			client.start(mstage);
			return null;
		});
	}

	@AfterAll
	static void stop()
	{
		if (mprocServer != null)
			mprocServer.destroyForcibly();
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String startServer(Path pathServer) throws Exception
	{
		int iPort = freePort();
		Files.createDirectories(pathServer);
		Files.write(pathServer.resolve("CorbitServer.properties"),
				("init-license=\nwww.port=" + iPort + "\nbroadcast.port.tcp=" + freePort() + "\n").getBytes(StandardCharsets.UTF_8));
		mprocServer = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "se.obmevo.corbit.service.CorbitService").directory(pathServer.toFile())
				.redirectErrorStream(true).redirectOutput(pathServer.resolve("server.log").toFile()).start();
		String strServlet = "http://localhost:" + iPort + "/CorbitServlet";
		waitFor(() -> serverAnswers(strServlet), 90);
		return strServlet;
	}

	private static boolean serverAnswers(String strServlet)
	{
		HttpPost post = new HttpPost(strServlet);
		post.setEntity(MultipartEntityBuilder.create().addTextBody("r", "api-getServerInfo").build());
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
			return EntityUtils.toString(response.getEntity()).contains("<Broadcast");
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the call on the JavaFX thread; the toolkit is started once, by whichever test class needs it first */
	public static <T> T onFX(Callable<T> call) throws Exception
	{
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// already started
		}
		CompletableFuture<T> future = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				future.complete(call.call());
			} catch (Throwable e) {
				future.completeExceptionally(e);
			}
		});
		return future.get(30, TimeUnit.SECONDS);
	}

	private static void waitFor(BooleanSupplier condition, int iSeconds) throws Exception
	{
		waitFor(condition, iSeconds, "timed out");
	}

	private static void waitFor(BooleanSupplier condition, int iSeconds, String strWhat) throws Exception
	{
		long lEnd = System.currentTimeMillis() + iSeconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < lEnd, strWhat);
			Thread.sleep(100);
		}
	}

	private static boolean fxCondition(Callable<Boolean> call)
	{
		try {
			return onFX(call);
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean showsText(Node node, String str)
	{
		if (node instanceof Labeled && String.valueOf(((Labeled) node).getText()).contains(str))
			return true;
		if (node instanceof Parent)
			for (Node child : ((Parent) node).getChildrenUnmodifiable())
				if (showsText(child, str))
					return true;
		return false;
	}

	private static ServerLocation addLocation(String strName, String strUser, String strPassword) throws Exception
	{
		return onFX(() -> {
			ServerLocation server = new ServerLocation(strName, mstrServlet, strUser, strPassword);
			CorbitClient.getServerLocations().add(server);
			return server;
		});
	}

	private static void login(ServerLocation server) throws Exception
	{
		onFX(() -> {
			LoginMainPane pnl = (LoginMainPane) mstage.getScene().getRoot().lookup(".login-main");
			pnl.getComboBoxServer().getSelectionModel().select(server);
			pnl.login();
			return null;
		});
	}

	private static void loginAndWait(ServerLocation server) throws Exception
	{
		login(server);
		waitFor(() -> fxCondition(() -> mstage.getScene().getRoot().lookup(".login-container-pane") == null
				&& CorbitClientUtil.getMainPane().getScene() == mstage.getScene()), 60);
	}

	private static <T> T shown(Class<T> cls)
	{
		for (Window window : Window.getWindows())
			if (window.isShowing() && window.getScene() != null) {
				T node = find(window.getScene().getRoot(), cls);
				if (node != null)
					return node;
			}
		return null;
	}

	private static <T> T find(Node node, Class<T> cls)
	{
		if (cls.isInstance(node))
			return cls.cast(node);
		if (node instanceof Parent)
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				T found = find(child, cls);
				if (found != null)
					return found;
			}
		return null;
	}

	private static Point2D centre(Region node) throws Exception
	{
		return onFX(() -> node.localToScreen(node.getWidth() / 2, node.getHeight() / 2));
	}

	/** Presses, moves and releases the mouse as a user does, through the platform's robot. */
	private static void drag(Point2D from, Point2D to) throws Exception
	{
		Robot robot = onFX(Robot::new);
		onFX(() -> { robot.mouseMove(from); return null; });
		Thread.sleep(300);
		onFX(() -> { robot.mousePress(MouseButton.PRIMARY); return null; });
		for (int i = 1; i <= 20; i++) {
			Point2D pnt = from.add(to.subtract(from).multiply(i / 20d));
			onFX(() -> { robot.mouseMove(pnt); return null; });
			Thread.sleep(50);
		}
		onFX(() -> { robot.mouseMove(to.add(1, 0)); return null; });
		Thread.sleep(100);
		onFX(() -> { robot.mouseMove(to); return null; });
		Thread.sleep(500);
		onFX(() -> { robot.mouseRelease(MouseButton.PRIMARY); return null; });
		Thread.sleep(300);
		onFX(() -> { robot.mouseMove(to.add(5, 4)); return null; });
	}

	private static void click(Point2D pnt) throws Exception
	{
		Robot robot = onFX(Robot::new);
		onFX(() -> { robot.mouseMove(pnt); return null; });
		Thread.sleep(300);
		onFX(() -> { robot.mouseClick(MouseButton.PRIMARY); return null; });
	}

	@Test
	@Order(1)
	void startShowsLoginWithLocalServer() throws Exception
	{
		assertTrue(onFX(() -> mstage.isShowing() && mstage.getScene().getRoot().lookup(".login-container-pane") instanceof LoginContainerPane));
		assertEquals("http://localhost:1976/CorbitServlet", onFX(() -> CorbitClient.getServerLocations().get(0).getServer()));
	}

	@Test
	@Order(2)
	void savedServerLocationIsStoredAndLogsIn() throws Exception
	{
		ServerLocation server = addLocation("Test server", "", "");
		waitFor(() -> CorbitClient.getLocalPreferences().get("serverLocationXML", "").contains(mstrServlet), 10);

		loginAndWait(server);
		assertEquals(server, CorbitClient.serverProperty().get());
		assertTrue(onFX(() -> mstage.getTitle().startsWith("Corbit - Test server")));
	}

	@Test
	@Order(3)
	void dashboardShowsServer() throws Exception
	{
		waitFor(() -> fxCondition(() -> {
			NavigatorItem item = CorbitClientUtil.getMainPane().getItems().get(0);
			return item.contentProperty().get() instanceof DashboardPane && showsText((Node) item.contentProperty().get(), "Test server");
		}), 30);
	}

	@Test
	@Order(4)
	void everyNavigatorScreenOpens() throws Exception
	{
		for (int i = 0; i < onFX(() -> CorbitClientUtil.getMainPane().getItems().size()); i++) {
			final int iItem = i;
			Node node = onFX(() -> {
				NavigatorItem item = CorbitClientUtil.getMainPane().getItems().get(iItem);
				CorbitClientUtil.getMainPane().showContent(item);
				return item.visualNodeProperty().get();
			});
			assertNotNull(node, "screen " + i);
		}
	}

	@Test
	@Order(4)
	void workflowIsSavedStartedStoppedAndDeleted() throws Exception
	{
		ClientWorkflowModel workflow = new ClientWorkflowModel();
		workflow.setName("Client test workflow");
		CorbitClientUtil.saveWorkflowToBackend(workflow, 0);
		waitFor(() -> stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client test workflow") != null, 20);
		AWorkflowModel stored = stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client test workflow");

		ServerBridge.getCommonInstance().doSetWorkflowRunning(stored, true);
		waitFor(() -> stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client test workflow").getRunningState() == StationRunningState.RUNNING, 20);
		ServerBridge.getCommonInstance().doSetWorkflowRunning(stored, false);
		waitFor(() -> stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client test workflow").getRunningState() == StationRunningState.STOPPED, 20);

		ServerBridge.getCommonInstance().doDelete(stored);
		waitFor(() -> stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client test workflow") == null, 20);
	}

	@Test
	@Order(4)
	void workflowIsExportedToFileAndImportedByDrop() throws Exception
	{
		ClientWorkflowModel workflow = new ClientWorkflowModel();
		workflow.setName("Client export workflow");
		CorbitClientUtil.saveWorkflowToBackend(workflow, 0);
		waitFor(() -> stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client export workflow") != null, 20);
		AWorkflowModel stored = stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client export workflow");
		Path file = Files.createTempFile(Paths.get("").toAbsolutePath(), "export", ".xml");
		onFX(() -> {
			new WorkflowExportPane(stored).getWizard().export(file.toFile());
			return null;
		});
		assertTrue(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains("Client export workflow"));

		ServerBridge.getCommonInstance().doDelete(stored);
		waitFor(() -> stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client export workflow") == null, 20);
		onFX(() -> {
			CorbitClientUtil.doImport(file.toFile());
			return null;
		});
		waitFor(() -> stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client export workflow") != null, 20);
		ServerBridge.getCommonInstance().doDelete(stored(CorbitClientUtil.getWorkflowManager().getDataModels(), "Client export workflow"));
	}

	@Test
	@Order(4)
	void smtpServerIsSavedAndDeleted() throws Exception
	{
		SMTPModel smtp = new SMTPModel();
		smtp.setName("Client test SMTP");
		smtp.setHost("localhost");
		smtp.setPort(2525);
		CorbitClientUtil.saveSMTPToBackend(smtp);
		waitFor(() -> stored(CorbitClientUtil.getSMTPManager().getDataModels(), "Client test SMTP") != null, 20);
		assertEquals("localhost", stored(CorbitClientUtil.getSMTPManager().getDataModels(), "Client test SMTP").getHost());

		ServerBridge.getCommonInstance().doDelete(stored(CorbitClientUtil.getSMTPManager().getDataModels(), "Client test SMTP"));
		waitFor(() -> stored(CorbitClientUtil.getSMTPManager().getDataModels(), "Client test SMTP") == null, 20);
	}

	@Test
	@Order(4)
	void smtpTestEmailReachesMailServer() throws Exception
	{
		GreenMail mail = new GreenMail(new ServerSetup(freePort(), "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			SMTPModel smtp = new SMTPModel();
			smtp.setName("Client test mail");
			smtp.setHost("localhost");
			smtp.setPort(mail.getSmtp().getPort());
			smtp.setSenderEmail("corbit@localhost");
			assertEquals(FileTrainResponseCode.OK.getCode(),
					ServerBridge.getCommonInstance().doSendTestEmail(smtp, "admin@localhost").getResponseResult());
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage msg = mail.getReceivedMessages()[0];
			assertEquals("admin@localhost", msg.getAllRecipients()[0].toString());
		} finally {
			mail.stop();
		}
	}

	@Test
	@Order(4)
	void customIPTCIsSavedAndDeleted() throws Exception
	{
		IPTCModel iptc = new IPTCModel();
		iptc.setName("Client test IPTC");
		iptc.setCustom(true);
		iptc.setField(200);
		CorbitClientUtil.saveCustomizedIPTCToBackend(iptc);
		waitFor(() -> stored(CorbitClientUtil.getCustomIPTCManager().getDataModels(), "Client test IPTC") != null, 20);

		ServerBridge.getCommonInstance().doDelete(stored(CorbitClientUtil.getCustomIPTCManager().getDataModels(), "Client test IPTC"));
		waitFor(() -> stored(CorbitClientUtil.getCustomIPTCManager().getDataModels(), "Client test IPTC") == null, 20);
	}

	@Test
	@Order(4)
	void customXMPIsSavedAndDeleted() throws Exception
	{
		XMPModel xmp = new XMPModel();
		xmp.setName("Client test XMP");
		xmp.setCustomField(true);
		xmp.setNamespaceURI("http://localhost/clienttest/");
		xmp.setPrefix("ct");
		xmp.setPropertyName("testProperty");
		CorbitClientUtil.saveCustomizedXMPToBackend(xmp);
		waitFor(() -> stored(CorbitClientUtil.getCustomXMPManager().getDataModels(), "Client test XMP") != null, 20);

		ServerBridge.getCommonInstance().doDelete(stored(CorbitClientUtil.getCustomXMPManager().getDataModels(), "Client test XMP"));
		waitFor(() -> stored(CorbitClientUtil.getCustomXMPManager().getDataModels(), "Client test XMP") == null, 20);
	}

	private static IExternalTool exifTool()
	{
		return CorbitClientUtil.getExternalToolManager().getAllExternalTools().stream()
				.filter(t -> "exiftool".equals(t.getExternalToolID())).findFirst().orElse(null);
	}

	@Test
	@Order(4)
	void integrationToolSetupIsSaved() throws Exception
	{
		String strPath = Paths.get("").toAbsolutePath().resolve("clienttest-exiftool").toString();
		// The client fills its tool list from the system setup it loads after login.
		waitFor(() -> fxCondition(() -> exifTool() != null), 20);
		onFX(() -> {
			exifTool().setUserExecutablePath(strPath);
			CorbitClientUtil.addForSave(exifTool());
			return null;
		});
		waitFor(() -> {
			try {
				return StringUtil.formatXML(ServerBridge.getCommonInstance().doGetSystemSetup().getResponseBodyElement()).contains(strPath);
			} catch (Exception e) {
				return false;
			}
		}, 20);
	}

	@Test
	@Order(4)
	void everySetupPaneSavesAndReloadsItsComponent() throws Exception
	{
		int iM = onFX(() -> CorbitClientUtil.getWComponentManager().getSetupPanes().size());
		for (int i = 0; i < iM; i++) {
			final int iPane = i;
			final String strName = "Pane test " + i;
			@SuppressWarnings("unchecked")
			AWorkflowComponentSetupPane<IWComponentModel> pnl = onFX(() -> {
				AWorkflowComponentSetupPane<IWComponentModel> pnlSetup = (AWorkflowComponentSetupPane<IWComponentModel>) CorbitClientUtil
						.getWComponentManager().getSetupPanes().get(iPane);
				IWComponentModel mod = pnlSetup.createModel();
				// Only the components the server offers (it lists their class IDs at login).
				if (CorbitClientUtil.getWComponentManager().getClasses().stream().noneMatch(cls -> cls.getClassID().equals(mod.getClassID())))
					return null;
				mod.setName(strName);
				pnlSetup.setDataModel(mod);
				pnlSetup.save();
				return pnlSetup;
			});
			if (pnl == null)
				continue;
			waitFor(() -> stored(CorbitClientUtil.getWComponentManager().getDataModels(), strName) != null, 20, pnl.getClass().getSimpleName());
			assertEquals(strName, onFX(() -> {
				pnl.setDataModel(stored(CorbitClientUtil.getWComponentManager().getDataModels(), strName));
				return pnl.getCurrentName();
			}), pnl.getClass().getSimpleName());
		}
	}

	private static String nameShownIn(Stage stage)
	{
		AWorkflowComponentSetupPane<?> pnl = find(stage.getScene().getRoot(), AWorkflowComponentSetupPane.class);
		return pnl == null ? null : pnl.getCurrentName();
	}

	@Test
	@Order(4)
	void twoComponentsOfOneTypeOpenInEditWindowsOfTheirOwn() throws Exception
	{
		for (String strName : new String[] { "Own window A", "Own window B" }) {
			IWComponentModel mod = CorbitClientUtil.getWComponentManager().createWComponent("system.source.folder");
			mod.setName(strName);
			CorbitClientUtil.saveWorkflowComponentToBackend(mod);
			waitFor(() -> stored(CorbitClientUtil.getWComponentManager().getDataModels(), strName) != null, 20);
		}
		AWComponentModel modA = (AWComponentModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Own window A");
		AWComponentModel modB = (AWComponentModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Own window B");

		// Opened from the workflow map: the first window still shows its component
		assertEquals("Own window A", onFX(() -> {
			CorbitClientUtil.editWorkflowComponent(modA);
			CorbitClientUtil.editWorkflowComponent(modB);
			return nameShownIn(StageUtil.getStage(modA.getVIID(), false, null));
		}), "opened from the map");
		onFX(() -> {
			StageUtil.getStage(modA.getVIID(), false, null).close();
			StageUtil.getStage(modB.getVIID(), false, null).close();
			return null;
		});

		// Sources, Edit on both
		assertEquals("Own window A", onFX(() -> {
			CorbitClientUtil.getSourceList().startEdit(modA, null);
			CorbitClientUtil.getSourceList().startEdit(modB, null);
			return nameShownIn(StageUtil.getStage(modA.getUID(), false, null));
		}), "opened from the list");
		onFX(() -> {
			StageUtil.getStage(modA.getUID(), false, null).close();
			StageUtil.getStage(modB.getUID(), false, null).close();
			return null;
		});
	}

	@Test
	@Order(4)
	void workflowMapLinkIsDraggedAndSaved() throws Exception
	{
		for (String strClassID : new String[] { "system.source.folder", "system.filter.file" }) {
			IWComponentModel mod = CorbitClientUtil.getWComponentManager().createWComponent(strClassID);
			mod.setName("Map test " + strClassID);
			CorbitClientUtil.saveWorkflowComponentToBackend(mod);
			waitFor(() -> stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Map test " + strClassID) != null, 20);
		}
		// Workflows, Add new: the editor opens in its own window; Add source and Add filter put
		// the stored components on the map.
		WorkflowMapView map = onFX(() -> {
			for (NavigatorItem item : CorbitClientUtil.getMainPane().getItems())
				if (item.contentProperty().get() instanceof WorkflowListPane)
					((WorkflowListPane) item.contentProperty().get()).addNew(null, null);
			WorkflowMapView view = shown(WorkflowMapView.class);
			view.addSource((AWorkflowSourceModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Map test system.source.folder"));
			view.addFilter((AStationFilterModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Map test system.filter.file"));
			return view;
		});
		waitFor(() -> fxCondition(() -> map.getOutputNodes().size() > 0 && map.getInputNodes().size() > 0), 10);
		Thread.sleep(500);
		drag(centre(onFX(() -> map.getOutputNodes().get(0))), centre(onFX(() -> map.getInputNodes().get(0))));
		waitFor(() -> fxCondition(() -> map.getLinks().size() == 1), 10, "no link drawn");

		WorkflowSetupPane pnl = onFX(() -> shown(WorkflowSetupPane.class));
		String strVIID = onFX(() -> {
			pnl.save();
			pnl.getScene().getWindow().hide();
			return pnl.getOriginalDataModel().getVIID();
		});
		waitFor(() -> CorbitClientUtil.getWorkflowManager().getDataModels().stream()
				.anyMatch(mod -> strVIID.equals(mod.getVIID()) && mod.getWorkflowMap().getWorkflowLinks().size() == 1), 20, "link not saved");
	}

	@Test
	@Order(4)
	void restrictionRowIsAddedToNewFilterAndSaved() throws Exception
	{
		// Filters, Add new, file filter: the empty restriction list shows an add button.
		FilterRestrictionRowList lst = onFX(() -> {
			CorbitClientUtil.getFilterList().addNew("system.filter.file", null);
			return shown(FilterRestrictionRowList.class);
		});
		Thread.sleep(500);
		Region btnAdd = onFX(() -> find(lst.getPlaceholder(), RoundButton.class));
		click(centre(btnAdd));
		waitFor(() -> fxCondition(() -> lst.getItems().size() == 1), 10, "no row added");
		AFilterSetupPane pnl = onFX(() -> {
			@SuppressWarnings("unchecked")
			ComboBox<Object> cmbType = (ComboBox<Object>) lst.getItems().get(0).lookup(".combo-box");
			cmbType.getSelectionModel().select(cmbType.getItems().stream().filter(o -> o instanceof ARestrictionPaneFileSize).findFirst().get());
			return shown(AFilterSetupPane.class);
		});
		String strVIID = onFX(() -> {
			pnl.save();
			pnl.getScene().getWindow().hide();
			return pnl.getOriginalDataModel().getVIID();
		});
		waitFor(() -> CorbitClientUtil.getWComponentManager().getDataModels().stream()
				.anyMatch(mod -> strVIID.equals(mod.getVIID()) && ((AStationFilterModel) mod).getRestrictions().size() == 1
						&& "fileSize".equals(((AStationFilterModel) mod).getRestrictions().get(0).getRestrictionID())), 20, "restriction not saved");
	}

	@Test
	@Order(4)
	void firstRowOfANewFilterIsAddedWithoutFillingTheListWithEmptyCells() throws Exception
	{
		// JavaFX logs "index exceeds maxCellCount" when a list fills its height with cells of no height
		List<String> lstLogged = new CopyOnWriteArrayList<>();
		Logger logger = Logger.getLogger("javafx.scene.control");
		Handler handler = new Handler() {
			public void publish(LogRecord rec) { lstLogged.add(rec.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		logger.addHandler(handler);
		try {
			FilterRestrictionRowList lst = onFX(() -> {
				CorbitClientUtil.getFilterList().addNew("system.filter.file", null);
				return shown(FilterRestrictionRowList.class);
			});
			Thread.sleep(500);
			click(centre(onFX(() -> find(lst.getPlaceholder(), RoundButton.class))));
			waitFor(() -> fxCondition(() -> lst.getItems().size() == 1 && lst.getItems().get(0).getScene() != null), 10, "no row shown");
			onFX(() -> { lst.getScene().getWindow().hide(); return null; });
		} finally {
			logger.removeHandler(handler);
		}
		assertTrue(lstLogged.stream().noneMatch(str -> String.valueOf(str).contains("maxCellCount")), String.valueOf(lstLogged));
	}

	@Test
	@Order(4)
	void filterOfThreeRestrictionsShowsThemWhenOpenedAgain() throws Exception
	{
		AFilterSetupPane pnl = onFX(() -> {
			CorbitClientUtil.getFilterList().addNew("system.filter.file", null);
			AFilterSetupPane pnlSetup = shown(AFilterSetupPane.class);
			pnlSetup.getPaneRestrictionContent().setRowCount(3);
			for (Node row : pnlSetup.getPaneRestrictionContent().getItems()) {
				@SuppressWarnings("unchecked")
				ComboBox<Object> cmbType = (ComboBox<Object>) row.lookup(".combo-box");
				cmbType.getSelectionModel().select(cmbType.getItems().stream().filter(o -> o instanceof ARestrictionPaneFileSize).findFirst().get());
			}
			pnlSetup.save();
			pnlSetup.getScene().getWindow().hide();
			return pnlSetup;
		});
		String strVIID = onFX(() -> pnl.getOriginalDataModel().getVIID());
		waitFor(() -> CorbitClientUtil.getWComponentManager().getDataModels().stream()
				.anyMatch(mod -> strVIID.equals(mod.getVIID()) && ((AStationFilterModel) mod).getRestrictions().size() == 3), 20, "filter not saved");
		// The editor opened again is a window of its own
		AFilterSetupPane pnlOpened = onFX(() -> {
			AWComponentModel mod = (AWComponentModel) CorbitClientUtil.getWComponentManager().getDataModels().stream()
					.filter(modStored -> strVIID.equals(modStored.getVIID())).findFirst().get();
			CorbitClientUtil.getFilterList().startEdit(mod, null);
			return find(StageUtil.getStage(mod.getUID(), false, null).getScene().getRoot(), AFilterSetupPane.class);
		});
		// Each row shows below the one before it
		waitFor(() -> fxCondition(() -> {
			List<? extends Node> lstRow = pnlOpened.getPaneRestrictionContent().getItems();
			return lstRow.get(0).localToScene(0, 0).getY() < lstRow.get(1).localToScene(0, 0).getY()
					&& lstRow.get(1).localToScene(0, 0).getY() < lstRow.get(2).localToScene(0, 0).getY();
		}), 10, "rows not shown");
		onFX(() -> { pnlOpened.getScene().getWindow().hide(); return null; });
	}

	@Test
	@Order(4)
	void multiFolderSourceOpenedAgainAndSavedKeepsItsFolders() throws Exception
	{
		List<String> lstPath = List.of(Files.createTempDirectory(Paths.get("").toAbsolutePath(), "in").toString(),
				Files.createTempDirectory(Paths.get("").toAbsolutePath(), "in").toString());
		SourceMultiFolderModel mod = (SourceMultiFolderModel) CorbitClientUtil.getWComponentManager().createWComponent("system.source.multifolder");
		mod.setName("Client multi folder");
		mod.getHotfolderPaths().addAll(lstPath);
		CorbitClientUtil.saveWorkflowComponentToBackend(mod);
		waitFor(() -> stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Client multi folder") != null, 20);
		// Sources, Edit: a change (the toggle writes the rows to the model) and Save
		onFX(() -> {
			CorbitClientUtil.getSourceList().startEdit((AWComponentModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Client multi folder"), null);
			SourceMultiFolderPane pnl = shown(SourceMultiFolderPane.class);
			pnl.getToggleScanSubfolders().setSelected(true);
			pnl.save();
			pnl.getScene().getWindow().hide();
			return null;
		});
		waitFor(() -> ((SourceMultiFolderModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Client multi folder")).getVersion() > 1, 20, "not saved");
		assertEquals(lstPath, List.copyOf(((SourceMultiFolderModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Client multi folder")).getHotfolderPaths()));
	}

	@Test
	@Order(4)
	void multiFolderSourceScanningSubfoldersShowsItWhenOpenedAgainAndKeepsItWhenSaved() throws Exception
	{
		SourceMultiFolderModel mod = (SourceMultiFolderModel) CorbitClientUtil.getWComponentManager().createWComponent("system.source.multifolder");
		mod.setName("Client multi folder subfolders");
		mod.setScanSubfolders(true);
		CorbitClientUtil.saveWorkflowComponentToBackend(mod);
		waitFor(() -> stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Client multi folder subfolders") != null, 20);
		// Sources, Edit: Scan subfolders shows on; Handle invisible turned on and Save
		assertTrue(onFX(() -> {
			CorbitClientUtil.getSourceList().startEdit((AWComponentModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Client multi folder subfolders"), null);
			SourceMultiFolderPane pnl = shown(SourceMultiFolderPane.class);
			boolean fShown = pnl.getToggleScanSubfolders().isSelected();
			pnl.getToggleHandleInvisible().setSelected(true);
			pnl.save();
			pnl.getScene().getWindow().hide();
			return fShown;
		}), "Scan subfolders not shown");
		waitFor(() -> ((SourceMultiFolderModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Client multi folder subfolders")).getVersion() > 1, 20, "not saved");
		assertTrue(((SourceMultiFolderModel) stored(CorbitClientUtil.getWComponentManager().getDataModels(), "Client multi folder subfolders")).isScanSubfolders());
	}

	@Test
	@Order(4)
	void schedulePartIsInTheSavedScheduleAndReopensWithItsRestrictionOnly() throws Exception
	{
		SchedulePartModel part = onFX(() -> {
			SchedulePartModel mod = new SchedulePartModel();
			mod.setWhenXML("<schedulePartWhenSetup><restrictionRow id=\"hourOfDay\"><value><hourOfDay from=\"10:00\" to=\"11:00\"/></value></restrictionRow></schedulePartWhenSetup>");
			mod.setScheduleTask(ScheduleTask.SECONDLY).setInterval(10);
			// The part's editor, opened on the part and closed, gives the row its part
			SchedulePartPane pnlPart = new SchedulePartPane();
			pnlPart.setSchedulePart(mod);
			ScheduleSetupPane pnl = new ScheduleSetupPane();
			pnl.setSchedule(new ScheduleModel(ScheduleTask.DAILY).setInterval(1));
			find(pnl, SchedulePartDynamicRowList.class).addRow().setSchedulePart(pnlPart.saveSchedulePart());
			List<SchedulePartModel> lstPart = pnl.getUpdatedSchedule().getScheduleParts();
			assertEquals(1, lstPart.size());
			return lstPart.get(0);
		});
		assertEquals(ScheduleTask.SECONDLY, part.getScheduleTask());
		assertEquals(10, part.getInterval());
		assertEquals(1, LUtil.parseRestrictionData(part.getWhenXML()).size());
	}

	@Test
	@Order(4)
	void dailyScheduleAtNineOFiveReopensAsSaved() throws Exception
	{
		ScheduleModel mod = onFX(() -> {
			ScheduleSetupPane pnl = new ScheduleSetupPane();
			pnl.setSchedule(new ScheduleModel(ScheduleTask.DAILY).setInterval(1).setStartTime(9, 5));
			assertEquals("09:05", find(pnl.lookup(".schedule-setup-day"), TimeTextField.class).getText());
			return pnl.getUpdatedSchedule();
		});
		assertEquals(9, mod.getStartTimeHour());
		assertEquals(5, mod.getStartTimeMin());
	}

	@Test
	@Order(4)
	void schedulePartEditorStaysOpenAfterItsRowIsAdded() throws Exception
	{
		// Sources, Add new, multi folder: the scan's edit button opens the schedule in a pop over,
		// and the add button of its additional list opens the new part's editor from it
		onFX(() -> {
			CorbitClientUtil.getSourceList().addNew("system.source.multifolder", null);
			return null;
		});
		Thread.sleep(1000);
		SchedulePartDynamicRowList lst = onFX(() -> {
			find(find(shown(SourceMultiFolderPane.class), RegularScanSetupPane.class), RoundButton.class).fire();
			return shown(SchedulePartDynamicRowList.class);
		});
		Thread.sleep(500);
		click(centre(onFX(() -> find(lst.getPlaceholder(), RoundButton.class))));
		Thread.sleep(1500);
		assertNotNull(onFX(() -> shown(SchedulePartPane.class)), "part editor not open");
		onFX(() -> {
			// closed with a setup chosen, as the editor saves its part when it closes
			SchedulePartModel part = new SchedulePartModel();
			part.setScheduleTask(ScheduleTask.SECONDLY).setInterval(10);
			shown(SchedulePartPane.class).setSchedulePart(part);
			shown(SourceMultiFolderPane.class).getScene().getWindow().hide();
			return null;
		});
	}

	@Test
	@Order(4)
	void userIsSavedAndDeleted() throws Exception
	{
		CorbitUserModel user = new CorbitUserModel();
		user.setName("Client test user");
		user.setLogin("clienttest");
		user.setPassword("secret");
		user.setRole(CorbitUserRole.READ);
		CorbitClientUtil.saveUserToBackend(user);
		waitFor(() -> stored(CorbitClientUtil.getUserManager().getDataModels(), "Client test user") != null, 20);
		assertEquals(CorbitUserRole.READ, stored(CorbitClientUtil.getUserManager().getDataModels(), "Client test user").getRole());

		ServerBridge.getCommonInstance().doDelete(stored(CorbitClientUtil.getUserManager().getDataModels(), "Client test user"));
		waitFor(() -> stored(CorbitClientUtil.getUserManager().getDataModels(), "Client test user") == null, 20);
	}

	@Test
	@Order(4)
	void systemBucketIsSavedAndDeleted() throws Exception
	{
		BucketModel bucket = new BucketModel();
		bucket.setName("Client test bucket");
		bucket.setKey("clientTestKey");
		bucket.setValue("a value");
		CorbitClientUtil.saveSystemBucketToBackend(bucket);
		waitFor(() -> stored(CorbitClientUtil.getSystemBucketManager().getDataModels(), "Client test bucket") != null, 20);
		assertEquals("a value", stored(CorbitClientUtil.getSystemBucketManager().getDataModels(), "Client test bucket").getValue());

		ServerBridge.getCommonInstance().doDelete(stored(CorbitClientUtil.getSystemBucketManager().getDataModels(), "Client test bucket"));
		waitFor(() -> stored(CorbitClientUtil.getSystemBucketManager().getDataModels(), "Client test bucket") == null, 20);
	}

	private static <T extends IVersionModel> T stored(List<T> lst, String strName)
	{
		synchronized (lst) {
			return lst.stream().filter(mod -> strName.equals(mod.getName())).findFirst().orElse(null);
		}
	}

	@Test
	@Order(5)
	void debugWindowListsMessages() throws Exception
	{
		onFX(() -> {
			CorbitClient.showDebug();
			return null;
		});
		CorbitClient.debug("debug window test message");
		// A warning logged through the client's log manager reaches the window too.
		LUtil.log(Level.WARNING, "logged warning test message");
		for (String strMessage : new String[] { "debug window test message", "logged warning test message" })
			waitFor(() -> fxCondition(() -> {
				Stage stage = StageUtil.getStage("debug", false, null);
				ListView<?> lst = (ListView<?>) stage.getScene().getRoot().lookup(".list-view");
				return stage.isShowing() && lst != null
						&& lst.getItems().stream().anyMatch(o -> strMessage.equals(((LogRecord) o).getMessage()));
			}), 10, strMessage);
	}

	@Test
	@Order(6)
	void logoutShowsLogin() throws Exception
	{
		onFX(() -> {
			CorbitClient.logout(true);
			return null;
		});
		waitFor(() -> fxCondition(() -> mstage.getScene().getRoot().lookup(".login-container-pane") != null), 10);
		assertNull(CorbitClient.serverProperty().get());
	}

	@Test
	@Order(7)
	void refusedLoginShowsError() throws Exception
	{
		ServerLocation server = onFX(() -> {
			ServerLocation loc = new ServerLocation("Nowhere", "http://localhost:" + freePort() + "/CorbitServlet", "tester", "wrong");
			CorbitClient.getServerLocations().add(loc);
			return loc;
		});
		login(server);
		waitFor(() -> fxCondition(() -> Window.getWindows().stream()
				.anyMatch(w -> w != mstage && w.getScene() != null && showsText(w.getScene().getRoot(), "Error"))), 30);
		assertNull(CorbitClient.serverProperty().get());
		assertTrue(onFX(() -> !mstage.getScene().getRoot().lookup(".login-container").isDisabled()));
	}

	@Test
	@Order(8)
	void wrongPasswordShowsServerError() throws Exception
	{
		// Through this machine's address towards the tests' second host (.ci/test-host), so the
		// call is not local and the server checks the password.
		ServerLocation server = onFX(() -> {
			ServerLocation loc = new ServerLocation("Remote", mstrServlet.replace("localhost", ServerProcess.TEST_HOST_PEER), "admin", "wrong");
			CorbitClient.getServerLocations().add(loc);
			return loc;
		});
		login(server);
		waitFor(() -> fxCondition(() -> Window.getWindows().stream()
				.anyMatch(w -> w != mstage && w.getScene() != null && showsText(w.getScene().getRoot(), "Invalid user name and/or password"))), 30);
		assertNull(CorbitClient.serverProperty().get());
	}

	@Test
	@Order(9)
	void secondLoginListsComponentTypesOnce() throws Exception
	{
		loginAndWait(onFX(() -> CorbitClient.getServerLocations().stream().filter(loc -> "Test server".equals(loc.getName())).findFirst().get()));
		List<String> lstClassID = onFX(() -> CorbitClientUtil.getWComponentManager().getClasses().stream().map(IWComponentModel::getClassID).collect(Collectors.toList()));
		assertEquals(lstClassID.stream().distinct().count(), lstClassID.size());
	}
}
