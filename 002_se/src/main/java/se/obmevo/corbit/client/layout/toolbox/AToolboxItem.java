/*
 * Base row for the layout toolbox: a hand-cursor HBox whose growing label shows a name and which
 * starts a drag carrying a layout component model. Subclasses supply the model through
 * createLayoutComponentModel and set the text through textProperty.
 */
package se.obmevo.corbit.client.layout.toolbox;

import com.pelbera.layout.ALayoutComponentModel;
import com.pelbera.layout.ILayoutComponentModel;

import javafx.beans.property.StringProperty;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public abstract class AToolboxItem extends HBox {

	private Label mlblName;

	public AToolboxItem() {
		setCursor(Cursor.HAND);
		getStyleClass().add("layout-toolbox-item");
		getChildren().add(getLabelName());
		
		// When the subclass returns null, no drag starts; the event is consumed in both cases.
		setOnDragDetected(evt -> {
			ILayoutComponentModel mod = createLayoutComponentModel();
			if(mod != null) {
				Dragboard db = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				content.put(ALayoutComponentModel.DATAFORMAT_LAYOUT_COMPONENT, createLayoutComponentModel());
				db.setContent(content);
			}
			evt.consume();
		});
	}
	
	protected abstract ILayoutComponentModel createLayoutComponentModel();

	
	protected Label getLabelName() {
		if(mlblName == null) {
			mlblName = new Label();
			// Unbounded max width plus ALWAYS grow lets the label take all spare width, pushing
			// any later children to the right end.
			mlblName.setMaxWidth(Double.MAX_VALUE);
			HBox.setHgrow(mlblName, Priority.ALWAYS);
		}
		return mlblName;
	}

	
	protected StringProperty textProperty() {
		return getLabelName().textProperty();
	}
}
