/*
 * A stack pane holding one localized drop message label, used as the overlay shown while files are
 * dragged over the window.
 */
package se.obmevo.corbit.client;

import com.pelbera.util.TextUtil;

import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

public class CorbitTransferImportCover extends StackPane {

    private Label mlbl;

	public CorbitTransferImportCover() {
		super();
        getStyleClass().add("drop-cover");
        getChildren().add(getLabel());
	}

    /**
     * The label is created once, with its drop-label style class.
     */
    private Label getLabel() {
        if(mlbl == null) {
            mlbl = new Label();
            mlbl.getStyleClass().add("drop-label");
            mlbl.setText(TextUtil.get("dndTransferDropMessage"));
        }
        return mlbl;
    }
}
