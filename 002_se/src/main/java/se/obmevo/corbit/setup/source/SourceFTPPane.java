/*
 * Lets the user set up an FTP or SFTP workflow source. dataModelChanged copies the model's
 * connection and advanced settings into a connection setup pane and an advanced pane, and
 * updateToDataModel copies them back. Both then call checkConnection, which builds a key from the
 * editing model and starts an FTPConnectionTestThread only when that key differs from the last one
 * tested. Each test gets a new id, and the pane hands itself to the thread twice, as id holder and
 * as test delegate. Results arrive through setConnectionStatus, which moves to the FX thread
 * before updating the status label at the dialog bottom.
 */
package se.obmevo.corbit.setup.source;

import com.pelbera.ThreadIDHolder;
import com.pelbera.fx.StatusLabel;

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
import se.obmevo.corbit.client.workflowcomponent.source.ClientSourceFTPModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IFTPConnectionTestDelegate;
import se.obmevo.corbit.common.wcomponent.source.SourceFTPModel;
import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.SFTPAuthType;

public class SourceFTPPane extends ASourceSetupPane implements ThreadIDHolder, IFTPConnectionTestDelegate {

	/**
	 * Raised once per passed settings change. getCurrentThreadID returns it for the connection
	 * class, so an id from an older test can be compared with the latest one.
	 */
	private int CONNECTION_THREAD_ID = 0;
	private static final String CONNECTION_THREAD_CLASS = "connectionThread";

	private SourceFTPConnectionSetupPane mpnlBasicConnection;

	private StatusLabel mlblConnectionStatus;
	/**
	 * Key of the last settings checked, built by getConnectionString; null makes the next
	 * checkConnection start a test.
	 */
	private String mstrLastConnection;

	public SourceFTPPane() {
		super();
		// Automated and safety-margin scan options are hidden, the advanced section starts
		// collapsed, and the status label goes to the dialog bottom.
		getScanSetupPane().showAutomatedProperty().set(false);
		getScanSetupPane().showSafetyMarginProperty().set(false);
		getPaneAdvancedContainer().setExpanded(false);
		dialogBottomProperty().set(getLabelConnectionStatus());
	}

	@Override
	public boolean checkCanSave() {
		// Saving needs a chosen connection type and a non-empty server address, on top of the base
		// and scan pane checks.
		return super.checkCanSave() && getConnectionType() != null && !getPaneConnectionSetup().getServerAddress().isEmpty() && getScanSetupPane().canSave();
	}

	// Starts a new connection test only when the connection settings have changed
	private void checkConnection() {
		if (mstrLastConnection == null || !mstrLastConnection.equals(getConnectionString())) {
			mstrLastConnection = getConnectionString();
			// The id is raised before the model null check, so it still moves past any running
			// test when no thread is started.
			CONNECTION_THREAD_ID++;
			final SourceFTPModel mod = (SourceFTPModel)getEditingDataModel();
			if (getEditingDataModel() != null) {
				new FTPConnectionTestThread(CONNECTION_THREAD_ID, this, this, mod, CONNECTION_THREAD_CLASS).start();
			}
		}
	}

	@Override
	public void clearImpl() {
		super.clearImpl();
		getPaneConnectionSetup().clear();
	}

	@Override
	protected SourceFTPAdvancedConnectionPane createAdvancedContent() {
		// The advanced pane is built around the connection setup pane, and its change time feeds
		// the same invalidation listener as the other controls.
		final SourceFTPAdvancedConnectionPane pnl = new SourceFTPAdvancedConnectionPane(getPaneConnectionSetup());

		pnl.latestChangeTimeProperty().addListener(getInvalidationListener());

		return pnl;
	}

	@Override
	public AWorkflowSourceModel createModel() {
		return new ClientSourceFTPModel();
	}

