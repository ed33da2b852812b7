/*
 * A transferable dynamic row list of command-line parameters, where each row is a single
 * macro-aware text field. A row's prompt is bound to its index, so it renumbers itself when
 * setIndex changes the index. Text edits fire the row's invalidation listener. Each row serves its
 * text field as the transfer source and is named with the localized "parameter" text and its
 * index.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.DynamicRowList;
import com.pelbera.fx.IRowItem;
import com.pelbera.util.TextUtil;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import se.obmevo.fx.control.MacroTextField;

public class CLIParameterList extends ATransferableDynamicRowList<CLIParameterList.CLIParameterRow> {

	public static class CLIParameterRow extends AChangePane implements IRowItem {
		private IntegerProperty mpropIndex;
		private MacroTextField mtfValue;

		private ObjectProperty<Node> mpropDisplay;

		public CLIParameterRow() {
			super();
			HBox h = new HBox();
			h.setSpacing( 8d );
			h.getChildren().addAll( getInputValue() );
			getChildren().add( h );
		}

		public CLIParameterRow( String strValue ) {
			this();

			setValue( strValue );
		}

		@Override
		protected void clearImpl() {
			// mtfValue is the field directly here; it is already set because the constructor calls
			// getInputValue.
			mtfValue.setText( "" );
		}

		@Override
		public ObjectProperty<Node> displayProperty() {
			if ( mpropDisplay == null ) {
				mpropDisplay = new SimpleObjectProperty<>( this, "display", this );
			}
			return mpropDisplay;
		}

		@Override
		public int getIndex() {
			return indexProperty().get();
		}

		public MacroTextField getInputValue() {
			if ( mtfValue == null ) {
				mtfValue = new MacroTextField( CorbitClientUtil.getMacroListFull() );
				// The prompt is 1-based: index 0 fills the "cliParameterX" text with "1". The
				// binding depends on indexProperty, so each setIndex call refreshes the prompt.
				mtfValue.promptTextProperty().bind( Bindings.createStringBinding( () -> {
					return TextUtil.get( "cliParameterX", ( indexProperty().get() + 1 ) + "" );
				}, indexProperty() ) );
				// Every text change goes to the invalidation listener obtained from
				// getInvalidationListener.
				mtfValue.textProperty().addListener( getInvalidationListener() );

				mtfValue.setMaxWidth( Double.MAX_VALUE );
				HBox.setHgrow( mtfValue, Priority.ALWAYS );
			}
			return mtfValue;
		}

		public String getValue() {
			return getInputValue().getText();
		}

		@Override
		public IntegerProperty indexProperty() {
			if ( mpropIndex == null ) {
				mpropIndex = new SimpleIntegerProperty( this, "index" );
			}
			return mpropIndex;
		}

		@Override
		public void setIndex( int iIndex ) {
			indexProperty().set( iIndex );
		}

		public void setValue( String str ) {
			getInputValue().setText( str );
		}

		@Override
		public String toString() {
			return getValue();
		}
	}

	public CLIParameterList( ACorbitTransferableSetupPane<?> pnlSetup ) {
		super( pnlSetup );
	}

	@Override
	protected CLIParameterRow createRow( DynamicRowList<CLIParameterRow> view ) {
		return new CLIParameterRow();
	}

	@Override
	protected String getTransferName( TransferableInputNode input ) {
		// Unlike the prompt, the transfer name uses the 0-based index, so the first row is named
		// with the "parameter" text followed by " 0".
		return new StringBuilder( String.valueOf( TextUtil.get( "parameter" ) ) ).append( " " ).append( ( (CLIParameterRow)input.getInputNode().getNode() ).getIndex() ).toString();
	}

	@Override
	protected String getTransferRowPrefix() {
		return "CLI-parameter.";
	}

	@Override
	protected Node getTransferSourceNode( CLIParameterRow row ) {
		return row.getInputValue();
	}
}
