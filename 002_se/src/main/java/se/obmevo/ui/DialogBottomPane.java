/*
 * A panel whose only drawing is a one-pixel line along its top edge, in the UIManager colour
 * DividerColor, or in Panel.background when that key is unset; the colour is read once at
 * construction.
 */
package se.obmevo.ui;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

public class DialogBottomPane extends JPanel {
	public DialogBottomPane() {
		setBorder(new MatteBorder(1, 0, 0, 0,
			(UIManager.getColor("DividerColor") == null) ? (UIManager.getColor("Panel.background"))
				: (UIManager.getColor("DividerColor"))));
	}

	private static final long serialVersionUID = 1L;

	protected Color mclrFrame;

	protected Color mclr1;

	protected Color mclr2;

	protected Color mclr3;

	protected Color mclr4;
}
