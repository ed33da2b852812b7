/*
 * Keeps the client's shared state as static members: managers, panes, properties and lists that
 * are created on first use and reached through the getters here. At login, startup reads the
 * server info element into the version, user, clock offset, license and start-time properties,
 * starts a one-second uptime timer and the broadcast connection, then calls loadSystemSetup.
 * loadSystemSetup fetches the setup and passes it to parseSystemSetup on a new thread, which fills
 * each manager element by element. Saves go the other way: each save method sends a model, then
 * stores the server's returned copy in the manager. Imports check a transfer document's version
 * and type before building and saving a model.
 */
package se.obmevo.corbit.client;

import com.pelbera.AVersionModel;
import com.pelbera.IPropertyModel;
import com.pelbera.IVersionModel;
import com.pelbera.NotificationData;
import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.BTitledPane;
import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.fx.NavigatorItem;
import com.pelbera.fx.OkCancelListener;
import com.pelbera.fx.StageUtil;
import com.pelbera.fx.menu.StageMenuItem;
import com.pelbera.fx.util.AlertUtil;
import com.pelbera.http.AppServerResponse;
import com.pelbera.http.HttpNotification;
import com.pelbera.layout.ILayoutUtilDelegate;
import com.pelbera.layout.LayoutUtil;
import com.pelbera.util.FileUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.OSUtil;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;
import com.vladsch.flexmark.parser.Parser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.IndexRange;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.controlsfx.control.ToggleSwitch;
import org.garribex.options.MarkdownExtensions;
import org.garribex.options.Options;
import org.garribex.preview.MarkdownPreviewPane;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.client.action.ActionListPane;
import se.obmevo.corbit.client.action.ActionRenderer;
import se.obmevo.corbit.client.broadcast.CorbitClientBroadcast;
import se.obmevo.corbit.client.filter.FilterListPane;
import se.obmevo.corbit.client.filter.FilterRenderer;
import se.obmevo.corbit.client.layout.component.CorbitLayoutFTPActionConnection;
import se.obmevo.corbit.client.layout.component.CorbitLayoutFTPSourceConnection;
import se.obmevo.corbit.client.layout.component.CorbitLayoutMacroBrowseFolderTextField;
import se.obmevo.corbit.client.layout.component.CorbitLayoutMacroTextField;
import se.obmevo.corbit.client.layout.component.CorbitLayoutTextArea;
import se.obmevo.corbit.client.layout.component.CorbitLayoutTextField;
import se.obmevo.corbit.client.layout.component.CorbitLayoutToggleSwitch;
import se.obmevo.corbit.client.login.LoginProgressPane;
import se.obmevo.corbit.client.macro.FTMacroCASE;
import se.obmevo.corbit.client.macro.FTMacroD;
import se.obmevo.corbit.client.macro.FTMacroDATE_COMPARE;
import se.obmevo.corbit.client.macro.FTMacroMATH;
import se.obmevo.corbit.client.macro.FTMacroReplacement;
import se.obmevo.corbit.client.manager.ClientCustomIPTCManager;
import se.obmevo.corbit.client.manager.ClientCustomXMPManager;
import se.obmevo.corbit.client.manager.ClientIntegrationManager;
import se.obmevo.corbit.client.manager.ClientServerConfigurationManager;
import se.obmevo.corbit.client.manager.ClientSMTPManager;
import se.obmevo.corbit.client.manager.ClientSystemBucketManager;
import se.obmevo.corbit.client.manager.ClientUserManager;
import se.obmevo.corbit.client.manager.ClientWComponentManager;
import se.obmevo.corbit.client.manager.ClientWorkflowManager;
import se.obmevo.corbit.client.manager.ClientXMPManager;
import se.obmevo.corbit.client.source.ASourceScanSetupPane;
import se.obmevo.corbit.client.source.SourceListPane;
import se.obmevo.corbit.client.source.SourceRenderer;
import se.obmevo.corbit.client.workflow.ClientWorkflowModel;
import se.obmevo.corbit.client.workflow.LayoutComponentType;
import se.obmevo.corbit.client.workflow.WorkflowImportDialog;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.AWorkflowModel;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.common.CorbitUserRole;
import se.obmevo.corbit.common.DatabaseConnectionType;
import se.obmevo.corbit.common.DatabaseDestinationType;
import se.obmevo.corbit.common.DatabaseParameterPlacementType;
import se.obmevo.corbit.common.DatabaseParameterType;
import se.obmevo.corbit.common.DatabaseParameterValueType;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.common.IPTCEditOption;
import se.obmevo.corbit.common.IPTCModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowActionModel;
import se.obmevo.corbit.common.IWorkflowFilterModel;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.IWorkflowSourceModel;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.SchedulePartModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;
import se.obmevo.corbit.common.XMPEditOption;
import se.obmevo.corbit.common.portfolio.PortfolioFieldValueChangeAction;
import se.obmevo.corbit.common.portfolio.PortfolioQueryOperator;
import se.obmevo.corbit.common.portfolio.PortfolioTask;
import se.obmevo.corbit.common.util.CorbitLoggerManager;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.setup.action.ActionAppleScriptPane;
import se.obmevo.corbit.setup.action.ActionBackupPane;
import se.obmevo.corbit.setup.action.ActionBucketPane;
import se.obmevo.corbit.setup.action.ActionCLIPane;
import se.obmevo.corbit.setup.action.ActionCopyPane;
import se.obmevo.corbit.setup.action.ActionDatabasePane;
import se.obmevo.corbit.setup.action.ActionDeletePane;
import se.obmevo.corbit.setup.action.ActionEmailPane;
import se.obmevo.corbit.setup.action.ActionFTPConnectionSetupPane;
import se.obmevo.corbit.setup.action.ActionFTPPane;
import se.obmevo.corbit.setup.action.ActionForEachAssetPane;
import se.obmevo.corbit.setup.action.ActionForEachPane;
import se.obmevo.corbit.setup.action.ActionIPTCPane;
import se.obmevo.corbit.setup.action.ActionImageMagickPane;
import se.obmevo.corbit.setup.action.ActionMovePane;
import se.obmevo.corbit.setup.action.ActionPortfolioPane;
import se.obmevo.corbit.setup.action.ActionRESTPane;
import se.obmevo.corbit.setup.action.ActionTextFilePane;
import se.obmevo.corbit.setup.action.ActionUnzipPane;
import se.obmevo.corbit.setup.action.ActionXMPPane;
import se.obmevo.corbit.setup.filter.FilterEmailPane;
import se.obmevo.corbit.setup.filter.FilterFilePane;
import se.obmevo.corbit.setup.filter.FilterFolderPane;
import se.obmevo.corbit.setup.filter.FilterMiscPane;
import se.obmevo.corbit.setup.filter.FilterTimerPane;
import se.obmevo.corbit.setup.source.SourceEmailPane;
import se.obmevo.corbit.setup.source.SourceFTPConnectionSetupPane;
import se.obmevo.corbit.setup.source.SourceFTPPane;
import se.obmevo.corbit.setup.source.SourceFolderPane;
import se.obmevo.corbit.setup.source.SourceMultiFolderPane;
import se.obmevo.corbit.setup.source.SourcePortfolioCatalogPane;
import se.obmevo.corbit.setup.source.SourceTimerPane;
import se.obmevo.core.LUtil;
import se.obmevo.external.ClientExifTool;
import se.obmevo.external.ClientFFmpeg;
import se.obmevo.external.ClientImageMagick;
import se.obmevo.external.IExternalTool;
import se.obmevo.external.pdftoolbox.ClientCallasPDFToolbox;
import se.obmevo.fx.control.MacroBrowseTextField;
import se.obmevo.fx.control.MacroTextField;
import se.obmevo.fx.skin.MacroUIUtil;
import se.obmevo.macro.IMacro;
import se.obmevo.ui.LGUtil;

/**
 * Every member is static, so this state outlives a logout. shutdown resets only the update timer
 * and broadcast listening. Managers, panes and cached lists stay as they are for the next login.
 */
public class CorbitClientUtil {
	/**
	 * CSS class that createTitledPane adds to every node set as the content of a titled pane it
	 * creates.
	 */
	public static final String CSS_TITLED_PANE_CONTENT = "titled-content";
	/**
	 * Drag-and-drop formats, one for workflow components and one for component links. JavaFX lets
	 * a given format identifier be registered only once per JVM, so code must reuse these
	 * constants and not build new formats with the same identifiers.
	 */
	public static final javafx.scene.input.DataFormat	DATAFORMAT_WORKFLOW_COMPONENT	= new javafx.scene.input.DataFormat(new String[] { "object/workflowcomponent" });
	public static final javafx.scene.input.DataFormat	DATAFORMAT_WCMP_LINK	= new javafx.scene.input.DataFormat(new String[] { "object/workflowcomponentlink" });
	public static final double POP_HELP_SCALE	= .8;
	/**
	 * Largest long value, passed as the temporary startup delay when an imported workflow is
	 * saved. saveWorkflowToBackend applies it only to workflows set to auto-activate.
	 */
	public static final long DELAY_IMPORTED_WORKFLOW_STARTUP	= Long.MAX_VALUE;
	public static double CONTROL_BUTTON_SIZE = 18;
	/**
	 * Highest transfer-document version this client reads. doImport rejects a version below 1,
	 * which includes a missing one. It asks before importing a higher one, so version 2 triggers
	 * the continue-or-cancel warning.
	 */
	public static int TRANSFER_VERSION = 1;
	public static String URL_USER_GUIDE = "http://docs.vendor.example/manual/en/index.html";
	/**
	 * One shared instance, because alert results are compared with it by identity. doImport treats
	 * any other result, including cancel, as a refusal.
	 */
	public static ButtonType BUTTON_CONTINUE = new ButtonType(TextUtil.get("buttonContinue"), ButtonBar.ButtonData.OK_DONE);
	private static ObjectProperty<LicenseInformation> mpropLicense;
	private static ObjectProperty<CorbitUserModel> mpropUser;
	/**
	 * Set to true when first created. It becomes false only when userProperty receives a user
	 * whose role is not READ.
	 */
	private static BooleanProperty mpropReadOnly;
	private static StringProperty mpropServerVersion;
	private static DoubleProperty mpropServerVersionNumber;
	private static ServerConfigPane mpnlServerConfig;
	/**
	 * One formatter reused across logins. startup applies the pattern the server sends before
	 * parsing the start time with it.
	 */
	private static SimpleDateFormat	mdfStartTime;
	private static ObjectProperty<Date>	mpropServerStartTime;
	/**
	 * Client clock minus server clock in milliseconds, recorded by startup. calculateServerUptime
	 * subtracts it so that uptime is measured on the server's clock. Example: a client 5,000 ms
	 * ahead stores 5000, and those 5,000 ms are taken off again when uptime is computed from the
	 * client's current time.
	 */
	private static long	mlTimeDiff;
	/**
	 * Uptime text, refreshed once a second on the JavaFX thread by the task that startup
	 * schedules.
	 */
	private static StringProperty	mpropServerUptimeText;
	/**
	 * Timer for the uptime refresh. shutdown cancels it and sets the field to null, because a
	 * cancelled java.util.Timer accepts no new tasks, so getTimerUpdate must build a new one at
	 * the next startup.
	 */
	private static Timer mtimerUpdate;
	private static StringProperty	mpropBroadcastServer;
	private static ClientIntegrationManager	mmgrExternalTool;
	private static ClientCustomIPTCManager	mmgrCustomizedIPTC;
	private static ClientCustomXMPManager	mmgrCustomizedXMP;
	private static ClientSMTPManager	mmgrSMTP;
	private static ClientSystemBucketManager	mmgrSystemBucket;
	private static ClientUserManager	mmgrUser;
	private static ClientWorkflowManager mmgrStation;
	private static ClientWComponentManager	mmgrStationComponent;
	private static ObservableList<IMacro> mlstMacroBasic;
	private static ObservableList<IMacro> mlstMacroFull;
	private static CorbitClientPane	mpnlMain;
	private static SourceListPane mpnlSourceList;
	private static FilterListPane mpnlFilterList;
	private static ActionListPane mpnlActionList;
	private static CorbitLayoutUtilDelegate	mdelegateLayout;
	/**
	 * Zero-size transparent image made by a snapshot on the JavaFX thread. The field is null until
	 * that scheduled snapshot has run.
	 */
	private static Image	mimgDragEmpty;
	/**
	 * Pending backend updates. addForSave never adds a second entry for an external tool ID that
	 * is already queued; it resets the existing entry with the new tool instead.
	 */
	private static ObservableList<UpdateToBackend>	mlstSaveToDatabaseQueue;
	/**
	 * Cache from component category to the manager's filtered list for that category. wcList fills
	 * it on the first request for each category.
	 */
	private static Map<WorkflowComponentCategoryType, ObservableList<? extends IWComponentModel>> mmapWCList;
	private static CorbitLoggerManager mmgrLogger;

	static {
		// schedules creation of the empty drag image
		CorbitClientUtil.getEmptyDragImage();
	}

	/**
	 * Queues an external tool for saving. The scan and the add both run while holding the queue's
	 * lock, so two callers of this method cannot both miss an existing entry and add two. The
	 * first entry with the same tool ID is reset to the new tool and the scan stops there.
	 */
	public static void addForSave(final IExternalTool tool) {
		synchronized(getQueueForBackend()) {
			boolean fFound = false;

			for(final UpdateToBackend update : getQueueForBackend()) {
				if(update.getObject() instanceof IExternalTool &&
				   tool.getExternalToolID().equals(((IExternalTool)update.getObject()).getExternalToolID())) {
					update.reset(tool);
					fFound = true;
					break;
				}
			}
			if(!fFound) {
				getQueueForBackend().add(new UpdateToBackend(tool));
			}
		}
	}

	/**
	 * Starts a new thread that requests a garbage collection. The timer that init starts calls
	 * this every 30 seconds.
	 */
	public static void blink5000() {
		(new Thread(() -> System.gc())).start();
	}

	public static StringProperty broadcastServerProperty() {
		if(mpropBroadcastServer == null) {
			mpropBroadcastServer = new SimpleStringProperty();
		}
		return mpropBroadcastServer;
	}

	/**
	 * Turns the time since the server started into text of days, hours and minutes; seconds are
	 * computed but never shown. It returns an empty string when no start time is known or when the
	 * uptime is zero or negative.
	 */
	private static String calculateServerUptime() {
		String strResult = "";
		final Date dateStart = CorbitClientUtil.serverStartTimeProperty().get();
		long lUptime = -1;

		if(dateStart != null) {
			// Uptime on the server's clock: the client's current time minus the start time, minus
			// the client-server offset taken at startup.
			lUptime = (System.currentTimeMillis() - dateStart.getTime()) - CorbitClientUtil.serverTimeDiff();
			long lSec = lUptime / 1000;
			long lMin = lUptime / (1000 * 60);
			long lHours = lUptime / (1000 * 60 * 60);
			long lDays = lUptime / (1000 * 60 * 60 * 24);

			// Each unit is first a total and is then cut to the remainder above the next larger
			// unit. Example: 90,061,000 ms gives totals of 90061 s, 1501 min, 25 h and 1 day.
			// These reduce to 1 s, 1 min and 1 h, so the text reads 1 day 1 hour 1 minute in the
			// active language.
			lSec -= lMin * 60;
			lMin -= lHours * 60;
			lHours -= lDays * 24;
			if(lDays > 0) {
				strResult += lDays + " " + (lDays == 1 ? TextUtil.get("day") : TextUtil.get("days")) + " ";
			}
			// Once a larger unit has been written, the smaller ones follow even when they are
			// zero, so 2 days and 0 hours still shows the hours. 45 minutes on its own shows only
			// minutes.
			if(strResult.length() > 0 || lHours > 0) {
				strResult += lHours + " " + (lHours == 1 ? TextUtil.get("hour") : TextUtil.get("hours")) + " ";
			}
			if(strResult.length() > 0 || lMin > 0) {
				strResult += lMin + " " + (lMin == 1 ? TextUtil.get("minute") : TextUtil.get("minutes"));
			}
		}
		// Any uptime from 1 to 59,999 ms replaces the built text with the less-than-one-minute
		// phrase. Otherwise the text would be empty, since the minutes are 0.
		return lUptime > 0 && lUptime < (1000 * 60) ? TextUtil.get("lessThanOneMinute") : strResult;
	}

