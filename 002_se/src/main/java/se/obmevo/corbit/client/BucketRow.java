/*
 * A row with a key field and a macro-aware value field, kept in sync both ways with a BucketModel.
 * When the row is not silent, user edits write into the model and record a change. In turn, the
 * model's latest-change-time property pushes its key and value back into the fields. setKey and
 * setValue fill the fields in silent mode, so values coming from the model are not written back
 * into it.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.IRowItem;
import com.pelbera.util.TextUtil;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.common.BucketModel;

public class BucketRow extends AChangePane implements IRowItem {
	private ChangeListener<Number> mlistenerModelChange;
	private ObjectProperty<BucketModel> mpropModel;
	private IntegerProperty mpropIndex;
	private BucketRowKeyTextField mtfKey;
	private BucketRowValueTextField mtfValue;

	private ObjectProperty<Node> mpropDisplay;

	/**
	 * The key field keeps its preferred width of 12 columns, while the value field takes all spare
	 * horizontal space in the row.
	 */
	public BucketRow() {
		super();

		getStyleClass().add( "bucket-row" );

		HBox h = new HBox();

		h.getStyleClass().add( "bucket-row-container" );

		h.setMaxSize( Double.MAX_VALUE, Double.MAX_VALUE );

		h.setSpacing( 8d );

		h.getChildren().addAll( getInputKey(), getInputValue() );
		HBox.setHgrow( getInputValue(), Priority.ALWAYS );

		getChildren().add( h );
	}

	public BucketRow( BucketModel mod ) {
		this();

		bucketModelProperty().set( mod );
	}

	private ObjectProperty<BucketModel> bucketModelProperty() {
		if ( mpropModel == null ) {
			// The property starts with a fresh BucketModel. The listener is attached to that first
			// model directly, because the property's change listener below only sees later
			// replacements.
			mpropModel = new SimpleObjectProperty<BucketModel>( this, "bucket model", new BucketModel() );

			mpropModel.get().latestChangeTimeProperty().addListener( getListenerModelChange() );

			// Move the change listener to the new model and show its values
			mpropModel.addListener( ( observable, oldValue, newValue ) -> {
				if ( oldValue != null ) {
					oldValue.latestChangeTimeProperty().removeListener( getListenerModelChange() );
				}
				if ( newValue != null ) {
					newValue.latestChangeTimeProperty().addListener( getListenerModelChange() );
				}
				// A null model clears both fields to "".
				setKey( newValue == null ? "" : newValue.getKey() );
				setValue( newValue == null ? "" : newValue.getValue() );
			} );
		}
		return mpropModel;
	}

	@Override
	protected void clearImpl() {
		getInputKey().setText( "" );
		getInputValue().setText( "" );
	}

	@Override
	public ObjectProperty<Node> displayProperty() {
		if ( mpropDisplay == null ) {
			mpropDisplay = new SimpleObjectProperty<>( this, "display", this );
		}
		return mpropDisplay;
	}

	public BucketModel getBucketModel() {
		return bucketModelProperty().get();
	}

	public String getKey() {
		return getInputKey().getText();
	}

	@Override
	public int getIndex() {
		return indexProperty().get();
	}

	public BucketRowKeyTextField getInputKey() {
		if ( mtfKey == null ) {
			mtfKey = new BucketRowKeyTextField();
			mtfKey.setPrefColumnCount( 12 );
			mtfKey.setPromptText( TextUtil.get( "bucketKey" ) );

			/**
			 * Track text changes and update model
			 */
			mtfKey.textProperty().addListener( ( ChangeListener<String> ) ( observable, oldValue, newValue ) -> {
				// Skipped while silent, which setKey and setValue turn on. This keeps text that
				// came from the model from being written back into it and from calling
				// updateLatestChange.
				if ( !isSilent() ) {
					if ( getBucketModel() != null ) {
						getBucketModel().setKey( newValue );
					}
					updateLatestChange();
				}
			} );
		}
		return mtfKey;
	}

	public BucketRowValueTextField getInputValue() {
		if ( mtfValue == null ) {
			/**
			 * Value based on macro
			 */
			mtfValue = new BucketRowValueTextField( CorbitClientUtil.getMacroListFull() );
			mtfValue.setPromptText( TextUtil.get( "value" ) );
			mtfValue.setMaxWidth( Double.MAX_VALUE );

			/**
			 * Track text changes and update model
			 */
			mtfValue.textProperty().addListener( ( ChangeListener<String> ) ( observable, oldValue, newValue ) -> {
				if ( !isSilent() ) {
					if ( getBucketModel() != null ) {
						getBucketModel().setValue( newValue );
					}
					updateLatestChange();
				}
			} );
		}
		return mtfValue;
	}

	private ChangeListener<Number> getListenerModelChange() {
		if ( mlistenerModelChange == null ) {
			mlistenerModelChange = new ChangeListener<Number>() {
				@Override
				public void changed( ObservableValue<? extends Number> observable, Number oldValue, Number newValue ) {
					// Reads whatever model the property currently holds, not the observable that
					// fired, so the fields always show the current model.
					setKey( getBucketModel() == null ? "" : getBucketModel().getKey() );
					setValue( getBucketModel() == null ? "" : getBucketModel().getValue() );
				}
			};
		}
		return mlistenerModelChange;
	}

	public String getValue() {
		return getInputValue().getText();
	}

	public StringProperty keyProperty() {
		return getInputKey().textProperty();
	}

	@Override
	public IntegerProperty indexProperty() {
		if ( mpropIndex == null ) {
			mpropIndex = new SimpleIntegerProperty( this, "index" );
		}
		return mpropIndex;
	}

	public void setKey( String key ) {
		// Equal text returns early without touching the field. A null key never matches, so it
		// always goes on and sets the field.
		if ( key != null && key.equals( keyProperty().get() ) ) {
			return;
		}

		// The property is unbound first because calling set on a bound property throws.
		keyProperty().unbind();

		// Silent mode around the set makes the key field's text listener skip the model update and
		// updateLatestChange.
		setSilent( true );

		keyProperty().set( key );

		setSilent( false );
	}

	@Override
	public void setIndex( int iIndex ) {
		indexProperty().set( iIndex );
	}

	public void setValue( String value ) {
		if ( value != null && value.equals( valueProperty().get() ) ) {
			return;
		}

		// Same order as setKey: unbind, then set silently, so the value field's listener does not
		// write back into the model.
		valueProperty().unbind();

		setSilent( true );

		valueProperty().set( value );

		setSilent( false );
	}

	@Override
	public String toString() {
		// For example, key "a" and value "b" give "a=b".
		return new StringBuilder().append( getKey() ).append( "=" ).append( getValue() ).toString();
	}

	public StringProperty valueProperty() {
		return getInputValue().textProperty();
	}
}
