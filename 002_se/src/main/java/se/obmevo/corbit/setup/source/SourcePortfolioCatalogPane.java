/*
 * Edits a source that reads catalogs from a Portfolio server: connection fields in a
 * PortfolioConnectionSetupPane, asset-task settings in a PortfolioTaskSetupGetAssets, and the scan
 * schedule. dataModelChanged joins the stored scheme and address for display, and
 * updateToDataModel splits them apart again along with the login data. A lazily created
 * PortfolioServerBridge is shared by this pane and the task pane. checkConnection asks the bridge
 * to test the server only when the address, port or credentials stored in the editing model differ
 * from the last ones tested. setConnectionStatus receives status reports from any thread and shows
 * them in a label at the bottom of the dialog.
 */
package se.obmevo.corbit.setup.source;

import com.pelbera.fx.BTitledPane;
import com.pelbera.fx.StatusLabel;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.IPortfolioSetupPane;
import se.obmevo.corbit.client.portfolio.PortfolioConnectionSetupPane;
import se.obmevo.corbit.client.portfolio.PortfolioServerBridge;
import se.obmevo.corbit.client.portfolio.PortfolioTaskSetupGetAssets;
import se.obmevo.corbit.client.workflowcomponent.source.ClientSourcePortfolioCatalogModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.common.portfolio.PortfolioLoginType;
import se.obmevo.corbit.common.wcomponent.source.SourcePortfolioCatalogModel;

public class SourcePortfolioCatalogPane extends ASourceSetupPane implements IPortfolioSetupPane
{
  private BTitledPane mpnlConnectionContainer;
  private PortfolioConnectionSetupPane mpnlConnection;
  private ScrollPane mpnlTaskSetup;
  private PortfolioTaskSetupGetAssets mpnlTaskSetupGetAssets;
  private PortfolioServerBridge mbridge;
  private StatusLabel mlblConnectionStatus;
  /**
   * Connection string of the last check; null forces the next checkConnection to test again.
   */
  private String mstrLastConnection;

  public SourcePortfolioCatalogPane()
  {
    // The connection status label is placed in the dialog's bottom area rather than in the
    // content.
    dialogBottomProperty().set( getLabelConnectionStatus() );
    getPaneScanningContainer().setExpanded( true );
    getScanSetupPane().showAutomatedProperty().set( false );
    getScanSetupPane().showSafetyMarginProperty().set( false );

    // A manual schedule of every 60 seconds is the default, and neither the automated option nor a
    // safety margin is offered.
    getScanSetupPane().defaultManualScheduleTaskProperty().set( ScheduleTask.SECONDLY );
    getScanSetupPane().defaultManualIntervalProperty().set( 60 );
  }

  @Override
  public boolean checkCanSave()
  {
    // Unlike the other checks, a non-empty server address is also required before saving.
    if ( super.checkCanSave()
      && !getPaneConnection().getServerAddress().isEmpty()
      && getScanSetupPane().canSave() )
    {
      return true;
    }
    return false;
  }

  private void checkConnection()
  {
    // Example: saving without touching address, port or credentials builds the same string, so no
    // new check runs; changing only the password gives a different string, which triggers one.
    if ( mstrLastConnection == null
      || !mstrLastConnection.equals( getConnectionString() ) )
    {
      mstrLastConnection = getConnectionString();
      getBridge().checkConnection();
    }
  }

  @Override
  public void clearImpl()
  {
    super.clearImpl();
    // The connection fields are cleared only after the base class has cleared its own state.
    getPaneConnection().clear();
  }

  @Override
  public AWorkflowSourceModel createModel()
  {
    return new ClientSourcePortfolioCatalogModel();
  }

  @Override
  protected void dataModelChanged( AWorkflowSourceModel mod )
  {
    getPaneConnection().setServerAddress( ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioServerAddress().isEmpty() ? ""
                                          : ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioScheme()
                                          + "://"
                                          + ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioServerAddress() );
    getPaneConnection().setServerPort( ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioServerPort() );
    getPaneConnection().setLoginType( ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioLoginType() );

    // The credential of the login type not in use is blanked so stale values don't linger in the
    // fields; other login types leave all three fields as they were.
    switch ( ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioLoginType() )
    {
    case API:
      getPaneConnection().setLoginAPIKey( ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioLoginAPIKey() );
      getPaneConnection().setUser( "" );
      getPaneConnection().setPassword( "" );
      break;
    case USER:
      getPaneConnection().setLoginAPIKey( "" );
      getPaneConnection().setUser( ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioUser() );
      getPaneConnection().setPassword( ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioPassword() );
      break;
    default:
      break;
    }

    // The task pane gets the result of createEditableCopy rather than mod itself; its settings
    // reach the model only through updateToDataModel.
    getPaneTaskSetupGetAssets().setDataModel( (IPortfolioServerDataSource) mod.createEditableCopy() );
    super.dataModelChanged( mod );
    // The connection section opens only when no server address is stored, so a new setup starts at
    // the fields it needs.
    getPaneConnectionContainer().setExpanded( ( ( SourcePortfolioCatalogModel ) mod ).getPortfolioServerAddress().isEmpty() );
    // Old statuses are cleared before the new check so results from different connections don't
    // mix.
    getLabelConnectionStatus().clearStatuses();

    checkConnection();
  }

