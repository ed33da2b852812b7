/*
 * Uses the subclass's renderer as the cell's main container and tags the cell with a CSS class
 * built from the category and the item's class ID.
 */
package se.obmevo.corbit.client;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public abstract class AWorkflowComponentListCell< T extends IWComponentModel > extends ADefaultListCell<T>
{
	protected abstract WorkflowComponentCategoryType getCategoryType();
	protected abstract IStationComponentRenderer<T> getRenderer();

	@Override protected Pane initMainContainer()
	{
		return( (Pane)getRenderer() );
	}
	
	@Override
	protected void updateItemImpl( T item )
	{
		// Every possible class for the category is removed first, so a reused cell drops the
		// previous item's class. For example, category "Filter" with class ID "a.b c" gives
		// "filter-a-b-c".
		for( Object mod : CorbitClientUtil.getWComponentManager().getFilteredDataModels( getCategoryType() ) )
			getStyleClass().remove( getCategoryType().getCategory().toLowerCase() + "-"+((AWComponentModel)mod).getClassID().toLowerCase().replaceAll( "[. ]", "-" ) );
		getRenderer().setStationComponentModel( item );
		if( item != null )
			getStyleClass().add( getCategoryType().getCategory().toLowerCase() + "-" + item.getClassID().toLowerCase().replaceAll( "[. ]", "-" ) );
	}
}
