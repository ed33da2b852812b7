/*
 * Keeps transfer registrations in step with the rows of a dynamic row list. When rows are added,
 * each one gets a shared change listener. If a setup pane is present, each added row is also
 * registered as a general transfer component, and removing the row unregisters it. After every
 * add, remove or index change, updateRowUID rewrites each registration's reference UID as the
 * prefix plus the row index and refreshes its label through getTransferName. Subclasses supply the
 * rows, the source nodes, the prefix and the names, and they can attach extra listeners through
 * addRowListener and removeRowListener.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.fx.IRowItem;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

public abstract class ATransferableDynamicRowList<T extends IRowItem> extends DynamicRowList<T>
{
	/**
	 * A single listener instance is kept so that removeListener gets the same object that was
	 * added, otherwise removal would silently do nothing.
	 */
	private ChangeListener<? super Object > mlistenerRowChanged;
	private ACorbitTransferableSetupPane<?> mpnlSetup;
	private List<TransferableInputNode> mlstTransferNode;
	
	public ATransferableDynamicRowList( ACorbitTransferableSetupPane<?> pnlSetup )
	{
		// Rows are created through the factory set below, which delegates to the subclass's
		// createRow.
		super( null );
		rowFactoryProperty().set( view -> {
			return createRow( view );
		});
		mpnlSetup = pnlSetup;
	}
	
	protected void addRowListener( final T row, ChangeListener<Object> listenerRowChanged )
	{}
	
	protected abstract T createRow( DynamicRowList<T> view );
	
	private ChangeListener<? super Object> getListenerRowChanged()
	{
		if( mlistenerRowChanged == null )
		{				
			mlistenerRowChanged = new ChangeListener<Object>()
			{					
				@Override public void changed( ObservableValue<? extends Object> observable, Object oldValue, Object newValue )
				{
					updateRowUID();
				}
			};
		}
		return mlistenerRowChanged;
	}
	
	protected ACorbitTransferableSetupPane<?> getSetupPane()
	{		
		return mpnlSetup;
	}
	protected abstract String getTransferName( TransferableInputNode transferNode );
	
	protected abstract String getTransferRowPrefix();
	
	protected abstract Node getTransferSourceNode( final T row );
	
	@Override
	protected void itemsAdded( List<? extends T> lstData )
	{
		super.itemsAdded( lstData );
		TransferableInputNode input = null;
		for( T row : lstData )
		{
			addRowListener( row, getListenerRowChanged() );
			row.indexProperty().addListener( getListenerRowChanged() );
			
			if( getSetupPane() != null )
			{
				// The reference UID is the prefix followed by the row index, for example prefix
				// "row" and index 2 give "row2".
				input = CorbitClientUtil.registerGeneralTransferComponent( getTransferSourceNode( row ), getSetupPane(), getTransferRowPrefix() + row.getIndex(), (Node)row );
				if( input != null )
					transferNodes().add( input );
			}
		}
		// Indices may have shifted, so every registration is renumbered, not just the new rows.
		updateRowUID();
	}

	@Override
	protected void itemsRemoved( List<? extends T> lstData )
	{
		super.itemsRemoved( lstData );
		for( final T row : lstData )
		{
			removeRowListener( row, getListenerRowChanged() );
			row.indexProperty().removeListener( getListenerRowChanged() );

			// Only the first registration whose node equals the row is removed, and the loop
			// breaks right after removing it, because continuing to iterate the list after
			// modifying it would throw ConcurrentModificationException.
			TRANSFER_NODE_LOOP: for( TransferableInputNode input : transferNodes() )
			{
				if( input.getInputNode().getNode().equals( row ) )
				{
					transferNodes().remove( input );
					CorbitClientUtil.unregisterTransferComponent( input );
					break TRANSFER_NODE_LOOP;
				}
			}	
		}		
		updateRowUID();
	}
	
	protected void removeRowListener( final T row, ChangeListener<Object> listenerRowChanged )
	{}
	
	private void updateRowUID()
	{
		for( TransferableInputNode input : transferNodes() )
		{
			 // Each registered node is cast to IRowItem, so only row items may be registered here.
			 input.getInputNode().setInputReferenceUID( getTransferRowPrefix() + ((IRowItem)input.getInputNode().getNode()).getIndex() );
			 input.getInputNode().setText( getTransferName( input ) );
		}
	}
	
	private List<TransferableInputNode> transferNodes()
	{
		if( mlstTransferNode == null )
			mlstTransferNode = new ArrayList<>();
		return mlstTransferNode;
	}
}
