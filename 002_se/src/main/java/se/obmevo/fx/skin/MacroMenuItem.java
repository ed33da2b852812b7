/*
 * Context-menu entry that shows one macro as a row with two labels, the macro's tag name followed
 * by its short description. Each part gets its own style class for CSS. The menu closes when the
 * entry is clicked.
 */
package se.obmevo.fx.skin;

import javafx.scene.Node;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import se.obmevo.macro.IMacro;

public class MacroMenuItem extends CustomMenuItem {

//================================================
// Members
//================================================

private IMacro mmacro;

//================================================
// Methods
//================================================

public MacroMenuItem(final IMacro macro) {
	super();
	setHideOnClick(true);
	getStyleClass().add("macro-menu-item");

	mmacro = macro;
	setContent(createContentNode());

}

/**
 * The content is built once, in the constructor, so a later change to the macro's name or
 * description is not reflected in the labels.
 */
private Node createContentNode() {
	final HBox pnl = new HBox();
	pnl.getStyleClass().add("content");

	// Add the macro tag shortcut
	final Label lblTagName = new Label(getMacro().getMacroTagName());
	lblTagName.getStyleClass().add("macro-menu-item-tag-name");

	final Label lblTagDesc = new Label(getMacro().getMacroShortDescription());
	lblTagDesc.getStyleClass().add("macro-menu-item-description");

	pnl.getChildren().add(lblTagName);
	pnl.getChildren().add(lblTagDesc);

	return pnl;

}

private IMacro getMacro() {
	return mmacro;

}

}
