/*
 * List cell for versioned model items that shows a shared content pane and offers lazily built
 * delete and edit buttons, whose labels come from subclass string properties. While the cell holds
 * an item, it listens to that item's latestChangeTimeProperty and reruns updateItem on each
 * change, so edits made to the item itself are redrawn. updateItem moves this listener when the
 * cell receives a different item.
 */
package com.pelbera.fx;

import com.pelbera.IVersionModel;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.layout.StackPane;

public abstract class ADeletableListCell< T extends IVersionModel> extends ListCell< T>
{

	private ChangeListener< Number> mlistenerModTime;
	private StackPane               mpnlContent;
	private Button                  mbtnClear;
	private Button                  mbtnEdit;
	/**
	 * The item whose change-time property the cell is currently listening to.
	 */
	private T                       mitemOld;

	public ADeletableListCell( )
	{
		super( );
		getStyleClass( ).addAll( "deletable-list-cell");
		setAccessibleRole( AccessibleRole.LIST_ITEM);
	}

	protected abstract void deleteRenderer( );

	public Button getClearButton( )
	{
		if ( mbtnClear == null)
		{
			mbtnClear = new Button( );
			mbtnClear.setMaxHeight( Double.MAX_VALUE);
			mbtnClear.setMaxWidth( Double.MAX_VALUE);
			mbtnClear.getStyleClass( ).addAll( "flat-button", "delete");
			mbtnClear.textProperty( ).bind( textDeleteProperty( ));
			mbtnClear.setOnAction(( e) ->
			{
				// The subclass decides what deletion means for the current item.
				deleteRenderer( );
			});

		}
		return mbtnClear;
	}

	public Button getEditButton( )
	{
		if ( mbtnEdit == null)
		{
			mbtnEdit = new Button( );
			mbtnEdit.setMaxHeight( Double.MAX_VALUE);
			mbtnEdit.setMaxWidth( Double.MAX_VALUE);
			mbtnEdit.getStyleClass( ).addAll( "flat-button", "edit");
			mbtnEdit.textProperty( ).bind( textEditProperty( ));
		}
		return mbtnEdit;
	}

	private ChangeListener< Number> getListenerModTime( )
	{
		if ( mlistenerModTime == null)
		{
			mlistenerModTime = new ChangeListener< Number>( )
			{
				@Override
				public void changed( final ObservableValue< ? extends Number> o, final Number oldV, final Number newV)
				{
					// Redraws with the item already held. Because it is the same item, updateItem
					// keeps the listener attached.
					updateItem( mitemOld, false);
				}
			};
		}
		return mlistenerModTime;
	}

	public StackPane getRendererContent( )
	{
		if ( mpnlContent == null)
		{
			mpnlContent = new StackPane( );
			mpnlContent.getStyleClass( ).addAll( "list-renderer-container");
		}
		return mpnlContent;
	}

	public void setOnEditAction( final EventHandler< ActionEvent> handler)
	{
		getEditButton( ).setOnAction( handler);

	}

	protected abstract StringProperty textDeleteProperty( );

	protected abstract StringProperty textEditProperty( );

	@Override
	protected void updateItem( final T item, final boolean empty)
	{
		if ( mitemOld != null)
		{
			// Items are compared with equals, so an equal but distinct instance leaves the
			// listener on the old instance.
			if ( !mitemOld.equals( item))
			{
				mitemOld.latestChangeTimeProperty( ).removeListener( getListenerModTime( ));
				mitemOld = null;
			}
		}
		super.updateItem( item, empty);
		if ( item != null)
			if ( mitemOld == null)
			{
				mitemOld = item;
				mitemOld.latestChangeTimeProperty( ).addListener( getListenerModTime( ));
			}
		// Empty cells show no graphic. Otherwise the same content pane is reused, and subclasses
		// fill it.
		setGraphic( empty ? null: getRendererContent( ));
	}
}
