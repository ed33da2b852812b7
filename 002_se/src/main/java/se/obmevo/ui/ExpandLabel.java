/*
 * A square label that draws a filled chevron built from its current size instead of any text,
 * pointing down when expanded and right when collapsed. The shape is rebuilt whenever the label is
 * added to a parent, its font changes or its expanded state changes. paintComponent rebuilds it
 * lazily when it is still null.
 */
package se.obmevo.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.JLabel;

public class ExpandLabel extends JLabel {
	public ExpandLabel() {
		super();
	}

	@Override
	public void addNotify() {
		super.addNotify();

		updateShape(true);
	}

	@Override
	public Dimension getPreferredSize() {
		// The preferred size is twice the font size on both axes. For example, a 12 pt font gives
		// 24 by 24.
		int i = getFont().getSize() * 2;

		return new Dimension(i, i);
	}

	private Shape getShape() {
		return mshape;
	}

	public boolean isExpanded() {
		return mfExpanded;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (getShape() == null) {
			// Before layout the width is 0, so the shape is null. This retries once the label has
			// a real size.
			updateShape(false);
		}

		if (getShape() != null) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			((Graphics2D) g).fill(getShape());
		}
	}

	public void setExpanded(boolean fExpanded) {
		if (isExpanded() == fExpanded) {
			return;
		}

		mfExpanded = fExpanded;

		updateShape(true);
	}

	@Override
	public void setFont(Font fnt) {
		super.setFont(fnt);

		updateShape(true);
	}

	@Override
	public void setText(String str) {
	}

	private void updateShape(boolean fRepaint) {
		Dimension dim = getSize();
		// Integer division happens before the float conversion, so widths 20 to 24 all give a
		// stroke of 4. With a 20 by 20 size, iW is 4 and fD is 2.
		float iW = dim.width / 5;
		float fD = iW / 2.0f;
		float fM = 0.0f;

		mshape = null;

		// A zero width leaves mshape null rather than building a degenerate path.
		if (dim.width > 0) {
			mshape = new GeneralPath();

			if (isExpanded()) {
				// For 20 by 20, fM is 6 and the points are (4,6), (10,10), (16,6), (16,10),
				// (10,14) and (4,10), a 4 px thick downward V.
				fM = (dim.height / 2 + fD) / 2.0f;
				((GeneralPath) mshape).moveTo(2.0f * fD, fM);
				((GeneralPath) mshape).lineTo(dim.width / 2, dim.height / 2 - iW - fD + fM);
				((GeneralPath) mshape).lineTo(dim.width - 2.0f * fD, fM);
				((GeneralPath) mshape).lineTo(dim.width - 2.0f * fD, iW + fM);
				((GeneralPath) mshape).lineTo(dim.width / 2, dim.height / 2 - fD + fM);
				((GeneralPath) mshape).lineTo(2.0f * fD, iW + fM);
				((GeneralPath) mshape).closePath();
			} else {
				// For 20 by 20, fM is 6 and the points are (6,4), (10,4), (14,10), (10,16), (6,16)
				// and (10,10), the same band turned to point right.
				fM = (dim.width / 2 + fD) / 2.0f;
				((GeneralPath) mshape).moveTo(fM, 2.0f * fD);
				((GeneralPath) mshape).lineTo(iW + fM, 2.0f * fD);
				((GeneralPath) mshape).lineTo(dim.width / 2 - fD + fM, dim.height / 2);
				((GeneralPath) mshape).lineTo(iW + fM, dim.height - 2.0f * fD);
				((GeneralPath) mshape).lineTo(fM, dim.height - 2.0f * fD);
				((GeneralPath) mshape).lineTo(dim.width / 2 - iW - fD + fM, dim.height / 2);
				((GeneralPath) mshape).closePath();
			}
		}

		// updateShape(false) is used from paintComponent so that building the shape there does not
		// queue another repaint.
		if (fRepaint) {
			repaint();
		}
	}

	private static final long serialVersionUID = 1L;

	private boolean mfExpanded;

	private Shape mshape;
}
