/*
 * A custom-painted button that draws itself as a rounded, gradient-filled box or as one segment of
 * a joined row or column of buttons. An internal JLabel placed with GridBagLayout shows the text
 * and icon. The constructor stores a segment position ("first", "last", "only" or anything else
 * for a middle piece) and an axis ("horizontal" or "vertical") as client properties.
 * paintComponent reads them back on every paint to choose, for each corner, a rounded arc or a
 * square, and which border edges to draw. setPaint chooses gradient colours from the enabled,
 * selected and pressed state, from UIManager colours loaded by updateUI, and from an optional
 * tone. Mouse events drive the DefaultButtonModel's rollover and pressed flags.
 */
package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.obmevo.core.LUtil;

public class LButton_old extends AbstractButton {
	/**
	* Serial version uid.
	*/
	private static final long serialVersionUID = 1;
	
	// Colors.
	protected java.awt.Color mclrFrameDisabled 							= new java.awt.Color(180, 180, 180);
	/**
	 * The border colour used whenever mclrFrame is null, for example when updateUI finds no
	 * "MenuLabel.frameColor".
	 */
	protected java.awt.Color mclrFrameDefault 							= new java.awt.Color(80, 80, 80);
	protected java.awt.Color mclrFrame;
	
	/**
	 * The built-in gradient stops, used by setPaint whenever the matching UIManager-loaded field
	 * below is null.
	 */
	protected java.awt.Color mclrContentTop1Default							= new java.awt.Color(253, 253, 253);
	protected java.awt.Color mclrContentTop2Default 							= new java.awt.Color(235, 235, 235);
	protected java.awt.Color mclrContentBottom1Default 					= new java.awt.Color(218, 218, 218);
	protected java.awt.Color mclrContentBottom2Default 					= new java.awt.Color(202, 202, 202);
		
	protected java.awt.Color mclrContentSelectedTop1Default		= new java.awt.Color(180, 180, 180);
	protected java.awt.Color mclrContentSelectedTop2Default		= new java.awt.Color(190, 190, 190);
	protected java.awt.Color mclrContentSelectedBottom1Default	= new java.awt.Color(190, 190, 190);
	protected java.awt.Color mclrContentSelectedBottom2Default	= new java.awt.Color(200, 200, 200);
	
	/**
	 * updateUI fills these from UIManager. A null value means setPaint falls back to the matching
	 * Default colour.
	 */
	protected java.awt.Color mclrContentTop1;
	protected java.awt.Color mclrContentTop2;
	protected java.awt.Color mclrContentBottom1;
	protected java.awt.Color mclrContentBottom2;
	protected java.awt.Color mclrContentSelectedTop1;
	protected java.awt.Color mclrContentSelectedTop2;
	protected java.awt.Color mclrContentSelectedBottom1;
	protected java.awt.Color mclrContentSelectedBottom2;
	
	// Tone color.
	protected java.awt.Color mclrTone;
	
	/**
	 * Diameter of the rounded corner arcs. Square corners and edge offsets use half of it, so the
	 * default value of 8 gives 4-pixel corners.
	 */
	protected int miArc = 8;
	/*
	 * Internal label.
	 */
	protected javax.swing.JLabel mlbl;
	
	public LButton_old() {
		this("");
	}
	
	public LButton_old(String strText) {
		// "only" with "horizontal" makes a standalone button with all four corners rounded.
		this(null, strText, "only", "horizontal");
	}
	
	public LButton_old(Icon icon) {
		this(icon, "only");
	}
	
	public LButton_old(Icon icon, String strSegment) {
		this(icon, "", strSegment, "horizontal");
	}
	
	public LButton_old(String text, String strSegment) {
		this(null, text, strSegment, "horizontal");
	}
	