	@Override
	protected void dataModelChanged(final AWorkflowSourceModel mod) {
		if (mod != null) {
			final SourceFTPModel modFTP = (SourceFTPModel)mod;

			// Type and auth type are set first because the password branch below reads them back
			// from the pane.
			getPaneConnectionSetup().setConnectionType(modFTP.getFTPConnectionType());
			getPaneConnectionSetup().setSFTPAuthType(modFTP.getSFTPAuthType());
			getPaneConnectionSetup().setServerAddress(modFTP.getFTPServerAddress());
			getPaneConnectionSetup().setUserLogin(modFTP.getFTPUser());

			if (getPaneConnectionSetup().getConnectionType() == FTPConnectionType.SFTP) {
				// For SFTP the model password goes to the client-auth field, or to the public-key
				// field along with the private key path; other auth types leave both untouched.
				switch (getPaneConnectionSetup().getSFTPAuthType()) {
					case CLIENT:
						getPaneConnectionSetup().setPasswordSFTPClient(modFTP.getFTPPassword());
						break;
					case PUBLIC_KEY:
						getPaneConnectionSetup().setSFTPAuthPrivateKeyPath(modFTP.getSFTPAuthPublicKeyPrivateKeyPath());
						getPaneConnectionSetup().setPasswordSFTPAuthPublicKey(modFTP.getFTPPassword());
						break;
					default:
						break;
				}
				if (modFTP.getSFTPAuthPublicKeyPrivateKeyPath() != null && !modFTP.getSFTPAuthPublicKeyPrivateKeyPath().isEmpty()) {
				}
			}
			else {
				// Non-SFTP types use the single regular password field.
				getPaneConnectionSetup().setPasswordRegular(modFTP.getFTPPassword());
			}

			getPaneAdvancedContent().setScanSubfolders(modFTP.isScanSubfolders());
			getPaneAdvancedContent().setPort(modFTP.getFTPServerPort());
			getPaneAdvancedContent().setPassive(modFTP.isFTPPassive());
			getPaneAdvancedContent().setFolder(modFTP.getFTPServerPath());
			getPaneAdvancedContent().setEncoding(modFTP.getFTPEncoding());
			getPaneAdvancedContent().setFTPSConnectionStrategy(modFTP.getFTPSConnectionStrategy());
			// The model stores "ignore" flags while the pane shows "handle" switches, so both are
			// inverted.
			getPaneAdvancedContent().setHandleInvisible(!modFTP.isFTPIgnoringInvisible());
			getPaneAdvancedContent().setHandleZeroSized(!modFTP.isIgnoringZeroSized());

		}
		super.dataModelChanged(mod);

		// Old statuses are cleared on each model load. checkConnection only retests if the key
		// differs from the last one tested.
		getLabelConnectionStatus().clearStatuses();
		checkConnection();
	}

	@Override
	protected void fillContent(Pane pnlContent) {
		pnlContent.getChildren().addAll(getNameAndDescription(), getPaneConnectionSetup(), getPaneScanningContainer(), getPaneAdvancedContainer());
	}

	public ObjectProperty<FTPConnectionType> ftpConnectionTypeProperty() {
		return getPaneConnectionSetup().ftpConnectionTypeProperty();
	}

	/**
	 * Joins address, port, user, password, path and type with "-". For example, address "srv",
	 * port 21, user "u", password "p" and path "/in" give "srv-21-u-p-/in-" followed by the type.
	 * Any field that is null appears as "null", and a change in any field, the password included,
	 * yields a new key.
	 */
	private String getConnectionString() {
		final SourceFTPModel mod = (SourceFTPModel)getEditingDataModel();
		if (mod == null) {
			return null;
		}

		return mod.getFTPServerAddress() +
				"-" +
				mod.getFTPServerPort()
				+
				"-" +
				mod.getFTPUser()
				+
				"-" +
				mod.getFTPPassword()
				+
				"-" +
				mod.getFTPServerPath()
				+
				"-" +
				mod.getFTPConnectionType();
	}

	public FTPConnectionType getConnectionType() {
		return ftpConnectionTypeProperty().get();
	}

	@Override
	public int getCurrentThreadID(String strThreadClass) {
		// Only the connection class is tracked; any other class gets 0.
		if (CONNECTION_THREAD_CLASS.equals(strThreadClass)) {
			return CONNECTION_THREAD_ID;
		}
		else {
			return 0;
		}
	}

	@Override
	protected String getDefaultNameFromUI() {
		// With address "srv" this gives the type's value plus " ⇢ srv". An empty address gives the
		// type's value alone.
		return getPaneConnectionSetup().getConnectionType().getValue() + (getPaneConnectionSetup().getServerAddress().isEmpty() ? "" : " ⇢ " + getPaneConnectionSetup().getServerAddress());
	}

	public StatusLabel getLabelConnectionStatus() {
		// Created lazily on first use, from the constructor, with the "status" and "connection"
		// style classes.
		if (mlblConnectionStatus == null) {
			mlblConnectionStatus = new StatusLabel();
			mlblConnectionStatus.getStyleClass().addAll("status", "connection");
		}
		return mlblConnectionStatus;
	}

