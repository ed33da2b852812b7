/*
 * Skin for a macro text field built on the ControlsFX custom text field skin. It places overlays
 * over macro text and keeps the field's left and right nodes. A listener on the control's present
 * macros drops the overlay and underlay of each removed macro. Added macros, including those
 * present at construction, go to macrosAdded. On layout, the superclass positions the field and
 * its side nodes, then each MacroNode child and its underlay are sized to cover the characters of
 * its macro.
 */
package se.obmevo.fx.skin;

import impl.org.controlsfx.skin.CustomTextFieldSkin;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;

import se.obmevo.fx.control.MacroTextField;
import se.obmevo.macro.MacroItem;

public class MacroTextFieldSkin extends CustomTextFieldSkin {

//================================================
// Methods
//================================================

public MacroTextFieldSkin(final MacroTextField control) {
	super(control);

	// Add as change listener to any added macro
	control.getPresentMacros().addListener(new ListChangeListener<MacroItem>() {
		@Override
		public void onChanged(final Change<? extends MacroItem> c) {
			// Each sub-change in one event is processed, with removals before additions.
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
 * The parameter-node flag is copied from the control when the overlay is made, so it decides how
 * showMacroPop treats clicks on the overlay.
 */
protected MacroNode createOverlay(final MacroItem macro) {
	return MacroUIUtil.createMacroOverlay(macro, getMacroField().isParameterNode());

}

public MacroTextField getMacroField() {
	return (MacroTextField) super.getSkinnable();

}

/**
 * Returns the same skinnable cast as getMacroField; both are used interchangeably within this
 * class.
 */
public MacroTextField getMacroSkinnable() {
	return (MacroTextField) super.getSkinnable();

}

@Override
@SuppressWarnings("null")
protected void layoutChildren(final double contentX, final double contentY, final double contentWidth, final double contentHeight) {
	super.layoutChildren(contentX, contentY, contentWidth, contentHeight);

	// Layout the macro calls
	Rectangle2D rectStart = null;
	Rectangle2D rectEnd = null;
	// A MacroNode child lacking a node under the macro.underlay key throws a NullPointerException
	// at the underlay relocation.
	for (final Node child: getChildren()) {
		if (child instanceof MacroNode) {
			// Get rect
			rectStart = getCharacterBounds(((MacroNode) child).getMacro().getStartLocation());
			rectEnd = getCharacterBounds(((MacroNode) child).getMacro().getEndLocation() - 1);
			// The end location is exclusive, so its last character is at end minus one. For
			// example, bounds x 0 to 8, y 3 to 19 for the first character and x 40 to 48, y 3 to
			// 19 for the last give x 0, y 3, width 48, height 16.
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

/**
 * The side nodes come from the control, so the superclass lays out whatever the control has set on
 * its left and right.
 */
@Override
public ObjectProperty<Node> leftProperty() {
	return getMacroSkinnable().leftProperty();

}

@Override
public ObjectProperty<Node> rightProperty() {
	return getMacroSkinnable().rightProperty();

}

private void macrosAdded(final List<? extends MacroItem> lstMacro) {
	MacroNode nodeTmp = null;

	nodeTmp = null;

}

private void macrosRemoved(final List<? extends MacroItem> lstMacro) {
	// Gathering matches first and removing them in one call keeps the children list unchanged
	// while it is iterated; equality via contains picks the overlays to drop.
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

}
