/*
 * Text-area skin that tracks the control's list of present macros and places macro overlays over
 * the text. A listener on that list removes the MacroNode children, and their underlays, that
 * belong to removed macros. Added macros, and those already present when the skin is built, are
 * passed to macrosAdded. Each layout pass lays out the text area first, then fits every MacroNode
 * child and its underlay to the bounds of its macro's characters.
 */
package se.obmevo.fx.skin;

import javafx.scene.control.skin.TextAreaSkin;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;

import se.obmevo.fx.control.MacroTextArea;
import se.obmevo.macro.MacroItem;

public class MacroTextAreaSkin extends TextAreaSkin {

//================================================
// Methods
//================================================

public MacroTextAreaSkin(final MacroTextArea control) {
	super(control);

	// Add as change listener to any added macro
	control.getPresentMacros().addListener(new ListChangeListener<MacroItem>() {
		@Override
		public void onChanged(final Change<? extends MacroItem> c) {
			// A change may carry several sub-changes; each is visited, and its removed items are
			// processed before its added ones.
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

/**
 * The overlay takes the control's parameter-node flag, so a click on it either adds the macro to
 * the setup node or opens the pop-over, as showMacroPop decides.
 */
protected MacroNode createOverlay(final MacroItem macro) {
	return MacroUIUtil.createMacroOverlay(macro, getMacroField().isParameterNode());

}

public MacroTextArea getMacroField() {
	return (MacroTextArea) super.getSkinnable();

}

@Override
@SuppressWarnings("null")
protected void layoutChildren(final double contentX, final double contentY, final double contentWidth, final double contentHeight) {
	super.layoutChildren(contentX, contentY, contentWidth, contentHeight);

	// Layout the macro calls
	Rectangle2D rectStart = null;
	Rectangle2D rectEnd = null;
	// Each MacroNode child needs an underlay stored under macro.underlay; a child without one
	// makes the cast-and-relocate below throw a NullPointerException.
	for (final Node child: getChildren()) {
		if (child instanceof MacroNode) {
			// Get rect
			rectStart = getCharacterBounds(((MacroNode) child).getMacro().getStartLocation());
			rectEnd = getCharacterBounds(((MacroNode) child).getMacro().getEndLocation() - 1);
			// For example, a first character at x 4 to 11, y 20 to 36 and a last character at x 25
			// to 32, y 20 to 36 give a box at x 4, y 20, width 28, height 16; the end location
			// counts as exclusive.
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

private void macrosAdded(final List<? extends MacroItem> lstMacro) {
	MacroNode nodeTmp = null;

	nodeTmp = null;

}

private void macrosRemoved(final List<? extends MacroItem> lstMacro) {
	// Matches are collected into a separate list and removed together, which keeps the children
	// list unchanged during the loop. The node and its underlay leave in one call.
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

	// A fresh layout repositions the overlays that remain.
	getSkinnable().requestLayout();

	lstRemove = null;

}

}
