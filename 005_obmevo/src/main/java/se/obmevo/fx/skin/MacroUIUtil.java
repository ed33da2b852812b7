/*
 * Builds the macro-aware pieces the macro text controls use: a context menu with an add-macro
 * submenu and the usual edit actions, overlay nodes that open a macro setup view on click, and the
 * pop-over that holds that view. All state is static and shared by every caller: one setup node
 * set by the constructor, one lazily built pop-over, and lazily built string properties that label
 * the menu entries. A subclass instance must be made first, because the pop-over takes the setup
 * node as its content when it is first built, and the setup-text accessors read that node
 * directly.
 */
package se.obmevo.fx.skin;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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

public abstract class MacroUIUtil {

    private static PopOver         mpopMacro                    = null;
    private static MacroSetupNode  mnodeMacroSetup              = null;
    private static StringProperty  mpropCurrentLabel            = null;
    private static StringProperty  mpropContextMenuTextAddMacro = null;

    private static StringProperty  mpropContextMenuTextCopy     = null;
    private static StringProperty  mpropContextMenuTextCut      = null;
    private static StringProperty  mpropContextMenuTextPaste    = null;
    private static StringProperty  mpropContextMenuTextSelectAll= null;
    private static StringProperty  mpropContextMenuTextUndo     = null;
    private static StringProperty  mpropContextMenuTextRedo     = null;
    private static StringProperty  mpropContextMenuTextDelete   = null;

    /**
     * Every instance writes the same static field, so the last one made wins; a pop-over that is
     * already built keeps the node it was built with.
     */
    public MacroUIUtil(MacroSetupNode node) {

        mnodeMacroSetup = node;
    }

    public static ContextMenu createMacroContextMenu(
            TextInputControl tfMacro,
            ObservableList<IMacro> availableMacros) {

        // The menu runs: add-macro submenu, then undo and redo, then cut, copy, paste and delete,
        // then select all, with separators between the groups.
        final ContextMenu cm = new ContextMenu();
        Menu menuAddMacro = new Menu();

        MenuItem itemUndo = null;
        MenuItem itemRedo = null;
        MenuItem itemSelectAll = null;
        MenuItem itemCopy = null;
        MenuItem itemCut = null;
        MenuItem itemPaste = null;
        MenuItem itemDelete = null;

        // Labels are bound rather than set, so changing a shared text property relabels the
        // entries of every menu built so far.
        menuAddMacro.textProperty().bind(
                MacroUIUtil.textContextMenuAddMacroProperty());
        cm.getItems().add(menuAddMacro);
        cm.getItems().add(new SeparatorMenuItem());

        // Undo stuff (disable when not relevant)
        itemUndo = new MenuItem();
        // Undo and redo follow the control's undoable and redoable state live; paste is never
        // disabled.
        itemUndo.disableProperty().bind(tfMacro.undoableProperty().not());
        itemUndo.textProperty().bind(
                MacroUIUtil.textContextMenuUndoProperty());
        itemUndo.setOnAction(event -> {

            tfMacro.undo();
        });
        cm.getItems().add(itemUndo);

        itemRedo = new MenuItem();
        itemRedo.disableProperty().bind(tfMacro.redoableProperty().not());
        itemRedo.textProperty().bind(
                MacroUIUtil.textContextMenuRedoProperty());
        itemRedo.setOnAction(event -> {

            tfMacro.redo();
        });
        cm.getItems().add(itemRedo);

        cm.getItems().add(new SeparatorMenuItem());

        // Copy stuff (disable when not relevant)
        itemCut = new MenuItem();
        itemCut.textProperty().bind(
                MacroUIUtil.textContextMenuCutProperty());
        itemCut.setOnAction(event -> {

            tfMacro.cut();
        });
        cm.getItems().add(itemCut);

        itemCopy = new MenuItem();
        itemCopy.textProperty().bind(
                MacroUIUtil.textContextMenuCopyProperty());
        itemCopy.setOnAction(event -> {

            tfMacro.copy();
        });
        cm.getItems().add(itemCopy);

        itemPaste = new MenuItem();
        itemPaste.textProperty().bind(
                MacroUIUtil.textContextMenuPasteProperty());
        itemPaste.setOnAction(event -> {

            tfMacro.paste();
        });
        cm.getItems().add(itemPaste);

        itemDelete = new MenuItem();
        itemDelete.textProperty().bind(
                MacroUIUtil.textContextMenuDeleteProperty());
        itemDelete.setOnAction(event -> {

            // Deletes the selected range; with no selection this item is disabled when the menu
            // shows.
            tfMacro.deleteText(tfMacro.getSelection());
        });
        cm.getItems().add(itemDelete);

        cm.getItems().add(new SeparatorMenuItem());

        // Select all
        itemSelectAll = new MenuItem();
        itemSelectAll.textProperty().bind(
                MacroUIUtil.textContextMenuSelectAllProperty());
        itemSelectAll.setOnAction(event -> {

            tfMacro.selectAll();
        });
        cm.getItems().add(itemSelectAll);

        // The item locals were assigned twice, so they are not effectively final; these copies let
        // the showing handler capture them.
        final MenuItem iCopy = itemCopy;
        final MenuItem iCut = itemCut;
        final MenuItem iDelete = itemDelete;

        cm.setOnShowing(windowEvent -> {

            // Example: with "abc" selected the length is 3, so cut, copy and delete are enabled;
            // with nothing selected they are disabled.
            boolean fSelected = tfMacro.getSelectedText().length() > 0;
            iCopy.setDisable(!fSelected);
            iCut.setDisable(!fSelected);
            iDelete.setDisable(!fSelected);

            // Rebuild the macro submenu from the currently available macros
            fillMenuAddMacros(menuAddMacro, tfMacro, availableMacros);
        });

        return cm;
    }

