package se.obmevo.corbit.client.login;

import com.pelbera.ITaskHolder;
import com.pelbera.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.CorbitClient;
import se.obmevo.corbit.client.ServerLocation;

/**
 * Login form: the server location combo, the setup fields of the chosen location and the login
 * button; while a {@link LoginTask} runs, the form is disabled and the login progress is shown.
 */
public class LoginMainPane extends StackPane implements ITaskHolder {

	private static final String			TASK_LOGIN = "login";

	private LoginContainerPane			mpnlContainer;
	private VBox						mpnlLoginContainer;
	private ServerLocationComboBox		mcmbServer;
	private ServerLocationSetupPane		mpnlSetup;
	private Button						mbtnLogin;
	private Hyperlink					mlinkEdit;
	private final Map<String, Integer>	mmapTaskID = new HashMap<String, Integer>();

	public LoginMainPane( LoginContainerPane pnlContainer ) {

		mpnlContainer = pnlContainer;
		getStyleClass().add( "login-main" );
		getChildren().addAll( getPaneLoginContainer(), LoginProgressPane.getInstance() );

		// The progress replaces the form while the form is disabled by a running login.
		LoginProgressPane.getInstance().visibleProperty().bind( getPaneLoginContainer().disabledProperty() );
		getPaneLoginContainer().visibleProperty().bind( getPaneLoginContainer().disabledProperty().not() );

		getComboBoxServer().getSelectionModel().selectedItemProperty().addListener( ( observable, oldValue, newValue ) -> getPaneSetup().showItem( newValue ) );
		if( !CorbitClient.getServerLocations().isEmpty() ) getComboBoxServer().getSelectionModel().select( 0 );
	}
	//------------------------------------------------------------------------

	protected Button getButtonLogin() {

		if( mbtnLogin == null ) {
			mbtnLogin = new Button( TextUtil.get( "login" ) );
			mbtnLogin.setDefaultButton( true );
			mbtnLogin.setMaxWidth( Double.MAX_VALUE );
			mbtnLogin.getStyleClass().add( "login-button" );
			mbtnLogin.disableProperty().bind( getComboBoxServer().getSelectionModel().selectedItemProperty().isNull() );
			mbtnLogin.setOnAction( evt -> login() );
		}
		return mbtnLogin;
	}
	//------------------------------------------------------------------------

	protected ServerLocationComboBox getComboBoxServer() {

		if( mcmbServer == null ) {
			mcmbServer = new ServerLocationComboBox();
			mcmbServer.setMaxWidth( Double.MAX_VALUE );
		}
		return mcmbServer;
	}
	//------------------------------------------------------------------------

	@Override
	public int getCurrentTaskID( String strTaskClass ) {

		synchronized( mmapTaskID ) {
			Integer iID = mmapTaskID.get( strTaskClass );
			return iID == null ? 0 : iID;
		}
	}
	//------------------------------------------------------------------------

	protected Hyperlink getLinkEdit() {

		if( mlinkEdit == null ) {
			mlinkEdit = new Hyperlink( TextUtil.get( "edit" ) );
			mlinkEdit.getStyleClass().add( "login-edit-link" );
			mlinkEdit.setOnAction( evt -> mpnlContainer.showServerLocations() );
		}
		return mlinkEdit;
	}
	//------------------------------------------------------------------------

	/**
	 * The form: disabled by a running login and enabled again by {@link LoginTask} when it ends.
	 */
	public VBox getPaneLoginContainer() {

		if( mpnlLoginContainer == null ) {
			mpnlLoginContainer = new VBox( 13 );
			mpnlLoginContainer.setAlignment( Pos.CENTER );
			mpnlLoginContainer.getStyleClass().add( "login-container" );
			mpnlLoginContainer.getChildren().addAll( getComboBoxServer(), getPaneSetup(), getButtonLogin(), getLinkEdit() );
		}
		return mpnlLoginContainer;
	}
	//------------------------------------------------------------------------

	protected ServerLocationSetupPane getPaneSetup() {

		if( mpnlSetup == null ) {
			mpnlSetup = new ServerLocationSetupPane( false );
			mpnlSetup.setSpacing( 13 );
		}
		return mpnlSetup;
	}
	//------------------------------------------------------------------------

	/**
	 * Starts a login to the selected location on a thread of its own; a newer login makes an
	 * older one obsolete.
	 */
	public void login() {

		ServerLocation server = getComboBoxServer().getSelectionModel().getSelectedItem();
		int iID;

		if( server == null ) return;
		synchronized( mmapTaskID ) {
			iID = getCurrentTaskID( TASK_LOGIN ) + 1;
			mmapTaskID.put( TASK_LOGIN, iID );
		}
		getPaneLoginContainer().setDisable( true );
		Thread thread = new Thread( new LoginTask( this, iID, TASK_LOGIN, server ), "login" );
		thread.setDaemon( true );
		thread.start();
	}
	//------------------------------------------------------------------------
}
