/*
 * Edits a source that watches several folders: the model's folder paths become rows in a folder
 * list, and its four file-handling flags become toggle switches. dataModelChanged copies the model
 * into the controls before handing over to the base class, and updateToDataModel copies the
 * controls back into the model the same way. Each control is built on first request, and each one
 * registers the base pane's shared invalidation listener, so any edit is reported to the base
 * pane. The constructor sets the scanning defaults: a manual interval of 10, the safety margin
 * shown and the automated option hidden.
 */
package se.obmevo.corbit.setup.source;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.FolderRowPane;
import se.obmevo.corbit.client.workflowcomponent.source.ClientSourceMultiFolderModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.wcomponent.source.SourceMultiFolderModel;

public class SourceMultiFolderPane extends ASourceSetupPane
{
  private FolderRowPane mlstFolder;
  private BToggleSwitch mchbScanSubfolders;
  private BToggleSwitch mchbHandleInvisible;
  private BToggleSwitch mchbHandleZeroSized;
  private BToggleSwitch mchbHandleFilesInModTimeOrder;

  public SourceMultiFolderPane()
  {
    // The scan setup is switched to manual-only with a safety margin field, and the scanning
    // section opens expanded so the interval can be seen at once.
    getScanSetupPane().showAutomatedProperty().set( false );
    getScanSetupPane().showSafetyMarginProperty().set( true );
    getScanSetupPane().defaultManualIntervalProperty().set( 10 );
    getPaneScanningContainer().setExpanded( true );
  }

  @Override
  public boolean checkCanSave()
  {
    // Saving needs both the base checks (name and so on) and a valid scan schedule.
    if ( super.checkCanSave()
      && getScanSetupPane().canSave() )
    {
      return true;
    }
    return false;
  }

  @Override
  public AWorkflowSourceModel createModel()
  {
    return new ClientSourceMultiFolderModel();
  }

  @Override
  protected void dataModelChanged( AWorkflowSourceModel mod )
  {
    // The rows replace the previous model's in one change, so the minimum of one row adds an empty
    // row only when the model has no folder (or is null).
    List<FolderRowPane.FolderRow> lstRow = new ArrayList<>();

    if ( mod != null )
    {
      // Each stored path becomes one row, in the model's order.
      for ( String strPath : ( ( SourceMultiFolderModel ) mod ).getHotfolderPaths() )
      {
        lstRow.add( new FolderRowPane.FolderRow( strPath ) );
      }
      // The toggles handle what the model ignores, so invisible and zero-sized are inverted.
      getToggleHandleInvisible().setSelected( !( ( SourceMultiFolderModel ) mod ).isIgnoringInvisible() );
      getToggleHandleZeroSized().setSelected( !( ( SourceMultiFolderModel ) mod ).isIgnoringZeroSized() );
      getToggleScanSubfolders().setSelected( ( ( SourceMultiFolderModel ) mod ).isScanSubfolders() );
      getToggleHandleFilesInModTimeOrder().setSelected( ( ( SourceMultiFolderModel ) mod ).isHandlingInModTimeOrder() );
    }
    getListFolder().getItems().setAll( lstRow );

    // The base class runs only after this pane's controls hold the new model's values.
    super.dataModelChanged( mod );
  }

  @Override
  protected void fillContent( Pane pnlContent )
  {
    // The order of the children sets the vertical layout, and all four toggle containers share the
    // same key, the class name plus "main".
    pnlContent.getChildren().addAll( getNameAndDescription(),
                                     getListFolder(),
                                     CommonFXUIUtil.createToggleContainer( getToggleScanSubfolders(), getClass().getName() + "main" ),
                                     CommonFXUIUtil.createToggleContainer( getToggleHandleFilesInModTimeOrder(), getClass().getName() + "main" ),
                                     CommonFXUIUtil.createToggleContainer( getToggleHandleInvisible(), getClass().getName() + "main" ),
                                     CommonFXUIUtil.createToggleContainer( getToggleHandleZeroSized(), getClass().getName() + "main" ),
                                     getPaneScanningContainer() );
  }

  @Override
  protected String getDefaultNameFromUI()
  {
    // With one row the name is that row's string form, for example its folder path; with 3 rows it
    // is "3 " plus the translated "_items" text, and 0 rows give "0 " plus that text.
    return getListFolder().getItems().size() == 1 ? String.valueOf( getListFolder().getItems().get( 0 ) ) : getListFolder().getItems().size() + " " + TextUtil.get( "_items" );
  }

