/*
 * An HBox that shows a 16x16 icon pane beside a title and subtitle box for one workflow component
 * model. Setting the model goes through a private source property. Its listener restyles the icon
 * from the model's category and class ID and sets the title to the model's name, while a null
 * model resets the icon and clears the title. The panes are created lazily so that the constructor
 * can add them before anything else touches them.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.TitleSubtitleVBox;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public abstract class AWorkflowComponentRenderer< T extends IWComponentModel> extends HBox implements IStationComponentRenderer<T>
{
	private StackPane mpnlType;
	private TitleSubtitleVBox mpnlTitleSubtitle;
	private ObjectProperty<T> mpropSource;
		
	public AWorkflowComponentRenderer()
	{		
		setAlignment( Pos.CENTER_LEFT );
		getStyleClass().add( "cell-renderer" );
		// getCategoryType is abstract and called during construction, so implementations must not
		// rely on their own fields.
		getStyleClass().add( getCategoryType().getCategory().toLowerCase()+"-renderer" );
		getChildren().addAll( getPaneGraphic()  , getPaneTitleSubtitle() );
		HBox.setHgrow( getPaneTitleSubtitle(), Priority.ALWAYS );
	}
	
	protected abstract WorkflowComponentCategoryType getCategoryType();

	private StackPane getPaneGraphic()
	{
		if( mpnlType == null )
		{
			mpnlType = PelberaFXUtil.createIconPane( 16, 16, "empty" );
			mpnlType.getStyleClass().add( "component-icon" );
		}
		return( mpnlType );
	}

	public TitleSubtitleVBox getPaneTitleSubtitle()
	{
		if( mpnlTitleSubtitle == null )
		{
			mpnlTitleSubtitle = new TitleSubtitleVBox();
		}
		return( mpnlTitleSubtitle );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public T getStationComponentModel()
	{
		return( sourceProperty().get() );
	}
	
	public void setLeft( final Node node )
	{
		// Index 0 places the node before the icon pane.
		getChildren().add( 0, node );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public void setStationComponentModel( final T item )
	{
		// Setting null first makes the listener fire even when the same item is set again, because
		// setting an equal value fires no change.
		sourceProperty().set( null );
		sourceProperty().set( item );
	}
	
	@SuppressWarnings( "unchecked" )
	private ObjectProperty<T> sourceProperty()
	{
		if( mpropSource == null )
		{
			mpropSource = new SimpleObjectProperty<T>( this, "source" );
			mpropSource.addListener( (observable, oldValue, newValue) -> {
				if( newValue != null )
					PelberaFXUtil.resetIconPane( getPaneGraphic(), "station-component-graphic", newValue.getCategory().getCategory().toLowerCase(), newValue.getClassID().toLowerCase().replaceAll( "[. ]", "-" ) );
				else
					PelberaFXUtil.resetIconPane( getPaneGraphic(), "station-component-graphic" );
				// getStationComponentModel already returns newValue here, because the listener
				// runs after the value is stored.
				getPaneTitleSubtitle().titleProperty().set( getStationComponentModel() == null ? "" : getStationComponentModel().getName() );
			});
		}
		return( mpropSource );
	}
}
