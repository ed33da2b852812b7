/*
 * Builds a JavaFX form for editing a destination: root, routing and safety-local folder fields, a
 * file name field, and keep-folder-structure and overwrite toggles, all laid out in one GridPane.
 * Each control is created lazily by its getter, and that getter hooks the control's text or
 * selection to the inherited invalidation listener so that user edits reach it. Six boolean show
 * properties add a row to the grid or remove it whenever their value changes, and the constructor
 * sets all six. getDestination copies the controls into a new DestinationModel. setDestination
 * writes a model back through setters that switch the listener off around each write.
 */
package se.obmevo.corbit.client.action;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.fx.control.MacroBrowseTextField;
import se.obmevo.fx.control.MacroTextField;

public class DestinationPane extends AChangePane {
	
	/**
	 * Fixed grid rows: root 0, routing 1, safety local 2, file name 3, overwrite 4, keep folder
	 * structure 5. Rows are placed by these indexes, not by the order they are shown, so showing
	 * keep folder structure before root still puts it on row 5; two rows given the same index
	 * would overlap.
	 */
	private int INDEX_ROOT_FOLDER = 0;
	private int INDEX_ROUTING_FOLDER = 1;
	private int INDEX_SAFETY_LOCAL_FOLDER = 2;
	private int INDEX_FILE_NAME = 3;
	private int INDEX_OVERWRITE = 4;
	private int INDEX_KEEP_FOLDER_STRUCTURE = 5;

    /**
     * Created by getGrid and attached as this pane's child in the constructor; every row is added
     * to or removed from it.
     */
    private GridPane mpnlGrid;
	
    private Label mlblRootFolder;
    private MacroBrowseTextField mtfRootFolder;

    private Label mlblRoutingFolder;
	private MacroBrowseTextField mtfRoutingFolder;

	private Label mlblSafetyLocalFolder;
	private MacroBrowseTextField mtfSafetyLocalFolder;

	private Label mlblFileName;
	private MacroTextField mtfFileName;

	private Label mlblKeepFolderStructure;
	private Node mpnlKeepFolderStructure;
    private BToggleSwitch mchbKeepFolderStructure;

    private Label mlblOverwrite;
    /**
     * Same rule as the keep-folder-structure container: non-null exactly while the overwrite row
     * is in the grid.
     */
    private Node mpnlOverwrite;
    private BToggleSwitch mchbOverwrite;
        
    /**
     * Created on first access and starting false, so only a change to true adds a row.
     */
    private BooleanProperty mpropShowFileName;
    private BooleanProperty mpropShowKeepFolderStructure;
    private BooleanProperty mpropShowOverwrite;
    private BooleanProperty mpropShowRootFolder;
    private BooleanProperty mpropShowRoutingFolder;
    private BooleanProperty mpropShowSafetyLocalFolder;

    
	/**
	 * The grid is attached first so the show listeners add rows to a grid that is already in the
	 * pane. Each show property starts false, so passing true fires its listener and adds the row,
	 * while passing false is no change and fires nothing.
	 */
	public DestinationPane( boolean fShowRootFolder, boolean fShowRoutingFolder, boolean fShowSafetyLocal, boolean fShowFileName, boolean fShowKeepFolderStructure, boolean fShowOverwrite ) {
        getChildren().add( getGrid() );
        
        setShowRootFolder( fShowRootFolder );
        setShowRoutingFolder( fShowRoutingFolder );
        setShowSafetyLocalFolder( fShowSafetyLocal );
        setShowFileName( fShowFileName );
        setShowKeepFolderStructure( fShowKeepFolderStructure );
        setShowOverwrite(  fShowOverwrite );
	}

	@Override
	protected void clearImpl() {
        if( mtfFileName != null ) {
            mtfFileName.setText( "" );    
        }
        
        if( mtfRootFolder != null ) {
            mtfRootFolder.setText( "" );
        }
        
        if( mtfRoutingFolder != null ) {
            mtfRoutingFolder.setText( "" );
        }

        if( mtfSafetyLocalFolder != null ) {
            mtfSafetyLocalFolder.setText( "" );
        }
	}
	
    /**
     * Returns the label's text, which every field's prompt is bound to, so setting it names the
     * row and fills the empty field's placeholder at once.
     */
    public StringProperty fileNameTextProperty() {
        return getLabelFileName().textProperty();
    }

