/*
 * A label drawn as a rounded, translucent pill with a hand cursor. Its own mouse listener tracks
 * hover and press. The fill uses the list selection colour at alpha 25, or 100 while pressed. The
 * outline uses that colour at alpha 200 on hover and DividerColor otherwise. Nothing beyond the
 * plain label is painted while the text is empty.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class EmailLabel extends JLabel {
	private final static int ARC_SIZE = 13;

	public EmailLabel() {
		super();
		init();
	}

	public EmailLabel(String strText) {
		super(strText);
		init();
	}

	protected void init() {
		setBorder(new EmptyBorder(2, 5, 2, 5));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent evt) {
				setMouseOver(true);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				setMouseOver(false);
			}

			@Override
			public void mousePressed(MouseEvent evt) {
				// A press that is a popup trigger does not show the pressed state.
				if (!evt.isPopupTrigger()) {
					setMousePressed(true);
				}
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				// Any release clears the pressed state, including one that ends outside the label.
				setMousePressed(false);
			}
		});
	}

	protected boolean isMouseOver() {
		return mfMouseOver;
	}

	protected boolean isMousePressed() {
		return mfMousePressed;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Color clr = null;

		super.paintComponent(g);

		if (getText().length() > 0) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			clr = UIManager.getColor("List.selectionBackground");
			((Graphics2D) g).setColor(
				new Color(clr.getRed(), clr.getGreen(), clr.getBlue(), (isMousePressed()) ? 100 : 25));
			((Graphics2D) g).fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC_SIZE, ARC_SIZE);
			((Graphics2D) g).setColor((isMouseOver()) ? new Color(clr.getRed(), clr.getGreen(), clr.getBlue(),
				200) : UIManager.getColor("DividerColor"));
			((Graphics2D) g).drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC_SIZE, ARC_SIZE);
		}

		clr = null;
	}

	private void setMouseOver(boolean fOver) {
		// An unchanged value returns early to avoid a needless repaint.
		if (isMouseOver() == fOver) {
			return;
		}

		this.mfMouseOver = fOver;
		repaint();
	}

	private void setMousePressed(boolean fPressed) {
		if (isMousePressed() == fPressed) {
			return;
		}

		this.mfMousePressed = fPressed;
		repaint();
	}

	private static final long serialVersionUID = 1L;

	private boolean mfMouseOver;

	private boolean mfMousePressed;
}
