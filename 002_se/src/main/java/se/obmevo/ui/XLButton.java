/*
 * Draws a Swing button itself: a rounded fill graded from top to bottom and a frame, with colours
 * that depend on the enabled, selected, pressed and rollover state. The colours come from
 * UIManager keys, with built-in fallbacks. Text and icon are shown by an inner JLabel, which a
 * GridBagLayout keeps centred, and the text, icon, font, foreground and enabled setters forward
 * their values to that label. updateUI reloads every colour and the font, so new UIManager values
 * apply after a look-and-feel change. paintComponent and setPaint only read those fields.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class XLButton extends JButton
{
	private static final long				serialVersionUID				= 1L;

	protected Color							mclrBackgroundDisabled;

	/**
	 * Filled by updateUI: each ...1 colour is the gradient's top, loaded from a ".top" key, and
	 * each ...2 colour is its bottom.
	 */
	protected Color							mclrBackgroundNormal1;
	protected Color							mclrBackgroundNormal2;
	protected Color							mclrBackgroundHover1;
	protected Color							mclrBackgroundHover2;
	protected Color							mclrBackgroundPressed1;
	protected Color							mclrBackgroundPressed2;

	protected Color							mclrFrameDisabled;
	protected Color							mclrFrameNormal;

	protected Color							mclrForeground;
	protected Color							mclrForegroundDisabled;

	private static final Color				DEFAULT_COLOR_FOREGROUND				= new Color(0, 0, 0);
	private static final Color				DEFAULT_COLOR_FOREGROUND_DISABLED		= new Color(190, 190, 190);

	private static final Color				DEFAULT_COLOR_FRAME_DISABLED			= new Color(180, 180, 180);
	private static final Color				DEFAULT_COLOR_FRAME_NORMAL				= new Color(80, 80, 80);

	private static final Color				DEFAULT_COLOR_BG_DISABLED				= new Color(210, 210, 210);

	private static final Color				DEFAULT_COLOR_BG_NORMAL_1				= new Color(253, 253, 253);
	private static final Color				DEFAULT_COLOR_BG_NORMAL_2				= new Color(235, 235, 235);

	private static final Color				DEFAULT_COLOR_BG_HOVER_1				= new Color(243, 243, 243);
	private static final Color				DEFAULT_COLOR_BG_HOVER_2				= new Color(223, 223, 223);

	private static final Color				DEFAULT_COLOR_BG_PRESSED_1				= new Color(180, 180, 180);
	private static final Color				DEFAULT_COLOR_BG_PRESSED_2				= new Color(190, 190, 190);

	/**
	 * Arc width and height for the fill and both frames; 0 gives square corners.
	 */
	protected int							miArc									= 0;

	/**
	 * Has no initializer, so a label created lazily while the JButton constructor runs is not
	 * reset to null afterwards.
	 */
	protected JLabel						mlblT;

	/**
	 * Constructor.
	 */
	public XLButton()
	{
		this(null, "");
	}

	/**
	 * Constructor.
	 */
	public XLButton(String strText)
	{
		this(null, strText);
	}

	/**
	 * Constructor.
	 */
	public XLButton(Icon icon)
	{
		this(icon, "");
	}

	/**
	 * Constructor.
	 */
	public XLButton(Icon icon, String str)
	{
		super();

		setModel(createDefaultButtonModel());

		setLayout(new GridBagLayout());
		// The label fills a single grid cell with a small gap around it, and the GridBagLayout
		// keeps it in the centre of the button.
		LGUtil.addComp(getTextLabel(), this, 0, 0, 1, 1, 0, 0, 0, new Insets(2, 3, 2, 3), GridBagConstraints.CENTER, 0.0, 0.0);

		// The setIcon override only gives the icon to the label; the button's own icon stays
		// unset.
		setIcon(icon);
		setText(str);
		setMargin(getMargins());
		setBorderPainted(false);
		// Runs again now that the label holds the text and icon, so colours and font are applied
		// to the finished component.
		updateUI();
	}

	private ButtonModel createDefaultButtonModel()
	{
		return new DefaultButtonModel();
	}

	protected Color getDefaultColorForeground()
	{
		return DEFAULT_COLOR_FOREGROUND;
	}

	protected Color getDefaultColorForegroundDisabled()
	{
		return DEFAULT_COLOR_FOREGROUND_DISABLED;
	}

	@Override
	public Color getForeground()
	{
		// Falls back to the component's own foreground while the chosen field is null, as it is
		// before updateUI first runs.
		Color clr = isEnabled() ? mclrForeground : mclrForegroundDisabled;
		return clr == null ? super.getForeground() : clr;
	}

	protected Insets getMargins()
	{
		// Passed to setMargin in the constructor; a subclass can override it for other spacing.
		return new Insets(13, 21, 13, 21);
	}

	private JLabel getTextLabel()
	{
		// Created on first use because setters and updateUI can be reached from the JButton
		// constructor, before this class's constructor body runs.
		if (mlblT == null)
		{
			mlblT = new JLabel();
		}
		return mlblT;
	}

	/**
	 * Paint.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		// super.paintComponent is not called, so the look-and-feel paints no button face; text and
		// icon appear only through the child label.
		Graphics2D g2 = (Graphics2D) g;

		int iW = getWidth();
		int iH = getHeight();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		setPaint(g2, iW, iH);
		// Width and height minus 1 keep the 1 px frame inside the component: on a 100 px wide
		// button the right edge lands at x 99.
		g2.fillRoundRect(0, 0, iW - 1, iH - 1, miArc, miArc);

		// paint frame around..
		g2.setColor(isEnabled() ? mclrFrameNormal : mclrFrameDisabled);
		g2.drawRoundRect(0, 0, iW - 1, iH - 1, miArc, miArc);

		// if this button is the default button, paint another frame (1px) with selection background color
		if (isDefaultButton())
		{
			// The second frame is drawn 1 px inside the outer one. A disabled default button gets
			// the disabled frame colour here.
			g2.setColor(isEnabled() ? UIManager.getColor("List.selectionBackground") : mclrFrameDisabled);
			g2.drawRoundRect(1, 1, iW - 3, iH - 3, miArc, miArc);
		}
	}

	@Override
	public void setIcon(Icon icon)
	{
		getTextLabel().setIcon(icon);
	}

	@Override
	public void setFont(Font fnt)
	{
		super.setFont(fnt);
		getTextLabel().setFont(fnt);
	}

	@Override
	public void setForeground(Color clr)
	{
		super.setForeground(clr);
		getTextLabel().setForeground(clr);
	}

	@Override
	public void setEnabled(boolean f)
	{
		super.setEnabled(f);
		getTextLabel().setEnabled(f);
	}

	private void setPaint(Graphics2D g2, int iW, int iH)
	{
		boolean fDisabled = !isEnabled();
		boolean fSelected = isSelected();
		boolean fOver = getModel().isRollover();
		boolean fPressed = getModel().isPressed();

		Color clr1 = null;
		Color clr2 = null;

		if (fDisabled)
		{
			// Disabled overrides every other state and gives a flat fill, since both ends of the
			// gradient are the same colour.
			clr1 = clr2 = mclrBackgroundDisabled;
		}
		else
		{
			clr1 = !fSelected && !fPressed ? mclrBackgroundNormal1 : mclrBackgroundPressed1;
			clr2 = !fSelected && !fPressed ? mclrBackgroundNormal2 : mclrBackgroundPressed2;
			// Rollover shows only when the button is neither selected nor pressed, so a pressed
			// button under the mouse keeps the pressed colours.
			if (fOver && !fSelected && !fPressed)
			{
				clr1 = mclrBackgroundHover1;
				clr2 = mclrBackgroundHover2;
			}
		}

		// The gradient runs straight down, from clr1 at y 0 to clr2 at the bottom edge.
		g2.setPaint(new GradientPaint(0f, 0f, clr1, 0f, iH, clr2));
	}

	@Override
	public void setText(String str)
	{
		super.setText(str);
		getTextLabel().setText(str);
	}

	/**
	 * Set the UI.
	 */
	@Override
	public void updateUI()
	{
		// Each colour is read from a UIManager key and replaced by the built-in default when that
		// key is unset.
		mclrBackgroundDisabled = UIManager.getColor("XLButton.background.disabled");
		if (mclrBackgroundDisabled == null)
		{
			mclrBackgroundDisabled = DEFAULT_COLOR_BG_DISABLED;
		}

		mclrBackgroundNormal1 = UIManager.getColor("XLButton.background.normal.top");
		if (mclrBackgroundNormal1 == null)
		{
			mclrBackgroundNormal1 = DEFAULT_COLOR_BG_NORMAL_1;
		}

		mclrBackgroundNormal2 = UIManager.getColor("XLButton.background.normal.bottom");
		if (mclrBackgroundNormal2 == null)
		{
			mclrBackgroundNormal2 = DEFAULT_COLOR_BG_NORMAL_2;
		}

		mclrBackgroundHover1 = UIManager.getColor("XLButton.background.hover.top");
		if (mclrBackgroundHover1 == null)
		{
			mclrBackgroundHover1 = DEFAULT_COLOR_BG_HOVER_1;
		}

		mclrBackgroundHover2 = UIManager.getColor("XLButton.background.hover.bottom");
		if (mclrBackgroundHover2 == null)
		{
			mclrBackgroundHover2 = DEFAULT_COLOR_BG_HOVER_2;
		}

		mclrBackgroundPressed1 = UIManager.getColor("XLButton.background.pressed.top");
		if (mclrBackgroundPressed1 == null)
		{
			mclrBackgroundPressed1 = DEFAULT_COLOR_BG_PRESSED_1;
		}

		mclrBackgroundPressed2 = UIManager.getColor("XLButton.background.pressed.bottom");
		if (mclrBackgroundPressed2 == null)
		{
			mclrBackgroundPressed2 = DEFAULT_COLOR_BG_PRESSED_2;
		}

		mclrFrameDisabled = UIManager.getColor("XLButton.frame.disabled");
		if (mclrFrameDisabled == null)
		{
			mclrFrameDisabled = DEFAULT_COLOR_FRAME_DISABLED;
		}

		mclrFrameNormal = UIManager.getColor("XLButton.frame.normal");
		if (mclrFrameNormal == null)
		{
			mclrFrameNormal = DEFAULT_COLOR_FRAME_NORMAL;
		}

		mclrForeground = UIManager.getColor("XLButton.foreground");
		if (mclrForeground == null)
		{
			// The foreground fallbacks go through protected getters, which subclasses can
			// override.
			mclrForeground = getDefaultColorForeground();
		}

		mclrForegroundDisabled = UIManager.getColor("XLButton.disabledForeground");
		if (mclrForegroundDisabled == null)
		{
			mclrForegroundDisabled = getDefaultColorForegroundDisabled();
		}

		// getForeground already picks the enabled or disabled colour; this pushes it onto the
		// button and, through the override, onto the label.
		setForeground(getForeground());
		setBackground(getBackground());
		// Keeps the current font when XLButton.font is not set.
		setFont(UIManager.getFont("XLButton.font") == null ? getFont() : UIManager.getFont("XLButton.font"));
		super.updateUI();
	}
}