	public LButton_old(Icon icon, String text, String strSegment, String strAxis) {
		super();

		// processMouseEvent and setPaint both call getModel(), so the model must exist before any
		// event or paint arrives.
		this.setModel(this.createDefaultButtonModel());
		// Kept as client properties rather than fields, so paintComponent picks up any later
		// putClientProperty change on the next repaint.
		this.putClientProperty("MenuLabel.segmentPosition", strSegment);
		this.putClientProperty("MenuLabel.segmentAxis", strAxis);
		
		// Layout.
		this.setLayout(new java.awt.GridBagLayout());
		// Not opaque, so the areas outside the rounded corners show the parent's background.
		this.setOpaque(false);

		// Create the label.
		this.mlbl = new javax.swing.JLabel();
		// The label fills the only grid cell and sits centred, so the text and icon are centred
		// inside the painted shape.
		LGUtil.addComp(this.mlbl, this, 0, 0, 1, 1, 0, 0, 0, new Insets(2, 3, 2, 3), GridBagConstraints.CENTER, 0.0, 0.0);
		
		// Set border.
		this.setBorder(new EmptyBorder(2, 5, 2, 5));
		
		// Enable events.
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		
		// Set.
		this.setIcon(icon);
		// setIcon and setText are overridden to write to the internal label, not to the button
		// itself.
		this.setText(text);
		
		// Set font.
		if (LUtil.WIN)
			this.setFont(new Font("Lucida Sans Unicode", UIManager.getFont("Button.font").getStyle(), UIManager.getFont("Button.font").getSize()));
	}
	
	/**
	 * Create the default button model.
	 */
	private ButtonModel createDefaultButtonModel() {
		return new DefaultButtonModel();
	}
	
