/*
 * A transferable dynamic row list of key/value bucket rows. Rows are created empty, the list hears
 * about changes to a row's key text, and each row offers its value field as the transfer source. A
 * row with key "id" is named with the localized "bucket" text followed by " [id]".
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.util.TextUtil;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

public class BucketListPane extends ATransferableDynamicRowList<BucketRow> {

	public BucketListPane( ACorbitTransferableSetupPane<?> pnlSetup ) {
		super( pnlSetup );
	}

	@Override
	protected void addRowListener( BucketRow row, ChangeListener<Object> listenerRowChanged ) {
		// Only key edits are routed to listenerRowChanged here; value edits do not reach it
		// through this method.
		row.keyProperty().addListener( listenerRowChanged );
	}

	@Override
	protected BucketRow createRow( DynamicRowList<BucketRow> view ) {
		return new BucketRow();
	}

	@Override
	protected String getTransferName( TransferableInputNode input ) {
		return new StringBuilder( String.valueOf( TextUtil.get( "bucket" ) ) ).append( " [" ).append( ( (BucketRow)input.getInputNode().getNode() ).getKey() ).append( "]" ).toString();
	}

	@Override
	protected String getTransferRowPrefix() {
		return "bucket.";
	}

	@Override
	protected Node getTransferSourceNode( BucketRow row ) {
		return row.getInputValue();
	}

	@Override
	protected void removeRowListener( BucketRow row, ChangeListener<Object> listenerRowChanged ) {
		row.keyProperty().removeListener( listenerRowChanged );
	}
}
