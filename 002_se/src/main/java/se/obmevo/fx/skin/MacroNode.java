/*
 * Region that marks one macro item inside a text control and carries the data a click handler
 * needs. It holds the macro item, set once in the constructor, and a flag that decides in
 * MacroUIUtil.showMacroPop whether a click adds the macro as a parameter or opens the pop-over
 * with it as root. The flag can still be changed afterwards through setParameterNode.
 */
package se.obmevo.fx.skin;

import java.util.UUID;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.Region;

import se.obmevo.macro.MacroItem;

public class MacroNode extends Region {

//================================================
// Members
//================================================

private ObjectProperty<MacroItem> mpropMacroItem;
private StringProperty mpropUID;

private boolean mfParameterNode;

//================================================
// Methods
//================================================

public MacroNode(final MacroItem item, final boolean fParameterNode) {
	super();

	getStyleClass().addAll("macro-overlay");

	macroItemProperty().set(item);

	setParameterNode(fParameterNode);

}

public MacroItem getMacro() {
	return macroItemProperty().get();

}

public String getUID() {
	return uidProperty().get();

}

public boolean isParameterNode() {
	return mfParameterNode;

}

/**
 * Created lazily on first use; the constructor's first call creates it, so getMacro never sees
 * null storage.
 */
private ObjectProperty<MacroItem> macroItemProperty() {
	if (mpropMacroItem == null) {
		mpropMacroItem = new SimpleObjectProperty<>(this, "macro item");

	}

	return mpropMacroItem;

}

public void setParameterNode(final boolean fParam) {
	mfParameterNode = fParam;

}

/**
 * The random UUID is drawn only when this property is first built, so getUID returns the same
 * value for the life of the node.
 */
private StringProperty uidProperty() {
	if (mpropUID == null) {
		mpropUID = new SimpleStringProperty(this, "uid", UUID.randomUUID().toString());

	}

	return mpropUID;

}

}
