/*
 * Edits a workflow action that connects to a portfolio server and runs one selected task. The pane
 * has a connection section (address, port, and login by API key or by user and password), a task
 * combo box with an info pop-over, and a scroll pane that holds the setup pane for the chosen
 * task. dataModelChanged copies a model into the controls, and updateToDataModel copies them back
 * while splitting a scheme prefix off the address. Both end in checkConnection, which asks the
 * lazily built bridge for a new test only when the connection string has changed. Changing the
 * task swaps the pane held in taskSetupProperty, moves the invalidation listener to that pane, and
 * adds or removes the destination pane.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.BTitledPane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;
import com.pelbera.fx.StatusLabel;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import org.controlsfx.control.PopOver;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.IPortfolioSetupPane;
import se.obmevo.corbit.client.portfolio.PortfolioConnectionSetupPane;
import se.obmevo.corbit.client.portfolio.PortfolioServerBridge;
import se.obmevo.corbit.client.portfolio.PortfolioTaskComboBox;
import se.obmevo.corbit.client.portfolio.PortfolioTaskInfoGetAssetDerivative;
import se.obmevo.corbit.client.portfolio.PortfolioTaskInfoGetAssetOriginal;
import se.obmevo.corbit.client.portfolio.PortfolioTaskInfoGetAssets;
import se.obmevo.corbit.client.portfolio.PortfolioTaskInfoListCatalogs;
import se.obmevo.corbit.client.portfolio.PortfolioTaskInfoUpdateAssets;
import se.obmevo.corbit.client.portfolio.PortfolioTaskSetupGetAssetDerivative;
import se.obmevo.corbit.client.portfolio.PortfolioTaskSetupGetAssetOriginal;
import se.obmevo.corbit.client.portfolio.PortfolioTaskSetupGetAssets;
import se.obmevo.corbit.client.portfolio.PortfolioTaskSetupPane;
import se.obmevo.corbit.client.portfolio.PortfolioTaskSetupUpdateAssets;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionPortfolioModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.portfolio.PortfolioLoginType;
import se.obmevo.corbit.common.portfolio.PortfolioTask;
import se.obmevo.corbit.common.wcomponent.action.ActionPortfolioModel;

public class ActionPortfolioPane extends AActionSetupPane implements IPortfolioSetupPane {

	/**
	 * Titled wrapper around the connection pane; dataModelChanged leaves it expanded only when the
	 * model has no server address.
	 */
	private BTitledPane mpnlConnectionContainer;

	private PortfolioConnectionSetupPane mpnlConnection;
	private PortfolioTaskComboBox mcmbTask;
	private HBox mpnlTaskHeader;
	private RoundButton mbtnTaskInfo;
	/**
	 * One pop-over is reused; its content node is replaced with a freshly built info pane each
	 * time the info button is pressed.
	 */
	private PopOver mpopTaskInfo;

	private ScrollPane mpnlTaskSetup;

	private Label mlblTaskNone, mlblTaskNoSetup;
	/**
	 * Current task setup pane, or null for tasks that have no setup pane (LIST_CATALOGS, NONE);
	 * its listener keeps the invalidation listener attached only to this pane.
	 */
	private ObjectProperty<PortfolioTaskSetupPane> mpropTaskSetup;
	private PortfolioTaskSetupGetAssetDerivative mpnlTaskSetupGetAssetDerivative;
	private PortfolioTaskSetupGetAssetOriginal mpnlTaskSetupGetAssetOriginal;
	private PortfolioTaskSetupGetAssets mpnlTaskSetupGetAssets;
	private PortfolioTaskSetupUpdateAssets mpnlTaskSetupUpdateAssets;

	private PortfolioServerBridge mbridge;
	private StatusLabel mlblConnectionStatus;

	/**
	 * Connection string from the last test requested; null forces the next checkConnection to test
	 * again.
	 */
	private String mstrLastConnection;

	public ActionPortfolioPane() {
		// The connection status label is shown in the dialog's bottom area.
		dialogBottomProperty().set(getLabelConnectionStatus());

	}

	@Override
	public boolean checkCanSave() {
		// Saving also needs a non-empty address as typed, which may still carry a scheme prefix.
		if(	super.checkCanSave() && getPaneConnection().getServerAddress().isEmpty() == false)
			return true;
		return false;
	}

	private void checkConnection() {
		// dataModelChanged and updateToDataModel both end here, so the comparison stops a new
		// server test on edits that leave address, port and credentials alone, such as a name or
		// task change.
		if(mstrLastConnection == null || mstrLastConnection.equals(getConnectionString()) == false) {
			// changed! - initiate new tests
			mstrLastConnection = getConnectionString();
			getBridge().checkConnection();
		}
	}

	@Override
	public void clearImpl() {
		super.clearImpl();
		getPaneConnection().clear();
	}

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionPortfolioModel();
	}

	@Override
	protected void dataModelChanged(AWorkflowActionModel mod) {
		getPaneConnection().setServerAddress(((ActionPortfolioModel)mod).getPortfolioServerAddress().isEmpty() ? "" : ((ActionPortfolioModel)mod).getPortfolioScheme() + "://" + ((ActionPortfolioModel)mod).getPortfolioServerAddress());
		getPaneConnection().setServerPort(((ActionPortfolioModel)mod).getPortfolioServerPort());
		getPaneConnection().setLoginType(((ActionPortfolioModel)mod).getPortfolioLoginType());
		// Only the credentials of the stored login type are filled and the others are blanked, so
		// values from a previously shown model do not linger; any other login type leaves all
		// three fields untouched.
		switch(((ActionPortfolioModel)mod).getPortfolioLoginType()) {
			case API:
				getPaneConnection().setLoginAPIKey(((ActionPortfolioModel)mod).getPortfolioLoginAPIKey());
				getPaneConnection().setUser("");
				getPaneConnection().setPassword("");
				break;
			case USER:
				getPaneConnection().setLoginAPIKey("");
				getPaneConnection().setUser(((ActionPortfolioModel)mod).getPortfolioUser());
				getPaneConnection().setPassword(((ActionPortfolioModel)mod).getPortfolioPassword());
				break;
		}

		// Clearing first means setValue counts as a change even when the model's task matches the
		// current value, so updateTaskView and the task pane swap run again.
		getComboTask().getSelectionModel().clearSelection();
		getComboTask().setValue(((ActionPortfolioModel)mod).getTask());
		// The setup pane gets an editable copy rather than the model itself; its values reach the
		// editing model through updateToDataModel.
		if(taskSetupProperty().get() != null)
			taskSetupProperty().get().setDataModel(mod.createEditableCopy());

		// Runs after the connection and task controls are filled from the model.
		super.dataModelChanged(mod);

		// A model without a server opens the connection section so the user sees it first.
		getPaneConnectionContainer().setExpanded(((ActionPortfolioModel)mod).getPortfolioServerAddress().isEmpty());

		// Statuses from an earlier model are dropped before the new connection check adds its own.
		getLabelConnectionStatus().clearStatuses();

		checkConnection();
	}

	@Override
	protected void fillContent(Pane pnlContent) {
		// create all children
		pnlContent.getChildren().addAll(
				getNameAndDescription(),
				getPaneSource(),
				getPaneConnectionContainer(),
				getPaneTaskHeader(),
				getPaneTaskSetup()
				);

		// Lets the task setup area grow into whatever space the other children leave.
		getPaneTaskSetup().setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
	}

	/**
	 * Created on first use; the same bridge is passed to every task setup pane.
	 */
	private PortfolioServerBridge getBridge() {
		if(mbridge == null) {
			mbridge = new PortfolioServerBridge(this);
		}
		return mbridge;
	}

	private Button getButtonTaskInfo() {
		if(mbtnTaskInfo == null) {
			mbtnTaskInfo = new RoundButton(16);
			mbtnTaskInfo.setGraphic(PelberaFXUtil.createCircleIconPane(16, 12, "info"));

			// Info panes are built anew on each press, unlike setup panes, which are cached. With
			// no task or NONE the switch leaves the node null, though the button is hidden in that
			// case.
			mbtnTaskInfo.setOnAction( evt -> {
				Node nodeTaskInfo = null;
				switch(getComboTask().getValue() == null ? PortfolioTask.NONE : getComboTask().getValue()) {
					case GET_ASSET_DERIVATIVE:
						nodeTaskInfo = getPaneTaskInfoGetAssetDerivative();
						break;
					case GET_ASSET_ORIGINAL:
						nodeTaskInfo = getPaneTaskInfoGetAssetOriginal();
						break;
					case GET_ASSETS:
						nodeTaskInfo = getPaneTaskInfoGetAssets();
						break;
					case LIST_CATALOGS:
						nodeTaskInfo = getPaneTaskInfoListCatalogs();
						break;
					case UPDATE_ASSETS:
						nodeTaskInfo = getPaneTaskInfoUpdateAssets();
						break;
					default:
						break;
				}
				getPopTaskInfo().setContentNode(nodeTaskInfo);
				getPopTaskInfo().show(getButtonTaskInfo());
			});
		}
		return mbtnTaskInfo;
	}

	/**
	 * The first listener marks the pane as changed; the second rebuilds the task area for the new
	 * value.
	 */
	private PortfolioTaskComboBox getComboTask() {
		if(mcmbTask == null) {
			mcmbTask = new PortfolioTaskComboBox();
			mcmbTask.valueProperty().addListener(getInvalidationListener());
			mcmbTask.valueProperty().addListener( (obs, valOld, valNew) -> {
				updateTaskView();
			});
		}
		return mcmbTask;
	}

	/**
	 * Key that tells whether the connection settings changed, e.g. address "srv", port 8090, user
	 * login "ann"/"pw" gives "srv-8090-ann-pw", while API login puts the key in place of user and
	 * password. The scheme is not part of it, so a scheme-only change starts no new test. Without
	 * an editing model it returns "".
	 */
	private String getConnectionString() {
		ActionPortfolioModel mod = (ActionPortfolioModel)getEditingDataModel();
		if(mod == null)
			return "";
		return	mod.getPortfolioServerAddress() +
				"-" + mod.getPortfolioServerPort() +
				"-" + ( (mod.getPortfolioLoginType() == PortfolioLoginType.API) ?
				mod.getPortfolioLoginAPIKey() :
				( mod.getPortfolioUser() + "-" + mod.getPortfolioPassword() ) );
	}

	@Override
	protected String getDefaultNameFromUI() {
		// Localized base name, followed by the address as typed when one is set.
		return TextUtil.get("extensisPortfolio") + (getPaneConnection().getServerAddress().isEmpty() ? "" : (" " + getPaneConnection().getServerAddress())  );
	}

	public StatusLabel getLabelConnectionStatus() {
		if(mlblConnectionStatus == null) {
			mlblConnectionStatus = new StatusLabel();
			mlblConnectionStatus.getStyleClass().addAll("status", "connection");
		}
		return mlblConnectionStatus;
	}

	public Label getLabelTaskNoSetup() {
		if(mlblTaskNoSetup == null) {
			mlblTaskNoSetup = new Label(TextUtil.get("portfolioTaskInfo-noSetupNeeded"));
			mlblTaskNoSetup.getStyleClass().add("empty-content-information-label");
			mlblTaskNoSetup.setWrapText(true);
		}
		return mlblTaskNoSetup;
	}

	public Label getLabelTaskNone() {
		if(mlblTaskNone == null) {
			mlblTaskNone = new Label(TextUtil.get("portfolioTaskInfo-noneSelected"));
			mlblTaskNone.getStyleClass().add("empty-content-information-label");
		}
		return mlblTaskNone;
	}

	private PortfolioConnectionSetupPane getPaneConnection() {
		if(mpnlConnection == null) {
			mpnlConnection = new PortfolioConnectionSetupPane();
			// Any edit in the connection pane bumps its change time, which marks this pane as
			// changed.
			mpnlConnection.latestChangeTimeProperty().addListener(getInvalidationListener() );
			CorbitClientUtil.registerGeneralTransferComponent(mpnlConnection, this, "action.portfolio.connection", null);
		}
		return mpnlConnection;
	}

	protected BTitledPane getPaneConnectionContainer() {
		if(mpnlConnectionContainer == null) {
			mpnlConnectionContainer = CorbitClientUtil.createTitledPane();
			mpnlConnectionContainer.setContent(getPaneConnection() );
			// The subtitle is "user @ address" when a user is set, else the API key, else the
			// localized empty-setup text. It depends on the change time and the address text, so
			// it updates on edits in either.
			mpnlConnectionContainer.collapsedSubtitleProperty().bind(Bindings.createStringBinding(() -> {
				String strResult = getPaneConnection().getUser().isEmpty() ? getPaneConnection().getLoginAPIKey().isEmpty() ? "" : getPaneConnection().getLoginAPIKey() :
					(getPaneConnection().getUser() + " @ " + getPaneConnection().getServerAddress());

				if(strResult.isEmpty())
					strResult = TextUtil.get("emptySetup");

				return strResult;
			},
					getPaneConnection().latestChangeTimeProperty(),
					getPaneConnection().getTextFieldServerAddress().textProperty()
					));
			// Lets the section stretch across its grid column.
			mpnlConnectionContainer.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mpnlConnectionContainer, Priority.ALWAYS);
			mpnlConnectionContainer.setText(TextUtil.get("serverConnection"));
		}
		return mpnlConnectionContainer;
	}

	private HBox getPaneTaskHeader() {
		if(mpnlTaskHeader == null) {
			mpnlTaskHeader = new HBox();
			mpnlTaskHeader.setAlignment(Pos.CENTER_LEFT);
			mpnlTaskHeader.getStyleClass().add("task-header-container");
			mpnlTaskHeader.getChildren().addAll(
					getComboTask(),
					getButtonTaskInfo()
					);
		}
		return mpnlTaskHeader;
	}

	private PortfolioTaskInfoGetAssetDerivative getPaneTaskInfoGetAssetDerivative() {
		return new PortfolioTaskInfoGetAssetDerivative(this);
	}

	private PortfolioTaskInfoGetAssetOriginal getPaneTaskInfoGetAssetOriginal() {
		return new PortfolioTaskInfoGetAssetOriginal(this);
	}

	private PortfolioTaskInfoGetAssets getPaneTaskInfoGetAssets() {
		return new PortfolioTaskInfoGetAssets(this);
	}

	private PortfolioTaskInfoListCatalogs getPaneTaskInfoListCatalogs() {
		return new PortfolioTaskInfoListCatalogs(this);
	}

	private PortfolioTaskInfoUpdateAssets getPaneTaskInfoUpdateAssets() {
		return new PortfolioTaskInfoUpdateAssets(this);
	}

	private ScrollPane getPaneTaskSetup() {
		if(mpnlTaskSetup == null) {
			mpnlTaskSetup = new ScrollPane();
			// Fit to both sides so the placed setup pane fills the viewport.
			mpnlTaskSetup.setFitToHeight(true);
			mpnlTaskSetup.setFitToWidth(true);

			mpnlTaskSetup.getStyleClass().add("task-setup-container");
		}
		return mpnlTaskSetup;
	}

	/**
	 * Each setup pane is built once and kept, so its entries survive switching to another task and
	 * back.
	 */
	private PortfolioTaskSetupGetAssetDerivative getPaneTaskSetupGetAssetDerivative() {
		if(mpnlTaskSetupGetAssetDerivative == null) {
			mpnlTaskSetupGetAssetDerivative = new PortfolioTaskSetupGetAssetDerivative(getBridge());
		}
		return mpnlTaskSetupGetAssetDerivative;
	}

	private PortfolioTaskSetupGetAssetOriginal getPaneTaskSetupGetAssetOriginal() {
		if(mpnlTaskSetupGetAssetOriginal == null) {
			mpnlTaskSetupGetAssetOriginal = new PortfolioTaskSetupGetAssetOriginal(getBridge());
		}
		return mpnlTaskSetupGetAssetOriginal;
	}

	private PortfolioTaskSetupGetAssets getPaneTaskSetupGetAssets() {
		if(mpnlTaskSetupGetAssets == null) {
			mpnlTaskSetupGetAssets = new PortfolioTaskSetupGetAssets(getBridge());
		}
		return mpnlTaskSetupGetAssets;
	}

	private PortfolioTaskSetupUpdateAssets getPaneTaskSetupUpdateAssets() {
		if(mpnlTaskSetupUpdateAssets == null) {
			mpnlTaskSetupUpdateAssets = new PortfolioTaskSetupUpdateAssets(getBridge());
		}
		return mpnlTaskSetupUpdateAssets;
	}

	public PopOver getPopTaskInfo() {
		if(mpopTaskInfo == null) {
			mpopTaskInfo = PelberaFXUtil.createPopOver(true);
			// The pop-over title follows the selected task's readable name and is empty when no
			// task is selected.
			mpopTaskInfo.titleProperty().bind(Bindings.createStringBinding( () -> {
				return getComboTask().getValue() == null ? "" : CorbitClientUtil.getHumanName(getComboTask().getValue());
			}, getComboTask().valueProperty()));
		}
		return mpopTaskInfo;
	}

	@Override
	public IPortfolioServerDataSource getPortfolioServerDataSource() {
		// The editing model serves as the data source, so connection details come from the latest
		// updateToDataModel.
		return (ActionPortfolioModel)getEditingDataModel();
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.portfolio");
	}

	@Override
	public void setConnectionStatus(Node graphic, String strStatus, String strTooltip) {
		// May be called off the FX thread; the call is reposted unchanged to the FX thread before
		// any control is touched.
		if(!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> setConnectionStatus(graphic, strStatus, strTooltip));
			return;
		}
		// Statuses pile up until dataModelChanged clears them.
		getLabelConnectionStatus().addStatus(graphic, strStatus);

		Tooltip tip = new Tooltip();
		tip.setText(strTooltip);
		// A null tooltip text installs null instead of an empty tooltip.
		Tooltip.install(getLabelConnectionStatus(), strTooltip == null ? null : tip);
	}

	@Override
	public void setDataModel(AWorkflowActionModel dataOriginal, AWorkflowActionModel dataEditing) {
		// Clearing the last connection forces a test even if the string matches the one before.
		// runLater delays the check until the current FX work, including this data model setup,
		// has finished.
		super.setDataModel(dataOriginal, dataEditing);

		// complete setup
		Platform.runLater(() -> {
			// reset last connection to ensure connect on next check
			mstrLastConnection = null;
			checkConnection();
		});
	}

	private ObjectProperty<PortfolioTaskSetupPane> taskSetupProperty() {
		if(mpropTaskSetup == null) {
			mpropTaskSetup = new SimpleObjectProperty<PortfolioTaskSetupPane>(this, "task setup");
			// The invalidation listener moves from the old pane to the new one, so only edits in
			// the shown pane mark this pane as changed.
			mpropTaskSetup.addListener( (obs, valOld, valNew) -> {
				if(valOld != null)
					valOld.latestChangeTimeProperty().removeListener(getInvalidationListener());
				if(valNew != null) {
					getPaneTaskSetup().setContent(valNew);
					valNew.latestChangeTimeProperty().addListener(getInvalidationListener());
				}
			});
		}
		return mpropTaskSetup;
	}

	private void updateTaskView() {
		boolean fHasTaskInfo = false;
		boolean fHasDestination = false;

		// Both are reset first, so the old pane's listener is detached and the label cases start
		// from an empty area.
		getPaneTaskSetup().setContent(null);
		taskSetupProperty().set(null);

		// The cases decide three things: a setup pane or a label, whether the info button shows,
		// and whether a destination pane is needed (only the two single-asset get tasks).
		switch(getComboTask().getValue() == null ? PortfolioTask.NONE : getComboTask().getValue()) {
			case GET_ASSET_DERIVATIVE:
				taskSetupProperty().set(getPaneTaskSetupGetAssetDerivative());
				fHasTaskInfo = true;
				fHasDestination = true;
				break;
			case GET_ASSET_ORIGINAL:
				taskSetupProperty().set(getPaneTaskSetupGetAssetOriginal());
				fHasTaskInfo = true;
				fHasDestination = true;
				break;
			case GET_ASSETS:
				taskSetupProperty().set(getPaneTaskSetupGetAssets());
				fHasTaskInfo = true;
				break;
			case LIST_CATALOGS:
				getPaneTaskSetup().setContent(getLabelTaskNoSetup());
				fHasTaskInfo = true;
				break;
			case NONE:
				getPaneTaskSetup().setContent(getLabelTaskNone());
				break;
			case UPDATE_ASSETS:
				taskSetupProperty().set(getPaneTaskSetupUpdateAssets());
				fHasTaskInfo = true;
				break;
			default:
				break;
		}
		// mpnlDestination set to null means no destination pane is present. It is added once when
		// needed, and removed and nulled when a task without a destination is chosen.
		if(fHasDestination) {
			// if originally there was not extra pane (only name and description for instance) - add it in
			if(mpnlDestination == null) {
				getPaneContent().getChildren().add(getPaneDestination());
			}
		}
		else if(mpnlDestination != null) {
			getPaneContent().getChildren().remove(mpnlDestination);
			mpnlDestination = null;
		}

		// The info button shows only for tasks that have an info pane, and any open pop-over is
		// closed because its content belonged to the previous task.
		getButtonTaskInfo().setVisible(fHasTaskInfo);
		getPopTaskInfo().hide();
	}

	@Override
	protected void updateToDataModel(AWorkflowActionModel mod) {
		String strHost = getPaneConnection().getServerAddress();
		String strScheme = "http";
		if(strHost.indexOf("://") > 0) {
			strScheme = strHost.substring(0, strHost.indexOf("://"));
			strHost = strHost.substring(strHost.indexOf("://") + "://".length());
		}
		((ActionPortfolioModel)mod).setPortfolioServerAddress(strHost);
		((ActionPortfolioModel)mod).setPortfolioScheme(strScheme);
		((ActionPortfolioModel)mod).setPortfolioServerPort(getPaneConnection().getServerPort());
		((ActionPortfolioModel)mod).setPortfolioLoginType(getPaneConnection().getLoginType());
		// The credentials of the unused login type are blanked so the model holds only one set.
		switch(getPaneConnection().getLoginType()) {
			case API:
				((ActionPortfolioModel)mod).setPortfolioLoginAPIKey(getPaneConnection().getLoginAPIKey());
				((ActionPortfolioModel)mod).setPortfolioUser("");
				((ActionPortfolioModel)mod).setPortfolioPassword("");
				break;
			case USER:
				((ActionPortfolioModel)mod).setPortfolioLoginAPIKey("");
				((ActionPortfolioModel)mod).setPortfolioUser(getPaneConnection().getUser());
				((ActionPortfolioModel)mod).setPortfolioPassword(getPaneConnection().getPassword());
				break;
		}

		((ActionPortfolioModel)mod).setTask(getComboTask().getValue());
		// The task setup pane writes its own fields into the same model.
		if(taskSetupProperty().get() != null)
			taskSetupProperty().get().updateToDataModel((ActionPortfolioModel)mod);

		super.updateToDataModel(mod);

		// The model now holds the new values, so the comparison in checkConnection sees any
		// changed connection settings.
		checkConnection();
	}
}