	/**
	 * Paint component.
	 */
	public void paintComponent(java.awt.Graphics g) {
		// fHorizontalType is always true here. Bottom-left corners therefore use the lower
		// gradient (position 1) and top-right corners the upper one (position 0).
		Graphics2D g2 = (Graphics2D)g;
		int iW = this.getWidth();
		int iH = this.getHeight();
		String strSegment = (String)this.getClientProperty("MenuLabel.segmentPosition");
		String strAxis = (String)this.getClientProperty("MenuLabel.segmentAxis");
		boolean fHorizontalType = true;
		
        // Antialiasing smooths the corner arcs, which would look jagged on the flat fills.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Get.
		if (strSegment == null)
			strSegment = "only";
		// Missing properties fall back to a standalone horizontal button.
		if (strAxis == null)
			strAxis = "horizontal";
		
		// Paint top left corner.
		this.setPaint(g2, 0, strAxis, iW, iH);
		// The top-left corner is rounded only for "first" or "only". With miArc 8 this is a 90–180
		// degree pie slice in the 8x8 box at the origin; otherwise a 4x4 square fills it.
		if (strSegment != null && strSegment.equals("first") || strSegment != null && strSegment.equals("only"))
			g2.fillArc(0, 0, miArc, miArc, 90, 90);
		else
			g2.fillRect(0, 0, miArc / 2, miArc / 2);
		
		// Paint bottom left corner.
		this.setPaint(g2, fHorizontalType ? 1 : 0, strAxis, iW, iH);
		// The bottom-left corner is rounded for "only", for "first" on the horizontal axis and for
		// "last" on the vertical axis. These are the pieces that own that outer corner.
		if (strSegment != null && strSegment.equals("last") && "vertical".equals(strAxis) || strSegment != null && strSegment.equals("first") && strAxis != null && strAxis.equals("horizontal") || strSegment != null && strSegment.equals("only"))
			g2.fillArc(0, iH - miArc - 1, miArc, miArc, 180, 90);
		else
			g2.fillRect(0, iH - (miArc / 2), miArc / 2, iH / 2);
		
		// Paint bottom right corner.
		this.setPaint(g2, 1, strAxis, iW, iH);
		// The bottom-right corner is rounded for "last" or "only" whatever the axis.
		if (strSegment != null && strSegment.equals("last") || strSegment != null && strSegment.equals("only"))
			g2.fillArc(iW - miArc - 1, iH - miArc - 1, miArc, miArc, 270, 90);
		else
			g2.fillRect(iW - (miArc / 2), iH - (miArc / 2), iW - 1, iH - 1);
		
		// Paint top right corner.
		this.setPaint(g2, fHorizontalType ? 0 : 1, strAxis, iW, iH);
		// The top-right corner is rounded for "only", for "last" on the horizontal axis and for
		// "first" on the vertical axis.
		if (strSegment != null && strSegment.equals("last") && strAxis != null && strAxis.equals("horizontal") || strSegment != null && strSegment.equals("first") && "vertical".equals(strAxis) || strSegment != null && strSegment.equals("only"))
			g2.fillArc(iW - 1 - miArc, 0, miArc, miArc, 0, 90);
		else
			g2.fillRect(iW - (miArc / 2), 0, iW - 1, miArc / 2);
		
		// Paint center rects.
		if (fHorizontalType == true) {
			this.setPaint(g2, 0, strAxis, iW, iH);
			// Between the corners, the fills split at iH/2. The upper half uses the top gradient
			// and the lower half uses the bottom gradient.
			g2.fillRect((miArc / 2), 0, iW - miArc, miArc / 2); // Top
			g2.fillRect(0, miArc / 2, iW, (iH / 2) - (miArc / 2)); // Top center
			this.setPaint(g2, 1, strAxis, iW, iH);
			// The extra row for an odd height closes the gap left by integer halving. With iH 25
			// and miArc 8, top centre covers y 4–11, bottom centre starts at 12 with height 8+1=9,
			// and the bottom band then covers 21–24.
			g2.fillRect(0, iH / 2, iW, ((iH / 2) - (miArc / 2)) + (iH % 2 == 0 ? 0 : 1)); // Bottom center
			g2.fillRect((miArc / 2), iH - (miArc / 2), iW - miArc, miArc / 2); // Bottom
		} else {
			this.setPaint(g2, 0, strAxis, iW, iH);
			g2.fillRect(0, miArc / 2, miArc / 2, iH - miArc); // Left side
			g2.fillRect((miArc / 2), 0, iW / 2, iH); // Top center
			this.setPaint(g2, 1, strAxis, iW, iH);
			g2.fillRect(iW / 2, 0, (iW / 2) - (miArc / 2) + 1, iH);
			g2.fillRect(iW - (miArc / 2), (miArc / 2), miArc / 2, iH - miArc);
		}
		
		// Paint outer rect.
		g2.setColor(this.mclrFrame == null ? this.mclrFrameDefault : this.mclrFrame);
		// The border follows the same corner rules as the fill: an arc where the corner is
		// rounded, otherwise two short lines meeting at the square corner.
		if (strSegment != null && strSegment.equals("first") || strSegment != null && strSegment.equals("only"))
			g2.drawArc(0, 0, miArc, miArc, 90, 90);
		else {
			g2.drawLine(0, 0, 0, (miArc / 2) - 1);
			g2.drawLine(0, 0, (miArc / 2) - 1, 0);
		}
		// Every segment draws its left edge. The right edge at 215 is drawn only by the last piece
		// in a horizontal row, so neighbours share one line.
		g2.drawLine(0, (miArc / 2), 0, iH - (miArc / 2) - 1);
		if (strSegment != null && strSegment.equals("last") && strAxis != null && strAxis.equals("vertical") || strSegment != null && strSegment.equals("first") && strAxis != null && strAxis.equals("horizontal") || strSegment != null && strSegment.equals("only"))
			g2.drawArc(0, iH - miArc - 1, miArc, miArc, 180, 90);
		else {
			g2.drawLine(0, iH - (miArc / 2), 0, iH - 1);
			if ("horizontal".equals(strAxis))
				g2.drawLine(0, iH - 1, (miArc / 2) - 1, iH - 1);
		}
		// Every segment draws its top edge (224). In a vertical stack only the last piece draws a
		// bottom edge, so stacked segments are not separated by doubled lines.
		if ("horizontal".equals(strAxis) || strAxis != null && strAxis.equals("vertical") && strSegment != null && strSegment.equals("last") || strSegment != null && strSegment.equals("only"))
			g2.drawLine(miArc / 2, iH - 1, iW - (miArc / 2) - 1, iH - 1);
		if (strSegment != null && strSegment.equals("last") || strSegment != null && strSegment.equals("only"))
			g2.drawArc(iW - miArc - 1, iH - miArc - 1, miArc, miArc, 270, 90);
		else {
			if ("vertical".equals(strAxis))
				g2.drawLine(iW - 1, iH - (miArc / 2), iW - 1, iH - 1);
			if ("horizontal".equals(strAxis))
				g2.drawLine(iW - (miArc / 2), iH - 1, iW - 1, iH - 1);
		}
		// The right edge is drawn for any vertical segment, for the last horizontal segment, or
		// for "only".
		if ("vertical".equals(strAxis) || strAxis != null && strAxis.equals("horizontal") && strSegment != null && strSegment.equals("last") || strSegment != null && strSegment.equals("only"))
			g2.drawLine(iW - 1, miArc / 2, iW - 1, iH - (miArc / 2) - 1);
		if (strSegment != null && strSegment.equals("last") && strAxis != null && strAxis.equals("horizontal") || strSegment != null && strSegment.equals("first") && strAxis != null && strAxis.equals("vertical") || strSegment != null && strSegment.equals("only"))
			g2.drawArc(iW - 1 - miArc, 0, miArc, miArc, 0, 90);
		else {
			if ("vertical".equals(strAxis))
				g2.drawLine(iW - 1, 0, iW - 1, (miArc / 2) - 1);
			// This short top-right line is drawn for every square top-right corner, whatever the
			// axis.
			g2.drawLine(iW - (miArc / 2), 0, iW - 1, 0);
		}
		g2.drawLine(miArc / 2, 0, iW - (miArc / 2) - 1, 0);
	}
	