    private static void fillMenuAddMacros(
        final Menu menuAddMacro,
        final TextInputControl tfMacro,
        ObservableList<IMacro> availableMacros) {

        // Clearing first keeps repeated showings from stacking duplicate entries, so the submenu
        // lists the available macros as they stand at show time.
        menuAddMacro.getItems().clear();

        MenuItem itemMacroTmp = null;

        for (final IMacro macro : availableMacros) {

            itemMacroTmp = new MacroMenuItem(macro);
            // With mnemonic parsing off, an underscore in the item text shows as written.
            itemMacroTmp.setMnemonicParsing(false);

            // Each handler captures its own loop macro and inserts that macro's text, built from
            // its default parameters, at the caret position at the moment of choosing; a selection
            // is not replaced.
            itemMacroTmp.setOnAction((ActionEvent actionEvent) -> {
                // Insert the macro text with its default parameters at the caret
                tfMacro.insertText(
                    tfMacro.getCaretPosition(),
                    macro.getMacroText(macro.getDefaultParameters()));
            });

            menuAddMacro.getItems().add(itemMacroTmp);
        }

    }

    public static MacroNode createMacroOverlay(MacroItem macro, boolean fParameterNode) {

        // The underlay is linked only through the overlay's properties under "macro.underlay", the
        // key the skins read when laying out and removing; placing it in a scene graph is left to
        // the caller.
        MacroNode regionMacro = new MacroNode(macro, fParameterNode);
        Region region = new Region();
        region.getStyleClass().addAll("macro-underlay");

        regionMacro.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            // Only a plain single click opens the pop; the second click of a double click and
            // popup-trigger clicks do nothing.
            if (event.getClickCount() == 1 && !event.isPopupTrigger()) {

                showMacroPop(regionMacro);
            }
        });

        regionMacro.getProperties().put("macro.underlay", region);

        return regionMacro;
    }

    /**
     * Created on first call; later calls return the same instance.
     */
    public static StringProperty currentLabelProperty() {

        if (mpropCurrentLabel == null) {

            mpropCurrentLabel = new SimpleStringProperty();
        }

        return mpropCurrentLabel;
    }

    private static MacroSetupNode getMacroSetupNode() {

        return mnodeMacroSetup;
    }

    /**
     * Built once with an empty title, a visible header, auto-hide, animation and detached state;
     * its content is whatever setup node is stored at that moment.
     */
    private static PopOver getPopOverMacro() {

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

        getPopOverMacro().hide();
    }

    public static StringProperty macroPopOverTitleProperty() {

        return getPopOverMacro().titleProperty();
    }

    /**
     * Reads the setup node directly, so the constructor must have run first.
     */
    public static StringProperty macroSetupTextCopyProperty() {

        return getMacroSetupNode().textCopyProperty();
    }

    public static StringProperty macroSetupTextUseAllProperty() {

        return getMacroSetupNode().textUseAllProperty();
    }

    public static StringProperty macroSetupTextUseProperty() {

        return getMacroSetupNode().textUseProperty();
    }

    private static void showMacroPop(MacroNode node) {

        // A parameter node only adds its macro to the setup view and leaves the pop-over as it is;
        // any other node makes its macro the root and shows the pop-over if it is hidden.
        if (node.isParameterNode() == true) {

            getMacroSetupNode().addMacro(node.getMacro());
        } else {

            getMacroSetupNode().setRootMacro(node.getMacro());

            if (!getPopOverMacro().isShowing()) {

                // Shows next to the clicked overlay and then detaches; thanks to the isShowing
                // check, a pop-over that is already visible is neither moved nor reopened.
                getPopOverMacro().show(node, -21);
                getPopOverMacro().detach();
            }
        }
    }

    /**
     * Each text property is created on first call and the same instance is returned after that, so
     * menus bound earlier and values set later meet on one object.
     */
    public static StringProperty textContextMenuAddMacroProperty() {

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

    /**
     * The undo label, bound by each menu's undo item.
     */
    public static StringProperty textContextMenuUndoProperty() {

        if (mpropContextMenuTextUndo == null) {

            mpropContextMenuTextUndo = new SimpleStringProperty();
        }

        return mpropContextMenuTextUndo;
    }

}