  protected FolderRowPane getListFolder()
  {
    if ( mlstFolder == null )
    {
      mlstFolder = new FolderRowPane();
      // The list always shows at least one row, so a new source starts with one empty folder
      // field.
      mlstFolder.setMinRowCount( 1 );
      // Any row edit changes the latest-change time, which fires the invalidation listener so the
      // base pane can refresh its save state and default name.
      mlstFolder.latestChangeTimeProperty().addListener( getInvalidationListener() );
      // The list may take spare height in a VBox and all spare width in a GridPane, and its
      // unbounded maximum size lets it actually stretch.
      VBox.setVgrow( mlstFolder, Priority.SOMETIMES );
      mlstFolder.setMaxSize( Double.MAX_VALUE, Double.MAX_VALUE );

      GridPane.setHgrow( mlstFolder, Priority.ALWAYS );
    }
    return mlstFolder;
  }

  @Override
  public List<String> getSupportedClassIDs()
  {
    // This pane is offered only for models with this class ID.
    return Arrays.asList( new String[]
      {
        "system.source.multifolder"
      } );
  }

  /**
   * All four toggle getters follow one pattern: create on first call, label from a text key, and
   * report each selection change to the invalidation listener.
   */
  public BToggleSwitch getToggleHandleFilesInModTimeOrder()
  {
    if ( mchbHandleFilesInModTimeOrder == null )
    {
      mchbHandleFilesInModTimeOrder = new BToggleSwitch();
      mchbHandleFilesInModTimeOrder.setText( TextUtil.get( "handleFilesInModTimeOrder" ) );
      mchbHandleFilesInModTimeOrder.selectedProperty().addListener( getInvalidationListener() );
    }
    return mchbHandleFilesInModTimeOrder;
  }

  public BToggleSwitch getToggleHandleInvisible()
  {
    if ( mchbHandleInvisible == null )
    {
      mchbHandleInvisible = new BToggleSwitch();
      mchbHandleInvisible.setText( TextUtil.get( "handleInvisible" ) );
      mchbHandleInvisible.selectedProperty().addListener( getInvalidationListener() );
    }
    return mchbHandleInvisible;
  }

  public BToggleSwitch getToggleHandleZeroSized()
  {
    if ( mchbHandleZeroSized == null )
    {
      mchbHandleZeroSized = new BToggleSwitch();
      mchbHandleZeroSized.setText( TextUtil.get( "handleZeroSized" ) );
      mchbHandleZeroSized.selectedProperty().addListener( getInvalidationListener() );
    }
    return mchbHandleZeroSized;
  }

  public BToggleSwitch getToggleScanSubfolders()
  {
    if ( mchbScanSubfolders == null )
    {
      mchbScanSubfolders = new BToggleSwitch();
      mchbScanSubfolders.setText( TextUtil.get( "scanSubfolders" ) );
      mchbScanSubfolders.selectedProperty().addListener( getInvalidationListener() );
    }
    return mchbScanSubfolders;
  }

  @Override
  protected void updateToDataModel( AWorkflowSourceModel mod )
  {
    ( ( SourceMultiFolderModel ) mod ).getHotfolderPaths().clear();
    // The path list is cleared and then refilled from every row in display order, so removed rows
    // drop out of the model and a blank row is stored as its text.
    for ( FolderRowPane.FolderRow row : getListFolder().getItems() )
    {
      ( ( SourceMultiFolderModel ) mod ).getHotfolderPaths().add( row.getText() );
    }
    ( ( SourceMultiFolderModel ) mod ).setIgnoreInvisible( !getToggleHandleInvisible().isSelected() );
    ( ( SourceMultiFolderModel ) mod ).setIgnoreZeroSized( !getToggleHandleZeroSized().isSelected() );
    ( ( SourceMultiFolderModel ) mod ).setScanSubfolders( getToggleScanSubfolders().isSelected() );
    ( ( SourceMultiFolderModel ) mod ).setHandleInModTimeOrder( getToggleHandleFilesInModTimeOrder().isSelected() );

    // The base class writes its own fields after the source-specific ones.
    super.updateToDataModel( mod );
  }

}
