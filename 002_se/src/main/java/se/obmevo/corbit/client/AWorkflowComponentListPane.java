/*
 * A setup list view for workflow component models. The constructor wires setup-pane creation,
 * sorting columns, localized texts and filter visibility. Cells come from a subclass renderer and
 * start editing on the edit action or on a double click. Editing opens its own scene, and the
 * stage title combines the category name, the type name and the setup pane's window title. New
 * models and setup panes are resolved through the workflow component manager by class ID, and the
 * search text filters names without regard to case.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.ASetupListView;
import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.OkCancelListener;
import com.pelbera.util.TextUtil;

import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Callback;

import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

/**
 * Common UI and logic for lists of workflow components.
 */
public abstract class AWorkflowComponentListPane< E extends AWComponentModel > extends ASetupListView<AWComponentModel> implements CorbitTransferNavigatorContent
{
	public AWorkflowComponentListPane( ObservableList<? extends AWComponentModel> lstData, String strTitle )
	{		
		super( lstData );

		hasControlNodeProperty().set( false );
		getStyleClass().addAll( "plugin-list" );

		// The factory may return null when no registered setup pane supports the model's class ID.
		setSetupPaneFactory( new Callback<AWComponentModel, ASetupPane<AWComponentModel>>() 
		{
			public ASetupPane<AWComponentModel> call( AWComponentModel mod )
			{			
				return( createSetupPane( mod ) );
			}
		});

		// initSorting is overridable but runs during construction, before any subclass fields are
		// initialized.
		initSorting();
		
		textAddProperty().set( TextUtil.get( "addNew" ) );
		textSaveProperty().set( TextUtil.get( "ok" ) );
		textCancelProperty().set( TextUtil.get( "cancel" ) );
		textEditProperty().set( TextUtil.get( "edit" ) );

		textSetupTitleProperty().set( strTitle );
		textSearchProperty().set( TextUtil.get( "search" ) );
		textSearchPromptProperty().set( "" );
		textSortingProperty().set( TextUtil.get( "sorting" ) );
		
		setFilterVisible( true, false, true );
	}

	@Override
	protected final Callback<ListView<AWComponentModel>, ListCell<AWComponentModel>> createCellFactory()
	{
		return( new Callback<ListView<AWComponentModel>,ListCell<AWComponentModel>>() 
		{
			// -------------------------------------------------------------------
			// BEGIN Overridden method from Callback< >
			// -------------------------------------------------------------------
			@Override
			public ListCell<AWComponentModel> call( ListView<AWComponentModel> param)
			{
				// createRenderer returns a wildcard-typed cell, and this unchecked cast assumes it
				// renders AWComponentModel items.
				final AWorkflowComponentListCell<AWComponentModel> renderer = (AWorkflowComponentListCell<AWComponentModel>)createRenderer();
				renderer.setOnEditAction( e -> startEdit( renderer.getItem(), null ) ); 
				renderer.addEventHandler( MouseEvent.MOUSE_CLICKED, evt -> {
					// Only a real double click starts editing; a popup-trigger click is ignored.
					if( evt.getClickCount() == 2 &&  !evt.isPopupTrigger() )
						startEdit( renderer.getItem(), null );					
				});

				return( renderer );
			}
			// -------------------------------------------------------------------
			// END of overridden method from Callback< >
			// -------------------------------------------------------------------			
		});
	}

	@Override
	public AWComponentModel createDefaultModel( final String strTypeID )
	{
		try
		{
			// On a reflection failure the stack trace is printed and null is returned, so callers
			// must handle a null model.
			return( CorbitClientUtil.getWComponentManager().createWComponent( strTypeID ) );
		}
		catch( InstantiationException | IllegalAccessException e )
		{
			e.printStackTrace();
			return( null );
		}
	}
	
	@Override protected final AWComponentModel createNewModel( String strTypeID )
	{
		return( createDefaultModel( strTypeID ) );
	}