	@Override
	protected SourceFTPAdvancedConnectionPane getPaneAdvancedContent() {
		return (SourceFTPAdvancedConnectionPane)super.getPaneAdvancedContent();
	}

	private AFTPConnectionSetupPane getPaneConnectionSetup() {
		// Built once on first use. Its change time feeds the invalidation listener, and it is
		// registered under "source.ftp.connection".
		if (mpnlBasicConnection == null) {
			mpnlBasicConnection = new SourceFTPConnectionSetupPane();
			mpnlBasicConnection.latestChangeTimeProperty().addListener(getInvalidationListener());
			CorbitClientUtil.registerGeneralTransferComponent(mpnlBasicConnection, this, "source.ftp.connection", null);
		}
		return mpnlBasicConnection;
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList(new String[] {
				"system.source.FTP"
		});
	}

	@Override
	protected void sceneCreated() {
		super.sceneCreated();
	}

	@Override
	public void setConnectionStatus(Node nodeIcon, final String strStatus, final String strTooltip) {
		// Test threads call this off the FX thread, so the call is reposted to the FX thread and
		// this invocation returns at once.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> setConnectionStatus(nodeIcon, strStatus, strTooltip));
			return;
		}
		getLabelConnectionStatus().addStatus(nodeIcon, strStatus);
		final Tooltip tip = new Tooltip();
		tip.setText(strTooltip);
		// A null tooltip text installs null instead of an empty tooltip.
		Tooltip.install(getLabelConnectionStatus(), strTooltip == null ? null : tip);
	}

	public void setDataModel(final SourceFTPModel dataOriginal, final SourceFTPModel dataEditing) {
		super.setDataModel(dataOriginal, dataEditing);
		// Clearing the stored key on the FX thread makes the following check start a test even
		// when the new settings equal the last ones.
		Platform.runLater(() -> {
			mstrLastConnection = null;
			checkConnection();
		});
	}

	@Override
	protected void updateToDataModel(AWorkflowSourceModel editedModel) {

		final SourceFTPModel modFTP = (SourceFTPModel)editedModel;

		modFTP.setFTPConnectionType(getConnectionType());
		modFTP.setSFTPAuthType(getPaneConnectionSetup().getSFTPAuthType());
		modFTP.setFTPServerAddress(getPaneConnectionSetup().getServerAddress());
		modFTP.setFTPUser(getPaneConnectionSetup().getUserLogin());

		// SFTP with PUBLIC_KEY takes the public-key passphrase field, SFTP otherwise takes the
		// client password field, and every other type takes the regular password field.
		modFTP.setFTPPassword(
				getPaneConnectionSetup().getConnectionType() == FTPConnectionType.SFTP
						?
						getPaneConnectionSetup().getSFTPAuthType() == SFTPAuthType.PUBLIC_KEY
								?
								getPaneConnectionSetup().getPasswordSFTPPublicKey()
								:
								getPaneConnectionSetup().getPasswordSFTPClient()
						:
						getPaneConnectionSetup().getPasswordRegular()
				);

		// A private key path is kept only for SFTP with public-key auth; otherwise null is
		// written, dropping any earlier path.
		modFTP.setSFTPAuthPublicKeyPrivateKeyPath(
				getPaneConnectionSetup().getConnectionType() == FTPConnectionType.SFTP
						&&
						getPaneConnectionSetup().getSFTPAuthType() == SFTPAuthType.PUBLIC_KEY
						?
						getPaneConnectionSetup().getSFTPAuthPrivateKeyPath()
						:
						null
				);

		modFTP.setScanSubfolders(getPaneAdvancedContent().isScanningSubfolders());
		modFTP.setFTPServerPort(getPaneAdvancedContent().getPort());
		modFTP.setFTPPassive(getPaneAdvancedContent().isPassive());
		modFTP.setFTPServerPath(getPaneAdvancedContent().getFolder());
		modFTP.setFTPEncoding(getPaneAdvancedContent().getEncoding());
		modFTP.setFTPSConnectionStrategy(getPaneAdvancedContent().getFTPSConnectionStrategy());
		modFTP.setFTPIgnoringInvisible(!getPaneAdvancedContent().isHandlingInvisible());
		modFTP.setIgnoreZeroSized(!getPaneAdvancedContent().isHandlingZeroSized());

		super.updateToDataModel(modFTP);

		// Runs after the model holds the new values, so the key compared here reflects this edit.
		checkConnection();
	}
}
