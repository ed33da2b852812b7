/*
 * Skin for a browse text field that tracks the control's list of present macros and places macro
 * overlays over the text. The constructor listens to that list. For each removed batch, it drops
 * the matching MacroNode children and their underlays. Added batches and the starting list go to
 * macrosAdded. Each layout pass lays out the field through the superclass first, then stretches
 * every MacroNode child and its underlay over the characters of its macro.
 */
package se.obmevo.fx.skin;

import impl.org.controlsfx.skin.CustomTextFieldSkin;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;

import se.obmevo.fx.control.MacroBrowseTextField;
import se.obmevo.macro.MacroItem;

public class MacroBrowseTextFieldSkin extends CustomTextFieldSkin {

//================================================
// Methods
//================================================

public MacroBrowseTextFieldSkin(MacroBrowseTextField control) {
	super(control);

	control.getPresentMacros().addListener(new ListChangeListener<MacroItem>() {
		@Override
		public void onChanged(Change<? extends MacroItem> c) {
			// One change event can hold several sub-changes, so each is walked in turn, with
			// removals handled before additions.
			while (c.next()) {
				// Remove removed macro overlays
				if (!c.getRemoved().isEmpty()) {
					macrosRemoved(c.getRemoved());
				}

				// Handle added macros
				if (!c.getAddedSubList().isEmpty()) {
					macrosAdded(c.getAddedSubList());
				}

			}

		}

	});

	// Handle any existing macros
	macrosAdded(control.getPresentMacros());

}

public MacroBrowseTextField getMacroField() {
	return (MacroBrowseTextField) super.getSkinnable();
}

@Override
@SuppressWarnings("null")
protected void layoutChildren(final double contentX, final double contentY, final double contentWidth, final double contentHeight) {
	super.layoutChildren(contentX, contentY, contentWidth, contentHeight);

	// Layout the macro calls
	Rectangle2D rectStart = null;
	Rectangle2D rectEnd = null;
	// Every MacroNode child must carry an underlay under the macro.underlay key, as
	// createMacroOverlay stores it; without one, the relocation below throws a
	// NullPointerException.
	for (final Node child: getChildren()) {
		if (child instanceof MacroNode) {
			// Get rect
			rectStart = getCharacterBounds(((MacroNode) child).getMacro().getStartLocation());
			// The end location is used as exclusive, so the macro's last character sits at end
			// minus one.
			rectEnd = getCharacterBounds(((MacroNode) child).getMacro().getEndLocation() - 1);
			// The box spans from the first character's left edge to the last character's right
			// edge, over the higher top and lower bottom of the two. For example, start x 10 to
			// 17, y 2 to 18 and end x 31 to 38, y 2 to 18 give x 10, y 2, width 28 and height 16.
			final double dX = rectStart.getMinX();
			final double dY = Math.min(rectStart.getMinY(), rectEnd.getMinY());
			final double dW = rectEnd.getMaxX() - rectStart.getMinX();
			final double dH = Math.max(rectStart.getMaxY(), rectEnd.getMaxY()) - dY;

			((MacroNode) child).resizeRelocate(dX, dY, dW, dH);

			// Relocate the underlay as well
			((Node) child.getProperties().get("macro.underlay")).resizeRelocate(dX, dY, dW, dH);

		}

	}

	rectStart = null;
	rectEnd = null;

}

@Override
public ObjectProperty<Node> leftProperty() {
	return null;
}

private void macrosAdded(final List<? extends MacroItem> lstMacro) {
	MacroNode nodeTmp = null;

	nodeTmp = null;

}

private void macrosRemoved(final List<? extends MacroItem> lstMacro) {
	// Overlays are matched by equality through contains. Nodes are gathered first and removed in
	// one call, so the children list is not changed while it is iterated.
	List<Node> lstRemove = new ArrayList<>();
	for (final Node child: getChildren()) {
		if (child instanceof MacroNode) {
			if (lstMacro.contains(((MacroNode) child).getMacro())) {
				// Mark for removal
				lstRemove.add(child);
				lstRemove.add((Node) child.getProperties().get("macro.underlay"));
			}
		}
	}

	getChildren().removeAll(lstRemove);

	getSkinnable().requestLayout();

	lstRemove = null;

}

@Override
public ObjectProperty<Node> rightProperty() {
	return null;
}

}
