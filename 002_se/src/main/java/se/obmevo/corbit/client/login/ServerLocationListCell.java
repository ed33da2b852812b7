/*
 * Draws one server location as a row with a connection status icon, a lock icon that is visible
 * only for SSL locations, and the user name, with the location's name as the cell text. updateItem
 * chooses the graphic at once and sets the icon, text, user and HTML tooltip later on the FX
 * thread.
 */
package se.obmevo.corbit.client.login;

import com.pelbera.fx.BTooltip;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.HTMLTooltip;
import com.pelbera.util.TextUtil;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.ServerLocation;

public class ServerLocationListCell extends ListCell< ServerLocation > {

	private HBox								mpnlContent;
	
	private StackPane							mpnlGraphicSsl;
	/**
	 * Created with the field, so it exists before the constructor puts it first in the row.
	 */
	private StackPane							mpnlGraphicConnectionStatus	= PelberaFXUtil.createCircleIconPane( 16, new String[]{ "icon-bordered" } );
	
	private Label								mlblUser;

	/**
	 * One tooltip per cell, created on first use and reused; getTooltip rewrites its text on every
	 * call.
	 */
	private Tooltip								mtooltip;
	
	//______________________________________________________
	//
	//  ServerLocationListCell
	//______________________________________________________
	public ServerLocationListCell() {

		mpnlGraphicSsl = PelberaFXUtil.createCircleIconPane( 16, new String[]{ "lock" } );
		
		mlblUser = new Label();
		mlblUser.getStyleClass().add( "location-user" );
		
		mpnlContent = new HBox();
		mpnlContent.setSpacing( 5 );
		mpnlContent.getChildren().addAll( new Node[]{ mpnlGraphicConnectionStatus, mpnlGraphicSsl, mlblUser } );
		setGraphic( mpnlContent );
		
		BTooltip.register( this );
	}

	//______________________________________________________
	//
	//  getTooltip
	//______________________________________________________
	private Tooltip getTooltip( ServerLocation item ) {
		
		if( mtooltip == null ) {
			mtooltip = new HTMLTooltip();
		}
		
		String strConnectionStatus = "";
		// The status must not be null, because switching on a null enum throws
		// NullPointerException; a constant with no case leaves the status text empty.
		switch( item.connectionStatusProperty().get() ) {
		
		case CLOSED:
			strConnectionStatus = TextUtil.get( "serverConnectionClosed" );
			break;
		case CONNECTING:
			strConnectionStatus = TextUtil.get( "serverConnectionConnecting" );
			break;
		case CONNECTED:
			strConnectionStatus = TextUtil.get( "serverConnectionConnected" );
			break;
		case SERVER_STARTING_UP:
			strConnectionStatus = TextUtil.get( "serverConnectionServerStartingUp" );
			break;
		case ERROR:
			strConnectionStatus = TextUtil.get( "serverConnectionError" );
			break;
		default:
			break;

		}
		
		// The tooltip shows the location name as a heading, then a one-row table with the status
		// text.
		mtooltip.setText( 
				new StringBuilder( "<h4>" ).append( item.getName() ).append( "</h4> " )
				.append( "<table cellpadding=4 cellspacing=4><tr><td valign=top><nobr>Connection status</nobr></td><td valign=top>" ).append( strConnectionStatus )
				.append( "</td></tr></table>" ).toString() );
		
		return mtooltip;
	}
	
	//______________________________________________________
	//
	//  setUser
	//______________________________________________________
	private void setUser( String user ) {
		mlblUser.setText( user );
	}

	//______________________________________________________
	//
	//  updateItem
	//______________________________________________________
	@Override
	protected void updateItem( ServerLocation item, boolean empty ) {

		super.updateItem( item, empty );
		
		// An empty row shows no graphic; otherwise the shared HBox is put back, since an earlier
		// empty update may have removed it.
		if( empty ) {
			setGraphic( null );
		}
		else {
			setGraphic( mpnlContent );
			
			// This assumes item is not null whenever the row is not empty.
			mpnlGraphicSsl.setVisible( item.isSsl() );
		}

		// The lambda captures item and empty from this call, and queued runnables run in order, so
		// after several quick updates the one from the last call is applied last.
		Platform.runLater( () -> {
			
			if( item != null && !empty ) {
				switch( item.connectionStatusProperty().get() ) {
				
				case CLOSED:
					PelberaFXUtil.resetIconPane( mpnlGraphicConnectionStatus, "empty" );
					break;
				case CONNECTING:
					PelberaFXUtil.resetIconPane( mpnlGraphicConnectionStatus, "ellipsis" );
					break;
				case CONNECTED:
					PelberaFXUtil.resetIconPane( mpnlGraphicConnectionStatus, "ok" );
					break;
				case SERVER_STARTING_UP:
					PelberaFXUtil.resetIconPane( mpnlGraphicConnectionStatus, "info" );
					break;
				case ERROR:
					PelberaFXUtil.resetIconPane( mpnlGraphicConnectionStatus, "error" );
					break;
				default:
					break;

				}
			}
			else {
				// A null or empty row shows the "empty" icon, the same one as a closed connection.
				PelberaFXUtil.resetIconPane( mpnlGraphicConnectionStatus, "empty" );
			}
			
			setText( item == null ? "" : item.getName() );
			setUser( item == null ? "" : item.getUserName() );
			// With no item the tooltip is removed, so an old location's tooltip does not stay on a
			// reused cell.
			setTooltip( item == null ? null : getTooltip( item ) );

		});
		
	}
	//------------------------------------------------------------------------
}