	@Override
	protected Predicate<AWComponentModel> createPredicate()
	{
	    // The filter text is read once, when the predicate is built. When that text is null or
	    // empty, no predicate is returned.
	    final String strText = getTextFieldFilter().getText();
	    Predicate<AWComponentModel> p = null;
	    
	    if( strText != null && !strText.isEmpty() )
	    
	    p = new Predicate<AWComponentModel>() 
	    { 
	        @Override
	        public boolean test( final AWComponentModel t ) 
	        {
	        	// Matching is a case-insensitive substring test, for example filter "OP" matches
	        	// the name "Copy".
	        	final String strLowerCaseFilter = strText.toLowerCase();
	        	if( t.getName().toLowerCase().contains( strLowerCaseFilter ) )
	                return( true ); 
	            else
	                return( false );
	        }
	    };
	    
		return( p );
	}
	protected abstract AWorkflowComponentListCell<?> createRenderer();

	@Override
	protected Scene createSceneForEdit( String strWindowUID, ASetupPane<AWComponentModel> pnlSetup, OkCancelListener listenerOC)
	{
		return( CorbitClientUtil.createEditScene( strWindowUID, pnlSetup, listenerOC ) );
	}
	
	/**
	 * A new instance of the first setup pane class that supports the model's class ID; null if
	 * none does.
	 */
	protected final ASetupPane<AWComponentModel> createSetupPane( AWComponentModel mod )
	{
		// The first registered pane whose supported IDs contain the model's class ID wins. A fresh
		// instance of its class is made through the no-argument constructor, so each such pane
		// class needs an accessible one.
		for( final AWorkflowComponentSetupPane<?> pnl : CorbitClientUtil.getWComponentManager().getSetupPanes() )
		{
			if( pnl.getSupportedClassIDs().contains( mod.getClassID() ) )
			{
				try
				{
					return( (ASetupPane<AWComponentModel>)pnl.getClass().newInstance() );
				}
				catch( InstantiationException | IllegalAccessException e )
				{
					e.printStackTrace();
					return( null );
				}
			}
		}		
		return( null );
	}
	
	private String getCategoryName( final WorkflowComponentCategoryType category )
	{
		// UNDEFINED maps to "?", and any constant not listed here falls through to "??".
		switch( category )
		{
			case ACTION:
				return( TextUtil.get( "action" ) );
			case FILTER:
				return( TextUtil.get( "filter" ) );
			case SOURCE:
				return( TextUtil.get( "source" ) );		
			case UNDEFINED:
				return( "?" );
		}	
		return( "??" );
	}

	@Override public Node getControllerNode()
	{
		return( getPaneControl() );
	}

	protected final String getTypeName( final AWComponentModel mod )
	{
		// The first class that supports the model's class ID supplies the type name; an empty
		// string is returned when none matches.
		for( final IWComponentModel cls : CorbitClientUtil.getWComponentManager().getClasses() )
		{
			if( cls.getSupportedClassIDs().contains( mod.getClassID() ) )
				return( cls.getClientTypeName() );
		}		
		return( "" );
	}

	protected void initSorting()
	{
		// The second argument of each sorting column is a property path used for ordering.
		getComboSorting().addSortingColumn( TextUtil.get( "name" ), "stationComponent.name" );
		getComboSorting().addSortingColumn( TextUtil.get( "type" )	, "stationComponent.type" );	
	}

	@Override
	protected boolean isEditingInOwnScene()
	{
		return( true );
	}

	@Override
	protected void stageCreated( final Stage stage, final ASetupPane<AWComponentModel> pnlSetup )
	{
		CorbitClientUtil.modifyStageHeight( stage );
		stage.titleProperty().unbind();
		// The title has the form "category - type - window title", for example "Filter - Copy -
		// Job 1", and parts without a model are blank. The only dependency is windowTitleProperty,
		// so the title is recomputed only when the window title changes.
		stage.titleProperty().bind( Bindings.createStringBinding( 
				() -> ( pnlSetup.getEditingDataModel() == null ? "" : getCategoryName( pnlSetup.getEditingDataModel().getCategory() ) ) + " - " +
						( pnlSetup.getEditingDataModel() == null ? "" : getTypeName( pnlSetup.getEditingDataModel() ) ) + " - "
					+ pnlSetup.windowTitleProperty().get(), pnlSetup.windowTitleProperty() ));
	}
}
