/*
 * Shows a titled pane's header as a graphic with the pane's own title on the left and a
 * right-aligned value label filling the remaining width. The built-in header text is hidden so
 * that the title is not drawn twice, and subclasses set the value through valueTextProperty.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BTitledPane;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public abstract class ATitleValuePane extends BTitledPane
{
	protected StringProperty valueTextProperty;
	
	public ATitleValuePane()
	{	
		super();
		setGraphic( createTitlePane() );		
		setContentDisplay( ContentDisplay.GRAPHIC_ONLY );
		// The title label is bound to this text, so the header starts with an empty title.
		setText( "" );
	}
	
	protected Node createTitlePane()
	{	
		Label lblTitle = new Label();
		lblTitle.textProperty().bind( textProperty() );
		
		Label lblValue = new Label();
		// This runs from the constructor, so the lazily created property must already exist when
		// the binding is made.
		lblValue.textProperty().bind( valueTextProperty() );
		lblValue.getStyleClass().add( "titled-value" );
		lblValue.setAlignment( Pos.BASELINE_RIGHT );
		
		HBox pnl = new HBox();
		pnl.setSpacing( 13 );
		pnl.getChildren().addAll( lblTitle, lblValue );
		HBox.setHgrow( lblValue,  Priority.ALWAYS );
		
		return( pnl );
	}

	public StringProperty valueTextProperty()
	{
		if( valueTextProperty == null )
			valueTextProperty = new SimpleStringProperty( this, "Value text" );
		return valueTextProperty;
	}
}