	/**
	 * Process mouse events.
	 */
	public void processMouseEvent(java.awt.event.MouseEvent evt) {
		// Rollover is set on enter and cleared on exit. update() reads it to choose the label
		// colour.
		if (evt.getID() == java.awt.event.MouseEvent.MOUSE_ENTERED) {
			this.getModel().setRollover(true);
		}
		
		// The action fires on press rather than on release, because doClick presses and releases
		// the model and fires the action at once.
		if (evt.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED)
			this.doClick();
		
		if (evt.getID() == java.awt.event.MouseEvent.MOUSE_RELEASED)
			this.getModel().setPressed(false);
		
		// Clearing both flags on exit keeps the button from staying highlighted or pressed after
		// the mouse leaves while held.
		if (evt.getID() == java.awt.event.MouseEvent.MOUSE_EXITED) {
			this.getModel().setPressed(false);
			this.getModel().setRollover(false);
		}
		
		// Passes the event on so that any registered MouseListeners still receive it.
		super.processMouseEvent(evt);
	}
	
	/**
	 * Set tone color for button gradient.
	 */
	public void setColorTone(Color clr) {
		// setPaint adds the tone to all four gradient stops. Null turns tinting off, and the
		// repaint shows the change at once.
		this.mclrTone = clr;
		this.repaint();
	}
	
	/**
	 * Set icon.
	 */
	public void setIcon(Icon icon) {
		// The icon is shown only by the internal label.
		this.mlbl.setIcon(icon);
	}
	
	/**
	 * Set font.
	 */
	public void setFont(Font font) {
		// Set parent font.
		super.setFont(font);
		
		// Set label font.
		this.mlbl.setFont(font);
	}
	
	/**
	 * Set enabled.
	 */
	public void setEnabled(boolean fEnabled) {
		// Set parent enabled.
		super.setEnabled(fEnabled);
		
		// Set label enabled.
		this.mlbl.setEnabled(fEnabled);
	}
	
	/**
	 * Set button paint.
	 */
	private void setPaint(Graphics2D g2, int iPosition, String strAxis, int iW, int iH) {
		// fPressed is also true while setDown(true) is in force, so callers can show the pressed
		// look without any mouse input.
		boolean fDisabled = !this.isEnabled();
		boolean fSelected = this.isSelected();
		boolean fPressed = this.getModel().isPressed() || this.mfDown;
		
		Color clr1 = null, clr2 = null, clr3 = null, clr4 = null;
		
		if (fDisabled) {
			// Both arms of the condition give mclrContentBottom1Default. A disabled button is
			// therefore a flat (218,218,218) fill before any tone, whatever UIManager supplies.
			clr1 = clr2 = clr3 = clr4 = this.mclrContentBottom1Default == null ? this.mclrContentBottom1Default : this.mclrContentBottom1Default;
		} else {
			// The normal stops are used when the button is neither selected nor pressed; otherwise
			// the selected stops are used. Each takes its UIManager value if non-null, else its
			// default.
			clr1 = !fSelected && !fPressed ? (this.mclrContentTop1 == null ? this.mclrContentTop1Default : this.mclrContentTop1) : (this.mclrContentSelectedTop1 == null ? this.mclrContentSelectedTop1Default : this.mclrContentSelectedTop1);
			clr2 = !fSelected && !fPressed ? (this.mclrContentTop2 == null ? this.mclrContentTop2Default : this.mclrContentTop2) : (this.mclrContentSelectedTop2 == null ? this.mclrContentSelectedTop2Default : this.mclrContentSelectedTop2);
			clr3 = !fSelected && !fPressed ? (this.mclrContentBottom1 == null ? this.mclrContentBottom1Default : this.mclrContentBottom1) : (this.mclrContentSelectedBottom1 == null ? this.mclrContentSelectedBottom1Default : this.mclrContentSelectedBottom1);
			clr4 = !fSelected && !fPressed ? (this.mclrContentBottom2 == null ? this.mclrContentBottom2Default : this.mclrContentBottom2) : (this.mclrContentSelectedBottom2 == null ? this.mclrContentSelectedBottom2Default : this.mclrContentSelectedBottom2);
		}
		
		// If tone color.
		if (this.mclrTone != null) {
			// Each stop is combined with the tone through LUtil.addColors.
			clr1 = LUtil.addColors(clr1, this.mclrTone);
			clr2 = LUtil.addColors(clr2, this.mclrTone);
			clr3 = LUtil.addColors(clr3, this.mclrTone);
			clr4 = LUtil.addColors(clr4, this.mclrTone);
		}
		
		// Position 0 runs clr1 at y=0 to clr2 at iH/2. Position 1 runs clr3 at iH/2 to clr4 at
		// iH/2+3iH/4, which lies past the bottom edge: with iH 24 the range is 12–30, so y=24 is
		// two-thirds of the way to clr4. Any other position leaves the paint unchanged.
		if (iPosition == 0)
			g2.setPaint(new GradientPaint(0, 0, clr1, 0, (iH / 2), clr2));
		if (iPosition == 1)
			g2.setPaint(new GradientPaint(0, (iH / 2), clr3, 0, (iH / 2) + ((iH * 3) / 4), clr4));

	}
	
