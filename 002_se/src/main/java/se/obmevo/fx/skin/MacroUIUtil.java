/*
 * Static helpers that build the pieces shared by the macro text controls. These are a right-click
 * menu with edit actions and an Add macro submenu, and overlay nodes that open a macro setup
 * pop-over when clicked. One PopOver and one MacroSetupNode are shared by all overlays; both, and
 * the menu label properties, are created lazily on first request. Because every menu binds to the
 * same label properties, setting one label renames that entry in every menu.
 */
package se.obmevo.fx.skin;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

import org.controlsfx.control.PopOver;

import se.obmevo.fx.macro.MacroSetupNode;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroItem;

public class MacroUIUtil {

//================================================
// Members
//================================================

private static PopOver mpopMacro;
private static MacroSetupNode mnodeMacroSetup;
private static StringProperty mpropCurrentLabel;
private static StringProperty mpropContextMenuTextAddMacro;
private static StringProperty mpropContextMenuTextCopy;
private static StringProperty mpropContextMenuTextCut;
private static StringProperty mpropContextMenuTextPaste;
private static StringProperty mpropContextMenuTextSelectAll;
private static StringProperty mpropContextMenuTextUndo;
private static StringProperty mpropContextMenuTextRedo;
private static StringProperty mpropContextMenuTextDelete;

//================================================
// Interface
//================================================

public MacroUIUtil(MacroSetupNode node) {
	// The constructor only replaces the shared static setup node. The pop-over captures whatever
	// node exists when it is first built, so it must run before any pop-over access; otherwise the
	// pop-over keeps showing the earlier node while the other helpers use the new one.
	mnodeMacroSetup = node;
}

/**
 * Builds a fresh menu for the given control in this order: Add macro, separator, Undo, Redo,
 * separator, Cut, Copy, Paste, Delete, separator, Select all. Labels are bound to the shared
 * properties and stay null until they are set.
 */
public static ContextMenu createMacroContextMenu(final TextInputControl tfMacro, final ObservableList<IMacro> availableMacros) {
	final ContextMenu cm = new ContextMenu();

	Menu menuAddMacro = new Menu();
	MenuItem itemUndo = null;
	MenuItem itemRedo = null;
	MenuItem itemSelectAll = null;
	MenuItem itemCopy = null;
	MenuItem itemCut = null;
	MenuItem itemPaste = null;
	MenuItem itemDelete = null;

	// Add macro menu
	menuAddMacro.textProperty().bind(textContextMenuAddMacroProperty());
	cm.getItems().add(menuAddMacro);

	// Add separator
	cm.getItems().add(new SeparatorMenuItem());

	// Undo
	itemUndo = new MenuItem();
	// Undo and Redo follow the control's undoable and redoable state through bindings, so they
	// need no refresh when shown.
	itemUndo.disableProperty().bind(tfMacro.undoableProperty().not());
	itemUndo.textProperty().bind(textContextMenuUndoProperty());
	itemUndo.setOnAction((e) -> {
		tfMacro.undo();
	});
	cm.getItems().add(itemUndo);

	// Redo
	itemRedo = new MenuItem();
	itemRedo.disableProperty().bind(tfMacro.redoableProperty().not());
	itemRedo.textProperty().bind(textContextMenuRedoProperty());
	itemRedo.setOnAction((e) -> {
		tfMacro.redo();
	});
	cm.getItems().add(itemRedo);

	// Separator
	cm.getItems().add(new SeparatorMenuItem());

	// Cut
	itemCut = new MenuItem();
	itemCut.textProperty().bind(textContextMenuCutProperty());
	itemCut.setOnAction((e) -> {
		tfMacro.cut();
	});
	cm.getItems().add(itemCut);

	// Copy
	itemCopy = new MenuItem();
	itemCopy.textProperty().bind(textContextMenuCopyProperty());
	itemCopy.setOnAction((e) -> {
		tfMacro.copy();
	});
	cm.getItems().add(itemCopy);

	// Paste
	itemPaste = new MenuItem();
	itemPaste.textProperty().bind(textContextMenuPasteProperty());
	itemPaste.setOnAction((e) -> {
		tfMacro.paste();
	});
	cm.getItems().add(itemPaste);

	// Delete
	itemDelete = new MenuItem();
	itemDelete.textProperty().bind(textContextMenuDeleteProperty());
	itemDelete.setOnAction((e) -> {
		// Removes the current selection range; this item is enabled only when there is selected
		// text.
		tfMacro.deleteText(tfMacro.getSelection());
	});
	cm.getItems().add(itemDelete);

	// Separator
	cm.getItems().add(new SeparatorMenuItem());

	// Select all
	itemSelectAll = new MenuItem();
	itemSelectAll.textProperty().bind(textContextMenuSelectAllProperty());
	itemSelectAll.setOnAction((e) -> {
		tfMacro.selectAll();
	});
	cm.getItems().add(itemSelectAll);

	// Disable if nothing is selected
	final MenuItem iCopy = itemCopy;
	final MenuItem iCut = itemCut;
	final MenuItem iDelete = itemDelete;

	cm.setOnShowing((evt) -> {
		// State is computed each time the menu opens. Copy, Cut and Delete are enabled only with a
		// non-empty selection. The Add macro submenu is cleared and rebuilt from the current
		// available macros, so list changes show the next time it opens.
		final boolean fSelected = tfMacro.getSelectedText().length() > 0;
		iCopy.setDisable(!fSelected);
		iCut.setDisable(!fSelected);
		iDelete.setDisable(!fSelected);

		MenuItem itemMacroTmp = null;

		menuAddMacro.getItems().clear();
		for (final IMacro macro: availableMacros) {
			itemMacroTmp = new MacroMenuItem(macro);
			itemMacroTmp.setMnemonicParsing(false);
			itemMacroTmp.setOnAction((e) -> {
				// Inserts the macro's text, built from its default parameters, at the caret
				// without replacing any selection.
				tfMacro.insertText(tfMacro.getCaretPosition(), macro.getMacroText(macro.getDefaultParameters()));
			});
			menuAddMacro.getItems().add(itemMacroTmp);

		}

	});

	// Return result
	return cm;

}

public static MacroNode createMacroOverlay(final MacroItem macro, final boolean fParameterNode) {
	// Start with the macro node
	final MacroNode regionMacro = new MacroNode(macro, fParameterNode);

	// Now create the underlay that is aligned with the macro node
	final Region region = new Region();
	// The underlay is not added to any parent here. It is only stored on the macro node under
	// macro.underlay, the key the skins read when positioning and removing overlays.
	region.getStyleClass().addAll("macro-underlay");

	// Finally, bind all needed event handlers
	regionMacro.addEventHandler(MouseEvent.MOUSE_CLICKED, (MouseEvent evt) -> {
		// Handle mouse click as selection of the macro
		if ((evt.getClickCount() == 1) && (!evt.isPopupTrigger())) {
			// Only a plain single click that is not a popup trigger opens the setup; double clicks
			// and context-menu clicks are ignored.
			showMacroPop(regionMacro);
		}

	});

	// Store the underlay
	regionMacro.getProperties().put("macro.underlay", region);

	return regionMacro;

}

public static StringProperty currentLabelProperty() {
	// Lazily created like the other shared labels; it starts with a null value.
	if (mpropCurrentLabel == null) {
		mpropCurrentLabel = new SimpleStringProperty();
	}

	return mpropCurrentLabel;

}

private static MacroSetupNode getMacroSetupNode() {
	// The constructor may already have set this node; it is created here only if none exists.
	if (mnodeMacroSetup == null) {
		mnodeMacroSetup = new MacroSetupNode();
	}

	return mnodeMacroSetup;

}

private static PopOver getPopOverMacro() {
	// Built once and reused by every overlay. It starts detached with auto-hide and animation on,
	// an always-visible header, an empty title, and the shared setup node as its content.
	if (mpopMacro == null) {
		mpopMacro = new PopOver();
		mpopMacro.setTitle("");
		mpopMacro.setHeaderAlwaysVisible(true);
		mpopMacro.getStyleClass().add("macro-povover");
		mpopMacro.setAutoHide(true);
		mpopMacro.setDetached(true);
		mpopMacro.setAnimated(true);
		mpopMacro.setContentNode(getMacroSetupNode());
	}

	return mpopMacro;

}

public static void hideMacroPopup() {
	// Creates the pop-over first if it does not yet exist, then hides it.
	getPopOverMacro().hide();

}

public static StringProperty macroPopOverTitleProperty() {
	// Setting or binding this title overrides the empty title set when the pop-over is built.
	return getPopOverMacro().titleProperty();

}

public static StringProperty macroSetupTextCopyProperty() {
	// These three delegate to the current shared setup node; properties fetched before the
	// constructor replaces that node belong to the old node.
	return getMacroSetupNode().textCopyProperty();

}

public static StringProperty macroSetupTextUseAllProperty() {
	return getMacroSetupNode().textUseAllProperty();

}

public static StringProperty macroSetupTextUseProperty() {
	return getMacroSetupNode().textUseProperty();

}

private static void showMacroPop(final MacroNode node) {
	// Parameter overlays add their macro to the setup node already shown. Other overlays make
	// their macro the root, and the pop-over opens at the clicked node with a -21.0 offset and
	// detaches. If it is already showing, only the root changes and it stays where it is.
	if (node.isParameterNode()) {
		// Add the parameter
		getMacroSetupNode().addMacro(node.getMacro());
	} else {
		// Show macro pop-over using this as root
		getMacroSetupNode().setRootMacro(node.getMacro());

		if (!getPopOverMacro().isShowing()) {
			getPopOverMacro().show(node, -21.0);
			getPopOverMacro().detach();
		}

	}

}

public static StringProperty textContextMenuAddMacroProperty() {
	// Shared by every context menu through bindings, so setting it once relabels the Add macro
	// entry everywhere.
	if (mpropContextMenuTextAddMacro == null) {
		mpropContextMenuTextAddMacro = new SimpleStringProperty();
	}

	return mpropContextMenuTextAddMacro;

}

public static StringProperty textContextMenuCopyProperty() {
	if (mpropContextMenuTextCopy == null) {
		mpropContextMenuTextCopy = new SimpleStringProperty();
	}

	return mpropContextMenuTextCopy;

}

public static StringProperty textContextMenuCutProperty() {
	if (mpropContextMenuTextCut == null) {
		mpropContextMenuTextCut = new SimpleStringProperty();
	}

	return mpropContextMenuTextCut;

}

public static StringProperty textContextMenuDeleteProperty() {
	if (mpropContextMenuTextDelete == null) {
		mpropContextMenuTextDelete = new SimpleStringProperty();
	}

	return mpropContextMenuTextDelete;

}

public static StringProperty textContextMenuPasteProperty() {
	if (mpropContextMenuTextPaste == null) {
		mpropContextMenuTextPaste = new SimpleStringProperty();
	}

	return mpropContextMenuTextPaste;

}

public static StringProperty textContextMenuRedoProperty() {
	if (mpropContextMenuTextRedo == null) {
		mpropContextMenuTextRedo = new SimpleStringProperty();
	}

	return mpropContextMenuTextRedo;

}

public static StringProperty textContextMenuSelectAllProperty() {
	if (mpropContextMenuTextSelectAll == null) {
		mpropContextMenuTextSelectAll = new SimpleStringProperty();
	}

	return mpropContextMenuTextSelectAll;

}

public static StringProperty textContextMenuUndoProperty() {
	if (mpropContextMenuTextUndo == null) {
		mpropContextMenuTextUndo = new SimpleStringProperty();
	}

	return mpropContextMenuTextUndo;

}

}
