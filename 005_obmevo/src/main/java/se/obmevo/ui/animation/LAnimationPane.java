/*
 * Paints this panel and all of its children through an alpha composite set to the panel's opacity,
 * then puts the previous composite back. setOpacity passes the value down to nested LAnimationPane
 * children, so a whole subtree fades together. Painting of children can be switched off. When an
 * animation step finishes, the panel reports itself to its parent if that parent is an
 * LAnimationContainerPane.
 */
package se.obmevo.ui.animation;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import se.obmevo.ui.LPanel;

public class LAnimationPane extends LPanel implements IAnimationComponent {

	private static final long serialVersionUID = 1L;

	@Override
	public void animationStepDone() {
		// Only a direct parent of that type is told; otherwise the call does nothing.
		if (getParent() instanceof LAnimationContainerPane) {
			((LAnimationContainerPane) getParent()).animationStepDone(this);
		}
	}

	@Override
	public float getOpacity() {
		return mdOpacity;
	}

	public boolean isPaintingChildren() {
		return mfPaintChildren;
	}

	@Override
	public void paint(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		Composite originalComposite = g2.getComposite();
		// SRC_OVER blending with alpha equal to the opacity; for example, 0.5 draws the panel half
		// over whatever lies behind it.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
		super.paint(g2);
		// Restored so that the caller's later painting on the same Graphics is not drawn with this
		// panel's alpha.
		g2.setComposite(originalComposite);
		g2 = null;
		originalComposite = null;

	}

	@Override
	public void paintChildren(Graphics g) {
		if (isPaintingChildren()) {
			super.paintChildren(g);
		}
	}

	@Override
	public void setOpacity(float opacity) {
		// the transparency has changed, so the composite must be adapted

		mdOpacity = opacity;
		// Only exactly 1.0 counts as opaque; any lower value makes Swing paint what lies behind
		// the panel, so translucency shows.
		setOpaque(mdOpacity == 1.0F);
		for (Component c : getComponents()) {
			// Other child types keep their own opacity but are still drawn through this panel's
			// composite.
			if (c instanceof LAnimationPane) {
				((LAnimationPane) c).setOpacity(opacity);
			}
		}
		repaint();
	}

	public void setPaitingChildren(boolean fPaint) {
		if (fPaint == isPaintingChildren()) {
			return;
		}
		mfPaintChildren = fPaint;
		repaint();
	}

	@Override
	public String toString() {
		return getName() == null ? super.toString() : getName();
	}

	@Override
	public void validateParent() {
	}

	/**
	 * Allows the component in the container to be transparent
	 */

	private float mdOpacity = 1.0F;

	private boolean mfPaintChildren = true;
}
