/*
 * Edits an FTP-style workflow action. It loads the action model into a basic connection pane and
 * an advanced pane, writes the pane values back, and starts a background connection test when the
 * connection details change. dataModelChanged fills the panes, clears the status label and calls
 * checkConnection. updateToDataModel writes the panes into the model and calls checkConnection
 * again. checkConnection compares a key built from the editing model with the last tested key, so
 * a new test thread starts only when the address, port, user, password, path or type differs. Test
 * results come back through setConnectionStatus, which moves onto the FX thread before updating
 * the status label at the bottom of the dialog.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.ThreadIDHolder;
import com.pelbera.fx.StatusLabel;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.AFTPConnectionSetupPane;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.FTPConnectionTestThread;
import se.obmevo.corbit.client.action.ActionDestinationSetupPane;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionFTPModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.IFTPConnectionTestDelegate;
import se.obmevo.corbit.common.wcomponent.action.ActionFTPModel;
import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.SFTPAuthType;

public class ActionFTPPane
	extends AActionSetupPane
	implements ThreadIDHolder, IFTPConnectionTestDelegate
{
	/**
	 * Counts connection tests; it is incremented before each new FTPConnectionTestThread and
	 * reported by getCurrentThreadID, so the latest test always holds the highest ID.
	 */
	private int								CONNECTION_THREAD_ID						= 0;
	/**
	 * Thread class key given to each test thread; getCurrentThreadID answers only for this key.
	 */
	private static final String				CONNECTION_THREAD_CLASS						= "connectionThread";

															/**
															 * Built lazily by getPaneConnectionSetup, so always
															 * read it through that getter rather than the field.
															 */
															private ActionFTPConnectionSetupPane mpnlBasicConnection;

	private StatusLabel						mlblConnectionStatus;

	/**
	 * Connection key of the last started test; null makes the next checkConnection start a test
	 * even if the key is unchanged.
	 */
	private String mstrLastConnection;

	public ActionFTPPane()
	{
		getPaneSource().setExpanded(true);
		getPaneAdvancedContainer().setExpanded(false);

		// The status label is created here through its lazy getter and shown at the dialog bottom.
		dialogBottomProperty().set(getLabelConnectionStatus());
	}

	@Override
	public boolean checkCanSave()
	{
		// Saving needs the base checks to pass, a chosen connection type and a non-empty server
		// address.
		if (super.checkCanSave()
				&& getConnectionType() != null
				&& !getPaneConnectionSetup().getServerAddress().isEmpty())
		{
			return true;
		}

		return false;
	}

	private void checkConnection()
	{
		// A test starts only on a new key: changing the port from 21 to 22 turns "host-21-..."
		// into "host-22-...", which starts a test, while re-saving the same values does not.
		if (mstrLastConnection == null
				|| !mstrLastConnection.equals(getConnectionString()))
		{
			mstrLastConnection = getConnectionString();
			CONNECTION_THREAD_ID++;

			// Without an editing model the ID and key still advance, but no thread starts.
			if (getEditingDataModel() != null)
			{
				// This pane is passed twice, once as the ID holder and once as the status
				// delegate.
				new FTPConnectionTestThread(CONNECTION_THREAD_ID,
						this,
						this,
						(ActionFTPModel) getEditingDataModel(),
						CONNECTION_THREAD_CLASS).start();
			}
		}
	}

	@Override
	public void clearImpl()
	{
		super.clearImpl();
		getPaneConnectionSetup().clear();
	}

	@Override
	protected ActionDestinationSetupPane createActionDestinationPane()
	{
		var pnl = new ActionDestinationSetupPane();
		// The destination pane for this action hides its root folder option.
		pnl.setShowRootFolder(false);
		return pnl;
	}

	@Override
	protected ActionFTPAdvancedConnectionPane createAdvancedContent()
	{
		var pnl = new ActionFTPAdvancedConnectionPane(getPaneConnectionSetup());
		// Changes in the advanced pane notify the shared invalidation listener, the same way the
		// connection pane does.
		pnl.latestChangeTimeProperty().addListener(getInvalidationListener());
		return pnl;
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		return new ClientActionFTPModel();
	}

	@Override
	protected void dataModelChanged(AWorkflowActionModel mod)
	{
		// A null model skips filling the panes, but the base update, status clearing and
		// connection check below still run.
		if (mod != null)
		{
			// The connection type and auth type are set first because the branch below reads them
			// back from the pane to choose a password field.
			getPaneConnectionSetup().setConnectionType(((ActionFTPModel) mod).getFTPConnectionType());
			getPaneConnectionSetup().setSFTPAuthType(((ActionFTPModel) mod).getSFTPAuthType());
			getPaneConnectionSetup().setServerAddress(((ActionFTPModel) mod).getFTPServerAddress());
			getPaneConnectionSetup().setUserLogin(((ActionFTPModel) mod).getFTPUser());

			// The model has a single password that goes into one of three fields: the client
			// password for SFTP CLIENT, the key passphrase (with key path) for SFTP PUBLIC_KEY,
			// and the regular password for all other types.
			if (getPaneConnectionSetup().getConnectionType() == FTPConnectionType.SFTP)
			{
				switch (getPaneConnectionSetup().getSFTPAuthType())
				{
					case CLIENT:
					{
						getPaneConnectionSetup().setPasswordSFTPClient(((ActionFTPModel) mod).getFTPPassword());
						break;
					}
					case PUBLIC_KEY:
					{
						getPaneConnectionSetup().setSFTPAuthPrivateKeyPath(((ActionFTPModel) mod).getSFTPAuthPublicKeyPrivateKeyPath());
						getPaneConnectionSetup().setPasswordSFTPAuthPublicKey(((ActionFTPModel) mod).getFTPPassword());
						break;
					}
					default:
						break;
				}

				if (((ActionFTPModel) mod).getSFTPAuthPublicKeyPrivateKeyPath() != null)
				{
					((ActionFTPModel) mod).getSFTPAuthPublicKeyPrivateKeyPath().isEmpty();
				}
			}
			else
			{
				getPaneConnectionSetup().setPasswordRegular(((ActionFTPModel) mod).getFTPPassword());
			}

			getPaneAdvancedContent().setPort(((ActionFTPModel) mod).getFTPServerPort());
			getPaneAdvancedContent().setPassive(((ActionFTPModel) mod).isFTPPassive());
			getPaneAdvancedContent().setEncoding(((ActionFTPModel) mod).getFTPEncoding());
			getPaneAdvancedContent().setFTPSConnectionStrategy(((ActionFTPModel) mod).getFTPSConnectionStrategy());
			getPaneAdvancedContent().setIgnoreSurroundingSourceFolder(((ActionFTPModel) mod).isIgnoringSurroundingSourceFolder());
			// The model stores "ignoring" the file size check, so the flag is inverted for the UI.
			getPaneAdvancedContent().setFileSizeCheck(!((ActionFTPModel) mod).isIgnoringFileSizeCheck());
		}

		super.dataModelChanged(mod);

		// Statuses from the previous model are removed before checkConnection may start a test for
		// this one.
		getLabelConnectionStatus().clearStatuses();
		checkConnection();
	}

	@Override
	protected void fillContent(Pane pnlContent)
	{
		pnlContent.getChildren()
				.addAll(getNameAndDescription(),
						getPaneSource(),
						getPaneConnectionSetup(),
						getPaneDestination(),
						getPaneAdvancedContainer());
	}

	public ObjectProperty<FTPConnectionType> ftpConnectionTypeProperty()
	{
		return getPaneConnectionSetup().ftpConnectionTypeProperty();
	}

	/**
	 * Key used to detect connection changes, e.g. "host-21-user-pw-/path-FTP". Port or path
	 * changes also start a new test. Null fields appear as "null". With no editing model it is
	 * empty.
	 */
	private String getConnectionString()
	{
		var mod = (ActionFTPModel) getEditingDataModel();
		if (mod == null)
		{
			return "";
		}
		return new StringBuilder(String.valueOf(mod.getFTPServerAddress())).append("-")
				.append(mod.getFTPServerPort())
				.append("-")
				.append(mod.getFTPUser())
				.append("-")
				.append(mod.getFTPPassword())
				.append("-")
				.append(mod.getFTPServerPath())
				.append("-")
				.append(mod.getFTPConnectionType())
				.toString();
	}

	public FTPConnectionType getConnectionType()
	{
		return ftpConnectionTypeProperty().get();
	}

	@Override
	public int getCurrentThreadID(String strThreadClass)
	{
		// Any other thread class gets 0.
		if (CONNECTION_THREAD_CLASS.equals(strThreadClass))
		{
			return CONNECTION_THREAD_ID;
		}

		return 0;
	}

	@Override
	protected String getDefaultNameFromUI()
	{
		// The default name is the server address, or the localized "ftp" text when the address is
		// empty.
		return getPaneConnectionSetup().getServerAddress().isEmpty()
				? TextUtil.get("ftp")
				: getPaneConnectionSetup().getServerAddress();
	}

	public StatusLabel getLabelConnectionStatus()
	{
		if (mlblConnectionStatus == null)
		{
			mlblConnectionStatus = new StatusLabel();
			// Style classes "status" and "connection" are added once, when the label is first
			// created.
			mlblConnectionStatus.getStyleClass().addAll("status", "connection");
		}
		return mlblConnectionStatus;
	}

	@Override
	protected ActionFTPAdvancedConnectionPane getPaneAdvancedContent()
	{
		// Narrows to the type that createAdvancedContent builds.
		return (ActionFTPAdvancedConnectionPane) super.getPaneAdvancedContent();
	}

	private AFTPConnectionSetupPane getPaneConnectionSetup()
	{
		if (mpnlBasicConnection == null)
		{
			mpnlBasicConnection = new ActionFTPConnectionSetupPane();
			mpnlBasicConnection.latestChangeTimeProperty().addListener(getInvalidationListener());

			// Registered under the key "source.ftp.connection" on first creation only, because the
			// pane is built once.
			CorbitClientUtil.registerGeneralTransferComponent(mpnlBasicConnection,
					this,
					"source.ftp.connection",
					null);
		}

		return mpnlBasicConnection;
	}

	@Override
	public List<String> getSupportedClassIDs()
	{
		return Arrays.asList("system.action.ftp");
	}

	@Override
	public void setConnectionStatus(Node graphic, String strStatus, String strTooltip)
	{
		// Test threads may report from a background thread, so the call is re-posted onto the FX
		// thread and returns at once.
		if (!Platform.isFxApplicationThread())
		{
			Platform.runLater(() -> setConnectionStatus(graphic, strStatus, strTooltip));
			return;
		}
		getLabelConnectionStatus().addStatus(graphic, strStatus);

		var tip = new Tooltip();
		tip.setText(strTooltip);
		// When there is no tooltip text, null is installed instead of an empty tooltip.
		Tooltip.install(getLabelConnectionStatus(), strTooltip == null ? null : tip);
	}

	@Override
	public void setDataModel(AWorkflowActionModel dataOriginal, AWorkflowActionModel dataEditing)
	{
		super.setDataModel(dataOriginal, dataEditing);

		// Deferred to the FX queue. Clearing the key forces a fresh test for the newly set model
		// even when its connection equals the previous one.
		Platform.runLater(() -> {
			mstrLastConnection = null;
			checkConnection();
		});
	}

	/**
	 * The password written depends on the type: the SFTP key passphrase for PUBLIC_KEY, the SFTP
	 * client password for other SFTP auth, and the regular password otherwise. The key path is
	 * stored only for SFTP PUBLIC_KEY and is null in every other case, and the file size flag is
	 * inverted back to "ignoring".
	 */
	@Override
	protected void updateToDataModel(AWorkflowActionModel mod)
	{
		((ActionFTPModel) mod).setFTPConnectionType(getConnectionType());
		((ActionFTPModel) mod).setSFTPAuthType(getPaneConnectionSetup().getSFTPAuthType());
		((ActionFTPModel) mod).setFTPServerAddress(getPaneConnectionSetup().getServerAddress());
		((ActionFTPModel) mod).setFTPUser(getPaneConnectionSetup().getUserLogin());
		((ActionFTPModel) mod).setFTPPassword(getPaneConnectionSetup().getConnectionType() == FTPConnectionType.SFTP
				? (getPaneConnectionSetup().getSFTPAuthType() == SFTPAuthType.PUBLIC_KEY
						? getPaneConnectionSetup().getPasswordSFTPPublicKey()
						: getPaneConnectionSetup().getPasswordSFTPClient())
				: getPaneConnectionSetup().getPasswordRegular());
		((ActionFTPModel) mod).setSFTPAuthPublicKeyPrivateKeyPath(
				getPaneConnectionSetup().getConnectionType() == FTPConnectionType.SFTP
						&& getPaneConnectionSetup().getSFTPAuthType() == SFTPAuthType.PUBLIC_KEY
								? getPaneConnectionSetup().getSFTPAuthPrivateKeyPath()
								: null);
		((ActionFTPModel) mod).setFTPServerPort(getPaneAdvancedContent().getPort());
		((ActionFTPModel) mod).setFTPPassive(getPaneAdvancedContent().isPassive());
		((ActionFTPModel) mod).setFTPEncoding(getPaneAdvancedContent().getEncoding());
		((ActionFTPModel) mod).setFTPSConnectionStrategy(getPaneAdvancedContent().getFTPSConnectionStrategy());
		((ActionFTPModel) mod).setIgnoreSurroundingSourceFolder(getPaneAdvancedContent().isIgnoreSurroundingSourceFolder());
		((ActionFTPModel) mod).setIgnoreFileSizeCheck(!getPaneAdvancedContent().isFileSizeCheck());

		super.updateToDataModel(mod);
		// Runs after the model holds the UI values, so the key reflects what the user just
		// entered.
		checkConnection();
	}
}
