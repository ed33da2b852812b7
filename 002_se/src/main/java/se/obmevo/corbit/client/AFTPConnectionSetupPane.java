/*
 * Collects FTP or SFTP connection settings in a form made of a connection-type combo, a server
 * address, a user login and a stacked authentication area. Each control, pane and transition is
 * built lazily by its own getter on first call, so the constructor's call to getPaneContent
 * creates nearly the whole tree. Choosing SFTP in the combo cross-fades the plain password pane
 * into an SFTP pane. Inside that pane, the radio group and the SFTP auth type property keep each
 * other in step and cross-fade between a client password and a private key file with passphrase.
 * Each input reports edits to the inherited invalidation listener, and the combo and server
 * address field can be detached and later put back in their original place.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.SFTPAuthType;
import se.obmevo.fx.control.BrowseTextField;

/**
 * Subclasses read and write the form through the public getters and setters. The form itself only
 * chooses which password pane is in view; each getter returns its own field's text whichever pane
 * is shown.
 */
public abstract class AFTPConnectionSetupPane extends AChangePane
{
    /**
     * Root of the form; its children at build time are the nodes recorded in nodeList.
     */
    private VBox mpnlContent;
    private FTPConnectionTypeComboBox mcmbConnectionType;
    private CustomTextField mtfServerAddress, mtfUserLogin;
    private StackPane mpnlAuth;
    private VBox mpnlAuthRegular;
    private CustomPasswordField mtfRegularUserPassword;
    private VBox mpnlAuthSFTP;
    private HBox mpnlSFTPAuthType;
    private ToggleGroup mgrpSFTPAuthType;
    private RadioButton mrbtnSFTPAuthClient, mrbtnSFTPAuthPublicKey;
    private StackPane mpnlSFTPAuthTypeSetup;
    private VBox mpnlAuthSFTPTypeClient;
    private CustomPasswordField mtfSFTPUserPassword;
    private VBox mpnlAuthSFTPTypePublicKey;
    private BrowseTextField mtfSFTPAuthPrivateKeyFile;
    private CustomPasswordField mtfSFTPAuthPassphrase;
    /**
     * Snapshot of the content pane's children in display order, taken once in getPaneContent. It
     * stays fixed while nodes are removed and re-added, so it is the reference for reinsertion
     * positions.
     */
    private List<Node> mlstNodeForIndex;
    /**
     * Chosen SFTP auth method. Its listener selects the matching radio button and runs the setup
     * cross-fade, so it is the one place that drives that part of the view.
     */
    private ObjectProperty<SFTPAuthType> mpropSFTPAuthType;
    /**
     * Length of each single fade. Both fades in a pair run in parallel, so each pane switch takes
     * 170 ms.
     */
    private static final Duration FADE_DURATION = Duration.millis( 170 );
    /**
     * Each pairs two opposite fades: rate 1 plays the switch toward SFTP or public key, and rate
     * -1 plays it back.
     */
    private ParallelTransition mtransitionAuth, mtransitionSFTPTypeSetup;
    private FadeTransition mtransitionFaderAuthSFTP, mtransitionFaderAuthRegular;
    private FadeTransition mtransitionFaderAuthSFTPTypeClient, mtransitionFaderAuthSFTPTypePublicKey;