  @Override
  protected void fillContent( Pane pnlContent )
  {
    pnlContent.getChildren().addAll( getNameAndDescription(),
                                     getPaneConnectionContainer(),
                                     getPaneTaskSetup(),
                                     getPaneScanningContainer() );
    // An unbounded maximum size lets the task scroll pane take the space its parent gives it.
    getPaneTaskSetup().setMaxSize( Double.MAX_VALUE, Double.MAX_VALUE );
  }

  private PortfolioServerBridge getBridge()
  {
    if ( mbridge == null )
    {
      // The bridge receives this pane as its IPortfolioSetupPane, which exposes the editing model
      // and setConnectionStatus.
      mbridge = new PortfolioServerBridge( this );
    }
    return mbridge;
  }

  private String getConnectionString()
  {
    // Reads the editing model, not the fields, so the string reflects the last updateToDataModel;
    // with no model it is "", which still differs from null in checkConnection.
    SourcePortfolioCatalogModel mod = ( SourcePortfolioCatalogModel ) getEditingDataModel();
    if ( mod == null )
    {
      return "";
    }
    // Example: address "host", port 8090 and USER login "u"/"p" give "host-8090-u-p"; API login
    // with key "k" gives "host-8090-k".
    return mod.getPortfolioServerAddress()
      + "-"
      + mod.getPortfolioServerPort()
      + "-"
      + ( mod.getPortfolioLoginType() == PortfolioLoginType.API ? mod.getPortfolioLoginAPIKey() : mod.getPortfolioUser() + "-" + mod.getPortfolioPassword() );
  }

  @Override
  protected String getDefaultNameFromUI()
  {
    return TextUtil.get( "extensisPortfolio" )
      + ( getPaneConnection().getServerAddress().isEmpty() ? "" : " " + getPaneConnection().getServerAddress() );
  }

  public StatusLabel getLabelConnectionStatus()
  {
    if ( mlblConnectionStatus == null )
    {
      mlblConnectionStatus = new StatusLabel();
      mlblConnectionStatus.getStyleClass().addAll( "status", "connection" );
    }
    return mlblConnectionStatus;
  }

  private PortfolioConnectionSetupPane getPaneConnection()
  {
    if ( mpnlConnection == null )
    {
      mpnlConnection = new PortfolioConnectionSetupPane();
      mpnlConnection.latestChangeTimeProperty().addListener( getInvalidationListener() );

      // Registers the connection pane under the "action.portfolio.connection" key with this pane
      // as its owner.
      CorbitClientUtil.registerGeneralTransferComponent( mpnlConnection, this, "action.portfolio.connection", null );

    }
    return mpnlConnection;
  }

  protected BTitledPane getPaneConnectionContainer()
  {
    if ( mpnlConnectionContainer == null )
    {
      mpnlConnectionContainer = CorbitClientUtil.createTitledPane();
      mpnlConnectionContainer.setContent( getPaneConnection() );

      // The collapsed subtitle is recomputed whenever the connection pane changes or the address
      // text changes; it shows "user @ address" when a user is set, else the API key, else the
      // translated "emptySetup" text.
      mpnlConnectionContainer.collapsedSubtitleProperty().bind( Bindings.createStringBinding( () ->
      {
        String strResult = getPaneConnection().getUser().isEmpty() ? getPaneConnection().getLoginAPIKey().isEmpty() ? "" : getPaneConnection().getLoginAPIKey() : getPaneConnection()
            .getUser() + " @ " + getPaneConnection().getServerAddress();
        if ( strResult.isEmpty() )
        {
          strResult = TextUtil.get( "emptySetup" );
        }
        return strResult;
      }, getPaneConnection().latestChangeTimeProperty(),
        getPaneConnection().getTextFieldServerAddress().textProperty() ) );

      mpnlConnectionContainer.setMaxWidth( Double.MAX_VALUE );
      GridPane.setHgrow( mpnlConnectionContainer, Priority.ALWAYS );

      mpnlConnectionContainer.setText( TextUtil.get( "serverConnection" ) );
    }
    return mpnlConnectionContainer;
  }

