/*
 * Configures the shared macro UI for this client: it supplies a setup node whose parsing goes
 * through CorbitMacroUtil and fills every popover, setup-button and text context menu label from
 * localized TextUtil keys.
 */
package se.obmevo.corbit.client;

import com.pelbera.util.TextUtil;

import java.text.ParseException;

import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.fx.macro.MacroSetupNode;
import se.obmevo.fx.skin.MacroUIUtil;

public class CorbitMacroUIUtil extends MacroUIUtil {

    public CorbitMacroUIUtil() {
        super(new CorbitMacroSetupNode());
        // Each label property is inherited from MacroUIUtil, so it can only be set once super has
        // been called with the setup node.
        macroPopOverTitleProperty().set(TextUtil.get("macroPopupTitle"));
        macroSetupTextCopyProperty().set(TextUtil.get("copy"));
        macroSetupTextUseProperty().set(TextUtil.get("use"));
        macroSetupTextUseAllProperty().set(TextUtil.get("useAll"));
        textContextMenuAddMacroProperty().set(TextUtil.get("contextMenu-addMacro"));
        textContextMenuCopyProperty().set(TextUtil.get("contextMenu-copy"));
        textContextMenuCutProperty().set(TextUtil.get("contextMenu-cut"));
        textContextMenuDeleteProperty().set(TextUtil.get("contextMenu-delete"));
        textContextMenuPasteProperty().set(TextUtil.get("contextMenu-paste"));
        textContextMenuRedoProperty().set(TextUtil.get("contextMenu-redo"));
        textContextMenuSelectAllProperty().set(TextUtil.get("contextMenu-selectAll"));
        textContextMenuUndoProperty().set(TextUtil.get("contextMenu-undo"));
    }

    public static class CorbitMacroSetupNode extends MacroSetupNode {

        /**
         * Only the macro string is passed on, with the remaining five arguments left null, and any
         * ParseException reaches the caller unchanged.
         */
        protected String parseMacroText(String strMacro) throws ParseException {
            return CorbitMacroUtil.parseMacroText(strMacro, null, null, null, null, null);
        }

    }

}
