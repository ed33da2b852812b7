/*
 * Offers the shared list of server locations from CorbitClient in a combo box that draws each
 * entry with ServerLocationListCell. When the selection changes, the combo box's tooltip is
 * rebound to the tooltip of the cell that shows the current selection.
 */
package se.obmevo.corbit.client.login;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BTooltip;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import se.obmevo.corbit.client.CorbitClient;
import se.obmevo.corbit.client.ServerLocation;

public class ServerLocationComboBox extends BComboBox<ServerLocation> {

	
	///////////////////////////////////////////////////////////////////////////
	//
	//
	//	C O N S T R U C T O R S 
	//
	//
	///////////////////////////////////////////////////////////////////////////

	public ServerLocationComboBox() {

		
		getStyleClass().add( "location-combo" );
		
		// The list rows and, after the first selection, the button cell both come from this
		// factory.
		setCellFactory( createCellFactory() );
		setItems( CorbitClient.getServerLocations() );
		
		getSelectionModel().selectedItemProperty().addListener( new ChangeListener< ServerLocation >() {

			@Override
			public void changed( ObservableValue< ? extends ServerLocation > observable, ServerLocation oldValue, ServerLocation newValue ) {

				// Only on the first selection, when oldValue is null, is a ServerLocationListCell
				// installed as the button cell; call(null) works because the factory ignores its
				// ListView argument.
				if( oldValue == null ) setButtonCell( getCellFactory().call( null ) );
				
				// Unbinding before binding again keeps the tooltip tied to whichever button cell
				// is current, including the one installed just above.
				tooltipProperty().unbind();
				tooltipProperty().bind( getButtonCell().tooltipProperty() );
			}
		});
		
		BTooltip.register( this );
	}
	//------------------------------------------------------------------------
	
	///////////////////////////////////////////////////////////////////////////
	//
	//
	//	P R I V A T E   A P I 
	//
	//
	///////////////////////////////////////////////////////////////////////////

	//............................................................................
	private Callback<ListView<ServerLocation>, ListCell<ServerLocation>> createCellFactory() {

		return new Callback<ListView< ServerLocation>, ListCell< ServerLocation>>() {

			@Override
			public ListCell< ServerLocation> call( ListView< ServerLocation> p ) {
				
				// Each call returns a new cell, so the button cell and every row have their own
				// controls and tooltip.
				return new ServerLocationListCell();
				
			}

		};

	}
	//------------------------------------------------------------------------
}