	/**
	 * True if at least one dropped file parses as XML with a transfer version of 1 or more. The
	 * upper limit is not checked here, so newer versions count as valid and doImport warns about
	 * them later.
	 */
	public static boolean checkIfDnDContainsValidTransfer(final DragEvent evt) {
		final List<Document> lst = CorbitClientUtil.getDnDDocument(evt);

		for(final Document doc : lst) {
			if(CorbitClientUtil.getDnDTransferVersion(doc) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the scene for an edit window: an empty menu bar set up by initMenuBar, above the
	 * setup pane with its bottom bar. The cancel and save buttons look up the stage under
	 * strStageUID, so the stage must be registered under the same UID.
	 */
	public static Scene createEditScene(final String strStageUID, final ASetupPane<? extends IVersionModel> pnlSetup, final OkCancelListener listenerOC) {
		AppScene								scene;
		AppMenuRoot								root;
		MenuBar									barMenu;
		Region									regContent;

		// configure the scene
		barMenu = CorbitClientUtil.createMenuBarEdit();
		regContent = CorbitClientUtil.createEditStageRoot(strStageUID, pnlSetup, listenerOC);
		root = new AppMenuRoot(barMenu, regContent, false, false);
		scene = new AppScene(root);
		return scene;
	}

	/**
	 * Wraps the setup pane in a scroll pane, with a bottom bar holding the pane's dialog-bottom
	 * node on the left and cancel and save on the right. The pane's user data acts as a saved
	 * flag: save sets it to TRUE before closing. The hiding handler reports CANCEL only when the
	 * flag is not set, so closing by cancel or by the window's own close control counts as cancel.
	 */
	private static Region createEditStageRoot(final String strStageUID, final ASetupPane<? extends IVersionModel> pnlSetup, final OkCancelListener listenerOC) {
		HBox								pnlSetupButton;
		PelberaBorderPane					pnlSetupContainer;
		Button								btnCancelEdit, btnSave;
		ScrollPane							scrollSetup;

		pnlSetupContainer = new PelberaBorderPane();
		// Without a listener there is no one to tell about a cancel, so no hiding handler is
		// installed.
		if(listenerOC != null) {
			pnlSetupContainer.sceneProperty().addListener((observable, oldScene, newScene) -> {
				if(newScene != null) {
					// The container can join a scene before that scene is in a window. In that
					// case the handler waits for the window to be set and installs itself on it
					// then.
					if(newScene.getWindow() == null) {
						newScene.windowProperty().addListener((ob, oldWindow, newWindow) -> newWindow.setOnHiding(evt -> {
							if(!Boolean.TRUE.equals(pnlSetup.getUserData())) {
								listenerOC.ocResult(OkCancelListener.BUTTON.CANCEL, null);
							}
						}));
					} else {
						newScene.getWindow().setOnHiding(evt -> {
							if(!Boolean.TRUE.equals(pnlSetup.getUserData())) {
								listenerOC.ocResult(OkCancelListener.BUTTON.CANCEL, null);
							}
						});
					}
				}
			});
		}

		scrollSetup = new ScrollPane();
		scrollSetup.getStyleClass().addAll("setup-scroll");
		// The unbounded max size lets the setup pane fill the scroll pane, which fits its content
		// to both width and height.
		pnlSetup.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		scrollSetup.contentProperty().set(pnlSetup);
		scrollSetup.setFitToWidth(true);
		scrollSetup.setFitToHeight(true);
		pnlSetupContainer.setCenter(scrollSetup);

		// create edit button
		pnlSetupButton = new HBox();
		pnlSetupButton.setSpacing(13);
		pnlSetupButton.setAlignment(Pos.CENTER_RIGHT);
		btnCancelEdit = new Button();
		btnCancelEdit.setText(TextUtil.get("cancel"));
		// Cancel only closes the stage, looked up again by UID at click time; the hiding handler
		// above reports CANCEL. If no stage is found, nothing happens.
		btnCancelEdit.setOnAction(evt -> {
			Stage				stageC;

			stageC = StageUtil.getStage(strStageUID, false, null);
			if(stageC != null) {
				stageC.close();
			}
		});
		btnSave = new Button();
		btnSave.setText(TextUtil.get("save"));
		// The steps run in order: the pane saves, the flag is set so the coming hiding event is
		// not taken as cancel, the listener gets OK with the edited model, and only then is the
		// stage closed.
		btnSave.setOnAction(evt -> {
			Stage				stageC;

			pnlSetup.save();
			pnlSetup.setUserData(Boolean.TRUE);
			if(listenerOC != null) {
				listenerOC.ocResult(OkCancelListener.BUTTON.OK, pnlSetup.getEditingDataModel());
			}
			stageC = StageUtil.getStage(strStageUID, false, null);
			if(stageC != null) {
				stageC.close();
			}
		});
		// Save stays disabled for as long as the pane reports that it cannot save.
		btnSave.disableProperty().bind(pnlSetup.canSaveProperty().not());
		pnlSetupButton.getChildren().addAll(btnCancelEdit, btnSave);

		final AnchorPane pnlB = new AnchorPane();
		pnlB.getStyleClass().addAll("setup-button-container");
		final PelberaBorderPane pnlDB = new PelberaBorderPane();
		// The dialog-bottom node can be set before or after this call. Its current value is placed
		// here, and the listener replaces it on every later change, null included.
		if(pnlSetup.dialogBottomProperty().get() != null) {
			pnlDB.setLeft(pnlSetup.dialogBottomProperty().get());
		}
		pnlSetup.dialogBottomProperty().addListener(observable -> (pnlDB).setLeft(pnlSetup.dialogBottomProperty().get()));
		pnlB.getChildren().add(pnlDB);
		pnlB.getChildren().add(pnlSetupButton);

		AnchorPane.setLeftAnchor(pnlDB, 13d);
		AnchorPane.setTopAnchor(pnlDB, 13d);
		AnchorPane.setRightAnchor(pnlSetupButton, 13d);
		AnchorPane.setTopAnchor(pnlSetupButton, 8d);
		AnchorPane.setBottomAnchor(pnlSetupButton, 8d);
		pnlSetupContainer.setBottom(pnlB);

		return pnlSetupContainer;
	}

	/**
	 * Returns a markdown renderer.
	 * @param strMarkdownText Markdown text
	 * @return Renderer
	 */
	public static Node createMarkdownRenderer(final String strMarkdownText) {
		// Fills a web-type preview pane with the text and the AST parsed from it, and returns the
		// pane's node.
		MarkdownPreviewPane		pnlRenderer;
		Parser	parser;
		com.vladsch.flexmark.util.ast.Node	astRoot;

		pnlRenderer = new MarkdownPreviewPane();
		pnlRenderer.setRendererType(Options.RendererType.CommonMark);
		pnlRenderer.setType(MarkdownPreviewPane.Type.Web);
		// The parser gets the extension set for the same CommonMark renderer type as the pane, so
		// that its AST matches the pane's settings.
		parser = Parser.builder().extensions(MarkdownExtensions.getFlexmarkExtensions(Options.RendererType.CommonMark)).build();
		pnlRenderer.editorSelectionProperty().set(new IndexRange(0,0));
		astRoot = parser.parse(strMarkdownText);
		pnlRenderer.markdownTextProperty().set(strMarkdownText);
		pnlRenderer.markdownASTProperty().set(astRoot);
		return pnlRenderer.getNode();
	}

	/**
	 * Each of the plain create-menu-bar variants returns an empty bar that gets only the platform
	 * setup from initMenuBar. createMenuBarMain is the only one that adds menus.
	 */
	public static MenuBar createMenuBarDebug() {
		MenuBar				menuBar;

		menuBar = new MenuBar();
		CorbitClientUtil.initMenuBar(menuBar);
		return menuBar;
	}

	public static MenuBar createMenuBarEdit() {
		MenuBar				menuBar;

		menuBar = new MenuBar();
		CorbitClientUtil.initMenuBar(menuBar);
		return menuBar;
	}

	public static MenuBar createMenuBarExportWorkflow() {
		MenuBar				menuBar;

		menuBar = new MenuBar();
		CorbitClientUtil.initMenuBar(menuBar);
		return menuBar;
	}

	public static MenuBar createMenuBarExportWorkflowWizard() {
		MenuBar				menuBar;

		menuBar = new MenuBar();
		CorbitClientUtil.initMenuBar(menuBar);
		return menuBar;
	}

	public static MenuBar createMenuBarImportWorkflow() {
		MenuBar				menuBar;

		menuBar = new MenuBar();
		CorbitClientUtil.initMenuBar(menuBar);
		return menuBar;
	}

	public static MenuBar createMenuBarServerConfig() {
		final MenuBar				menuBar;

		menuBar = new MenuBar();
		CorbitClientUtil.initMenuBar(menuBar);
		return menuBar;
	}

	public static MenuBar createMenuBarLogin() {
		final MenuBar				menuBar;

		menuBar = new MenuBar();
		CorbitClientUtil.initMenuBar(menuBar);
		return menuBar;
	}

	/**
	 * Builds the main bar with three menus: File with logout, Window with one item per stage, and
	 * Help with the user guide.
	 */
	public static MenuBar createMenuBarMain() {
		final MenuBar				menuBar;
		final Menu					menuFile;
		final Menu					menuWindow;
		MenuItem					itemLogout;
		StageMenuItem				itemStage;
		final Menu					menuHelp;
		MenuItem					itemUserGuide;

		menuBar = new MenuBar();
		CorbitClientUtil.initMenuBar(menuBar);
		menuFile = new Menu(TextUtil.get("menuFile"));
		itemLogout = new MenuItem(TextUtil.get("logout"));
		itemLogout.addEventHandler(ActionEvent.ACTION, evt -> CorbitClient.logout(true));
		menuFile.getItems().add(itemLogout);
		menuBar.getMenus().add(menuFile);
		menuWindow = new Menu(TextUtil.get("menuWindow"));
		itemStage = new StageMenuItem(StageUtil.getPrimaryStage());
		menuWindow.getItems().add(itemStage);
		// The Window menu is rebuilt from scratch on every change to the stage map: the primary
		// stage first, then each stage in the map's iteration order. Each main bar created adds
		// its own listener to the map.
		StageUtil.getStages().addListener(new InvalidationListener() {
			@Override
			public void invalidated(final Observable observable) {
				StageMenuItem				itemStage;

				menuWindow.getItems().clear();
				itemStage = new StageMenuItem(StageUtil.getPrimaryStage());
				menuWindow.getItems().add(itemStage);
				for(final Stage stage : StageUtil.getStages().values()) {
					itemStage = new StageMenuItem(stage);
					menuWindow.getItems().add(itemStage);
				}
			}
		});
		menuBar.getMenus().add(menuWindow);
		menuHelp = new Menu(TextUtil.get("menuHelp"));
		itemUserGuide = new MenuItem(TextUtil.get("userGuide"));
		itemUserGuide.addEventHandler(ActionEvent.ACTION, evt -> CorbitClientUtil.showManual());
		menuHelp.getItems().add(itemUserGuide);
		menuBar.getMenus().add(menuHelp);

		return menuBar;
	}

	/**
	 * Builds a list view with one renderer per component of the category, in the models' natural
	 * order. Renderers are made through the class's no-argument constructor and must be Nodes,
	 * because they are cast to Node for the style class and the click handler. The list is a
	 * snapshot, so later changes to the manager's data add or remove no renderers.
	 */
	@SuppressWarnings("unchecked")
	public static <E extends IStationComponentRenderer<V>, V extends IWComponentModel> ListView<E> createMiniList(final WorkflowComponentCategoryType type, final Class<E> clsRenderer, final EventHandler<MouseEvent> handlerMouseClick) throws InstantiationException, IllegalAccessException {
		final ListView<E> lst = new ListView<>();
		ObservableList<V> lstData = (ObservableList<V>)CorbitClientUtil.getWComponentManager().getFilteredDataModels(type);
		SortedList<V> lstSorted = lstData.sorted();
		ObservableList<E> lstRenderer = FXCollections.observableArrayList();
		E renderer = null;

		for(final V s : lstSorted) {
			renderer = clsRenderer.newInstance();
			((Node)renderer).getStyleClass().add("small");
			if(handlerMouseClick != null) {
				((Node)renderer).addEventHandler(MouseEvent.MOUSE_CLICKED, handlerMouseClick);
			}
			renderer.setStationComponentModel(s);
			lstRenderer.add(renderer);
		}
		lst.setItems(lstRenderer);
		lstData = null;
		lstSorted = null;
		lstRenderer = null;
		renderer = null;
		return lst;
	}

	/**
	 * Mini list for actions. The filter and source variants below differ only in the category and
	 * the renderer class.
	 */
	public static ListView<ActionRenderer> createMiniListAction(final EventHandler<MouseEvent> handlerMouseClick) throws InstantiationException, IllegalAccessException {
		return CorbitClientUtil.createMiniList(WorkflowComponentCategoryType.ACTION, ActionRenderer.class, handlerMouseClick);
	}

	public static ListView<FilterRenderer> createMiniListFilter(final EventHandler<MouseEvent> handlerMouseClick) throws InstantiationException, IllegalAccessException {
		return CorbitClientUtil.createMiniList(WorkflowComponentCategoryType.FILTER, FilterRenderer.class, handlerMouseClick);
	}

	public static ListView<SourceRenderer> createMiniListSource(final EventHandler<MouseEvent> handlerMouseClick) throws InstantiationException, IllegalAccessException {
		return CorbitClientUtil.createMiniList(WorkflowComponentCategoryType.SOURCE, SourceRenderer.class, handlerMouseClick);
	}

	/**
	 * One line "source: text" per notification; empty when there are none.
	 */
	public static String createNotificationTooltip(final List<NotificationData> lstNotification) {
		final StringBuilder			str;

		str = new StringBuilder();
		for(final NotificationData notification : lstNotification) {
			str.append(str.length() > 0 ? "\n" : "").append(notification.getSource()).append(": ").append(notification.getText()); //NON-NLS - NON-NLS
		}
		return str.toString();
	}

	/**
	 * Label naming a setting in front of its field.
	 */
	public static Label createTitleLabel(final String strTitle) {
		final Label					lbl;

		lbl = new Label(strTitle);
		lbl.getStyleClass().add("label-title"); //NON-NLS
		return lbl;
	}

	public static BTitledPane createTitledPane() {
		BTitledPane pnl;

		// Each node set as content gets the content style class. The height is left free to grow.
		pnl = new BTitledPane();
		pnl.contentProperty().addListener((observable, oldNode, newNode) -> {
				if(newNode != null) {
					newNode.getStyleClass().add(CSS_TITLED_PANE_CONTENT);
				}
			});
		pnl.setMaxHeight(Double.MAX_VALUE);
		pnl.setWindowSizeChanger(false);
		return pnl;
	}

	public static void doImport(final File file) throws IOException, XPathExpressionException, IllegalArgumentException {
		// Reads a file as XML and imports it without preview. Any failure in reading, parsing or
		// importing is caught and only written to the client's debug output, so the declared
		// exceptions never reach the caller.
		Document doc = null;

		CorbitClient.debug("File is dropped: " + file); //NON-NLS
		try {
			doc = StringUtil.getXMLDocument(FileUtil.readFile(file));
			CorbitClientUtil.doImport(file.getName(), doc, false);
		} catch(final Throwable e) {
			CorbitClient.debug("Import error", e);
		}
	}

	public static void doImport(final String strFileName, final Document doc, final boolean fPreview) throws IOException, XPathExpressionException, IllegalArgumentException {
		// Imports a transfer document in three steps: the version check, the search for the
		// navigator item that handles the document's transfer type, and then either the import
		// wizard or a direct save. In preview mode the duplicate checks are skipped and nothing is
		// saved.
		int iTransferVersion = -1;
		boolean fImport = true;

		CorbitClient.debug("Imports " + strFileName); //NON-NLS
		iTransferVersion = CorbitClientUtil.getDnDTransferVersion(doc);
		fImport = true;
		// A missing or non-numeric version comes back as -1, so it fails here just like version 0.
		if(iTransferVersion < 1) {
			AlertUtil.alert(Alert.AlertType.ERROR, TextUtil.get("dialogTitleError"), TextUtil.get("dndDialogTextNoValidTransferFile", new String[] { strFileName })); //NON-NLS
			fImport = false;
		} else if(iTransferVersion > CorbitClientUtil.TRANSFER_VERSION) {
			final Optional<ButtonType> result = AlertUtil.alert(Alert.AlertType.WARNING, TextUtil.get("dialogTitleWarning"), TextUtil.get("dndDialogTextNewerTransferFile", new String[] { strFileName }), CorbitClientUtil.BUTTON_CONTINUE, ButtonType.CANCEL); //NON-NLS

			if(result.get() != CorbitClientUtil.BUTTON_CONTINUE) {
				fImport = false;
			}
		}
		if(fImport) {
			final TransferType type = CorbitClientUtil.getDnDTransferType(doc);
			CorbitTransferableNavigatorItem itemTransfer;
			AVersionModel				mod;

			CorbitClient.debug("Import type " + type); //NON-NLS
			// Only the first navigator item with a matching transfer type is used, because the
			// break at the end of its block stops the search. If no item matches, nothing is
			// imported and no message is shown.
			for(final NavigatorItem item : CorbitClientUtil.getMainPane().getItems()) {
				if(item instanceof CorbitTransferableNavigatorItem) {
					itemTransfer = (CorbitTransferableNavigatorItem)item;
					if(itemTransfer.getTransferType() == type) {
						CorbitClientUtil.getMainPane().showContent(item);
						// The component-type attribute chooses the default model. That model's
						// setup then comes from the first element under the setup element.
						mod = itemTransfer.createDefaultModel((String)StringUtil.getXPathResult(doc.getDocumentElement(), "//corbit-transfer/@component-type", null, XPathConstants.STRING)); //NON-NLS
						CorbitClient.debug("Import handles model " + mod); //NON-NLS
						mod.setXML((Element)StringUtil.getXPathResult(doc.getDocumentElement(), "//corbit-transfer/setup/*[1]", null, XPathConstants.NODE)); //NON-NLS
						CorbitClient.debug("Import has set XML in model"); //NON-NLS
						// Checks each existing item against the new model. A matching VIID is
						// refused outright; a matching VCID only asks, showing both names. The
						// first refusal stops the loop.
						for(final AVersionModel modExisting : itemTransfer.getItems()) {
							if(fPreview) {
								continue;
							}
							if(modExisting.getVIID().equals(mod.getVIID())) {
								AlertUtil.alert(Alert.AlertType.ERROR, TextUtil.get("dialogTitleWarning"), TextUtil.get("dndDialogTextExistingVIID", new String[] {
											strFileName, modExisting.getName() }), ButtonType.OK); //NON-NLS
								fImport = false;
								break;
							} else if(modExisting.getVCID().equals(mod.getVCID())) {
								final Optional<ButtonType> result = AlertUtil.alert(Alert.AlertType.WARNING, TextUtil.get("dialogTitleWarning"), TextUtil.get("dndDialogTextExistingVCID", new String[] { strFileName,
											modExisting.getName(), mod.getName() }), CorbitClientUtil.BUTTON_CONTINUE, ButtonType.CANCEL); //NON-NLS

								if(result.get() != CorbitClientUtil.BUTTON_CONTINUE) {
									fImport = false;
									break;
								}
							}
						}
						if(fImport) {
							// An import-wizard element sends a workflow to the workflow import
							// dialog. For actions, filters and sources that carry a wizard
							// element, nothing further happens.
							final Element elWizard = (Element)StringUtil.getXPathResult(doc.getDocumentElement(), "//corbit-transfer/import-wizard", null, XPathConstants.NODE); //NON-NLS

							if(elWizard != null) {
								switch(type) {
									case WORKFLOW:
										WorkflowImportDialog.doImport(strFileName, (AWorkflowModel)mod, doc.getDocumentElement(), fPreview);
										break;
									case ACTION:
									case FILTER:
									case SOURCE:
									default:
										break;
								}
							} else {
								// Without a wizard, a preview only reports success. A real import
								// saves the model and its children and then shows the success
								// notice. An exception that escapes the save skips that notice.
								if(fPreview) {
									AlertUtil.notification(TextUtil.get("dialogTitleSuccessfulImport"), TextUtil.get("dialogTextSuccessfulImportWithougWizardPreview")).showInformation();
								} else {
									CorbitClient.debug("Saves model to backend"); //NON-NLS
									try {
										CorbitClientUtil.saveTransferModelToBackend(mod);
										CorbitClientUtil.notifySuccessfulImport(strFileName);
									} catch(final Exception e) {
										CorbitClient.debug("Failed to import", e); //NON-NLS
									}
								}
							}
						}
						itemTransfer = null;
						break;
					}
				}
			}
		}
	}

	/**
	 * Calls for edit of a workflow component.
	 * @param componentModel Component data model
	 */
	public static void editWorkflowComponent(final IWComponentModel componentModel) {
		// A null model does nothing. Otherwise the edit window opens only if a registered setup
		// pane supports the model's class ID.
		if(componentModel != null) {
			AWorkflowComponentSetupPane<IWComponentModel>	pnlSetupTmp;
			Scene						scene;
			Stage						stage;

			pnlSetupTmp = null;
			// The first registered pane whose supported class IDs contain the model's class ID
			// decides which pane class is used. A reflection failure is printed and leaves no
			// pane, so no window opens.
			for(final AWorkflowComponentSetupPane<?> pnl : CorbitClientUtil.getWComponentManager().getSetupPanes()) {
				if(pnl.getSupportedClassIDs().contains(componentModel.getClassID())) {
					try {
						pnlSetupTmp = (AWorkflowComponentSetupPane<IWComponentModel>)pnl.getClass().newInstance();
					} catch(InstantiationException | IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			if(pnlSetupTmp != null) {
				final AWorkflowComponentSetupPane<IWComponentModel> pnlSetup = pnlSetupTmp;

				// Each edit window gets its own instance of the registered pane's class, bound to
				// this model.
				pnlSetup.setDataModel(componentModel);
				// The model's VIID serves both as the edit scene's stage UID and as the key for
				// the stage, so the scene's buttons find and close this very stage. No OK/cancel
				// listener is passed, so no result is reported back.
				scene = CorbitClientUtil.createEditScene(componentModel.getVIID(), pnlSetup, null);
				stage = StageUtil.getStage(componentModel.getVIID(), true, scene);
				CorbitClientUtil.modifyStageHeight(stage);
				if(stage != null) {
					stage.titleProperty().bind(pnlSetup.windowTitleProperty());
					stage.show();
					stage.toFront();
				}
			}
			pnlSetupTmp = null;
		}
	}

	public static ActionListPane getActionList() {
		// Lazily created single action list pane. The filter, source and main pane getters follow
		// the same pattern.
		final ActionListPane getActionList;
		if(CorbitClientUtil.mpnlActionList == null) {
			CorbitClientUtil.mpnlActionList = new ActionListPane();
		}
		getActionList = CorbitClientUtil.mpnlActionList;
		return getActionList;
	}

	public static ClientCustomIPTCManager getCustomIPTCManager() {
		if(CorbitClientUtil.mmgrCustomizedIPTC == null) {
			CorbitClientUtil.mmgrCustomizedIPTC = new ClientCustomIPTCManager();
		}
		return CorbitClientUtil.mmgrCustomizedIPTC;
	}

	public static ClientCustomXMPManager getCustomXMPManager() {
		if(CorbitClientUtil.mmgrCustomizedXMP == null) {
			CorbitClientUtil.mmgrCustomizedXMP = new ClientCustomXMPManager();
		}
		return CorbitClientUtil.mmgrCustomizedXMP;
	}

	public static SimpleDateFormat getDateFormatStartTime() {
		// The one formatter for the server start time. startup replaces its pattern with the one
		// the server sends.
		if(CorbitClientUtil.mdfStartTime == null) {
			CorbitClientUtil.mdfStartTime = new SimpleDateFormat();
		}
		return CorbitClientUtil.mdfStartTime;
	}

	private static List<Document> getDnDDocument(final DragEvent evt) {
		// Parses every file on the dragboard as XML. A file whose reading throws an IOException is
		// skipped, and a drag without files gives an empty list.
		final List<Document> lst = new ArrayList<>();
		Document docTmp = null;

		if(evt.getDragboard().hasFiles()) {
			for(final File file : evt.getDragboard().getFiles()) {
				try {
					docTmp = StringUtil.getXMLDocument(FileUtil.readFile(file));
					lst.add(docTmp);
				} catch(final IOException e) {
				}
			}
		}
		docTmp = null;
		return lst;
	}

	private static TransferType getDnDTransferType(final Document doc) {
		// Reads the transfer-type attribute with an absolute path, so the transfer element must be
		// the document root. Any exception, in the XPath step or in parsing, gives null.
		TransferType typeTransfer = null;

		try {
			typeTransfer = TransferType.parse(doc == null? null : (String)StringUtil.getXPathResult(doc.getDocumentElement(), "/corbit-transfer/@transfer-type", null, XPathConstants.STRING)); //NON-NLS
		} catch(final Exception e) {
		}
		return typeTransfer;
	}

	private static int getDnDTransferVersion(final Document doc) {
		// Parses the root's transfer-version attribute as an int. In XPath a missing attribute
		// evaluates to an empty string, which fails to parse, so the result is -1. A null document
		// or any other failure also gives -1.
		String strTransferVersion = null;
		int iVersion = -1;

		try {
			strTransferVersion = doc == null? null : (String)StringUtil.getXPathResult(doc.getDocumentElement(), "/corbit-transfer/@transfer-version", null, XPathConstants.STRING); //NON-NLS
			iVersion = Integer.parseInt(strTransferVersion);
		} catch(final Exception e) {
		}
		return iVersion;
	}

	public static Image getEmptyDragImage() {
		// The snapshot has to run on the JavaFX thread, so it is scheduled with runLater, and this
		// call returns the field as it stands: null until the snapshot has run. A call made before
		// then schedules another snapshot. The static initializer makes the first call when the
		// class loads.
		if(CorbitClientUtil.mimgDragEmpty == null) {
			final Circle circle1 = new Circle(0, 0, 0);

			circle1.setStroke(Color.TRANSPARENT);
			circle1.setFill(Color.TRANSPARENT);
			final SnapshotParameters param = new SnapshotParameters();
			param.setFill(Color.TRANSPARENT);
			param.setViewport(new Rectangle2D(0, 0, 0, 0));
			Platform.runLater(() -> CorbitClientUtil.mimgDragEmpty = circle1.snapshot(param, null));
		}
		return CorbitClientUtil.mimgDragEmpty;
	}

	public static ClientIntegrationManager getExternalToolManager() {
		// Single integration tool manager; loadExternalTool adds to its tool list and
		// saveExternalToolSetupToBackend updates it.
		if(CorbitClientUtil.mmgrExternalTool == null) {
			CorbitClientUtil.mmgrExternalTool = new ClientIntegrationManager();
		}
		return CorbitClientUtil.mmgrExternalTool;
	}

	public static FilterListPane getFilterList() {
		final FilterListPane getFilterList;
		if(CorbitClientUtil.mpnlFilterList == null) {
			CorbitClientUtil.mpnlFilterList = new FilterListPane();
		}
		getFilterList = CorbitClientUtil.mpnlFilterList;
		return getFilterList;
	}

	public static String getHumanName(final DatabaseDestinationType item) {
		// Localized label for a destination type. NONE gives the localized none text, and null or
		// an unlisted value gives an empty string.
		if(item != null) {
			switch(item) {
				case SERVICE:
					return TextUtil.get("databaseConnectionDestination-service"); //NON-NLS
				case SID:
					return TextUtil.get("databaseConnectionDestination-sid"); //NON-NLS
				case NONE:
					return TextUtil.get("none"); //NON-NLS
				default:
					break;
			}
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final DatabaseConnectionType item) {
		// Localized label for each connection type. NONE gives the none text, and null or an
		// unlisted value gives an empty string.
		if(item != null) {
			switch(item) {
				case FILEMAKER:
					return TextUtil.get("databaseType-filemaker"); //NON-NLS
				case MSSQL:
					return TextUtil.get("databaseType-mssql"); //NON-NLS
				case MYSQL:
					return TextUtil.get("databaseType-mysql"); //NON-NLS
				case ORACLE:
					return TextUtil.get("databaseType-oracle"); //NON-NLS
				case POSTGRESQL:
					return TextUtil.get("databaseType-postgresql"); //NON-NLS
				case SQLSERVER:
					return TextUtil.get("databaseType-sqlserver"); //NON-NLS
				case NONE:
					return TextUtil.get("none"); //NON-NLS
				default:
					break;
			}
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final DatabaseParameterType item) {
		// Unlike the destination and connection overloads, NONE gives an empty string here rather
		// than the none text.
		if(item != null) {
			switch(item) {
				case INPUT:
					return TextUtil.get("databaseParameterType-input"); //NON-NLS
				case INPUT_OUTPUT:
					return TextUtil.get("databaseParameterType-inputOutput"); //NON-NLS
				case OUTPUT:
					return TextUtil.get("databaseParameterType-output"); //NON-NLS
				case NONE:
				default:
					return ""; //NON-NLS
			}
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final DatabaseParameterPlacementType item) {
		// Localized label for index or key placement; NONE, null and any other value give an empty
		// string.
		if(item != null) {
			switch(item) {
				case INDEX:
					return TextUtil.get("databaseParameterPlacement-index"); //NON-NLS
				case KEY:
					return TextUtil.get("databaseParameterPlacement-key"); //NON-NLS
				case NONE:
				default:
					return ""; //NON-NLS
			}
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final DatabaseParameterValueType item) {
		// Localized label for each parameter value type. NONE, null and any unlisted value give an
		// empty string.
		if(item != null) {
			switch(item) {
				case BIG_INT:
					return TextUtil.get("databaseParameterValue-bigint"); //NON-NLS
				case BINARY:
					return TextUtil.get("databaseParameterValue-binary"); //NON-NLS
				case BIT:
					return TextUtil.get("databaseParameterValue-bit"); //NON-NLS
				case BLOB:
					return TextUtil.get("databaseParameterValue-blob"); //NON-NLS
				case BOOLEAN:
					return TextUtil.get("databaseParameterValue-boolean"); //NON-NLS
				case CHAR:
					return TextUtil.get("databaseParameterValue-char"); //NON-NLS
				case CLOB:
					return TextUtil.get("databaseParameterValue-clob"); //NON-NLS
				case DATE:
					return TextUtil.get("databaseParameterValue-date"); //NON-NLS
				case DECIMAL:
					return TextUtil.get("databaseParameterValue-decimal"); //NON-NLS
				case DISTINCT:
					return TextUtil.get("databaseParameterValue-distinct"); //NON-NLS
				case DOUBLE:
					return TextUtil.get("databaseParameterValue-double"); //NON-NLS
				case FLOAT:
					return TextUtil.get("databaseParameterValue-float"); //NON-NLS
				case INTEGER:
					return TextUtil.get("databaseParameterValue-integer"); //NON-NLS
				case LONG_VARBINARY:
					return TextUtil.get("databaseParameterValue-longvarbinary"); //NON-NLS
				case LONG_VARCHAR:
					return TextUtil.get("databaseParameterValue-longvarchar"); //NON-NLS
				case NUMERIC:
					return TextUtil.get("databaseParameterValue-numeric"); //NON-NLS
				case REAL:
					return TextUtil.get("databaseParameterValue-real"); //NON-NLS
				case SMALL_INT:
					return TextUtil.get("databaseParameterValue-smallint"); //NON-NLS
				case NULL:
					return TextUtil.get("databaseParameterValue-null"); //NON-NLS
				case TIME:
					return TextUtil.get("databaseParameterValue-time"); //NON-NLS
				case TIMESTAMP:
					return TextUtil.get("databaseParameterValue-timestamp"); //NON-NLS
				case TINY_INT:
					return TextUtil.get("databaseParameterValue-tinyint"); //NON-NLS
				case VARBINARY:
					return TextUtil.get("databaseParameterValue-varbinary"); //NON-NLS
				case VARCHAR:
					return TextUtil.get("databaseParameterValue-varchar"); //NON-NLS
				case NONE:
				default:
					return ""; //NON-NLS
			}
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final IPTCEditOption item) {
		// Maps replace, append and precede to the shared edit labels, the same keys the XMP
		// overload uses. Any other value or null gives an empty string.
		if(item != null) {
			if(item != null) {
				switch(item) {
					case REPLACE:
						return TextUtil.get("edit-replace"); //NON-NLS
					case APPEND:
						return TextUtil.get("edit-append"); //NON-NLS
					case PRECEDE:
						return TextUtil.get("edit-precede"); //NON-NLS
				}
			}
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final IPTCModel item) {
		// Custom fields show their own name; standard ones show a localized name looked up by the
		// key IPTC_ followed by the field. Both end with the field in brackets, so field F reads
		// as label [F].
		if(item != null) {
			if(item.isCustom()) {
				return item.getName() + " [" + item.getField() + "]"; //NON-NLS
			} else {
				return TextUtil.get("IPTC_" + item.getField()) + " [" + item.getField() + "]"; //NON-NLS
			}
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final PortfolioFieldValueChangeAction item) {
		// Localized label for each field value change action; an unlisted value gives an empty
		// string. The switch reads the argument directly, so it must not be null.
		switch(item) {
			case ADD:
				return TextUtil.get("actionOperator-add"); //NON-NLS
			case APPEND:
				return TextUtil.get("actionOperator-append"); //NON-NLS
			case DELETE:
				return TextUtil.get("actionOperator-delete"); //NON-NLS
			case DELETE_ALL_VALUES:
				return TextUtil.get("actionOperator-deleteAllValues"); //NON-NLS
			case REPLACE:
				return TextUtil.get("actionOperator-replace"); //NON-NLS
			case REPLACE_ALL_VALUES:
				return TextUtil.get("actionOperator-replaceallValues"); //NON-NLS
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final PortfolioTask item) {
		// Localized label for each task, with the same rules as the change-action overload:
		// non-null argument, and an empty string for unlisted values.
		switch(item) {
			case GET_ASSET_DERIVATIVE:
				return TextUtil.get("portfolioTask-getAssetDerivative"); //NON-NLS
			case GET_ASSET_ORIGINAL:
				return TextUtil.get("portfolioTask-getAssetOriginal"); //NON-NLS
			case GET_ASSETS:
				return TextUtil.get("portfolioTask-getAssets"); //NON-NLS
			case LIST_CATALOGS:
				return TextUtil.get("portfolioTask-listCatalogs"); //NON-NLS
			case UPDATE_ASSETS:
				return TextUtil.get("portfolioTask-updateAssets"); //NON-NLS
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final PortfolioQueryOperator item) {
		// Localized label for each query operator, with the same non-null precondition; an
		// unlisted value gives an empty string.
		switch(item) {
			case AND:
				return TextUtil.get("operator-and"); //NON-NLS
			case ASSETS_BY_ID:
				return TextUtil.get("operator-assetsById"); //NON-NLS
			case CONTAINS:
				return TextUtil.get("operator-contains"); //NON-NLS
			case ENDS_WITH:
				return TextUtil.get("operator-endsWith"); //NON-NLS
			case EQUALS:
				return TextUtil.get("operator-equals"); //NON-NLS
			case GREATER_THAN:
				return TextUtil.get("operator-greaterThan"); //NON-NLS
			case GREATER_THAN_OR_EQUALS:
				return TextUtil.get("operator-greaterThanOrEquals"); //NON-NLS
			case LESS_THAN:
				return TextUtil.get("operator-lessThan"); //NON-NLS
			case LESS_THAN_OR_EQUALS:
				return TextUtil.get("operator-lessThanOrEquals"); //NON-NLS
			case MATCH_UNPARSED_QUERY:
				return TextUtil.get("operator-matchUnparsedQuery"); //NON-NLS
			case NOT_CONTAINS:
				return TextUtil.get("operator-notContains"); //NON-NLS
			case NOT_ENDS_WITH:
				return TextUtil.get("operator-notEndsWith"); //NON-NLS
			case NOT_EQUALS:
				return TextUtil.get("operator-notEquals"); //NON-NLS
			case NOT_NULL:
				return TextUtil.get("operator-notNull"); //NON-NLS
			case NOT_STARTS_WITH:
				return TextUtil.get("operator-notStartsWith"); //NON-NLS
			case NULL:
				return TextUtil.get("operator-null"); //NON-NLS
			case OR:
				return TextUtil.get("operator-or"); //NON-NLS
			case STARTS_WITH:
				return TextUtil.get("operator-startsWith"); //NON-NLS
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final XMPEditOption item) {
		// Same labels as the IPTC edit option overload; null or another value gives an empty
		// string.
		if(item != null) {
			switch(item) {
				case REPLACE:
					return TextUtil.get("edit-replace"); //NON-NLS
				case APPEND:
					return TextUtil.get("edit-append"); //NON-NLS
				case PRECEDE:
					return TextUtil.get("edit-precede"); //NON-NLS
			}
		}
		return ""; //NON-NLS
	}

	public static String getHumanName(final XMPModel item) {
		// The human-readable namespace name and the property name, joined by a dash.
		if(item != null) {
			return item.getNamespaceHuman() + " - " + item.getPropertyName(); //NON-NLS
		}
		return ""; //NON-NLS
	}

	private static ILayoutUtilDelegate getLayoutDelegate() {
		// Created once; init installs this same delegate into LayoutUtil.
		if(CorbitClientUtil.mdelegateLayout == null) {
			CorbitClientUtil.mdelegateLayout = new CorbitLayoutUtilDelegate();
		}
		return CorbitClientUtil.mdelegateLayout;
	}

	public static CorbitLoggerManager getLogManager() {
		// Created as the client's logger manager subclass; init hands this same instance to LUtil.
		if(CorbitClientUtil.mmgrLogger == null) {
			CorbitClientUtil.mmgrLogger = new CorbitClientLoggerManager();
		}
		return CorbitClientUtil.mmgrLogger;
	}

	/**
	 * Returns the basic macro list
	 * @return Macro list for default macros
	 */
	public static ObservableList<IMacro> getMacroListBasic() {
		// Built once: two replacement macros made with the strings % and ,% followed by four
		// macros of other kinds, six in all and in this order.
		if(CorbitClientUtil.mlstMacroBasic == null) {
			CorbitClientUtil.mlstMacroBasic = FXCollections.observableArrayList();
			CorbitClientUtil.mlstMacroBasic.add(new FTMacroReplacement("%"));
			CorbitClientUtil.mlstMacroBasic.add(new FTMacroReplacement(",%"));
			CorbitClientUtil.mlstMacroBasic.add(new FTMacroCASE());
			CorbitClientUtil.mlstMacroBasic.add(new FTMacroD());
			CorbitClientUtil.mlstMacroBasic.add(new FTMacroDATE_COMPARE());
			CorbitClientUtil.mlstMacroBasic.add(new FTMacroMATH());
		}
		return CorbitClientUtil.mlstMacroBasic;
	}

	/**
	 * Returns full list of macros.
	 * @return Macro list for full macros
	 */
	public static ObservableList<IMacro> getMacroListFull() {
		// Starts as a copy of the basic list's contents at the time of the first call; later
		// additions to either list do not reach the other.
		if(CorbitClientUtil.mlstMacroFull == null) {
			CorbitClientUtil.mlstMacroFull = FXCollections.observableArrayList();
			CorbitClientUtil.mlstMacroFull.addAll(CorbitClientUtil.getMacroListBasic());
		}
		return CorbitClientUtil.mlstMacroFull;
	}

	public static CorbitClientPane getMainPane() {
		final CorbitClientPane getMainPane;
		if(CorbitClientUtil.mpnlMain == null) {
			CorbitClientUtil.mpnlMain = new CorbitClientPane();
		}
		getMainPane = CorbitClientUtil.mpnlMain;
		return getMainPane;
	}

	public static String getPrettyList(final List<? extends IPropertyModel> lstData) {
		// Builds one bullet line per item, each starting with a newline and a tab. Up to six items
		// are all listed. For more than six, only the first five are listed, followed by a line
		// with the localized more-items text filled with the remaining count. Example: 8 items
		// give 5 bullets plus a line saying 3 more, while 6 items give 6 bullets. A null list
		// gives an empty string.
		final StringBuilder str = new StringBuilder();
		int iM;

		str.append(""); //NON-NLS
		iM = lstData == null? 0 : lstData.size() > 6? 5 : lstData.size();
		for(int i = 0; i < iM; i++) {
			str.append("\n\t\u2022 ").append( //NON-NLS
					CorbitClientUtil.prettyPrint(lstData.get(i))).append(""); //NON-NLS
		}
		if(lstData != null && lstData.size() > 6) {
			str.append("\n\t\u2022 ").append(TextUtil.get("_moreItems_", new String[] { (lstData.size() - 5) + "" })).append(""); //NON-NLS
		}
		str.append(""); //NON-NLS
		return str.toString();
	}

	private static ObservableList<UpdateToBackend> getQueueForBackend() {
		// Lazily created queue; addForSave locks on the list this returns.
		if(CorbitClientUtil.mlstSaveToDatabaseQueue == null) {
			CorbitClientUtil.mlstSaveToDatabaseQueue = FXCollections.observableArrayList();
		}
		return CorbitClientUtil.mlstSaveToDatabaseQueue;
	}

	/**
	 * Describes a schedule part's restrictions as text: months, days of the month, weekdays and
	 * hour ranges, each group comma-separated and followed by a comma, then the part's own
	 * schedule text. Example: a part allowing January, March and Monday from 8 to 17 gives Jan,
	 * Mar, Mon, 8 - 17, followed by the schedule text, with names and hours as the locale and
	 * parsers return them.
	 */
	public static String getSchedulePartString(final SchedulePartModel part) {
		String strResult = ""; //NON-NLS
		List<Map<String, String>> vData = null;
		Map<String, String> hsstrRestriction = null;
		Map<String, String> hsRestriction = null;
		String strID = null;
		String strValue = null;
		String strHourOfDay = ""; //NON-NLS
		String strDayOfWeek = ""; //NON-NLS
		String strDayOfMonth = ""; //NON-NLS
		String strMonthOfYear = ""; //NON-NLS

		try {
			// If the restriction XML cannot be parsed, the error is printed, the loop below runs
			// zero times, and only the schedule text remains.
			vData = LUtil.parseRestrictionData(part.getWhenXML());
		} catch(XPathExpressionException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		for(int i = 0, iM = vData == null? 0 : vData.size(); i < iM; i++) {
			hsstrRestriction = vData.get(i);
			// Each restriction is a map whose id names its kind and whose value holds that kind's
			// setup. A missing key or a null map gives null.
			strID = hsstrRestriction == null || !hsstrRestriction.containsKey("id")? null : hsstrRestriction.get("id"); //NON-NLS
			strValue = hsstrRestriction == null || !hsstrRestriction.containsKey("value")? null : hsstrRestriction.get("value"); //NON-NLS
			if("hourOfDay".equals(strID)) { //NON-NLS
				hsRestriction = SchedulePartModel.parseHourOfDaySetup(strValue);
				// Several hourOfDay restrictions each add a from - to range, separated by commas.
				strHourOfDay += (strHourOfDay.length() > 0? ", " : "") + hsRestriction.get("from") + " - " + hsRestriction.get("to"); //NON-NLS
			}
			if("dayOfWeek".equals(strID)) { //NON-NLS
				hsRestriction = SchedulePartModel.parseDayOfWeekSetup(strValue);

				final String[] rgstrWeekDay = new String[] {
					TextUtil.get("shortDayMon"), //NON-NLS
					TextUtil.get("shortDayTue"), //NON-NLS
					TextUtil.get("shortDayWed"), //NON-NLS
					TextUtil.get("shortDayThu"), //NON-NLS
					TextUtil.get("shortDayFri"), //NON-NLS
					TextUtil.get("shortDaySat"), //NON-NLS
					TextUtil.get("shortDaySun") }; //NON-NLS
				// Weekday flags are read from the keys day0 to day6, where index 0 holds the
				// Monday label, so a true day6 adds the Sunday label.
				for(int j = 0; j < rgstrWeekDay.length; j++) {
					strDayOfWeek += "true".equals(hsRestriction.get("day" + j))? (strDayOfWeek.length() > 0? ", " : "") + rgstrWeekDay[j] : ""; //NON-NLS
				}
			}
			if("dayOfMonth".equals(strID)) { //NON-NLS
				hsRestriction = SchedulePartModel.parseDayOfMonthSetup(strValue);
				// Day-of-month flags use the keys date1 to date31, and each true one adds its
				// number.
				for(int j = 0; j < 31; j++) {
					strDayOfMonth += "true".equals(hsRestriction.get("date" + (j + 1))) ? (strDayOfMonth.length() > 0? ", " : "") + (j + 1) : ""; //NON-NLS
				}
			}
			if("monthOfYear".equals(strID)) { //NON-NLS
				hsRestriction = SchedulePartModel.parseMonthOfYearSetup(strValue);

				final String[] rgstrMonth = new String[] {
					TextUtil.get("shortMonthJanuary"), //NON-NLS
					TextUtil.get("shortMonthFebruary"), //NON-NLS
					TextUtil.get("shortMonthMars"), //NON-NLS
					TextUtil.get("shortMonthApril"), //NON-NLS
					TextUtil.get("shortMonthMay"), //NON-NLS
					TextUtil.get("shortMonthJune"), //NON-NLS
					TextUtil.get("shortMonthJuly"), //NON-NLS
					TextUtil.get("shortMonthAugust"), //NON-NLS
					TextUtil.get("shortMonthSeptember"), //NON-NLS
					TextUtil.get("shortMonthOctober"), //NON-NLS
					TextUtil.get("shortMonthNovember"), //NON-NLS
					TextUtil.get("shortMonthDecember") }; //NON-NLS
				// Month flags use the keys month1 to month12, matched in order to the labels
				// starting with January.
				for(int j = 0; j < rgstrMonth.length; j++) {
					strMonthOfYear += "true".equals(hsRestriction.get("month" + (j + 1))) ? (strMonthOfYear.length() > 0? ", " : "") + rgstrMonth[j] : ""; //NON-NLS
				}
			}
		}
		// The order of the groups is fixed here and does not depend on the order of the
		// restrictions in the XML.
		strResult += strMonthOfYear.length() > 0? strMonthOfYear + ", " : ""; //NON-NLS
		strResult += strDayOfMonth.length() > 0? strDayOfMonth + ", " : ""; //NON-NLS
		strResult += strDayOfWeek.length() > 0? strDayOfWeek + ", " : ""; //NON-NLS
		strResult += strHourOfDay.length() > 0? strHourOfDay + ", " : ""; //NON-NLS
		strResult += CorbitClientUtil.getScheduleText(part);
		vData = null;
		hsstrRestriction = null;
		hsRestriction = null;
		strID = null;
		strValue = null;
		strHourOfDay = null;
		strDayOfWeek = null;
		strDayOfMonth = null;
		strMonthOfYear = null;
		return strResult;
	}

	/**
	 * Formats a schedule by task type. Daily and weekly use the every-at template with the
	 * interval, the unit and a zero-padded start time; hourly and secondly give every N plus the
	 * unit; any other task gives an empty base. A note is added when extra schedule parts exist. A
	 * null schedule gives an empty string.
	 */
	public static String getScheduleText(final ScheduleModel schd) {
		final String strStandard = "";
		String strResult = "";
		StringBuffer str = null;

		if(schd != null) {
			switch(schd.getScheduleTask()) {
				case DAILY:
					// An hour or minute below 10 gets a leading zero, so 7 and 5 become 07:05.
					strResult = strStandard + TextUtil.get("everyAt", new String[] { schd.getInterval() + "", TextUtil.get("day_s"), (schd.getStartTimeHour() < 10? "0" : "") + schd.getStartTimeHour() + ":" + (schd.getStartTimeMin() < 10? "0" : "") + schd.getStartTimeMin() }); //NON-NLS - NON-NLS
					break;
				case HOURLY:
					strResult = strStandard + TextUtil.get("every") + " " + schd.getInterval() + " " + TextUtil.get("hour_s"); //NON-NLS
					break;
				case SECONDLY:
					strResult = strStandard + TextUtil.get("every") + " " + schd.getInterval() + " " + TextUtil.get("second_s"); //NON-NLS
					break;
				case WEEKLY:
					str = new StringBuffer();
					// Selected weekdays are taken by index from the shared weekday labels, joined
					// with commas and added in parentheses. With no day selected, empty
					// parentheses are still added.
					for(int i = 0; i < schd.getSelectedDays().length; i++) {
						if(schd.getSelectedDays()[i]) {
							str.append(str.length() > 0? ", " : ""); //NON-NLS
							str.append(ASourceScanSetupPane.WEEK_DAYS[i]);
						}
					}
					strResult = strStandard + TextUtil.get("everyAt", new String[] { schd.getInterval() + "", TextUtil.get("week_s"), (schd.getStartTimeHour() < 10? "0" : "") + schd.getStartTimeHour() + ":" + (schd.getStartTimeMin() < 10? "0" : "") + schd.getStartTimeMin() }) + " (" + str + ")"; //NON-NLS - NON-NLS
					break;
				default:
					break;
			}
			if(schd.getScheduleParts().size() > 0) {
				strResult += " (" + TextUtil.get("additionalSetupIsPresent") + ")"; //NON-NLS
			}
		}
		str = null;
		return strResult;
	}

	/**
	 * The server configuration pane, made once.
	 */
	public static ServerConfigPane getPaneServerConfig() {
		if(CorbitClientUtil.mpnlServerConfig == null) {
			CorbitClientUtil.mpnlServerConfig = new ServerConfigPane();
		}
		return CorbitClientUtil.mpnlServerConfig;
	}

	public static ClientSMTPManager getSMTPManager() {
		if(CorbitClientUtil.mmgrSMTP == null) {
			CorbitClientUtil.mmgrSMTP = new ClientSMTPManager();
		}
		return CorbitClientUtil.mmgrSMTP;
	}

	public static SourceListPane getSourceList() {
		final SourceListPane getSourceList;
		if(CorbitClientUtil.mpnlSourceList == null) {
			CorbitClientUtil.mpnlSourceList = new SourceListPane();
		}
		getSourceList = CorbitClientUtil.mpnlSourceList;
		return getSourceList;
	}

	public static ClientSystemBucketManager getSystemBucketManager() {
		if(CorbitClientUtil.mmgrSystemBucket == null) {
			CorbitClientUtil.mmgrSystemBucket = new ClientSystemBucketManager();
		}
		return CorbitClientUtil.mmgrSystemBucket;
	}

	private static Timer getTimerUpdate() {
		// Creates a new timer after shutdown has cancelled and cleared the previous one.
		if(CorbitClientUtil.mtimerUpdate == null) {
			CorbitClientUtil.mtimerUpdate = new Timer();
		}
		return CorbitClientUtil.mtimerUpdate;
	}

	public static ClientUserManager getUserManager() {
		if(CorbitClientUtil.mmgrUser == null) {
			CorbitClientUtil.mmgrUser = new ClientUserManager();
		}
		return CorbitClientUtil.mmgrUser;
	}

	public static ClientWComponentManager getWComponentManager() {
		// Single component manager used by the mini lists, the edit windows, setup loading and the
		// save methods.
		if(CorbitClientUtil.mmgrStationComponent == null) {
			CorbitClientUtil.mmgrStationComponent = new ClientWComponentManager();
		}
		return CorbitClientUtil.mmgrStationComponent;
	}

	public static ClientWorkflowManager getWorkflowManager() {
		if(CorbitClientUtil.mmgrStation == null) {
			CorbitClientUtil.mmgrStation = new ClientWorkflowManager();
		}
		return CorbitClientUtil.mmgrStation;
	}

	public static void init() {
		// One-time setup before login: sets the macro UI texts, installs the log, XMP and layout
		// helpers, registers the setup panes, ties shutdown to the server property, and starts a
		// 30-second timer.
		MacroUIUtil.macroPopOverTitleProperty().set(TextUtil.get("macroPopupTitle")); //NON-NLS
		MacroUIUtil.macroSetupTextCopyProperty().set(TextUtil.get("copy")); //NON-NLS
		MacroUIUtil.macroSetupTextUseProperty().set(TextUtil.get("use")); //NON-NLS
		MacroUIUtil.macroSetupTextUseAllProperty().set(TextUtil.get("useAll")); //NON-NLS
		MacroUIUtil.textContextMenuAddMacroProperty().set(TextUtil.get("contextMenu-addMacro")); //NON-NLS
		MacroUIUtil.textContextMenuCopyProperty().set(TextUtil.get("contextMenu-copy")); //NON-NLS
		MacroUIUtil.textContextMenuCutProperty().set(TextUtil.get("contextMenu-cut")); //NON-NLS
		MacroUIUtil.textContextMenuDeleteProperty().set(TextUtil.get("contextMenu-delete")); //NON-NLS
		MacroUIUtil.textContextMenuPasteProperty().set(TextUtil.get("contextMenu-paste")); //NON-NLS
		MacroUIUtil.textContextMenuRedoProperty().set(TextUtil.get("contextMenu-redo")); //NON-NLS
		MacroUIUtil.textContextMenuSelectAllProperty().set(TextUtil.get("contextMenu-selectAll")); //NON-NLS
		MacroUIUtil.textContextMenuUndoProperty().set(TextUtil.get("contextMenu-undo")); //NON-NLS

		LUtil.setLogManager(CorbitClientUtil.getLogManager());
		FTUtil.setXMPManager(new ClientXMPManager());
		LayoutUtil.layoutUtilDelegateProperty().set(CorbitClientUtil.getLayoutDelegate());
		// Only the email source pane is wrapped, so a failure creating or registering it is
		// printed and the other panes still register. Any other pane that throws here ends init at
		// that point.
		try {
			CorbitClientUtil.getWComponentManager().registerSetupPane(new SourceEmailPane());
		} catch(final Throwable t) {
			t.printStackTrace();
		}
		// If two panes support the same class ID, editWorkflowComponent uses whichever comes first
		// in the manager's list.
		CorbitClientUtil.getWComponentManager().registerSetupPane(new SourceFolderPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new SourceFTPPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new SourceMultiFolderPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new SourcePortfolioCatalogPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new SourceTimerPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new FilterEmailPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new FilterFilePane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new FilterFolderPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new FilterMiscPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new FilterTimerPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionAppleScriptPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionBackupPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionBucketPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionCLIPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionCopyPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionDatabasePane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionDeletePane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionEmailPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionForEachPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionForEachAssetPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionFTPPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionImageMagickPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionIPTCPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionMovePane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionPortfolioPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionRESTPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionTextFilePane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionUnzipPane());
		CorbitClientUtil.getWComponentManager().registerSetupPane(new ActionXMPPane());

		// When the server property becomes null, shutdown runs; any other new value is ignored
		// here.
		CorbitClient.serverProperty().addListener((observable, oldValue, newValue) -> {
			if(newValue == null) {
				CorbitClientUtil.shutdown();
			}
		});

		(new Timer()).schedule(new TimerTask() {
			// Runs on its own java.util.Timer, first after 30 s and then every 30 s, calling
			// blink5000. shutdown cancels only the update timer, not this one.
			@Override
			public void run() {
				CorbitClientUtil.blink5000();
			}
		}, 1000 * 30, 1000 * 30);
	}

	public static void initMenuBar(final MenuBar menuBar) {
		// On macOS the bar moves to the system menu bar; on other systems it stays in the window.
		if(OSUtil.isMacOSX()) {
			menuBar.useSystemMenuBarProperty().set(true);
		}
	}

	public static boolean isReadOnly() {
		return CorbitClientUtil.readOnlyProperty().get();
	}

	public static ObjectProperty<LicenseInformation> licenseProperty() {
		if(CorbitClientUtil.mpropLicense == null) {
			CorbitClientUtil.mpropLicense = new SimpleObjectProperty<>();
		}
		return CorbitClientUtil.mpropLicense;
	}

	private static void loadCustomizedIPTCElement(final Element elXML) {
		// Builds a customized IPTC model from one element and hands it to the manager. The loaded
		// count rises only after the XML has been read, before the manager change. Any failure is
		// printed and logged with the formatted XML, and the caller moves on to the next element;
		// if formatting the XML also fails, that error is printed instead.
		IPTCModel				cmp;

		cmp = null;
		try {
			cmp = new IPTCModel();
			cmp.setXML(elXML);
			LoginProgressPane.addLoadedCustomizedIPTC();
			CorbitClientUtil.getCustomIPTCManager().change(cmp);
		} catch(final Throwable e) {
			System.err.println("Could not load customized IPTC from XML"); //NON-NLS
			try {
				System.err.println(StringUtil.formatXML(elXML));
				LogUtil.log(Level.SEVERE, "Could not load customized IPTC from XML<br /><i>" + //NON-NLS
							StringUtil.formatXML(elXML) + "</i>", e); //NON-NLS
			} catch(final TransformerException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private static void loadCustomXMPElement(final Element elXML) {
		// Same flow as the IPTC loader, for custom XMP definitions and their loaded count.
		XMPModel				cmp;

		cmp = null;
		try {
			cmp = new XMPModel();
			cmp.setXML(elXML);
			LoginProgressPane.addLoadedCustomizedXMP();
			CorbitClientUtil.getCustomXMPManager().change(cmp);
		} catch(final Throwable e) {
			System.err.println("Could not load customized XMP from XML"); //NON-NLS
			try {
				System.err.println(StringUtil.formatXML(elXML));
				LogUtil.log(Level.SEVERE, "Could not load customized XMP from XML<br /><i>" + //NON-NLS
							StringUtil.formatXML(elXML) + "</i>", e); //NON-NLS
			} catch(final TransformerException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private static void loadDefaultXMPElement(final Element elXML) {
		// Default XMP entries go to the manager's list of defaults and advance no loaded count.
		XMPModel				cmp;

		cmp = null;
		try {
			cmp = new XMPModel();
			cmp.setXML(elXML);
			CorbitClientUtil.getCustomXMPManager().addDefaultXMP(cmp);
		} catch(final Throwable e) {
			System.err.println("Could not load default XMP from XML"); //NON-NLS
			try {
				System.err.println(StringUtil.formatXML(elXML));
				LogUtil.log(Level.SEVERE, "Could not load default XMP from XML<br /><i>" + //NON-NLS
							StringUtil.formatXML(elXML) + "</i>", e); //NON-NLS
			} catch(final TransformerException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private static void loadExternalTool(final Element elXML) {
		// Looks up the tool by the element's tool-id attribute among the manager's tools; the loop
		// has no break, so with duplicates the last match wins. A tool not yet present is created
		// only for the four IDs in the switch and added to the manager; any other ID leaves the
		// element unused. The setup XML is then applied to the tool that was found or created.
		IExternalTool			tool;
		String					strToolID;

		tool = null;
		strToolID = null;
		try {
			strToolID = (String)StringUtil.getXPathResult(elXML, "./@tool-id", null, XPathConstants.STRING); //NON-NLS
			for(final IExternalTool toolTmp : CorbitClientUtil.getExternalToolManager().getAllExternalTools()) {
				if(toolTmp.getExternalToolID().equals(strToolID)) {
					tool = toolTmp;
				}
			}
			if(tool == null) {
				switch(strToolID) {
					case "exiftool": //NON-NLS
						tool = new ClientExifTool();
						break;
					case "imagemagick": //NON-NLS
						tool = new ClientImageMagick();
						break;
					case "ffmpeg": //NON-NLS
						tool = new ClientFFmpeg();
						break;
					case "callas-pdftoolbox": //NON-NLS
						tool = new ClientCallasPDFToolbox();
						break;
					default:
						break;
				}
				if(tool != null) {
					CorbitClientUtil.getExternalToolManager().getAllExternalTools().add(tool);
				}
			}
			if(tool != null) {
				tool.setSetupXML(elXML, true, true);
			}
		} catch(final Throwable e) {
			System.err.println("Could not load external tool from XML"); //NON-NLS
			try {
				System.err.println(StringUtil.formatXML(elXML));
				LogUtil.log(Level.SEVERE, "Could not load external tool from XML<br /><i>" + //NON-NLS
							StringUtil.formatXML(elXML) + "</i>", e); //NON-NLS
			} catch(final TransformerException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private static void loadSMTPElement(final Element elXML) {
		// Same flow as the IPTC loader, for SMTP settings and the SMTP loaded count.
		SMTPModel				cmp;

		cmp = null;
		try {
			cmp = new SMTPModel();
			cmp.setXML(elXML);
			LoginProgressPane.addLoadedSMTP();
			CorbitClientUtil.getSMTPManager().change(cmp);
		} catch(final Throwable e) {
			System.err.println("Could not load SMTP from XML"); //NON-NLS
			try {
				System.err.println(StringUtil.formatXML(elXML));
				LogUtil.log(Level.SEVERE, "Could not load SMTP from XML<br /><i>" + //NON-NLS
							StringUtil.formatXML(elXML) + "</i>", e); //NON-NLS
			} catch(final TransformerException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private static void loadStationComponentElement(final Element elXML) {
		// The manager builds the component from the element. Even when the result is null or an
		// exception is thrown, the loaded count still advances for the category guessed from the
		// class ID, so the progress totals can be reached.
		AWComponentModel		cmp;
		String					strClassID;
		int						iIndex;

		cmp = null;
		strClassID = null;
		try {
			cmp = CorbitClientUtil.getWComponentManager().createWComponent(elXML);
			if(cmp != null) {
				LoginProgressPane.addLoadedComponent(cmp.getCategory());
				CorbitClientUtil.getWComponentManager().change(cmp);
			} else {
				try {
					// The class ID is cut from the formatted XML text: from the first quoted
					// classID, skip to the next >, then take everything up to the following <.
					// Example: text with "classID">a.b.filter.X< gives a.b.filter.X, which counts
					// as a filter. action is tested before filter and source. An ID with none of
					// the three counts nothing, and any string error is swallowed.
					strClassID = StringUtil.formatXML(elXML);
					iIndex = strClassID.indexOf("\"classID\""); //NON-NLS
					iIndex = strClassID.indexOf(">", iIndex); //NON-NLS
					strClassID = strClassID.substring(iIndex + 1, strClassID.indexOf("<", iIndex)); //NON-NLS
					if(strClassID.indexOf(".action") != -1) { //NON-NLS
						LoginProgressPane.addLoadedComponent(WorkflowComponentCategoryType.ACTION);
					} else if(strClassID.indexOf(".filter") != -1) { //NON-NLS
						LoginProgressPane.addLoadedComponent(WorkflowComponentCategoryType.FILTER);
					} else if(strClassID.indexOf(".source") != -1) { //NON-NLS
						LoginProgressPane.addLoadedComponent(WorkflowComponentCategoryType.SOURCE);
					}
				} catch(final Exception e) {
				}
			}
		} catch(final Throwable e) {
			// The same class ID guess as above, repeated on the exception path before the failure
			// is logged.
			try {
				strClassID = StringUtil.formatXML(elXML);
				iIndex = strClassID.indexOf("\"classID\""); //NON-NLS
				iIndex = strClassID.indexOf(">", iIndex); //NON-NLS
				strClassID = strClassID.substring(iIndex + 1, strClassID.indexOf("<", iIndex)); //NON-NLS
				if(strClassID.indexOf(".action") != -1) { //NON-NLS
					LoginProgressPane.addLoadedComponent(WorkflowComponentCategoryType.ACTION);
				} else if(strClassID.indexOf(".filter") != -1) { //NON-NLS
					LoginProgressPane.addLoadedComponent(WorkflowComponentCategoryType.FILTER);
				} else if(strClassID.indexOf(".source") != -1) { //NON-NLS
					LoginProgressPane.addLoadedComponent(WorkflowComponentCategoryType.SOURCE);
				}
			} catch(final Exception e1) {
			}
			System.err.println("Could not load workflow component from XML"); //NON-NLS
			try {
				System.err.println(StringUtil.formatXML(elXML));
				LogUtil.log(Level.SEVERE, "Could not load workflow component from XML<br /><i>" + //NON-NLS
							StringUtil.formatXML(elXML) + "</i>", e); //NON-NLS
			} catch(final TransformerException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private static void loadSystemBucketElement(final Element elXML) {
		// Same flow as the IPTC loader, for system buckets and their loaded count.
		BucketModel				cmp;

		cmp = null;
		try {
			cmp = new BucketModel();
			cmp.setXML(elXML);
			LoginProgressPane.addLoadedSystemBucket();
			CorbitClientUtil.getSystemBucketManager().change(cmp);
		} catch(final Throwable e) {
			System.err.println("Could not load system bucket from XML"); //NON-NLS
			try {
				System.err.println(StringUtil.formatXML(elXML));
				LogUtil.log(Level.SEVERE, "Could not load system bucket from XML<br /><i>" + //NON-NLS
							StringUtil.formatXML(elXML) + "</i>", e); //NON-NLS
			} catch(final TransformerException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private static void loadSystemSetup() throws TransformerException, IOException {
		// Fetches the system setup from the server on the calling thread, registers the workflow
		// component classes it lists, and copies the expected counts into the login progress
		// totals. An exception thrown by the server call propagates to startup, which logs out.
		NodeList				lst;
		String					strClassID;
		final AppServerResponse	response;

		lst = null;
		strClassID = null;
		LoginProgressPane.setProgress(LoginProgressPane.LoginProgressState.LOAD_SYSTEM_SETUP, 0.0f, TextUtil.get("loadingSystemSetup")); //NON-NLS
		response = ServerBridge.getCommonInstance().doGetSystemSetup();
		try {
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//workflowComponentClassList/workflowComponentClass", null, XPathConstants.NODESET); //NON-NLS
		} catch(XPathExpressionException | IllegalArgumentException e1) {
			e1.printStackTrace();
		}
		// Each login registers the server's classes anew
		CorbitClientUtil.getWComponentManager().getClasses().clear();
		// Progress during registration is i divided by the class count, so 4 classes report 0,
		// 0.25, 0.5 and 0.75, then 1 after the loop. An empty list skips the loop, so there is no
		// division by zero. A class that fails to register is printed and logged, and the others
		// still register.
		for(int i = 0, iM1 = (lst == null? 0 : lst.getLength()); i < iM1; i++) {
			LoginProgressPane.setProgress(LoginProgressPane.LoginProgressState.LOAD_SYSTEM_SETUP, ((1f * i) / iM1), TextUtil.get("loadingSystemSetup") + " " + strClassID); //NON-NLS - NON-NLS
			try {
				strClassID = (String)StringUtil.getXPathResult((Element)lst.item(i), ".", null, XPathConstants.STRING); //NON-NLS
				CorbitClientUtil.getWComponentManager().registerClassID(strClassID);
			} catch(final Throwable e) {
				System.err.println("Could not load workflow component class"); //NON-NLS
				System.err.println(StringUtil.formatXML(lst.item(i)));
				e.printStackTrace();
				LogUtil.log(Level.SEVERE, "Could not load workflow component class<br /><i>" + //NON-NLS
							StringUtil.formatXML(lst.item(i)) + "</i>", e); //NON-NLS
			}
		}
		// Each total is parsed in its own try, so a missing or non-numeric count attribute leaves
		// only that one total unchanged.
		try {
			int iCountSource = Integer.parseInt((String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//wComponentListData/@sourceCount", null, XPathConstants.STRING)); //NON-NLS
			LoginProgressPane.sourceTotalCountProperty().set(iCountSource);
		} catch(final Exception e) {}
		try {
			int iCountFilter = Integer.parseInt((String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//wComponentListData/@filterCount", null, XPathConstants.STRING)); //NON-NLS
			LoginProgressPane.filterTotalCountProperty().set(iCountFilter);
		} catch(final Exception e) {}
		try {
			int iCountAction = Integer.parseInt((String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//wComponentListData/@actionCount", null, XPathConstants.STRING)); //NON-NLS
			LoginProgressPane.actionTotalCountProperty().set(iCountAction);
		} catch(final Exception e) {}
		try {
			int iWorkflowCount = Integer.parseInt((String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//workflowListData/@workflowCount", null, XPathConstants.STRING)); //NON-NLS
			LoginProgressPane.stationTotalCountProperty().set(iWorkflowCount);
		} catch(final Exception e) {}
		try {
			int iCountSMTP = Integer.parseInt((String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//smtpListData/@smtpCount", null, XPathConstants.STRING)); //NON-NLS
			LoginProgressPane.smtpTotalCountProperty().set(iCountSMTP);
		} catch(final Exception e) {}
		try {
			int iCountSystemBucket = Integer.parseInt((String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//systemBucketListData/@systemBucketCount", null, XPathConstants.STRING)); //NON-NLS
			LoginProgressPane.systemBucketTotalCountProperty().set(iCountSystemBucket);
		} catch(final Exception e) {}
		try {
			int iCountCustomizedIPTC = Integer.parseInt((String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//customizedIPTCListData/@dataCount", null, XPathConstants.STRING)); //NON-NLS
			LoginProgressPane.customizedIPTCTotalCountProperty().set(iCountCustomizedIPTC);
		} catch(final Exception e) {}
		try {
			int iCountCustomizedXMP = Integer.parseInt((String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//customXMPListData/@dataCount", null, XPathConstants.STRING)); //NON-NLS
			LoginProgressPane.customizedXMPTotalCountProperty().set(iCountCustomizedXMP);
		} catch(final Exception e) {}
		try {
			int iCountUser = Integer.parseInt((String)StringUtil.getXPathResult(response.getResponseBodyElement(), "//userListData/@dataCount", null, XPathConstants.STRING)); //NON-NLS
			LoginProgressPane.userTotalCountProperty().set(iCountUser);
		} catch(final Exception e) {}
		// Progress is set to complete, and then parsing starts on its own thread, so
		// loadSystemSetup and startup return without waiting for the elements to load.
		LoginProgressPane.setProgress(LoginProgressPane.LoginProgressState.LOAD_SYSTEM_SETUP, 1f, TextUtil.get("loadingSystemSetup")); //NON-NLS
		(new Thread() {
			@Override
			public void run() {
				CorbitClientUtil.parseSystemSetup(response);
			}
		}).start();
	}

	private static void loadUserElement(final Element elXML) {
		// Same flow as the IPTC loader, for users and the user loaded count.
		CorbitUserModel			cmp;

		cmp = null;
		try {
			cmp = new CorbitUserModel();
			cmp.setXML(elXML);
			LoginProgressPane.addLoadedUser();
			CorbitClientUtil.getUserManager().change(cmp);
		} catch(final Throwable e) {
			System.err.println("Could not load user from XML"); //NON-NLS
			try {
				System.err.println(StringUtil.formatXML(elXML));
				LogUtil.log(Level.SEVERE, "Could not load user from XML<br /><i>" + //NON-NLS
							StringUtil.formatXML(elXML) + "</i>", e); //NON-NLS
			} catch(final TransformerException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public static void modifyStageHeight(final Stage stage) {
		// Each time the stage is shown, the root's current height grows by 250, capped at the
		// primary screen height, and the stage is resized to fit. Example: on a 1080-high screen,
		// a 600-high root becomes 850 and a 900-high root becomes 1080. The scene root must be a
		// Pane, or the cast fails.
		stage.addEventHandler(WindowEvent.WINDOW_SHOWN, evt -> {
			Rectangle2D			rectScreen;
			double				dH;

			rectScreen = Screen.getPrimary().getBounds();
			dH = ((Pane)stage.getScene().getRoot()).getHeight();
			((Pane)stage.getScene().getRoot()).setPrefHeight(Math.min(dH + 250, rectScreen.getHeight()));
			stage.sizeToScene();
		});
	}

	public static void notifySuccessfulImport(final String strFileName) {
		AlertUtil.notification(TextUtil.get("dialogTitleSuccessfulImport"), TextUtil.get("dialogTextDnDSuccess", new String[] { strFileName })).showInformation(); //NON-NLS
	}

	private static void parseSystemSetup(final AppServerResponse response) {
		NodeList				lst;
		AWorkflowModel			station;

		// Runs on the thread that loadSystemSetup starts and loads the response's lists in a fixed
		// order: workflow components, SMTP, system buckets, customized IPTC, custom XMP, default
		// XMP, integration tools, users, and last the workflows. An exception outside the
		// per-element loaders, such as an XPath failure, stops the lists that remain and is
		// printed.
		lst = null;
		station = null;
		try {
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//wComponentListData/*", null, XPathConstants.NODESET); //NON-NLS
			for(int i = 0, iM = (lst == null? 0 : lst.getLength()); i < iM; i++) {
				CorbitClientUtil.loadStationComponentElement((Element)lst.item(i));
			}
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//smtpListData/*", null, XPathConstants.NODESET); //NON-NLS
			for(int i = 0, iM = (lst == null? 0 : lst.getLength()); i < iM; i++) {
				CorbitClientUtil.loadSMTPElement((Element)lst.item(i));
			}
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//systemBucketListData/*", null, XPathConstants.NODESET); //NON-NLS
			for(int i = 0, iM = (lst == null? 0 : lst.getLength()); i < iM; i++) {
				CorbitClientUtil.loadSystemBucketElement((Element)lst.item(i));
			}
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//customizedIPTCListData/*", null, XPathConstants.NODESET); //NON-NLS
			for(int i = 0, iM = (lst == null? 0 : lst.getLength()); i < iM; i++) {
				CorbitClientUtil.loadCustomizedIPTCElement((Element)lst.item(i));
			}
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//customXMPListData/*", null, XPathConstants.NODESET); //NON-NLS
			for(int i = 0, iM = (lst == null? 0 : lst.getLength()); i < iM; i++) {
				CorbitClientUtil.loadCustomXMPElement((Element)lst.item(i));
			}
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//defaultXMPListData/*", null, XPathConstants.NODESET); //NON-NLS
			for(int i = 0, iM = (lst == null? 0 : lst.getLength()); i < iM; i++) {
				CorbitClientUtil.loadDefaultXMPElement((Element)lst.item(i));
			}
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//integrationToolList/*", null, XPathConstants.NODESET); //NON-NLS
			for(int i = 0, iM = (lst == null? 0 : lst.getLength()); i < iM; i++) {
				CorbitClientUtil.loadExternalTool((Element)lst.item(i));
			}
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//userListData/*", null, XPathConstants.NODESET); //NON-NLS
			for(int i = 0, iM = (lst == null? 0 : lst.getLength()); i < iM; i++) {
				CorbitClientUtil.loadUserElement((Element)lst.item(i));
			}
			// After the element lists, each loaded count except the workflow count is set to its
			// total on the JavaFX thread, so those progress bars read complete even when some
			// elements failed to load.
			Platform.runLater(() -> {
					LoginProgressPane.customizedIPTCLoadedCountProperty().set(LoginProgressPane.customizedIPTCTotalCountProperty().get());
					LoginProgressPane.customizedXMPLoadedCountProperty().set(LoginProgressPane.customizedXMPTotalCountProperty().get());
					LoginProgressPane.smtpLoadedCountProperty().set(LoginProgressPane.smtpTotalCountProperty().get());
					LoginProgressPane.sourceLoadedCountProperty().set(LoginProgressPane.sourceTotalCountProperty().get());
					LoginProgressPane.actionLoadedCountProperty().set(LoginProgressPane.actionTotalCountProperty().get());
					LoginProgressPane.filterLoadedCountProperty().set(LoginProgressPane.filterTotalCountProperty().get());
					LoginProgressPane.systemBucketLoadedCountProperty().set(LoginProgressPane.systemBucketTotalCountProperty().get());
					LoginProgressPane.userLoadedCountProperty().set(LoginProgressPane.userTotalCountProperty().get());
				});
			lst = (NodeList)StringUtil.getXPathResult(response.getResponseBodyElement(), "//workflowListData/workflowData", null, XPathConstants.NODESET); //NON-NLS
			// Each workflow is read from the first child of its workflowData. A failure to read or
			// store it is ignored, but the loaded count still advances.
			for(int i = 0, iM = (lst == null? 0 : lst.getLength()); i < iM; i++) {
				station = new ClientWorkflowModel();
				try {
					station.setXML((Element)StringUtil.getXPathResult((Element)lst.item(i), "./*[1]", null, XPathConstants.NODE)); //NON-NLS
					CorbitClientUtil.getWorkflowManager().change(station);
				} catch(final Exception e) {
				}
				LoginProgressPane.addLoadedStation();
			}
		} catch(final Exception e) {
			e.printStackTrace();
		}
		lst = null;
		station = null;
	}

	/**
	 * Formats structered data
	 * @param data Data to format
	 * @return Human readable text
	 */
	public static String prettyPrint(final IPropertyModel data) {
		// Workflows get the localized workflow word and a colon before the name, other models only
		// their name, and null gives an empty string.
		final StringBuilder str = new StringBuilder();

		if(data != null) {
			if(data instanceof IWorkflowModel) {
				str.append(TextUtil.get("workflow")); //NON-NLS
				str.append(": "); //NON-NLS
				str.append(data.getName()); //NON-NLS
				str.append(""); //NON-NLS
			} else {
				str.append(data.getName());
			}
		}
		return str.toString();
	}

	public static BooleanProperty readOnlyProperty() {
		// Created as true, so the client stays read-only until userProperty receives a user whose
		// role is not READ.
		if(CorbitClientUtil.mpropReadOnly == null) {
			CorbitClientUtil.mpropReadOnly = new SimpleBooleanProperty();
			CorbitClientUtil.mpropReadOnly.set(true);
		}
		return CorbitClientUtil.mpropReadOnly;
	}

	/**
	 * Registers a component that may produce transfer.
	 * @param cmp Component that may be a macro component
	 * @param pnlSetup Setup pane
	 * @param strInputKey Setup input key for the node
	 * @param node A shell node in case the component isn't used on screen
	 * @return Created <code>TransferableInputNode</code> if applicable
	 */
	public static TransferableInputNode registerGeneralTransferComponent(final Node cmp, final ACorbitTransferableSetupPane<?> pnlSetup, final String strInputKey, final Node node) {
		// Checks the component's type in the order below and calls the matching overload. The
		// first match wins, so a component that is an instance of more than one listed type goes
		// to the earlier one. Other types and a null component give null.
		if(cmp != null) {
			if(cmp instanceof ActionFTPConnectionSetupPane) {
				return CorbitClientUtil.registerTransferComponent((ActionFTPConnectionSetupPane)cmp, pnlSetup, strInputKey, node);
			} else if(cmp instanceof SourceFTPConnectionSetupPane) {
				return CorbitClientUtil.registerTransferComponent((SourceFTPConnectionSetupPane)cmp, pnlSetup, strInputKey, node);
			} else if(cmp instanceof MacroBrowseTextField) {
				return CorbitClientUtil.registerTransferComponent((MacroBrowseTextField)cmp, pnlSetup, strInputKey, node);
			} else if(cmp instanceof MacroTextField) {
				return CorbitClientUtil.registerTransferComponent((MacroTextField)cmp, pnlSetup, strInputKey, node);
			} else if(cmp instanceof TextArea) {
				return CorbitClientUtil.registerTransferComponent((TextArea)cmp, pnlSetup, strInputKey, node);
			} else if(cmp instanceof TextField) {
				return CorbitClientUtil.registerTransferComponent((TextField)cmp, pnlSetup, strInputKey, node);
			} else if(cmp instanceof ToggleSwitch) {
				return CorbitClientUtil.registerTransferComponent((ToggleSwitch)cmp, pnlSetup, strInputKey, node);
			}
		}
		return null;
	}

	private static TransferableInputNode registerTransferComponent(final ActionFTPConnectionSetupPane cmp, final ACorbitTransferableSetupPane<?> pnlSetup, final String strInputKey, final Node node) {
		CorbitLayoutFTPActionConnection				cmpTransfer;
		TransferableInputNode				input;

		// Copies the FTP action connection layout template and registers it under the key with the
		// localized server connection label. It then fills in the current server address and
		// prompt, and adds listeners that copy later changes into the layout model. A given shell
		// node is registered in place of the component. A failure is printed; if it happens after
		// registration, the registered input is still returned.
		input = null;
		try {
			cmpTransfer = (CorbitLayoutFTPActionConnection)LayoutComponentType.FTP_ACTION_CONNECTION.getComponent().copyLayoutComponent();
			input = TransferUtil.registerTransferableNode(pnlSetup, node == null? cmp : node, strInputKey, TextUtil.get("serverConnection"), cmpTransfer); //NON-NLS
			cmpTransfer.getLayoutModel().setServerAddressText(cmp.getServerAddress());
			cmpTransfer.getLayoutModel().setServerAddressPrompt(cmp.getTextFieldServerAddress().getPromptText());
			cmp.getTextFieldServerAddress().promptTextProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setServerAddressPrompt(newV);
				});
			cmp.getTextFieldServerAddress().textProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setServerAddressText(newV);
				});
		} catch(InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return input;
	}

	private static TransferableInputNode registerTransferComponent(final SourceFTPConnectionSetupPane cmp, final ACorbitTransferableSetupPane<?> pnlSetup, final String strInputKey, final Node node) {
		CorbitLayoutFTPSourceConnection				cmpTransfer;
		TransferableInputNode				input;

		// Same as the action connection overload, using the source connection template.
		input = null;
		try {
			cmpTransfer = (CorbitLayoutFTPSourceConnection)LayoutComponentType.FTP_SOURCE_CONNECTION.getComponent().copyLayoutComponent();
			input = TransferUtil.registerTransferableNode(pnlSetup, node == null? cmp : node, strInputKey, TextUtil.get("serverConnection"), cmpTransfer); //NON-NLS
			cmpTransfer.getLayoutModel().setServerAddressText(cmp.getServerAddress());
			cmpTransfer.getLayoutModel().setServerAddressPrompt(cmp.getTextFieldServerAddress().getPromptText());
			cmp.getTextFieldServerAddress().promptTextProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setServerAddressPrompt(newV);
				});
			cmp.getTextFieldServerAddress().textProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setServerAddressText(newV);
				});
		} catch(InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return input;
	}

	private static TransferableInputNode registerTransferComponent(final MacroBrowseTextField cmp, final ACorbitTransferableSetupPane<?> pnlSetup, final String strInputKey, final Node node) {
		CorbitLayoutMacroBrowseFolderTextField						cmpTransfer;
		TransferableInputNode						input;

		// Registers a macro browse field labelled by its prompt text, starts the layout model with
		// the field's prompt and text, and mirrors later changes to both.
		input = null;
		try {
			cmpTransfer = (CorbitLayoutMacroBrowseFolderTextField)LayoutComponentType.MACRO_BROWSE_FOLDER_TEXT_FIELD.getComponent().copyLayoutComponent();
			input = TransferUtil.registerTransferableNode(pnlSetup, node == null? cmp : node, strInputKey, cmp.getPromptText(), cmpTransfer);
			cmpTransfer.getLayoutModel().setPromptText(cmp.getPromptText());
			cmpTransfer.getLayoutModel().setText(cmp.getText());
			cmp.promptTextProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setPromptText(newV);
				});
			cmp.textProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setText(newV);
				});
		} catch(InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return input;
	}

	private static TransferableInputNode registerTransferComponent(final MacroTextField cmp, final ACorbitTransferableSetupPane<?> pnlSetup, final String strInputReferenceUID, final Node node) {
		CorbitLayoutMacroTextField					cmpTransfer;
		TransferableInputNode						input;

		// Same as the browse field overload, using the macro text field template; the key
		// parameter is used exactly as in the other overloads.
		input = null;
		try {
			cmpTransfer = (CorbitLayoutMacroTextField)LayoutComponentType.MACRO_TEXT_FIELD.getComponent().copyLayoutComponent();
			input = TransferUtil.registerTransferableNode(pnlSetup, node == null? cmp : node, strInputReferenceUID, cmp.getPromptText(), cmpTransfer);
			cmpTransfer.getLayoutModel().setPromptText(cmp.getPromptText());
			cmpTransfer.getLayoutModel().setText(cmp.getText());
			cmp.promptTextProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setPromptText(newV);
				});
			cmp.textProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setText(newV);
				});
		} catch(InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return input;
	}

	private static TransferableInputNode registerTransferComponent(final TextArea cmp, final ACorbitTransferableSetupPane<?> pnlSetup, final String strInputKey, final Node node) {
		CorbitLayoutTextArea						cmpTransfer;
		TransferableInputNode						input;

		// Text area version: labelled by its prompt text, with prompt and text mirrored into the
		// layout model.
		input = null;
		try {
			cmpTransfer = (CorbitLayoutTextArea)LayoutComponentType.TEXT_AREA.getComponent().copyLayoutComponent();
			input = TransferUtil.registerTransferableNode(pnlSetup, node == null? cmp : node, strInputKey, cmp.getPromptText(), cmpTransfer);
			cmpTransfer.getLayoutModel().setPromptText(cmp.getPromptText());
			cmpTransfer.getLayoutModel().setText(cmp.getText());
			cmp.promptTextProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setPromptText(newV);
				});
			cmp.textProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setText(newV);
				});
		} catch(InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return input;
	}

	private static TransferableInputNode registerTransferComponent(final TextField cmp, final ACorbitTransferableSetupPane<?> pnlSetup, final String strInputKey, final Node node) {
		CorbitLayoutTextField						cmpTransfer;
		TransferableInputNode						input;

		// Text field version: labelled by its prompt text, with prompt and text mirrored into the
		// layout model.
		input = null;
		try {
			cmpTransfer = (CorbitLayoutTextField)LayoutComponentType.TEXT_FIELD.getComponent().copyLayoutComponent();
			input = TransferUtil.registerTransferableNode(pnlSetup, node == null? cmp : node, strInputKey, cmp.getPromptText(), cmpTransfer);
			cmpTransfer.getLayoutModel().setPromptText(cmp.getPromptText());
			cmpTransfer.getLayoutModel().setText(cmp.getText());
			cmp.promptTextProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setPromptText(newV);
				});
			cmp.textProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setText(newV);
				});
		} catch(InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return input;
	}

	private static TransferableInputNode registerTransferComponent(final ToggleSwitch cmp, final ACorbitTransferableSetupPane<?> pnlSetup, final String strInputKey, final Node node) {
		CorbitLayoutToggleSwitch					cmpTransfer;
		TransferableInputNode						input;

		// Toggle switch version: labelled by the switch's text, with the selected state and the
		// text mirrored into the layout model.
		input = null;
		try {
			cmpTransfer = (CorbitLayoutToggleSwitch)LayoutComponentType.TOGGLE_SWITCH.getComponent().copyLayoutComponent();
			input = TransferUtil.registerTransferableNode(pnlSetup, node == null? cmp : node, strInputKey, cmp.getText(), cmpTransfer);
			cmpTransfer.getLayoutModel().setSelected(cmp.isSelected());
			cmpTransfer.getLayoutModel().setText(cmp.getText());
			cmp.selectedProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setSelected(newV);
				});
			cmp.textProperty().addListener((observable, oldV, newV) -> {
					cmpTransfer.getLayoutModel().setText(newV);
				});
		} catch(InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | NoSuchMethodException | SecurityException | InvocationTargetException | IOException e) {
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * Saves a customized IPTC to backend
	 * @param mod Model to save
	 */
	public static void saveCustomizedIPTCToBackend(final IPTCModel mod) {
		AppServerResponse		response;
		Element					elMod;
		IPTCModel				modSaved;

		// Sends the model, then builds a new model from the first child of the response's
		// savedModel and stores that in the manager, so the client holds the server's copy rather
		// than the edited object. Without a savedModel the manager is left unchanged. A failure
		// shows a warning with the model's name and the error text.
		response = null;
		try {
			response = ServerBridge.getCommonInstance().doSave(mod);
			elMod = (Element)StringUtil.getXPathResult(response.getResponseBodyElement(), "//savedModel/*[1]", null, XPathConstants.NODE); //NON-NLS
			if(elMod != null) {
				modSaved = new IPTCModel();
				modSaved.setXML(elMod);
				CorbitClientUtil.getCustomIPTCManager().change(modSaved);
			}
			elMod = null;
		} catch(TransformerException | IOException | XPathExpressionException | IllegalArgumentException e) {
			AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextSaveIPTCError", new String[] { mod.getName(), e.getLocalizedMessage() })).showWarning(); //NON-NLS
		}
		response = null;
	}

	/**
	 * Saves a customized XMP to backend
	 * @param mod Model to save
	 */
	public static void saveCustomizedXMPToBackend(final XMPModel mod) {
		AppServerResponse		response;
		Element					elMod;
		XMPModel				modSaved;

		// Same flow as the IPTC save, for XMP definitions and the custom XMP manager.
		response = null;
		try {
			response = ServerBridge.getCommonInstance().doSave(mod);
			elMod = (Element)StringUtil.getXPathResult(response.getResponseBodyElement(), "//savedModel/*[1]", null, XPathConstants.NODE); //NON-NLS
			if(elMod != null) {
				modSaved = new XMPModel();
				modSaved.setXML(elMod);
				CorbitClientUtil.getCustomXMPManager().change(modSaved);
			}
			elMod = null;
		} catch(TransformerException | IOException | XPathExpressionException | IllegalArgumentException e) {
			AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextSaveXMPError", new String[] { mod.getName(), e.getLocalizedMessage() })).showWarning(); //NON-NLS
		}
		response = null;
	}

	/**
	 * Saves a external tool to backend
	 * @param <T> Type of tool
	 * @param mod Model to save
	 * @throws IllegalAccessException If an illegal access causes setting the data model to fail
	 * @throws InstantiationException If an instantiation failures causes setting the data model to fail
	 */
	public static <T extends IExternalTool> void saveExternalToolSetupToBackend(final T mod) throws InstantiationException, IllegalAccessException {
		AppServerResponse		response;

		// Prints the tool name to standard output, sends the setup, and passes the tool ID and the
		// saved element to the manager. A failure shows a warning with the tool name.
		response = null;
		System.out.println("Saves " + mod.getExternalToolName()); //NON-NLS
		try {
			response = ServerBridge.getCommonInstance().doSaveExternalToolSetup(mod);
			CorbitClientUtil.getExternalToolManager().change(mod.getExternalToolID(), (Element)StringUtil.getXPathResult(response.getResponseBodyElement(), "//savedModel/*[1]", null, XPathConstants.NODE), true, true, true); //NON-NLS
		} catch(TransformerException | IOException | XPathExpressionException | IllegalArgumentException e) {
			AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextSaveIntegrationToolSetupError", new String[] { mod.getExternalToolName(), e.getLocalizedMessage() })).showWarning(); //NON-NLS
		}
		response = null;
	}

	/**
	 * Saves a SMTP to backend
	 * @param mod Model to save
	 */
	public static void saveSMTPToBackend(final SMTPModel mod) {
		AppServerResponse		response;
		Element					elMod;
		SMTPModel				modSaved;

		// Same flow as the IPTC save, for SMTP settings and the SMTP manager.
		response = null;
		try {
			response = ServerBridge.getCommonInstance().doSave(mod);
			elMod = (Element)StringUtil.getXPathResult(response.getResponseBodyElement(), "//savedModel/*[1]", null, XPathConstants.NODE); //NON-NLS
			if(elMod != null) {
				modSaved = new SMTPModel();
				modSaved.setXML(elMod);
				CorbitClientUtil.getSMTPManager().change(modSaved);
			}
			elMod = null;
		} catch(TransformerException | IOException | XPathExpressionException | IllegalArgumentException e) {
			AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextSaveSMTPError", new String[] { mod.getName(), e.getLocalizedMessage() })).showWarning(); //NON-NLS
		}
		response = null;
	}

	/**
	 * Saves the changed server settings; once the server has taken them, they are the values
	 * the settings panes compare with.
	 * @param mapIDValue Setting ID and its new value
	 */
	public static void saveServerConfigValueToBackend(final Map<String, String> mapIDValue) {
		AppServerResponse		response;

		// The new values are recorded locally only when the response code is OK. Any other code,
		// or a null response, leaves them unchanged and shows no message.
		response = ServerBridge.getCommonInstance().doSaveServerConfiguration(mapIDValue);
		if(response != null && response.getResponseResult() == FileTrainResponseCode.OK.getCode()) {
			for(final Map.Entry<String, String> entry : mapIDValue.entrySet()) {
				ClientServerConfigurationManager.infoSet(entry.getKey(), null, entry.getValue());
			}
		}
		response = null;
	}

	/**
	 * Saves a system bucket to backend
	 * @param mod Model to save
	 */
	public static void saveSystemBucketToBackend(final BucketModel mod) {
		AppServerResponse		response;
		Element					elMod;
		BucketModel				modSaved;

		// Same flow as the IPTC save, for system buckets and the bucket manager.
		response = null;
		try {
			response = ServerBridge.getCommonInstance().doSave(mod);
			elMod = (Element)StringUtil.getXPathResult(response.getResponseBodyElement(), "//savedModel/*[1]", null, XPathConstants.NODE); //NON-NLS
			if(elMod != null) {
				modSaved = new BucketModel();
				modSaved.setXML(elMod);
				CorbitClientUtil.getSystemBucketManager().change(modSaved);
			}
			elMod = null;
		} catch(TransformerException | IOException | XPathExpressionException | IllegalArgumentException e) {
			AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextSaveSystemBucketError", new String[] { mod.getName(), e.getLocalizedMessage() })).showWarning(); //NON-NLS
		}
		response = null;
	}

	/**
	 * Saves model for a transfer 
	 * @param mod Model to save
	 */
	public static void saveTransferModelToBackend(final IPropertyModel mod) {
		// Handles each model type differently. A component saves its child components first, depth
		// first, and then itself. A workflow saves each component in its map, is reset for export,
		// and is then saved with the largest possible temporary startup delay. SMTP, bucket and
		// user models use their own save method, and any other type is ignored.
		if(mod instanceof IWComponentModel) {
			if(((IWComponentModel)mod).getChildComponents() != null) {
				for(final IWComponentModel modChild : ((IWComponentModel)mod).getChildComponents()) {
					CorbitClientUtil.saveTransferModelToBackend(modChild);
				}
			}
			CorbitClientUtil.saveWorkflowComponentToBackend((IWComponentModel)mod);
		} else if(mod instanceof AWorkflowModel) {
			AWorkflowModel			station;
			final List<IWComponentModel> lstUpdate;

			lstUpdate = new ArrayList<>();
			station = (AWorkflowModel)mod;
			for(final IWComponentModel modCmp : station.getWorkflowMap().getWorkflowItems()) {
				CorbitClientUtil.saveWorkflowComponentToBackend(modCmp);
				lstUpdate.add(modCmp);
			}
			station.resetForExport();
			CorbitClientUtil.saveWorkflowToBackend(station, CorbitClientUtil.DELAY_IMPORTED_WORKFLOW_STARTUP);
		} else if(mod instanceof SMTPModel) {
			CorbitClientUtil.saveSMTPToBackend((SMTPModel)mod);
		} else if(mod instanceof BucketModel) {
			CorbitClientUtil.saveSystemBucketToBackend((BucketModel)mod);
		} else if(mod instanceof CorbitUserModel) {
			CorbitClientUtil.saveUserToBackend((CorbitUserModel)mod);
		}
	}

	/**
	 * Saves a user to backend
	 * @param mod Model to save
	 */
	public static void saveUserToBackend(final CorbitUserModel mod) {
		AppServerResponse		response;
		Element					elMod;
		CorbitUserModel			modSaved;

		// Same flow as the IPTC save, for users and the user manager.
		response = null;
		try {
			response = ServerBridge.getCommonInstance().doSave(mod);
			elMod = (Element)StringUtil.getXPathResult(response.getResponseBodyElement(), "//savedModel/*[1]", null, XPathConstants.NODE); //NON-NLS
			if(elMod != null) {
				modSaved = new CorbitUserModel();
				modSaved.setXML(elMod);
				CorbitClientUtil.getUserManager().change(modSaved);
			}
			elMod = null;
		} catch(TransformerException | IOException | XPathExpressionException | IllegalArgumentException e) {
			AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextSaveUserError", new String[] { mod.getName(), e.getLocalizedMessage() })).showWarning(); //NON-NLS
		}
		response = null;
	}

	/**
	 * Saves a workflow component to backend
	 * @param mod Model to save
	 */
	public static void saveWorkflowComponentToBackend(final IWComponentModel mod) {
		AppServerResponse		response;
		IWComponentModel		modSaved;

		// The saved copy is a new instance of the sent model's class, made through its no-argument
		// constructor and read from the propertyModel element under savedModel.
		response = null;
		try {
			response = ServerBridge.getCommonInstance().doSave(mod);
			modSaved = mod.getClass().newInstance();
			modSaved.setXML((Element)StringUtil.getXPathResult(response.getResponseBodyElement(), "//savedModel/propertyModel", null, XPathConstants.NODE)); //NON-NLS
			CorbitClientUtil.getWComponentManager().change(modSaved);
		} catch(TransformerException | IOException | XPathExpressionException | IllegalArgumentException | InstantiationException | IllegalAccessException e) {
			AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextSaveWorkflowComponentError", new String[] { mod.getName(), e.getLocalizedMessage() })).showWarning(); //NON-NLS
		}
		response = null;
	}

	/**
	 * Saves a workflow to backend
	 * @param mod Model to save
	 * @param lTempDelay Temporary startup delay, used if the workflow is auto activated
	 */
	public static void saveWorkflowToBackend(final AWorkflowModel mod, final long lTempDelay) {
		AppServerResponse		response;
		Element					elMod;
		AWorkflowModel			modSaved;

		// The temporary delay is set on the sent model only when the workflow auto-activates;
		// otherwise it is not used.
		response = null;
		try {
			if(mod.isAutoActivate()) {
				mod.setTempStartupDelay(lTempDelay);
			}
			response = ServerBridge.getCommonInstance().doSave(mod);
			elMod = (Element)StringUtil.getXPathResult(response.getResponseBodyElement(), "//savedModel/*[1]", null, XPathConstants.NODE); //NON-NLS
			if(elMod != null) {
				modSaved = new ClientWorkflowModel();
				modSaved.setXML(elMod);
				CorbitClientUtil.getWorkflowManager().change(modSaved);
			}
			elMod = null;
		} catch(TransformerException | IOException | XPathExpressionException | IllegalArgumentException e) {
			AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextSaveWorkflowError", new String[] { mod.getName(), e.getLocalizedMessage() })).showWarning(); //NON-NLS
		}
		response = null;
	}

	/**
	 * Returns server property
	 * @return Server start time
	 */
	public static ObjectProperty<Date> serverStartTimeProperty() {
		if(CorbitClientUtil.mpropServerStartTime == null) {
			CorbitClientUtil.mpropServerStartTime = new SimpleObjectProperty<>();
		}
		return CorbitClientUtil.mpropServerStartTime;
	}

	public static long serverTimeDiff() {
		// Offset recorded by startup. It is zero until a login has read the server's current time,
		// and a failed read keeps the previous value.
		return CorbitClientUtil.mlTimeDiff;
	}

	/**
	 * Returns server property
	 * @return Server uptime as a ready text
	 */
	public static StringProperty serverUptimeTextProperty() {
		if(CorbitClientUtil.mpropServerUptimeText == null) {
			CorbitClientUtil.mpropServerUptimeText = new SimpleStringProperty();
		}
		return CorbitClientUtil.mpropServerUptimeText;
	}

	/**
	 * The server version as a number, e.g. 7.0 for "7.0"; 0 when the version is not a number.
	 */
	public static DoubleProperty serverVersionNumberProperty() {
		// Bound to the version text, so it follows every version change and cannot be set
		// directly. A null version also gives 0.
		if(CorbitClientUtil.mpropServerVersionNumber == null) {
			CorbitClientUtil.mpropServerVersionNumber = new SimpleDoubleProperty();
			CorbitClientUtil.mpropServerVersionNumber.bind(Bindings.createDoubleBinding(() -> {
					try {
						return Double.parseDouble(CorbitClientUtil.serverVersionProperty().get());
					} catch(final NumberFormatException | NullPointerException e) {
						return 0d;
					}
				}, CorbitClientUtil.serverVersionProperty()));
		}
		return CorbitClientUtil.mpropServerVersionNumber;
	}

	public static StringProperty serverVersionProperty() {
		if(CorbitClientUtil.mpropServerVersion == null) {
			CorbitClientUtil.mpropServerVersion = new SimpleStringProperty();
		}
		return CorbitClientUtil.mpropServerVersion;
	}

	/**
	 * Opens the dialog that restores a system backup; it loads the server's backup list.
	 * @param owner Window the dialog belongs to
	 */
	public static void showRestoreDialog(final Window owner) {
		final RestoreSystemBackupPane	pnl;
		final Stage						stage;

		pnl = new RestoreSystemBackupPane();
		stage = new Stage();
		stage.initOwner(owner);
		// Window-modal, so only the owner window is blocked. The pane is reset before the stage is
		// shown.
		stage.initModality(Modality.WINDOW_MODAL);
		stage.initStyle(StageStyle.UTILITY);
		stage.setTitle(TextUtil.get("restoreFromBackup")); //NON-NLS
		stage.setScene(new AppScene(pnl));
		pnl.reset();
		stage.show();
	}

	public static void showManual() {
		// Opens the address held in URL_USER_GUIDE; the field is public and not final, so it can
		// be changed before this is called.
		LGUtil.showURL(URL_USER_GUIDE);
	}

	/**
	 * Clear this instance for next login
	 */
	private static void shutdown() {
		// Clears the update timer so that the next startup's getTimerUpdate builds a new one, then
		// stops broadcast listening. Macro lists, managers and panes are left as they are.
		if(CorbitClientUtil.mtimerUpdate != null) {
			CorbitClientUtil.mtimerUpdate.cancel();
			CorbitClientUtil.mtimerUpdate = null;
		}
		CorbitClientBroadcast.getInstance().stopBroadcastListen();
	}

	public static void startup(final Element elServerInfo) {
		// Reads the server info element into the shared properties, each field in its own try so
		// that one bad field does not stop the others. It then starts the uptime timer and the
		// broadcast connection and loads the system setup. If loading fails, the client logs out.
		try {
			// An XPath error sets the version to a dash. A missing attribute gives an empty string
			// instead, which the numeric version property turns into 0.
			CorbitClientUtil.serverVersionProperty().set((String)StringUtil.getXPathResult(elServerInfo, "//Server/@serverVersionName", null, XPathConstants.STRING)); //NON-NLS
		} catch(XPathExpressionException | IllegalArgumentException e) {
			CorbitClientUtil.serverVersionProperty().set("-"); //NON-NLS
		}
		try {
			final CorbitUserModel user = new CorbitUserModel();

			// The first child of User/data becomes the current user, and setting it updates the
			// read-only flag through userProperty's listener.
			user.setXML((Element)StringUtil.getXPathResult(elServerInfo, "//User/data/*[1]", null, XPathConstants.NODE)); //NON-NLS
			CorbitClientUtil.userProperty().set(user);
		} catch(XPathExpressionException | IllegalArgumentException e) {
			CorbitClientUtil.userProperty().set(null);
		}
		try {
			// A missing or non-numeric time throws NumberFormatException, which is an
			// IllegalArgumentException, so it is caught and the previous offset stays.
			CorbitClientUtil.mlTimeDiff = System.currentTimeMillis() - Long.parseLong((String)StringUtil.getXPathResult(elServerInfo, "//Server/@currentTime", null, XPathConstants.STRING)); //NON-NLS
		} catch(XPathExpressionException | IllegalArgumentException e) {
		}
		try {
			CorbitClientUtil.licenseProperty().set(new LicenseInformation((String)StringUtil.getXPathResult(elServerInfo, "//Server/@license-type", null, XPathConstants.STRING),
																		  (String)StringUtil.getXPathResult(elServerInfo, "//Server/@license-holder", null, XPathConstants.STRING),
																		  (String)StringUtil.getXPathResult(elServerInfo, "//Server/@license-demoEndTime", null, XPathConstants.STRING)));
		} catch(XPathExpressionException | IllegalArgumentException e) {
		}
		try {
			// The pattern is applied first, because the start time below is parsed with it.
			CorbitClientUtil.getDateFormatStartTime().applyPattern((String)StringUtil.getXPathResult(elServerInfo, "//Statistics/StartTime/@format", null, XPathConstants.STRING)); //NON-NLS
		} catch(XPathExpressionException | IllegalArgumentException e1) {
		}
		try {
			// Any parse failure leaves the start time as it was. While the start time is null, the
			// uptime text stays empty.
			CorbitClientUtil.serverStartTimeProperty().set(CorbitClientUtil.getDateFormatStartTime().parse((String)StringUtil.getXPathResult(elServerInfo, "//Statistics/StartTime/@value", null, XPathConstants.STRING))); //NON-NLS
		} catch(final Exception e) {
		}
		LoginProgressPane.setProgress(LoginProgressPane.LoginProgressState.INITIATE_BROADCAST, 0f, TextUtil.get("connectingToServerBroadcast") + "\u2026"); //NON-NLS - NON-NLS
		try {
			CorbitClientUtil.broadcastServerProperty().set("tcp://" + StringUtil.getXPathResult(elServerInfo, "//Broadcast", null, XPathConstants.STRING) + ":" + StringUtil.getXPathResult(elServerInfo, "//Broadcast/@portTCP", null, XPathConstants.STRING)); //NON-NLS - NON-NLS
			// The server's broadcast settings, as the server configuration pane shows them
			ClientServerConfigurationManager.infoSet("broadcast.host", null, (String)StringUtil.getXPathResult(elServerInfo, "//Broadcast", null, XPathConstants.STRING)); //NON-NLS - NON-NLS
			ClientServerConfigurationManager.infoSet("broadcast.port.tcp", null, (String)StringUtil.getXPathResult(elServerInfo, "//Broadcast/@portTCP", null, XPathConstants.STRING)); //NON-NLS - NON-NLS
		} catch(final Exception e) {
			CorbitClientUtil.broadcastServerProperty().set("");
		}
		try {
			// Fires every second after a one-second wait. The timer thread is not the JavaFX
			// thread, so the property update is posted with runLater.
			CorbitClientUtil.getTimerUpdate().schedule(new TimerTask() {
					@Override
					public void run() {
						Platform.runLater(() -> CorbitClientUtil.serverUptimeTextProperty().set(CorbitClientUtil.calculateServerUptime()));
					}
				}, 1000, 1000);
		} catch(final Exception e) {
			System.err.println("Could not start update timer"); //NON-NLS
			e.printStackTrace();
		}
		// Broadcast restarts before the setup loads; the load returns as soon as its parse thread
		// has started.
		CorbitClientBroadcast.getInstance().restartConnection();
		try {
			CorbitClientUtil.loadSystemSetup();
		} catch(TransformerException | IOException e) {
			CorbitClient.logout(true);
		}
	}

	/**
	 * Unregisters a input node
	 * @param input Input node to unregister
	 */
	public static void unregisterTransferComponent(final TransferableInputNode input) {
		TransferUtil.unregisterTransferableNode(input);
	}

	/**
	 * Updates license on server.
	 * @param strLicense New license
	 */
	public static void updateLicense(final String strLicense) {
		AppServerResponse		response;
		Element					elRoot;

		// Sends the new license and reads the license type, holder and demo end time from the
		// response. An XPath error leaves the license property unchanged.
		response = null;
		response = ServerBridge.getCommonInstance().doUpdateLicense(strLicense);
		try {
			elRoot = response.getResponseBodyElement();
			CorbitClientUtil.licenseProperty().set(new LicenseInformation((String)StringUtil.getXPathResult(elRoot, "//Server/@license-type", null, XPathConstants.STRING),
																		  (String)StringUtil.getXPathResult(elRoot, "//Server/@license-holder", null, XPathConstants.STRING),
																		  (String)StringUtil.getXPathResult(elRoot, "//Server/@license-demoEndTime", null, XPathConstants.STRING)));
			elRoot = null;
		} catch(XPathExpressionException | IllegalArgumentException e) {
		}
		response = null;
	}

	private static ObjectProperty<CorbitUserModel> userProperty() {
		// Created with a listener that shows a read-only notice on the JavaFX thread for READ
		// users. It sets read-only to true for a null or READ user and to false for any other.
		if(CorbitClientUtil.mpropUser == null) {
			CorbitClientUtil.mpropUser = new SimpleObjectProperty<>();
			CorbitClientUtil.mpropUser.addListener((observable, oldV, newV) -> {
					if(newV != null && newV.getRole() == CorbitUserRole.READ) {
						Platform.runLater(() -> AlertUtil.notification("", TextUtil.get("dialogTextReadOnlyUser")).showInformation()); //NON-NLS
					}
					CorbitClientUtil.readOnlyProperty().set(newV == null || newV.getRole() == CorbitUserRole.READ);
				});
		}
		return CorbitClientUtil.mpropUser;
	}

	/**
	 * Sorted view of the action components from wcList; the filter and source lists work the same
	 * way.
	 */
	@SuppressWarnings("unchecked")
	public static ObservableList<IWorkflowActionModel> wcActionList() {
		return (ObservableList<IWorkflowActionModel>)CorbitClientUtil.wcList(WorkflowComponentCategoryType.ACTION);
	}

	/**
	 * The VIIDs that stand more than once among the given components; with fRecursive the
	 * components inside for-each maps count too.
	 */
	public static Set<String> getVIIDDoubles(final ObservableList<IWComponentModel> lstModel, final boolean fRecursive) {
		final Set<String>	setSeen = new HashSet<>();
		final Set<String>	setDouble = new HashSet<>();

		// Both sets start empty here and are shared by every level of the recursion.
		CorbitClientUtil.collectVIIDDoubles(lstModel, fRecursive, setSeen, setDouble);
		return setDouble;
	}

	private static void collectVIIDDoubles(final List<IWComponentModel> lstModel, final boolean fRecursive, final Set<String> setSeen, final Set<String> setDouble) {
		// A VIID seen before is added to the set of doubles. Example: VIIDs a, b, a, a give {a}.
		// With recursion, a component in a nested map whose VIID matches a top-level one also
		// counts as a double, because all levels share one seen set.
		for(final IWComponentModel mod : lstModel) {
			if(!setSeen.add(mod.getVIID())) {
				setDouble.add(mod.getVIID());
			}
			if(fRecursive && mod instanceof WorkflowMapHolder && ((WorkflowMapHolder)mod).getWorkflowMap() != null) {
				CorbitClientUtil.collectVIIDDoubles(((WorkflowMapHolder)mod).getWorkflowMap().getWorkflowItems(), fRecursive, setSeen, setDouble);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static ObservableList<IWorkflowFilterModel> wcFilterList() {
		return (ObservableList<IWorkflowFilterModel>)CorbitClientUtil.wcList(WorkflowComponentCategoryType.FILTER);
	}

	private static ObservableList<? extends IWComponentModel> wcList(final WorkflowComponentCategoryType type) {
		// Caches the manager's filtered list for the category on first use and returns a new
		// sorted view of it on each call; every view follows changes to the cached list. Two calls
		// for ACTION give two different sorted lists over the same cached data.
		if(!CorbitClientUtil.workflowComponentLists().containsKey(type)) {
			CorbitClientUtil.workflowComponentLists().put(type, (ObservableList<? extends IWComponentModel>) CorbitClientUtil.getWComponentManager().getFilteredDataModels(type));
		}
		return CorbitClientUtil.workflowComponentLists().get(type).sorted();
	}

	@SuppressWarnings("unchecked")
	public static ObservableList<IWorkflowSourceModel> wcSourceList() {
		return (ObservableList<IWorkflowSourceModel>)CorbitClientUtil.wcList(WorkflowComponentCategoryType.SOURCE);
	}

	private static Map<WorkflowComponentCategoryType, ObservableList<? extends IWComponentModel>> workflowComponentLists() {
		if(CorbitClientUtil.mmapWCList == null) {
			CorbitClientUtil.mmapWCList = new HashMap<>();
		}
		return CorbitClientUtil.mmapWCList;
	}

	public static String wrapResponseNotifications(final List<HttpNotification> responseNotifications) {
		// Joins notifications as title, newline, message, with a blank line between entries. An
		// empty list gives an empty string.
		final StringBuffer str;

		str = new StringBuffer();

		for(final HttpNotification notification : responseNotifications) {
			str.append(str.length() > 0? "\n\n" : "").append(notification.getTitle()).append("\n").append(notification.getMessage()); //NON-NLS
		}
		return str.toString();
	}
}