    public AFTPConnectionSetupPane()
    {
        super();
        getStyleClass().add( "ftp-connection-setup-container" );
        // Builds the control tree and records the nodeList snapshot before any listener below can
        // fire.
        getChildren().add( getPaneContent() );

        ftpConnectionTypeProperty().addListener( ( observable, oldValue, newValue ) ->
        {
            // Only changes that enter or leave SFTP animate. For example, FTP to SFTP plays
            // forward, SFTP to FTP plays back, and a change between two non-SFTP types leaves the
            // regular password pane as it is.
            if ( FTPConnectionType.SFTP.equals( oldValue ) || FTPConnectionType.SFTP.equals( newValue ) )
                setSFTPConnectionVisible( FTPConnectionType.SFTP.equals( newValue ) );
        } );

        getRadioGroupSFTPAuthType().selectedToggleProperty().addListener( ( observable, oldValue, newValue ) ->
        {
            // Any toggle other than the public-key button, including no selection at all, maps to
            // CLIENT. When the property listener then selects a toggle in turn, it sets the same
            // value again, so the round trip ends there.
            setSFTPAuthType( getRadioSFTPAuthPublicKey().equals( newValue ) ? SFTPAuthType.PUBLIC_KEY : SFTPAuthType.CLIENT );
        } );

        // These are set after both listeners are attached, so the starting values pass through
        // them.
        setConnectionType( FTPConnectionType.FTP );
        // Moving the property off its null start value selects the client radio button and plays
        // the setup transition backward. The client pane starts at full opacity and the public-key
        // pane at 0, which is already that backward end state.
        setSFTPAuthType( SFTPAuthType.CLIENT );
    }

