package com.pelbera.fx;

import javafx.scene.layout.HBox;

/**
 * Box holding the buttons of a dialog.
 */
public class DialogButtonBox extends HBox {

	/**
	 * Creates a new button box.
	 */
	public DialogButtonBox() {
		// Only adds a style class; the look comes from the stylesheet.
		getStyleClass().add("dialog-button-box");
	}

}