  private ScrollPane getPaneTaskSetup()
  {
    if ( mpnlTaskSetup == null )
    {
      mpnlTaskSetup = new ScrollPane();
      // Fitting both ways makes the task pane fill the scroll viewport instead of keeping its
      // preferred size.
      mpnlTaskSetup.setFitToHeight( true );
      mpnlTaskSetup.setFitToWidth( true );
      mpnlTaskSetup.getStyleClass().add( "task-setup-container" );
      mpnlTaskSetup.setContent( getPaneTaskSetupGetAssets() );
    }
    return mpnlTaskSetup;
  }

  private PortfolioTaskSetupGetAssets getPaneTaskSetupGetAssets()
  {
    if ( mpnlTaskSetupGetAssets == null )
    {
      // The task pane uses the same bridge as the connection check.
      mpnlTaskSetupGetAssets = new PortfolioTaskSetupGetAssets( getBridge() );
      mpnlTaskSetupGetAssets.latestChangeTimeProperty().addListener( getInvalidationListener() );
    }
    return mpnlTaskSetupGetAssets;
  }

  @Override
  public IPortfolioServerDataSource getPortfolioServerDataSource()
  {
    // The editing model itself serves as the data source, so the bridge sees values written by the
    // last updateToDataModel.
    return ( SourcePortfolioCatalogModel ) getEditingDataModel();
  }

  @Override
  public List<String> getSupportedClassIDs()
  {
    return Arrays.asList( new String[]
      {
        "system.source.portfolioCatalogs"
      } );
  }

  @Override
  public void setConnectionStatus( Node graphic, String strStatus, String strTooltip )
  {
    // Status may come from a background thread; the call is reposted to the FX thread and this
    // invocation returns without touching the UI.
    if ( !Platform.isFxApplicationThread() )
    {
      Platform.runLater( () -> setConnectionStatus( graphic, strStatus, strTooltip ) );
      return;
    }
    // Statuses are added to the label, not replaced; a null tooltip text passes null to
    // Tooltip.install instead of the new Tooltip.
    getLabelConnectionStatus().addStatus( graphic, strStatus );
    Tooltip tip = new Tooltip();
    tip.setText( strTooltip );
    Tooltip.install( getLabelConnectionStatus(), strTooltip == null ? null : tip );
  }

  @Override
  public void setDataModel( AWorkflowSourceModel dataOriginal, AWorkflowSourceModel dataEditing )
  {
    super.setDataModel( dataOriginal, dataEditing );

    // Deferred to a later FX pulse, the reset makes the check run even if the connection string
    // matches the one tested for the previous model.
    Platform.runLater( () ->
    {
      mstrLastConnection = null;
      checkConnection();
    } );
  }

  @Override
  protected void updateToDataModel( AWorkflowSourceModel mod )
  {

    String strHost = getPaneConnection().getServerAddress();
    String strScheme = "http";
    if ( strHost.indexOf( "://" ) > 0 )
    {
      strScheme = strHost.substring( 0, strHost.indexOf( "://" ) );
      strHost = strHost.substring( strHost.indexOf( "://" ) + 3 );
    }

    ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioServerAddress( strHost );
    ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioScheme( strScheme );
    ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioServerPort( getPaneConnection().getServerPort() );
    ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioLoginType( getPaneConnection().getLoginType() );

    // The login data is written the same way dataModelChanged reads it, blanking the credential of
    // the other type.
    switch ( getPaneConnection().getLoginType() )
    {
    case API:
      ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioLoginAPIKey( getPaneConnection().getLoginAPIKey() );
      ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioUser( "" );
      ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioPassword( "" );
      break;
    case USER:
      ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioLoginAPIKey( "" );
      ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioUser( getPaneConnection().getUser() );
      ( ( SourcePortfolioCatalogModel ) mod ).setPortfolioPassword( getPaneConnection().getPassword() );
      break;
    default:
      break;
    }

    // The task pane writes its settings first, then the base class; checkConnection then compares
    // the string built from the updated model.
    getPaneTaskSetupGetAssets().updateToDataModel( ( SourcePortfolioCatalogModel ) mod );
    super.updateToDataModel( mod );
    checkConnection();
  }
}
