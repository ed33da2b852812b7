/*
 * Builds a horizontal editor: a list with an add, duplicate and delete toolbar under it and, if
 * the subclass supplies one, a detail pane beside it that shows the selected item. Subclasses
 * supply the cell factory, new items, copies, the delete rule and the detail pane, and the base
 * class creates each widget lazily in its getter on first use. Selection drives the detail pane:
 * each change of the list's selected item goes to showItem, which passes the item to the pane and
 * disables the pane while nothing is selected. The constructor already calls the abstract
 * createCellFactory and createPaneSetup, so those overrides run before any subclass field
 * initialisers have run.
 */
package com.pelbera.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.Background;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public abstract class ABListViewControl< T> extends HBox
{
	private BorderPane                          mpnlListContainer;
	private ListView< T>                        mlst;
	private ToolBar                             mToolbarList;
	private Button                              mbtnAdd;
	private Button                              mbtnDuplicate;
	private Button                              mbtnDelete;
	/**
	 * Created on demand by getPaneSetup; it stays null when createPaneSetup returns null, and in
	 * that case createPaneSetup is called again on every getPaneSetup call.
	 */
	private ListItemViewer< T>                   mpnlSetup;
	private ObjectProperty<T>                   mobjSelected;

	public ABListViewControl( )
	{
		setMaxWidth( Double.MAX_VALUE);
		setMaxHeight( Double.MAX_VALUE);
		// Building the container also creates the ListView and the toolbar, so createCellFactory
		// is called here.
		getChildren( ).add( getPaneListContainer( ));
		// The detail pane is optional, and it is cast to Node, so a non-null ListItemViewer must
		// also be a Node or this cast throws a ClassCastException.
		if ( getPaneSetup( ) != null)
			getChildren( ).add( (Node)getPaneSetup( ));

		// Nothing is selected yet, so the pane starts with no item shown and disabled.
		showItem( null);
		
		getSelectionModel( ).selectedItemProperty( ).addListener( new ChangeListener< T>( )
		{
			@Override
			public void changed( final ObservableValue< ? extends T> observable, final T oldValue, final T newValue)
			{
				showItem( newValue);
			}
		});

		// The buttons are added in the same order as their "first", "middle" and "last" style
		// classes.
		getListToolbar( ).getItems( ).add( getButtonAdd( ));
		getListToolbar( ).getItems( ).add( getButtonDuplicate( ));
		getListToolbar( ).getItems( ).add( getButtonDelete( ));
	}

	/** checks if the delete button should be enabled.
	 * 
	 * @param item the selected item
	 * @return <code>true</code> if the item can be deleted, <code>false</code> if delete button should be disabled */
	protected abstract boolean canDelete( final T item);

	protected abstract Callback< ListView< T>, ListCell< T>> createCellFactory( );

	protected abstract T createNewItem( );

	protected abstract ListItemViewer< T> createPaneSetup( );

	protected abstract T duplicateItem( final T itemOriginal);

	protected Button getButtonAdd( )
	{
		if ( mbtnAdd == null)
		{
			mbtnAdd = new Button( );
			mbtnAdd.setGraphic( PelberaFXUtil.createCircleIconPane( 16, "add"));
			mbtnAdd.getStyleClass( ).addAll( "first");
			mbtnAdd.setOnAction(( evt) ->
			{
				final T item = createNewItem( );
				// When createNewItem returns null, the list is left unchanged. Otherwise the item
				// is appended and selected, and through the selection listener it appears in the
				// detail pane.
				if ( item != null)
				{
					getList( ).getItems( ).add( item);
					getList( ).getSelectionModel( ).select( item);
				}
			});
		}
		return mbtnAdd;
	}

	protected Button getButtonDelete( )
	{
		if ( mbtnDelete == null)
		{
			mbtnDelete = new Button( );
			mbtnDelete.setGraphic( PelberaFXUtil.createCircleIconPane( 16, "delete"));
			mbtnDelete.getStyleClass( ).addAll( "last");
			// The button is disabled when nothing is selected or when canDelete rejects the
			// selected item. The binding depends only on selectedIndexProperty, so it is
			// recomputed only when the selected index changes. With several items selected, only
			// getSelectedItem is tested here.
			mbtnDelete.disableProperty( ).bind( Bindings.createBooleanBinding( ( ) -> getSelectionModel( ).getSelectedIndex( ) < 0 || !canDelete( getSelectionModel( ).getSelectedItem( )), getSelectionModel( ).selectedIndexProperty( )));
			mbtnDelete.setOnAction( ( evt) ->
			{
				// Deletable items are gathered first and removed in one call, because removing
				// items changes the live selectedItems list that the loop is walking. Items that
				// canDelete rejects stay in the list.
				final List< T> lstItem = new ArrayList< T>( );
				T item = null;
				for ( final T itemOrig: getSelectionModel( ).getSelectedItems( ))
				{
					item = canDelete( itemOrig) ? itemOrig: null;
					if ( item != null)
						lstItem.add( item);
				}
				getList( ).getItems( ).removeAll( lstItem);
			});
		}
		return mbtnDelete;
	}

	protected Button getButtonDuplicate( )
	{
		if ( mbtnDuplicate == null)
		{
			mbtnDuplicate = new Button( );
			mbtnDuplicate.setGraphic( PelberaFXUtil.createCircleIconPane( 16, "duplicate"));
			mbtnDuplicate.getStyleClass( ).addAll( "middle");
			mbtnDuplicate.disableProperty( ).bind( Bindings.createBooleanBinding( ( ) -> getSelectionModel( ).getSelectedIndex( ) < 0, getSelectionModel( ).selectedIndexProperty( )));
			mbtnDuplicate.setOnAction( ( evt) ->
			{
				final List< T> lstItem = new ArrayList< T>( );
				T item = null;
				for ( final T itemOrig: getSelectionModel( ).getSelectedItems( ))
				{
					item = duplicateItem( itemOrig);
					if ( item != null)
						lstItem.add( item);
				}
				// Copies are appended in selection order. Selecting the first copy replaces the
				// current selection, which moves the detail pane to that copy. When duplicateItem
				// returns null for an item, that item is skipped.
				getList( ).getItems( ).addAll( lstItem);
				if ( !lstItem.isEmpty( ))
					getList( ).getSelectionModel( ).select( lstItem.get( 0));
			});
		}
		return mbtnDuplicate;
	}

	public ObservableList< T> getItems( )
	{
		return getList( ).getItems( );
	}

	public ListView< T> getList( )
	{
		if ( mlst == null)
		{
			mlst = new ListView< T>( );
			// The cell factory is requested once, when the ListView is first created.
			mlst.setCellFactory( createCellFactory( ));
		}
		return mlst;
	}

	protected ToolBar getListToolbar( )
	{
		if ( mToolbarList == null)
		{
			mToolbarList = new ToolBar( );
			mToolbarList.getStyleClass( ).addAll( "button-toolbar");
			mToolbarList.setBackground( Background.EMPTY);
			mToolbarList.setPadding( new Insets( 0, 0, 0, 0));
		}
		return mToolbarList;
	}

	protected BorderPane getPaneListContainer( )
	{
		if ( mpnlListContainer == null)
		{
			mpnlListContainer = new BorderPane( );
			mpnlListContainer.setCenter( getList( ));
			mpnlListContainer.setBottom( getListToolbar( ));
		}
		return mpnlListContainer;
	}

	protected ListItemViewer<T> getPaneSetup( )
	{
		if ( mpnlSetup == null)
		{
			mpnlSetup = createPaneSetup( );
		}
		return mpnlSetup;
	}

	public MultipleSelectionModel< T> getSelectionModel( )
	{
		return getList( ).getSelectionModel( );
	}

	/**
	 * Keeps a property in two-way step with the list selection. A selection change sets the
	 * property, and setting the property selects that item. The round trip ends because an object
	 * property notifies only when its value actually changes.
	 */
	public ObjectProperty<T> selectedItemProperty( )
	{
		if ( mobjSelected == null)
		{
			mobjSelected = new SimpleObjectProperty< T>( this, "selected");
			getSelectionModel( ).selectedItemProperty( ).addListener( new ChangeListener< T>( )
			{
				@Override
				public void changed( final ObservableValue< ? extends T> observable, final T oldValue, final T newValue)
				{
					selectedItemProperty( ).set( newValue);
				}
			});

			mobjSelected.addListener( new ChangeListener< T>( )
			{
				@Override
				public void changed( final ObservableValue< ? extends T> observable, final T oldValue, final T newValue)
				{
					getSelectionModel( ).select( newValue);
				}
			});

		}
		return mobjSelected;
	}

	public void showItem( final T item)
	{
		// Does nothing when there is no detail pane. Otherwise it shows the item, and a null item
		// disables the pane.
		if ( getPaneSetup( ) != null)
		{
			getPaneSetup( ).showItem( item);
			( (Node)getPaneSetup( )).setDisable( item == null);
		}
	}
}
