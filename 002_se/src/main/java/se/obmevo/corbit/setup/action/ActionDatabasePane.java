/*
 * Setup pane for the database action, made of a collapsible server-connection section and a call
 * section, both reading from and writing to an ActionDatabaseModel. Whenever a model is loaded or
 * edits are written back, checkConnection builds a string from all connection fields. If that
 * string differs from the last one tested, it bumps a per-pane thread ID and starts a
 * DatabaseConnectionTestThread. That thread gets this pane both as ID holder and as delegate, and
 * its results come back through setConnectionStatus, which moves the work onto the JavaFX thread.
 * getCurrentThreadID exposes the latest ID for that thread class.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.ThreadIDHolder;
import com.pelbera.fx.BTitledPane;
import com.pelbera.fx.StatusLabel;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.DatabaseCallSetupPane;
import se.obmevo.corbit.client.DatabaseConnectionSetupPane;
import se.obmevo.corbit.client.DatabaseConnectionTestThread;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionDatabaseModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.IDatabaseConnectionTestDelegate;
import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;

public class ActionDatabasePane extends	AActionSetupPane implements
																ThreadIDHolder,
																IDatabaseConnectionTestDelegate
{

	/**
	 * The connection section starts collapsed. The status label is placed at the bottom of the
	 * dialog so test results stay visible.
	 */
	public ActionDatabasePane()
	{
		super();
		getPaneConnectionContainer().setExpanded(false);
		dialogBottomProperty().set(getLabelConnectionStatus());
	}

	/**
	 * A test starts only when the connection string has changed; a null last value forces one. For
	 * example, the first call stores the string, raises the ID from 0 to 1 and starts thread 1,
	 * while a second call with the same fields does nothing. The ID is raised even when there is
	 * no editing model and no thread is started.
	 */
	private void checkConnection()
	{
		if (mstrLastConnection == null
				|| !mstrLastConnection.equals(getConnectionString()))
		{
			mstrLastConnection = getConnectionString();
			++CONNECTION_THREAD_ID;
			
			if (getEditingDataModel() != null)
			{
				new DatabaseConnectionTestThread(
						CONNECTION_THREAD_ID, this, this,
						(ActionDatabaseModel) getEditingDataModel(),
						CONNECTION_THREAD_CLASS).start();
			}
		}
	}

	@Override
	public void clearImpl()
	{
		// The base fields are cleared first, then both subpanes, so no connection or call data
		// from the previous model survives.
		super.clearImpl();
		
		getPaneConnectionContent().clear();
		
		getPaneCall().clear();
	}
	
	@Override
	protected Pane createContentPane()
	{
		// fillContent casts the content pane to GridPane, so this override must keep returning a
		// GridPane.
		GridPane pnl = new GridPane();

		pnl.getStyleClass().add("grid-content");

		return pnl;
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		return new ClientActionDatabaseModel();
	}

	@Override
	protected void dataModelChanged(AWorkflowActionModel mod)
	{
		// Both subpanes take the new model before the base class runs. Old statuses are then
		// cleared, and the connection is checked against the last tested string.
		getPaneConnectionContent().importData((ActionDatabaseModel) mod);
		
		getPaneCall().importData((ActionDatabaseModel)mod);

		super.dataModelChanged(mod);
		
		getLabelConnectionStatus().clearStatuses();
		checkConnection();
	}

	@Override
	protected void fillContent(Pane pnlContent)
	{
		// Name and description, connection section and call section fill rows 0, 1 and 2 of column
		// 0.
		int iRow = 0;
		((GridPane) pnlContent).add(getNameAndDescription(), 0, iRow++, 1, 1);
		((GridPane) pnlContent).add(getPaneConnectionContainer(), 0, iRow++, 1,
				1);
		((GridPane) pnlContent).add(getPaneCall(), 0, iRow++, 1, 1);
	}

	/**
	 * This joins every connection field with "-" so that a change to any one of them, the password
	 * included, causes a new test. If there is no editing model, an empty string is returned.
	 */
	private String getConnectionString()
	{
		ActionDatabaseModel mod = ((ActionDatabaseModel) getEditingDataModel());
		if (mod == null)
		{
			return "";
		}

		return new StringBuilder()
				.append(mod.getDatabaseServerAddress())
				.append("-")
				.append(mod.getDatabaseServerPort())
				.append("-")
				.append(mod.getDatabaseDestinationType())
				.append("-")
				.append(mod.getDatabaseUser())
				.append("-")
				.append(mod.getDatabaseSID())
				.append("-")
				.append(mod.getDatabaseInstance())
				.append("-")
				.append(mod.getDatabasePassword())
				.append("-")
				.append(mod.getDatabaseWindowsDomain())
				.append("-")
				.append(mod.getDatabaseConnectionType())
				.append("-")
				.append(mod.getDatabaseLoginType())
				.toString();
	}

	@Override
	public int getCurrentThreadID(String strThreadClass)
	{
		// Only the connection thread class has an ID here; any other class name gets 0.
		if (CONNECTION_THREAD_CLASS.equals(strThreadClass))
		{
			return CONNECTION_THREAD_ID;
		}
		return 0;
	}	

	@Override
	protected String getDefaultNameFromUI()
	{
		// The default name is the localized "database" text and does not depend on the fields.
		return TextUtil.get("database");

	}
	
	public StatusLabel getLabelConnectionStatus()
	{
		// Built lazily. The style classes "status" and "connection" are added once, when the label
		// is first created.
		if (mlblConnectionStatus == null)
		{
			mlblConnectionStatus = new StatusLabel();
			mlblConnectionStatus.getStyleClass().addAll("status", "connection");
		}
		return mlblConnectionStatus;
	}	

	private DatabaseCallSetupPane getPaneCall()
	{
		// The call section grows in both directions to take spare grid space. Its
		// latest-change-time listener reports each edit to the base class.
		if (mpnlCall == null)
		{
			mpnlCall = new DatabaseCallSetupPane(this);

			GridPane.setFillWidth(mpnlCall, true);
			GridPane.setHgrow(mpnlCall, Priority.ALWAYS);
			GridPane.setFillHeight(mpnlCall, true);
			GridPane.setVgrow(mpnlCall, Priority.ALWAYS);

			mpnlCall.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlCall;
	}

	protected BTitledPane getPaneConnectionContainer()
	{
		if (mpnlConnectionContainer == null)
		{
			// The subtitle binding recomputes whenever the connection pane's latest change time
			// changes. String.valueOf turns a null server address into "null". Because both
			// subtitle properties are bound, setting either directly would throw.
			mpnlConnectionContainer = CorbitClientUtil.createTitledPane();
			mpnlConnectionContainer.setContent(getPaneConnectionContent());
			mpnlConnectionContainer.setMaxWidth(Double.MAX_VALUE);
			GridPane.setFillWidth(mpnlConnectionContainer, true);
			GridPane.setHgrow(mpnlConnectionContainer, Priority.ALWAYS);

			mpnlConnectionContainer.setText(TextUtil.get("serverConnection"));
			
			mpnlConnectionContainer.expandedSubtitleProperty().bind(Bindings.createStringBinding(
					() -> new StringBuilder(String.valueOf(getPaneConnectionContent().getServerAddress()))
					.append(" ")
					.append(getPaneConnectionContent().getDestinationValue())
					.toString(), 
					
					getPaneConnectionContent().latestChangeTimeProperty()
				));
			
			mpnlConnectionContainer.collapsedSubtitleProperty().bind(mpnlConnectionContainer.expandedSubtitleProperty());
		}
		return mpnlConnectionContainer;
	}

	private DatabaseConnectionSetupPane getPaneConnectionContent()
	{
		if (mpnlDBConn == null)
		{
			// Created once. Every edit bumps its latest change time, which both invalidates the
			// pane and refreshes the container's subtitle.
			mpnlDBConn = new DatabaseConnectionSetupPane();

			mpnlDBConn.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlDBConn;
	}
	
	@Override
	public List<String> getSupportedClassIDs()
	{
		return Arrays.asList("system.action.database");
	}

	@Override
	public void setConnectionStatus(Node graphic, String strStatus,
			String strTooltip)
	{
		// Test threads call this off the JavaFX thread. The call is reposted with
		// Platform.runLater, since the label must only be touched on the JavaFX thread.
		if (!Platform.isFxApplicationThread())
		{
			Platform.runLater(() -> setConnectionStatus(graphic, strStatus, strTooltip));
			return;
		}
		getLabelConnectionStatus().addStatus(graphic, strStatus);
		
		Tooltip tip = new Tooltip();
		tip.setText(strTooltip);
		// A null tooltip text installs null rather than an empty tooltip.
		Tooltip.install(getLabelConnectionStatus(),
				strTooltip == null ? null : tip);
	}
	
	
	@Override
	public void setDataModel(AWorkflowActionModel dataOriginal,
			AWorkflowActionModel dataEditing)
	{
		super.setDataModel(dataOriginal, dataEditing);
		
		// Deferred to the JavaFX thread after the base setup. Resetting the last string to null
		// forces a fresh test even if the new model has the same connection fields as the previous
		// one.
		Platform.runLater(() ->
		{
			mstrLastConnection = null;
			checkConnection();
		});
	}
	
	@Override
	protected void updateToDataModel(AWorkflowActionModel mod)
	{
		// A null model skips the export but still reaches the base class and the connection check.
		if (mod != null)
		{
			getPaneConnectionContent().exportData((ActionDatabaseModel)mod);
			
			getPaneCall().exportData((ActionDatabaseModel)mod);
		}
		

		super.updateToDataModel(mod);

		// Runs after export, so the string reflects the edited fields. Edits in the call section
		// alone leave the string unchanged and start no test.
		checkConnection();
	}

	/**
	 * An instance field despite its constant-style name, so each pane counts its own tests.
	 */
	private int CONNECTION_THREAD_ID = 0;
	private static final String CONNECTION_THREAD_CLASS = "connectionThread";

	private BTitledPane mpnlConnectionContainer;
	private DatabaseConnectionSetupPane mpnlDBConn;

	private DatabaseCallSetupPane mpnlCall;
	private StatusLabel mlblConnectionStatus;
	/**
	 * The connection string of the most recent test, or null when the next check must always start
	 * one.
	 */
	private String mstrLastConnection;
}
