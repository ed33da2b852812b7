/*
 * Context menu whose default skin is a WCContextMenuSkin made for this menu.
 */
package se.obmevo.corbit.client;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Skin;

public class WCContextMenu extends ContextMenu {
	
	@Override
	protected Skin<?> createDefaultSkin() {
		return new WCContextMenuSkin(this);
	}
}
