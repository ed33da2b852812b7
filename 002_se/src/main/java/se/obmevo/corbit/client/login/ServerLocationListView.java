/*
 * Manages the list of server locations with the framework's list control. It supplies the items,
 * the row cell, the setup pane and the rules for creating, copying and deleting entries.
 */
package se.obmevo.corbit.client.login;

import com.pelbera.fx.ABListViewControl;
import com.pelbera.fx.ListItemViewer;
import com.pelbera.util.TextUtil;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import se.obmevo.corbit.client.CorbitClient;
import se.obmevo.corbit.client.ServerLocation;

public class ServerLocationListView extends ABListViewControl< ServerLocation> {

	public ServerLocationListView() {
		
		getList().setItems( CorbitClient.getServerLocations( ) );
		
	}
	//------------------------------------------------------------------------

	@Override
	protected boolean canDelete( ServerLocation item ) {

		// A null item or an entry flagged as system-local cannot be deleted; every other location
		// can.
		if( item != null && !item.systemLocalPropertyImpl().get() ) return( true );
		
		return( false );
	}
	//------------------------------------------------------------------------
	
	@Override
	protected Callback<ListView< ServerLocation>, ListCell< ServerLocation>> createCellFactory() {

		return new Callback< ListView< ServerLocation>, ListCell< ServerLocation>>() {

			@Override
			public ListCell< ServerLocation> call( ListView< ServerLocation> p ) {
				
				return( new ServerLocationListCell() );
				
			}

		};

	}
	//------------------------------------------------------------------------

	@Override
	protected ServerLocation createNewItem() {

		// The new entry gets the localized word for new as its name, with empty server, user name
		// and password, following the order of arguments used in duplicateItem.
		return new ServerLocation( TextUtil.get( "new" ), "", "", "" );
		
	}
	//------------------------------------------------------------------------

	@Override
	protected ListItemViewer< ServerLocation> createPaneSetup() {
		
		// The setup pane is a ServerLocationSetupPane arranged top-centered, with 21 px on each
		// side and 13 px between rows.
		ServerLocationSetupPane pnl = new ServerLocationSetupPane( true );
		pnl.setAlignment( Pos.TOP_CENTER );
		pnl.setPadding( new Insets( 0, 21, 0, 21 ) );
		pnl.setSpacing( 13 );
		pnl.setFillWidth( true );

		return( pnl );

	}
	//------------------------------------------------------------------------

	@Override
	protected ServerLocation duplicateItem( ServerLocation item ) {
		
		// The copy keeps the same name and passes only name, server, user name and password to the
		// constructor.
		return new ServerLocation( item.getName(), item.getServer(), item.getUserName(), item.getPassword() );
		
	}
	//------------------------------------------------------------------------
}
