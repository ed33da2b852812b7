/*
 * A setup pane for workflow component models that keeps a name and description editor in step with
 * the model and builds its content lazily through subclass hooks. The window title follows the
 * name. After a model loads, and after every fired change, updateName runs later on the FX thread
 * and can replace the name with a default derived from the UI. That replacement happens only while
 * the name is empty or still equals the previous default. Saving goes through CorbitClientUtil.
 */
package se.obmevo.corbit.client;

import com.pelbera.util.FXFileUtil;
import com.pelbera.util.TextUtil;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.common.IWComponentModel;

public abstract class AWorkflowComponentSetupPane<T extends IWComponentModel> extends ACorbitTransferableSetupPane<T>
{
	private Pane mpnlContent;
	private String mstrOldDefaultName;
	private TitledPane mpnlAdvancedContainer;
	private Node mpnlAdvancedContent;
	
	public AWorkflowComponentSetupPane()
	{
		// initUI builds the content, which calls the subclass's fillContent before the subclass's
		// own fields are initialized.
		initUI();
		windowTitleProperty().bind( getNameAndDescription().nameProperty() );
	}

	@Override
	public void clearImpl()
	{	
		getNameAndDescription().clear();
	}

	protected Pane createAdvancedContent()
	{
		VBox pnl = new VBox();
		pnl.setMaxWidth( Double.MAX_VALUE );
		pnl.setMaxHeight( Double.MAX_VALUE );
		return( pnl );
	}

	protected Pane createContentPane()
	{
		VBox pnl = new VBox();		
		pnl.setMaxWidth( Double.MAX_VALUE );
		pnl.setMaxHeight( Double.MAX_VALUE );
		return( pnl );
	}

	public abstract T createModel();
	
	@Override
	protected void dataModelChanged( final T model )
	{
		getNameAndDescription().setName( model.getName() );
		getNameAndDescription().setDescription( model.getDescription() );
		// This is deferred to a later run on the FX thread, after the current event has finished.
		// Until it runs, the old default is null, and updateName just keeps the given name.
		Platform.runLater( () -> {
			// The current default is recorded as the old one, so a loaded name that equals it
			// keeps following later default changes.
			mstrOldDefaultName = getDefaultNameFromUI();
			updateName( getCurrentName() );
		});
	}

	protected abstract void fillContent( Pane pnl );

	@Override public void fireChange()
	{
		super.fireChange();
		// Each fired change queues one name update with the current name as the fallback.
		Platform.runLater( () -> updateName( getCurrentName() ));
	}

	public String getCurrentName()
	{
		return( getNameAndDescription().getName() );
	}

	protected abstract String getDefaultNameFromUI();
	
	protected TitledPane getPaneAdvancedContainer()
	{
		if( mpnlAdvancedContainer == null )
		{
			mpnlAdvancedContainer = CorbitClientUtil.createTitledPane();
			mpnlAdvancedContainer.setContent( getPaneAdvancedContent() );
			mpnlAdvancedContainer.setMaxWidth( Double.MAX_VALUE );
			GridPane.setHgrow( mpnlAdvancedContainer, Priority.ALWAYS );
			mpnlAdvancedContainer.setText( TextUtil.get( "advanced" ) );
		}
		return( mpnlAdvancedContainer );
	}
	
	protected Node getPaneAdvancedContent()
	{
		if( mpnlAdvancedContent == null )
			mpnlAdvancedContent = createAdvancedContent();
		return( mpnlAdvancedContent );
	}

	public Pane getPaneContent()
	{
		if( mpnlContent == null )
		{
			// The content is built once and then filled by the subclass, and the same pane is
			// returned on later calls.
			mpnlContent = createContentPane();			
			mpnlContent.setMaxWidth( Double.MAX_VALUE );
			mpnlContent.setMaxHeight( Double.MAX_VALUE );			
			mpnlContent.getStyleClass().add( "item-setup-root-view" );
			fillContent( mpnlContent );
		}
		return( mpnlContent );
	}
	
	public abstract List<String> getSupportedClassIDs();
	
	protected void handleBrowseFolder( final TextField tf, final String strTitle )
	{
		FXFileUtil.browseForFolder( getScene().getWindow(), strTitle, tf );		
	}

	protected void initUI()
	{
		getChildren().add( getPaneContent() );		
	}

	@Override
	public void saveToBackend( final T mod )
	{
		CorbitClientUtil.saveWorkflowComponentToBackend( mod );
	}

	protected final void updateName( final String strDefault )
	{
		final String strName = getCurrentName();
		final String strCompare = getDefaultNameFromUI();
		// Follow the UI's default name only while the current name is empty or still the previous default
		final String strDefaultName = mstrOldDefaultName==null ? null : (strCompare != null && (strName == null || strName.isEmpty() || mstrOldDefaultName.equals( strName )) ? strCompare : null );
		// Example: with old default "Copy A", current name "Copy A" and new default "Copy B", the
		// name becomes "Copy B". With a typed name "Mine", strDefaultName is null and strDefault
		// is applied instead; callers pass the current name, so it stays unchanged.
		if( strDefaultName != null )
		{
			if( strName == null || !strName.equals( strDefaultName ) )
				getNameAndDescription().setName( strDefaultName );
		}
		else
		{
			if( strName == null || !strName.equals( strDefault ) )
				getNameAndDescription().setName( strDefault == null ? "" : strDefault );
		}
		// Remembering the default shown now is what lets the next call tell an untouched default
		// name from a user-chosen one.
		mstrOldDefaultName = strCompare;
	}

	@Override
	protected void updateToDataModel( final T model )
	{
		// Only the name and description are copied here; subclasses are expected to copy any other
		// fields.
		model.setName( getNameAndDescription().getName() );
		model.setDescription( getNameAndDescription().getDescription() );
	}
}