    /**
     * Each getter creates its control if needed, so hidden rows still contribute their current
     * values. For example, a pane never shown or loaded reports overwrite as true, because the
     * toggle starts selected.
     */
    public DestinationModel getDestination() {
        DestinationModel dest = new DestinationModel();
        
        dest.setRootFolder( getRootFolder() );
        dest.setRoutingFolder( getRoutingFolder() );
        dest.setSafetyLocalFolder( getSafetyLocalFolder() );
        dest.setFileName( getFileName() );
        dest.setKeepFolderStructure( isKeepFolderStructure() );
        dest.setOverwrite( isOverwrite() );
        
        return dest;
    }

    public String getFileName() {
        return getInputFileName().getText();
    }

    /**
     * Final, so a subclass cannot replace the grid that the constructor attaches and the show
     * listeners fill.
     */
    public final GridPane getGrid() {
        if( mpnlGrid == null ) {
            mpnlGrid = new GridPane();
            mpnlGrid.setMaxWidth( Double.MAX_VALUE );
            mpnlGrid.setPadding( new Insets( 21 ) );
            mpnlGrid.setHgap( 13 );
            mpnlGrid.setVgap( 8 );
        }
        return mpnlGrid;
    }

    public MacroTextField getInputFileName() {
        if( mtfFileName == null ) {
            // Every text field gets the same full macro list from CorbitClientUtil.
            mtfFileName = new MacroTextField( CorbitClientUtil.getMacroListFull() );
            // Binding keeps the prompt equal to the label text. A bound JavaFX property cannot be
            // set directly, so callers must change the prompt through the matching text property
            // instead.
            mtfFileName.promptTextProperty().bind( getLabelFileName().textProperty() );
            // Attached after construction, so creating the field does not itself reach the
            // listener; later typing and setText calls do, unless a setter has disabled it.
            mtfFileName.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfFileName, Priority.ALWAYS );
            mtfFileName.setMaxWidth( Double.MAX_VALUE );
        }        
        return mtfFileName;    
    }
        
    public MacroBrowseTextField getInputRootFolder() {
        if( mtfRootFolder == null ) {
            mtfRootFolder = new MacroBrowseTextField( CorbitClientUtil.getMacroListFull() );
            mtfRootFolder.promptTextProperty().bind( getLabelRootFolder().textProperty() );
            mtfRootFolder.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfRootFolder, Priority.ALWAYS );
            mtfRootFolder.setMaxWidth( Double.MAX_VALUE );
        }
        return mtfRootFolder;
    }
    
    public MacroBrowseTextField getInputRoutingFolder() {
        if( mtfRoutingFolder == null ) {
            mtfRoutingFolder = new MacroBrowseTextField( CorbitClientUtil.getMacroListFull() );
            mtfRoutingFolder.promptTextProperty().bind( getLabelRoutingFolder().textProperty() );
            mtfRoutingFolder.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfRoutingFolder, Priority.ALWAYS );
            mtfRoutingFolder.setMaxWidth( Double.MAX_VALUE );
        }
        return mtfRoutingFolder;
    }
    
    public MacroBrowseTextField getInputSafetyLocalFolder() {
        if( mtfSafetyLocalFolder == null ) {
            mtfSafetyLocalFolder = new MacroBrowseTextField( CorbitClientUtil.getMacroListFull() );
            mtfSafetyLocalFolder.promptTextProperty().bind( getLabelSafetyLocalFolder().textProperty() );
            mtfSafetyLocalFolder.textProperty().addListener( getInvalidationListener() );
            GridPane.setHgrow( mtfSafetyLocalFolder, Priority.ALWAYS );
            mtfSafetyLocalFolder.setMaxWidth( Double.MAX_VALUE );
        }
        return mtfSafetyLocalFolder;
    }
    
    private Label getLabelFileName() {
        if( mlblFileName == null ) {
            mlblFileName = new Label(); 
            // The key is the runtime class name plus "main", so a subclass instance passes a
            // different key than a plain DestinationPane. All four labels and both toggle
            // containers pass this same key.
            CommonFXUIUtil.bindWidth( mlblFileName, this.getClass().getName() + "main" );
        }
        return mlblFileName;
    }
    
    private Label getLabelRootFolder() {
        if( mlblRootFolder == null ) {
            mlblRootFolder = new Label();
            CommonFXUIUtil.bindWidth( mlblRootFolder, this.getClass().getName() + "main" );
        }   
        return mlblRootFolder;
    }

    private Label getLabelRoutingFolder() {
        if( mlblRoutingFolder == null ) {
            mlblRoutingFolder = new Label();
            CommonFXUIUtil.bindWidth( mlblRoutingFolder, this.getClass().getName() + "main" );
        }    
        return mlblRoutingFolder;
    }
    
    private Label getLabelSafetyLocalFolder() {
        if( mlblSafetyLocalFolder == null ) {
            mlblSafetyLocalFolder  = new Label();
            CommonFXUIUtil.bindWidth( mlblSafetyLocalFolder, this.getClass().getName() + "main" );
        }    
        return mlblSafetyLocalFolder;
    }

    public String getRootFolder() {
        return getInputRootFolder().getText();
    }

    public String getRoutingFolder() {
        return getInputRoutingFolder().getText();
    }

    public String getSafetyLocalFolder() {
        return getInputSafetyLocalFolder().getText();
    }

    /**
     * The switch is not added to the grid directly; the show listener wraps it in a container
     * built by CommonFXUIUtil.
     */
    public BToggleSwitch getToggleKeepFolderStructure() {
        if( mchbKeepFolderStructure == null ) {
            mchbKeepFolderStructure = new BToggleSwitch(); 
            
            mchbKeepFolderStructure.selectedProperty().addListener( getInvalidationListener() );
            
            GridPane.setFillWidth( mchbKeepFolderStructure, false );
            GridPane.setHalignment( mchbKeepFolderStructure, HPos.LEFT );
        }
        return mchbKeepFolderStructure;
    }
    
    public BToggleSwitch getToggleOverwrite() {
        if( mchbOverwrite == null ) {
            mchbOverwrite = new BToggleSwitch(); 
            // Set before the listener is attached, so the default does not reach it.
            // setDestination with null sets this to false, not back to this default.
            mchbOverwrite.setSelected( true ); //Default selection.
            
            mchbOverwrite.selectedProperty().addListener( getInvalidationListener() );
            
            GridPane.setFillWidth( mchbOverwrite, false );
            GridPane.setHalignment( mchbOverwrite, HPos.LEFT );
        }
        return mchbOverwrite;
    }

    /**
     * Reads the switch even when its row is hidden.
     */
    public boolean isKeepFolderStructure() {
        return getToggleKeepFolderStructure().isSelected();
    }

    public boolean isOverwrite() {
        return getToggleOverwrite().isSelected();
    }
    
    public boolean isShowingFileName() {
        return showFileNameProperty().get();
    }
    
    public boolean isShowingKeepFolderStructure() {
        return showKeepFolderStructureProperty().get();
    }
    
    public boolean isShowingOverwrite() {
        return showOverwriteProperty().get();
    }

    public boolean isShowingRootFolder() {
        return showRootFolderProperty().get();
    }
    
    public boolean isShowingRoutingFolder() {
        return showRoutingFolderProperty().get();
    }
    
    public boolean isShowingSafetyLocalFolder() {
        return showSafetyLocalFolderProperty().get();
    }

    /**
     * Unlike the folder and file name text properties, which return label text, this returns the
     * switch's own text.
     */
    public StringProperty keepFolderStructureTextProperty() {
        return getToggleKeepFolderStructure().textProperty();
    }
    
    public StringProperty overwriteTextProperty() {
        return getToggleOverwrite().textProperty();
    }

    public StringProperty rootFolderTextProperty() {
        return getLabelRootFolder().textProperty();
    }

    public StringProperty routingFolderTextProperty() {
        return getLabelRoutingFolder().textProperty();
    }

    public StringProperty safetyLocalFolderTextProperty() {
        return getLabelSafetyLocalFolder().textProperty();
    }

    /**
     * A null model resets every control: text fields to empty and both toggles to false. Each
     * setter disables the listener only for its own write, so this runs as six separate silent
     * updates.
     */
    public void setDestination( DestinationModel dest ) {
        setRootFolder( dest == null ? "" : dest.getRootFolder() );
        setRoutingFolder( dest == null ? "" : dest.getRoutingFolder() );
        setSafetyLocalFolder( dest == null ? "" : dest.getSafetyLocalFolder() );
        setFileName( dest == null ? "" : dest.getFileName() );
        setKeepFolderStructure( dest == null ? false : dest.getKeepFolderStructure() );
        setOverwrite( dest == null ? false : dest.getOverwrite() );
    }

    public void setFileName( String fileName ) {
        // The listener is switched off around setText so that loading a value is not seen as an
        // edit, then switched back on unconditionally.
        getInvalidationListener().setEnabled( false );
        // Null becomes empty text so the field never holds null.
        getInputFileName().setText( fileName == null ? "" : fileName );
        getInvalidationListener().setEnabled( true );
    }
    
    public void setKeepFolderStructure( boolean keepFolderStructure ) {
        getInvalidationListener().setEnabled( false );
        // Same silent-write pattern as the text setters, applied to the switch selection.
        getToggleKeepFolderStructure().setSelected( keepFolderStructure );
        getInvalidationListener().setEnabled( true );
    }
    
    public void setOverwrite( boolean overwrite ) {
        getInvalidationListener().setEnabled( false );
        getToggleOverwrite().setSelected( overwrite );
        getInvalidationListener().setEnabled( true );
    }
    
    public void setRootFolder( String rootFolder ) {
        getInvalidationListener().setEnabled( false );
        getInputRootFolder().setText( rootFolder == null ? "" : rootFolder );
        getInvalidationListener().setEnabled( true );
    }
    
    public void setRoutingFolder( String routingFolder ) {
        getInvalidationListener().setEnabled( false );
        getInputRoutingFolder().setText( routingFolder == null ? "" : routingFolder );
        getInvalidationListener().setEnabled( true );
    }
    
    public void setSafetyLocalFolder( String safetyLocalFolder ) {
        getInvalidationListener().setEnabled( false );
        getInputSafetyLocalFolder().setText( safetyLocalFolder == null ? "" : safetyLocalFolder );
        getInvalidationListener().setEnabled( true );
    }
    
    /**
     * Setting the current value again is not a change and runs no listener; only a real flip adds
     * or removes the row.
     */
    public void setShowFileName( boolean fShow ) {
        showFileNameProperty().set( fShow );
    }
    
    public void setShowKeepFolderStructure( boolean fShow ) {
        showKeepFolderStructureProperty().set( fShow );
    }
    
    public void setShowOverwrite( boolean fShow ) {
        showOverwriteProperty().set( fShow );
    }
    
    public void setShowRootFolder( boolean fShow ) {
        showRootFolderProperty().set( fShow );
    }
    
    public void setShowRoutingFolder( boolean fShow ) {
        showRoutingFolderProperty().set( fShow );
    }
    
    public void setShowSafetyLocalFolder( boolean fShow ) {
        showSafetyLocalFolderProperty().set( fShow );
    }
    
    public BooleanProperty showFileNameProperty() {
        if ( mpropShowFileName == null ) {
            mpropShowFileName = new SimpleBooleanProperty( this, "show file name" );

            mpropShowFileName.addListener( ( observable , oldValue , newValue ) -> {
                // The parent check skips adding when the field already has any parent, which
                // covers a caller having placed the public field elsewhere. The label and field go
                // into columns 0 and 1 of the file name row.
                if ( newValue && ( getInputFileName().getParent() == null ) ) {
                    getGrid().add( getLabelFileName(), 0, INDEX_FILE_NAME, 1, 1 );
                    getGrid().add( getInputFileName(), 1, INDEX_FILE_NAME, 1, 1 );
                }
                else if ( !newValue ) {
                    getGrid().getChildren().remove( getLabelFileName() );
                    getGrid().getChildren().remove( getInputFileName() );   
                }
            } );
        }

        return mpropShowFileName;
    }
        
    public BooleanProperty showKeepFolderStructureProperty() {
        if ( mpropShowKeepFolderStructure == null ) {
            mpropShowKeepFolderStructure = new SimpleBooleanProperty( this, "show keep folder structure" );

            mpropShowKeepFolderStructure.addListener( ( observable , oldValue , newValue ) -> {
                if ( newValue && ( mpnlKeepFolderStructure == null ) ) {
                    // A new container is built on each show and released on hide. The container
                    // field tells whether the row is shown, because the toggle lives inside this
                    // container, not directly in the grid.
                    mpnlKeepFolderStructure = CommonFXUIUtil.createToggleContainer( getToggleKeepFolderStructure(), this.getClass().getName() + "main"  );
                    // The container spans both columns, since it carries its own label text beside
                    // the switch.
                    getGrid().add( mpnlKeepFolderStructure, 0, INDEX_KEEP_FOLDER_STRUCTURE, 2, 1 );                                        
                }
                else if ( !newValue && ( mpnlKeepFolderStructure != null ) ) {
                    // Dropping the reference lets the next show build a fresh container around the
                    // same switch, so the switch keeps its selection across hide and show.
                    getGrid().getChildren().remove( mpnlKeepFolderStructure );
                    mpnlKeepFolderStructure = null;
                }
            } );
        }

        return mpropShowKeepFolderStructure;
    }
        
    public BooleanProperty showOverwriteProperty() {
        if ( mpropShowOverwrite == null ) {
            mpropShowOverwrite = new SimpleBooleanProperty( this, "show overwrite" );

            mpropShowOverwrite.addListener( ( observable , oldValue , newValue ) -> {
                // Mirrors the keep-folder-structure row: a new container on each show, placed
                // across both columns of the overwrite row.
                if ( newValue && ( mpnlOverwrite == null ) ) {
                    mpnlOverwrite = CommonFXUIUtil.createToggleContainer( getToggleOverwrite(), this.getClass().getName() + "main" );
                    getGrid().add( mpnlOverwrite, 0, INDEX_OVERWRITE, 2, 1 );
                }
                else if ( !newValue && ( mpnlOverwrite != null ) ) {
                    getGrid().getChildren().remove( mpnlOverwrite );
                    mpnlOverwrite = null;
                }
            } );
        }

        return mpropShowOverwrite;
    }
    
    public BooleanProperty showRootFolderProperty() {
        if ( mpropShowRootFolder == null ) {
            mpropShowRootFolder = new SimpleBooleanProperty( this, "show root folder" );

            mpropShowRootFolder.addListener( ( observable , oldValue , newValue ) -> {
                // Same add-once rule as the file name row, on the root folder row.
                if ( newValue && ( getInputRootFolder().getParent() == null ) ) {
                    getGrid().add( getLabelRootFolder(), 0, INDEX_ROOT_FOLDER, 1, 1 );
                    getGrid().add( getInputRootFolder(), 1, INDEX_ROOT_FOLDER, 1, 1 );
                }
                else if ( !newValue ) {
                    // Hiding keeps the field's text, so a hidden root folder still goes into
                    // getDestination.
                    getGrid().getChildren().remove( getLabelRootFolder() );
                    getGrid().getChildren().remove( getInputRootFolder() );   
                }
            } );
        }

        return mpropShowRootFolder;
    }
    
    public BooleanProperty showRoutingFolderProperty() {
        if ( mpropShowRoutingFolder == null ) {
            mpropShowRoutingFolder = new SimpleBooleanProperty( this, "show routing folder" );

            mpropShowRoutingFolder.addListener( ( observable , oldValue , newValue ) -> {
                // Same add and remove rule, on the routing folder row.
                if ( newValue && ( getInputRoutingFolder().getParent() == null ) ) {
                    getGrid().add( getLabelRoutingFolder(), 0, INDEX_ROUTING_FOLDER, 1, 1 );
                    getGrid().add( getInputRoutingFolder(), 1, INDEX_ROUTING_FOLDER, 1, 1 );
                }
                else if ( !newValue ) {
                    getGrid().getChildren().remove( getLabelRoutingFolder() );
                    getGrid().getChildren().remove( getInputRoutingFolder() );   
                }
            } );
        }

        return mpropShowRoutingFolder;
    }
            
    public BooleanProperty showSafetyLocalFolderProperty() {
        if ( mpropShowSafetyLocalFolder == null ) {
            mpropShowSafetyLocalFolder = new SimpleBooleanProperty( this, "show safety local folder" );

            mpropShowSafetyLocalFolder.addListener( ( observable , oldValue , newValue ) -> {
                // Same add and remove rule, on the safety-local folder row.
                if ( newValue && ( getInputSafetyLocalFolder().getParent() == null ) ) {
                    getGrid().add( getLabelSafetyLocalFolder(), 0, INDEX_SAFETY_LOCAL_FOLDER, 1, 1 );
                    getGrid().add( getInputSafetyLocalFolder(), 1, INDEX_SAFETY_LOCAL_FOLDER, 1, 1 );
                }
                else if ( !newValue ) {
                    getGrid().getChildren().remove( getLabelSafetyLocalFolder() );
                    getGrid().getChildren().remove( getInputSafetyLocalFolder() );   
                }
            } );
        }

        // Returned so callers can bind the row's visibility to other properties instead of calling
        // the setter.
        return mpropShowSafetyLocalFolder;
    }

}