    /**
     * Returns the form to its starting values: the type goes to FTP, which fades back from SFTP if
     * needed, and each text field is emptied. The SFTP auth type choice is kept as it is.
     */
    @Override protected void clearImpl()
    {
        getComboConnectionType().setValue( FTPConnectionType.FTP );
        getTextFieldServerAddress().clear();
        getTextFieldSFTPAuthPrivateKeyFile().clear();
        getTextFieldUserLogin().clear();
        getTextFieldPasswordRegular().clear();
        getTextFieldPasswordSFTPClient().clear();
        getTextFieldPasswordSFTPPublicKey().clear();
    }
    /**
     * This is the combo's own value property, so listeners added here see every selection, whether
     * the user makes it or setConnectionType does.
     */
    public ObjectProperty<FTPConnectionType> ftpConnectionTypeProperty()
    {
        return getComboConnectionType().valueProperty();
    }
    public FTPConnectionTypeComboBox getComboConnectionType()
    {
        if ( mcmbConnectionType == null )
        {
            mcmbConnectionType = new FTPConnectionTypeComboBox();
            // The listener is attached in the same step that creates the combo, so it is added
            // exactly once however often this getter runs.
            mcmbConnectionType.valueProperty().addListener( getInvalidationListener() );
        }

        return mcmbConnectionType;
    }
    public FTPConnectionType getConnectionType()
    {
        return ftpConnectionTypeProperty().get();
    }
    // Position among the currently attached nodes at which the given node is to be reinserted
    private int getCurrentActiveIndex( Node cmp )
    {
        // Counts the attached nodes that come before cmp in the snapshot. With the snapshot
        // [combo, server, login, auth] and the combo detached, reinserting the server field gives
        // 0; with the combo attached it gives 1. If cmp is not in the snapshot, every attached
        // node is counted, which places cmp last.
        int iIndex = 0;
        for ( Node node : nodeList() )
        {
            if ( node.equals( cmp ) )
                break;
            // Only nodes with a parent count, since detached ones hold no slot among the content
            // pane's children.
            if ( node.getParent() != null )
                iIndex++;
        }
        return iIndex;
    }
    private StackPane getPaneAuth()
    {
        if ( mpnlAuth == null )
        {
            mpnlAuth = new StackPane();
            mpnlAuth.getStyleClass().add( "ftp-auth-container" );
            // Order matters in the StackPane: the SFTP pane is painted over the regular one. While
            // the SFTP pane is fully transparent, its visibility binding lets input reach the
            // regular pane below.
            mpnlAuth.getChildren().addAll( getPaneAuthRegular(), getPaneAuthSFTP() );
        }

        return mpnlAuth;
    }
    private VBox getPaneAuthRegular()
    {
        if ( mpnlAuthRegular == null )
        {
            mpnlAuthRegular = new VBox();
            mpnlAuthRegular.getStyleClass().add( "ftp-auth-regular" );
            mpnlAuthRegular.getChildren().addAll( getTextFieldPasswordRegular() );
        }

        return mpnlAuthRegular;
    }
    private VBox getPaneAuthSFTP()
    {
        if ( mpnlAuthSFTP == null )
        {
            mpnlAuthSFTP = new VBox();
            mpnlAuthSFTP.getStyleClass().add( "ftp-auth-sftp" );
            mpnlAuthSFTP.getChildren().addAll( getPaneSFTPAuthType(), getPaneSFTPAuthTypeSetup() );
            // Starts transparent to match the backward end state of the auth transition, in which
            // the regular pane is the one shown.
            mpnlAuthSFTP.setOpacity( 0 );
            // Hidden while fully transparent, so it takes no clicks or focus.
            mpnlAuthSFTP.visibleProperty().bind( mpnlAuthSFTP.opacityProperty().greaterThan( 0 ) );
        }

        return mpnlAuthSFTP;
    }
    private VBox getPaneContent()
    {
        if ( mpnlContent == null )
        {
            mpnlContent = new VBox();
            mpnlContent.getStyleClass().addAll( "connection-container", "ftp" );
            // This order is both the display order and the order that nodeList records.
            mpnlContent.getChildren().addAll( getComboConnectionType(), getTextFieldServerAddress(), getTextFieldUserLogin(), getPaneAuth() );
            // Copies the children once. Later removals from the content pane do not change this
            // list.
            nodeList().addAll( mpnlContent.getChildren() );
        }

        return mpnlContent;
    }
    private HBox getPaneSFTPAuthType()
    {
        if ( mpnlSFTPAuthType == null )
        {
            mpnlSFTPAuthType = new HBox();
            mpnlSFTPAuthType.getStyleClass().add( "ftp-sftp-authtype-container" );
            mpnlSFTPAuthType.getChildren().addAll( getRadioSFTPAuthClient(), getRadioSFTPAuthPublicKey() );
        }

        return mpnlSFTPAuthType;
    }
    private StackPane getPaneSFTPAuthTypeSetup()
    {
        if ( mpnlSFTPAuthTypeSetup == null )
        {
            mpnlSFTPAuthTypeSetup = new StackPane();
            mpnlSFTPAuthTypeSetup.getStyleClass().add( "ftp-auth-sftp-type-setup" );
            // The client pane is first and the public-key pane is stacked above it. The public-key
            // pane starts hidden, as its getter sets.
            mpnlSFTPAuthTypeSetup.getChildren().addAll( getPaneSFTPAuthTypeSetupClient(), getPaneSFTPAuthTypeSetupPublicKey() );
        }

        return mpnlSFTPAuthTypeSetup;
    }
    private VBox getPaneSFTPAuthTypeSetupClient()
    {
        if ( mpnlAuthSFTPTypeClient == null )
        {
            mpnlAuthSFTPTypeClient = new VBox();
            mpnlAuthSFTPTypeClient.getStyleClass().add( "ftp-auth-sftp-type-client" );
            mpnlAuthSFTPTypeClient.getChildren().addAll( getTextFieldPasswordSFTPClient() );
        }

        return mpnlAuthSFTPTypeClient;
    }
    private VBox getPaneSFTPAuthTypeSetupPublicKey()
    {
        if ( mpnlAuthSFTPTypePublicKey == null )
        {
            mpnlAuthSFTPTypePublicKey = new VBox();
            mpnlAuthSFTPTypePublicKey.getStyleClass().add( "ftp-auth-sftp-type-publickey" );
            mpnlAuthSFTPTypePublicKey.getChildren().addAll( getTextFieldSFTPAuthPrivateKeyFile(), getTextFieldPasswordSFTPPublicKey() );
            // Starts transparent so the client setup is what shows until public-key auth is
            // chosen.
            mpnlAuthSFTPTypePublicKey.setOpacity( 0 );
            // Hidden while fully transparent, so it takes no clicks or focus.
            mpnlAuthSFTPTypePublicKey.visibleProperty().bind( mpnlAuthSFTPTypePublicKey.opacityProperty().greaterThan( 0 ) );
        }

        return mpnlAuthSFTPTypePublicKey;
    }
    /**
     * Returns this field's text whatever the connection type. Callers choose between this and the
     * SFTP passwords by using getConnectionType and getSFTPAuthType.
     */
    public String getPasswordRegular()
    {
        return getTextFieldPasswordRegular().getText();
    }
    public String getPasswordSFTPClient()
    {
        return getTextFieldPasswordSFTPClient().getText();
    }
    public String getPasswordSFTPPublicKey()
    {
        return getTextFieldPasswordSFTPPublicKey().getText();
    }
    private ToggleGroup getRadioGroupSFTPAuthType()
    {
        if ( mgrpSFTPAuthType == null )
        {
            mgrpSFTPAuthType = new ToggleGroup();
        }

        return mgrpSFTPAuthType;
    }
    private RadioButton getRadioSFTPAuthClient()
    {
        if ( mrbtnSFTPAuthClient == null )
        {
            mrbtnSFTPAuthClient = new RadioButton( TextUtil.get( "ftpAuth-client" ) );
            mrbtnSFTPAuthClient.selectedProperty().addListener( getInvalidationListener() );
            GridPane.setFillWidth( mrbtnSFTPAuthClient, false );
            GridPane.setHalignment( mrbtnSFTPAuthClient, HPos.LEFT );
            // Joining the shared group makes the two radio buttons mutually exclusive. The group
            // listener set in the constructor turns the selection into an auth type.
            getRadioGroupSFTPAuthType().getToggles().add( mrbtnSFTPAuthClient );
        }

        return mrbtnSFTPAuthClient;
    }
    private RadioButton getRadioSFTPAuthPublicKey()
    {
        if ( mrbtnSFTPAuthPublicKey == null )
        {
            mrbtnSFTPAuthPublicKey = new RadioButton( TextUtil.get( "ftpAuth-publicKey" ) );
            mrbtnSFTPAuthPublicKey.selectedProperty().addListener( getInvalidationListener() );
            GridPane.setFillWidth( mrbtnSFTPAuthPublicKey, false );
            GridPane.setHalignment( mrbtnSFTPAuthPublicKey, HPos.LEFT );
            getRadioGroupSFTPAuthType().getToggles().add( mrbtnSFTPAuthPublicKey );
        }

        return mrbtnSFTPAuthPublicKey;
    }
    public String getServerAddress()
    {
        return getTextFieldServerAddress().getText();
    }
    public String getSFTPAuthPrivateKeyPath()
    {
        return getTextFieldSFTPAuthPrivateKeyFile().getText();
    }
    /**
     * Reads the property, not the radio buttons; their listeners keep the two equal.
     */
    public SFTPAuthType getSFTPAuthType()
    {
        return sftpAuthTypeProperty().get();
    }
    /**
     * Every password field here follows one pattern: an icon on the left, the invalidation
     * listener on the text, growth to the full available width, and a localized prompt.
     */
    private CustomPasswordField getTextFieldPasswordRegular()
    {
        if ( mtfRegularUserPassword == null )
        {
            mtfRegularUserPassword = new CustomPasswordField();
            mtfRegularUserPassword.setLeft( PelberaFXUtil.createCircleIconPane( 16, "icon-decoration", "password" ) );
            mtfRegularUserPassword.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfRegularUserPassword, Priority.ALWAYS );
            mtfRegularUserPassword.setMaxWidth( Double.MAX_VALUE );
            mtfRegularUserPassword.setPromptText( TextUtil.get( "accountPasswordPrompt" ) );
        }