	/**
	 * Forced pressed look, set by setDown and read by setPaint.
	 */
	private boolean mfDown;
	
	public void setDown(boolean fDown) {
		this.mfDown = fDown;
		this.repaint();
	}
	
	/**
	 * Set label text.
	 */
	public void setText(String strText) {
		this.mlbl.setText(strText);
	}
	
	/**
	 * Update button properties.
	 */
	protected void update() {
		// The label looks active only while the button is rolled over or selected. Otherwise it is
		// disabled and takes the "topMenuDisabledForeground" colour.
		boolean fSelected = this.isSelected();
		boolean fRollover = this.getModel().isRollover();
		
		this.mlbl.setEnabled(fRollover || fSelected);
		this.mlbl.setForeground(fRollover || fSelected ? javax.swing.UIManager.getColor("App.color.topMenuForeground") : javax.swing.UIManager.getColor("App.color.topMenuDisabledForeground"));
		
		this.repaint();
	}
	
	/**
	 * Update UI.
	 */
	public void updateUI() {
		// Setup colors.
		this.mclrFrame											= javax.swing.UIManager.getColor("MenuLabel.frameColor");
		// UIManager returns null for undefined keys, which makes setPaint and paintComponent use
		// the built-in defaults.
		this.mclrContentTop1										= javax.swing.UIManager.getColor("MenuLabel.contentColorTop1");
		this.mclrContentTop2										= javax.swing.UIManager.getColor("MenuLabel.contentColorTop2");
		this.mclrContentBottom1									= javax.swing.UIManager.getColor("MenuLabel.contentColorBottom1");
		this.mclrContentBottom2									= javax.swing.UIManager.getColor("MenuLabel.contentColorBottom2");
		this.mclrContentSelectedTop1							= javax.swing.UIManager.getColor("MenuLabel.contentColorSelectedTop1");
		this.mclrContentSelectedTop2							= javax.swing.UIManager.getColor("MenuLabel.contentColorSelectedTop2");
		this.mclrContentSelectedBottom1						= javax.swing.UIManager.getColor("MenuLabel.contentColorSelectedBottom1");
		this.mclrContentSelectedBottom2						= javax.swing.UIManager.getColor("MenuLabel.contentColorSelectedBottom2");
		
		// The colour fields are loaded before the superclass refreshes the look and feel.
		super.updateUI();
	}
	
	/**
	 * Relays model and action events as this button's own change, action and item events. A state
	 * change also repaints, so model changes show up at once.
	 */
	class Handler implements ActionListener, ChangeListener, ItemListener, Serializable {
		private static final long serialVersionUID = 1L;
		
		public void stateChanged(ChangeEvent e) {
			LButton_old.this.fireStateChanged();
			LButton_old.this.repaint();
		}
		
		public void actionPerformed(ActionEvent e) {
			LButton_old.this.fireActionPerformed(e);
		}
		
		public void itemStateChanged(ItemEvent e) {
			LButton_old.this.fireItemStateChanged(e);
		}
	}
}