        return mtfRegularUserPassword;
    }
    private CustomPasswordField getTextFieldPasswordSFTPClient()
    {
        if ( mtfSFTPUserPassword == null )
        {
            mtfSFTPUserPassword = new CustomPasswordField();
            mtfSFTPUserPassword.setLeft( PelberaFXUtil.createCircleIconPane( 16, "icon-decoration", "password" ) );
            mtfSFTPUserPassword.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfSFTPUserPassword, Priority.ALWAYS );
            mtfSFTPUserPassword.setMaxWidth( Double.MAX_VALUE );
            mtfSFTPUserPassword.setPromptText( TextUtil.get( "accountPasswordPrompt" ) );
        }

        return mtfSFTPUserPassword;
    }
    private CustomPasswordField getTextFieldPasswordSFTPPublicKey()
    {
        if ( mtfSFTPAuthPassphrase == null )
        {
            mtfSFTPAuthPassphrase = new CustomPasswordField();
            mtfSFTPAuthPassphrase.setLeft( PelberaFXUtil.createCircleIconPane( 16, "icon-decoration", "password" ) );
            mtfSFTPAuthPassphrase.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfSFTPAuthPassphrase, Priority.ALWAYS );
            mtfSFTPAuthPassphrase.setMaxWidth( Double.MAX_VALUE );
            mtfSFTPAuthPassphrase.setPromptText( TextUtil.get( "passphrase" ) );
        }

        return mtfSFTPAuthPassphrase;
    }
    public CustomTextField getTextFieldServerAddress()
    {
        if ( mtfServerAddress == null )
        {
            mtfServerAddress = new CustomTextField();
            mtfServerAddress.setLeft( PelberaFXUtil.createCircleIconPane( 16, "icon-decoration", "server" ) );
            mtfServerAddress.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfServerAddress, Priority.ALWAYS );
            mtfServerAddress.setMaxWidth( Double.MAX_VALUE );
            mtfServerAddress.setPromptText( TextUtil.get( "ftpServerAddressPrompt" ) );
        }

        return mtfServerAddress;
    }
    /**
     * A field with a browse action, set to pick a file. Its text is the private key path that
     * getSFTPAuthPrivateKeyPath returns.
     */
    private BrowseTextField getTextFieldSFTPAuthPrivateKeyFile()
    {
        if ( mtfSFTPAuthPrivateKeyFile == null )
        {
            mtfSFTPAuthPrivateKeyFile = new BrowseTextField( TextUtil.get( "privateKeyFile" ) );
            mtfSFTPAuthPrivateKeyFile.setFileSelector( true );
            mtfSFTPAuthPrivateKeyFile.setLeft( PelberaFXUtil.createCircleIconPane( 16, "icon-decoration", "key" ) );
            mtfSFTPAuthPrivateKeyFile.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfSFTPAuthPrivateKeyFile, Priority.ALWAYS );
            mtfSFTPAuthPrivateKeyFile.setMaxWidth( Double.MAX_VALUE );
            mtfSFTPAuthPrivateKeyFile.setPromptText( TextUtil.get( "privateKeyFile" ) );
        }

        return mtfSFTPAuthPrivateKeyFile;
    }
    private CustomTextField getTextFieldUserLogin()
    {
        if ( mtfUserLogin == null )
        {
            mtfUserLogin = new CustomTextField();
            mtfUserLogin.setLeft( PelberaFXUtil.createCircleIconPane( 16, "icon-decoration", "user" ) );
            mtfUserLogin.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfUserLogin, Priority.ALWAYS );
            mtfUserLogin.setMaxWidth( Double.MAX_VALUE );
            mtfUserLogin.setPromptText( TextUtil.get( "accountLoginPrompt" ) );
        }

        return mtfUserLogin;
    }
    private ParallelTransition getTransitionAuth()
    {
        if ( mtransitionAuth == null )
        {
            // Runs both fades together. Played forward, the regular pane goes from 1 to 0 while
            // the SFTP pane goes from 0 to 1; played at rate -1, the same fades run in reverse.
            mtransitionAuth = new ParallelTransition( getPaneAuth(), getTransitionFaderAuthRegular(), getTransitionFaderAuthSFTP() );
            mtransitionAuth.setCycleCount( 1 );
        }

        return mtransitionAuth;
    }
    private FadeTransition getTransitionFaderAuthRegular()
    {
        if ( mtransitionFaderAuthRegular == null )
        {
            mtransitionFaderAuthRegular = new FadeTransition( FADE_DURATION, getPaneAuthRegular() );
            mtransitionFaderAuthRegular.setCycleCount( 1 );
            // Fades out when played forward. The SFTP fader does the opposite, so the two panes
            // cross-fade.
            mtransitionFaderAuthRegular.setFromValue( 1 );
            mtransitionFaderAuthRegular.setToValue( 0 );
        }

        return mtransitionFaderAuthRegular;
    }
    private FadeTransition getTransitionFaderAuthSFTP()
    {
        if ( mtransitionFaderAuthSFTP == null )
        {
            mtransitionFaderAuthSFTP = new FadeTransition( FADE_DURATION, getPaneAuthSFTP() );
            mtransitionFaderAuthSFTP.setCycleCount( 1 );
            mtransitionFaderAuthSFTP.setFromValue( 0 );
            mtransitionFaderAuthSFTP.setToValue( 1 );
        }

        return mtransitionFaderAuthSFTP;
    }
    private FadeTransition getTransitionFaderAuthSFTPTypeClient()
    {
        if ( mtransitionFaderAuthSFTPTypeClient == null )
        {
            mtransitionFaderAuthSFTPTypeClient = new FadeTransition( FADE_DURATION, getPaneSFTPAuthTypeSetupClient() );
            mtransitionFaderAuthSFTPTypeClient.setCycleCount( 1 );
            mtransitionFaderAuthSFTPTypeClient.setFromValue( 1 );
            mtransitionFaderAuthSFTPTypeClient.setToValue( 0 );
        }

        return mtransitionFaderAuthSFTPTypeClient;
    }
    /**
     * Fades in when played forward, the reverse of the client fader.
     */
    private FadeTransition getTransitionFaderAuthSFTPTypePublicKey()
    {
        if ( mtransitionFaderAuthSFTPTypePublicKey == null )
        {
            mtransitionFaderAuthSFTPTypePublicKey = new FadeTransition( FADE_DURATION, getPaneSFTPAuthTypeSetupPublicKey() );
            mtransitionFaderAuthSFTPTypePublicKey.setCycleCount( 1 );
            mtransitionFaderAuthSFTPTypePublicKey.setFromValue( 0 );
            mtransitionFaderAuthSFTPTypePublicKey.setToValue( 1 );
        }

        return mtransitionFaderAuthSFTPTypePublicKey;
    }
    private ParallelTransition getTransitionSFTPTypeSetup()
    {
        if ( mtransitionSFTPTypeSetup == null )
        {
            // Played forward, this hides the client password pane and shows the public-key pane;
            // played backward, it restores the client pane.
            mtransitionSFTPTypeSetup = new ParallelTransition( getPaneSFTPAuthTypeSetup(), getTransitionFaderAuthSFTPTypeClient(), getTransitionFaderAuthSFTPTypePublicKey() );
            mtransitionSFTPTypeSetup.setCycleCount( 1 );
        }

        return mtransitionSFTPTypeSetup;
    }
    public String getUserLogin()
    {
        return getTextFieldUserLogin().getText();
    }
    /**
     * Created on first use and filled only by getPaneContent.
     */
    private List<Node> nodeList()
    {
        if ( mlstNodeForIndex == null )
            mlstNodeForIndex = new ArrayList<>();

        return mlstNodeForIndex;
    }
    /**
     * Adds the combo back or takes it out. The combo keeps its value while it is detached.
     */
    public void setConnectionTypeActive( boolean fActive )
    {
        if ( fActive )
        {
            // The parent check keeps the node from being added twice, which JavaFX rejects as a
            // duplicate child. The index comes from the snapshot, so the combo goes back to the
            // first place.
            if ( getComboConnectionType().getParent() == null )
                getPaneContent().getChildren().add( getCurrentActiveIndex( getComboConnectionType() ), getComboConnectionType() );
        }
        else
            getPaneContent().getChildren().remove( getComboConnectionType() );
    }
    public void setPasswordRegular( String text )
    {
        getTextFieldPasswordRegular().setText( text );
    }
    public void setPasswordSFTPClient( String text )
    {
        getTextFieldPasswordSFTPClient().setText( text );
    }
    public void setPasswordSFTPAuthPublicKey( String text )
    {
        getTextFieldPasswordSFTPPublicKey().setText( text );
    }
    public void setConnectionType( FTPConnectionType type )
    {
        getComboConnectionType().setValue( type );
    }
    public void setServerAddress( String text )
    {
        getTextFieldServerAddress().setText( text );
    }
    public void setServerAddressActive( boolean fActive )
    {
        if ( fActive )
        {
            // Reinserts the field the same way as the combo: with the combo detached it goes to
            // index 0, otherwise to index 1.
            if ( getTextFieldServerAddress().getParent() == null )
                getPaneContent().getChildren().add( getCurrentActiveIndex( getTextFieldServerAddress() ), getTextFieldServerAddress() );
        }
        else
            getPaneContent().getChildren().remove( getTextFieldServerAddress() );
    }
    public void setSFTPAuthType( SFTPAuthType type )
    {
        sftpAuthTypeProperty().set( type );
    }
    public void setSFTPAuthPrivateKeyPath( String path )
    {
        // A null path is stored as an empty string, so after this setter the field's text, and
        // getSFTPAuthPrivateKeyPath, are never null.
        getTextFieldSFTPAuthPrivateKeyFile().setText( path == null ? new String() : path );
    }
    private void setSFTPAuthTypePublicKeyVisible( boolean fPublicKey )
    {
        // The direction is set before play, so a call during a running fade turns it around from
        // its current opacity instead of jumping. If the transition already sits at the end that
        // matches the direction, play does nothing.
        getTransitionSFTPTypeSetup().setRate( fPublicKey ? 1 : -1 );
        getTransitionSFTPTypeSetup().play();
    }
    private void setSFTPConnectionVisible( boolean fSFTPVisible )
    {
        // Rate 1 shows the SFTP pane and rate -1 the regular one. The same turning-around and
        // no-op rules apply as for the SFTP setup transition.
        getTransitionAuth().setRate( fSFTPVisible ? 1 : -1 );
        getTransitionAuth().play();
    }
    public void setUserLogin( String text )
    {
        getTextFieldUserLogin().setText( text );
    }
    private ObjectProperty<SFTPAuthType> sftpAuthTypeProperty()
    {
        if ( mpropSFTPAuthType == null )
        {
            // The bean is this pane, so listeners can trace the property back to it.
            mpropSFTPAuthType = new SimpleObjectProperty<>( AFTPConnectionSetupPane.this, "sftp auth type" );
            mpropSFTPAuthType.addListener( ( observable, oldValue, newValue ) ->
            {
                // The value must be CLIENT or PUBLIC_KEY: switching on null throws a
                // NullPointerException, and any other constant changes nothing.
                switch ( newValue )
                {
                    case CLIENT:
                    {
                        // Selecting the matching toggle keeps the radio buttons in step when the
                        // type is set in code. When the user clicked the button, that toggle is
                        // already selected and nothing changes.
                        getRadioGroupSFTPAuthType().selectToggle( getRadioSFTPAuthClient() );
                        setSFTPAuthTypePublicKeyVisible( false );
                    }
                    break;
                    case PUBLIC_KEY:
                    {
                        getRadioGroupSFTPAuthType().selectToggle( getRadioSFTPAuthPublicKey() );
                        setSFTPAuthTypePublicKeyVisible( true );
                    }
                    break;
                }
            } );
        }

        return mpropSFTPAuthType;
    }
}
