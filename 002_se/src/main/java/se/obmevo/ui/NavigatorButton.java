/*
 * A toggle button that paints its own vertical gradient background and shows its content through a
 * transparent grid-bag panel holding an icon label, an ExpandLabel and a text label. updateUI
 * reads every colour from UIManager keys, falling back to the protected getDefault… methods, then
 * pushes foreground, background and font down to the labels. setText, setIcon, setFont,
 * setForeground and setEnabled forward to those labels, so the button's text and icon appear only
 * through them. Each selection change reaches itemStateChange, which recomputes the foreground so
 * the selected, normal and disabled text colours follow the state.
 */
package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class NavigatorButton
	extends JToggleButton
{
	private static final long serialVersionUID = 1L;

	public NavigatorButton()
	{
		this(null, "");
	}
	
	public NavigatorButton(String strText)
	{
		this(null, strText);
	}
	
	public NavigatorButton(Icon icon)
	{
		this(icon, "");
	}
	
	public NavigatorButton(Icon icon, String str)
	{
		// Installs a fresh ToggleButtonModel; its selected, pressed and rollover flags are what
		// getForeground and setPaint read.
		setModel(createDefaultButtonModel());
		
		setLayout(new BorderLayout());
		// The content pane is created on first use here and is the only child, filling the button
		// through BorderLayout.
		add(getContentPane(), BorderLayout.CENTER);

		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		
		setIcon(icon);
		setText(str);
		
		// No border is painted, so the gradient from paintComponent is the button's only visible
		// outline.
		setBorderPainted(false);
		
		// Runs again now that the icon and text are set, so colours and font reach the finished
		// labels. Swing's button constructor has already called this override once before this
		// body ran, which is why every label getter creates its label lazily.
		updateUI();
		
		// Without this listener, a selection changed through the model or by code would keep the
		// old foreground until the next updateUI.
		addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				NavigatorButton.this.itemStateChange();
			}
		});
	}
	
	/**
	 * Lays out one row of three cells: icon, expand marker and text, with insets of 8 above and
	 * below and 34 at both outer ends. Only the text label's call passes
	 * GridBagConstraints.HORIZONTAL and a weight of 1.0 rather than 0.0.
	 */
	protected JPanel createContentPane()
	{
		JPanel pnl = new JPanel();
		
		pnl.setBorder(null);
		// Transparent so the gradient painted by the button shows behind the labels.
		pnl.setOpaque(false);
		pnl.setLayout(new GridBagLayout());
		LGUtil.addComp(getLabelIcon(), pnl, 0, 0, 1, 1, 0, 0, 0, new Insets(8, 34, 8, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
		LGUtil.addComp(getLabelExpand(), pnl, 1, 0, 1, 1, 0, 0, 0, new Insets(8, 2, 8, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
		LGUtil.addComp(getLabelText(), pnl, 2, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 2, 8, 34), GridBagConstraints.LINE_START, 1.0, 0.0);
		
		return pnl;
	}

	/**
	 * Creates a <code>ToggleButtonModel</code> instance.
	 * 
	 * @return a <code>ToggleButtonModel</code> instance
	 * @see javax.swing.JToggleButton.ToggleButtonModel
	 */
	private ButtonModel createDefaultButtonModel() 
	{
		return new ToggleButtonModel();
	}
	
	protected JPanel getContentPane()
	{
		if (mpnlContent == null)
			mpnlContent = createContentPane();
		
		return mpnlContent;
	}
	
	protected Color getDefaultColorBackgroundDisabled()
	{
		return DEFAULT_COLOR_BG_DISABLED;
	}
	
	protected Color getDefaultColorBackgroundHover1()
	{
		return DEFAULT_COLOR_BG_HOVER_1;
	}
	
	protected Color getDefaultColorBackgroundHover2()
	{
		return DEFAULT_COLOR_BG_HOVER_2;
	}
	
	protected Color getDefaultColorBackgroundNormal1()
	{
		return DEFAULT_COLOR_BG_NORMAL_1;
	}
	
	protected Color getDefaultColorBackgroundNormal2()
	{
		return DEFAULT_COLOR_BG_NORMAL_2;
	}
	
	protected Color getDefaultColorBackgroundPressed1()
	{
		return DEFAULT_COLOR_BG_PRESSED_1;
	}
	
	protected Color getDefaultColorBackgroundPressed2()
	{
		return DEFAULT_COLOR_BG_PRESSED_2;
	}
	
	protected Color getDefaultColorForeground()
	{
		return DEFAULT_COLOR_FOREGROUND;
	}
	
	protected Color getDefaultColorForegroundDisabled()
	{
		return DEFAULT_COLOR_FOREGROUND_DISABLED;
	}
	
	protected Color getDefaultColorForegroundSelected()
	{
		return DEFAULT_COLOR_FOREGROUND_SELECTED;
	}
	
	protected Color getDefaultColorFrameDisabled()
	{
		return DEFAULT_COLOR_FRAME_DISABLED;
	}
	
	protected Color getDefaultColorFrameNormal()
	{
		return DEFAULT_COLOR_FRAME_NORMAL;
	}
	
	/**
	 * Picks the colour by state, and disabled wins over selected; for example, an enabled,
	 * selected button returns mclrForegroundSelected. A null field, which is possible only if a
	 * subclass default returns null and the key is unset, falls back to Swing's own foreground.
	 */
	public Color getForeground()
	{
		Color clr = (isEnabled() ? (isSelected() ? mclrForegroundSelected : mclrForeground) : mclrForegroundDisabled);
		return (clr == null ? super.getForeground() : clr);
	}
	
	protected ExpandLabel getLabelExpand()
	{
		if (mlblExpand == null)
			mlblExpand = new ExpandLabel();
		
		return mlblExpand;
	}
	
	protected JLabel getLabelIcon()
	{
		if (mlblIcon == null)
			mlblIcon = new JLabel();
		
		return mlblIcon;
	}
	
	protected JLabel getLabelText()
	{
		if (mlblT == null)
			mlblT = new JLabel(" ");
		
		return mlblT;
	}
	
	/**
	 * Re-setting the computed foreground copies it into the expand and text labels, and re-setting
	 * the background copies it into the content pane.
	 */
	protected void itemStateChange()
	{
		setForeground(getForeground());
		setBackground(getBackground());
	}
	
	/**
	 * Does not call super, so this method draws only the rounded gradient. The labels appear on
	 * top because JComponent paints children after this method and the content panel is
	 * transparent. With miArc at 0 the corners are square.
	 */
	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		final int iW = getWidth();
		final int iH = getHeight();
		
		//render
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		//background
		setPaint(g2, iW, iH);
		g2.fillRoundRect(0, 0, iW, iH, miArc, miArc);
	}
	
	public void setBackground(Color clr)
	{
		super.setBackground(clr);
		getContentPane().setBackground(clr);
	}
	
	public void setIcon(Icon icon)
	{
		getLabelIcon().setIcon(icon);
	}
	
	/**
	 * The expand label always gets bold Arial at the given point size, while the text label takes
	 * the font unchanged.
	 */
	public void setFont(Font fnt)
	{
		super.setFont(fnt);
		getLabelExpand().setFont(new Font("Arial", Font.BOLD, fnt.getSize()));
		getLabelText().setFont(fnt);
	}
	
	public void setForeground(Color clr)
	{
		super.setForeground(clr);
		
		getLabelExpand().setForeground(clr);
		getLabelText().setForeground(clr);
	}
	
	public void setEnabled(boolean f)
	{
		super.setEnabled(f);
		
		getLabelExpand().setEnabled(f);
		getLabelText().setEnabled(f);
	}
	
	/**
	 * Order of choice: disabled uses one flat colour; selected or pressed uses the pressed pair;
	 * hover applies only when neither holds; otherwise the normal pair is used. Example: enabled,
	 * unselected, unpressed and rolled over gives the hover pair, but the same state while
	 * selected gives the pressed pair.
	 */
	private void setPaint(Graphics2D g2, int iW, int iH)
	{
		final boolean fDisabled = !isEnabled();
		final boolean fSelected = isSelected();
		final boolean fOver = getModel().isRollover();
		final boolean fPressed = getModel().isPressed();
		
		Color clr1 = null, clr2 = null;
		if (fDisabled)
			clr1 = clr2 = mclrBackgroundDisabled;
		else
		{
			clr1 = (!fSelected && !fPressed ? mclrBackgroundNormal1 : mclrBackgroundPressed1);
			clr2 = (!fSelected && !fPressed ? mclrBackgroundNormal2 : mclrBackgroundPressed2);
			if (fOver && !fSelected && !fPressed)
			{
				clr1 = mclrBackgroundHover1;
				clr2 = mclrBackgroundHover2;
			}
		}
		// clr1 sits at the top edge (y 0) and blends into clr2 at the bottom edge (y iH).
		g2.setPaint(new GradientPaint(0, 0, clr1, 0, iH, clr2));
	}
	
	public void setText(String str)
	{
		super.setText(str);
		getLabelText().setText(str);
	}
	
	/**
	 * Each colour key that UIManager lacks falls back to its getDefault… method, so subclasses can
	 * change defaults by overriding those methods.
	 */
	public void updateUI()
	{
		super.updateUI();
		
		mclrBackgroundDisabled = UIManager.getColor("NavigatorButton.background.disabled");
		if (mclrBackgroundDisabled == null)
			mclrBackgroundDisabled = getDefaultColorBackgroundDisabled();
		
		mclrBackgroundNormal1 = UIManager.getColor("NavigatorButton.background.normal.top");
		if (mclrBackgroundNormal1 == null)
			mclrBackgroundNormal1 = getDefaultColorBackgroundNormal1();
		
		mclrBackgroundNormal2 = UIManager.getColor("NavigatorButton.background.normal.bottom");
		if (mclrBackgroundNormal2 == null)
			mclrBackgroundNormal2 = getDefaultColorBackgroundNormal2();
		
		mclrBackgroundHover1 = UIManager.getColor("NavigatorButton.background.hover.top");
		if (mclrBackgroundHover1 == null)
			mclrBackgroundHover1 = getDefaultColorBackgroundHover1();
		
		mclrBackgroundHover2 = UIManager.getColor("NavigatorButton.background.hover.bottom");
		if (mclrBackgroundHover2 == null)
			mclrBackgroundHover2 = getDefaultColorBackgroundHover2();
		
		mclrBackgroundPressed1 = UIManager.getColor("NavigatorButton.background.pressed.top");
		if (mclrBackgroundPressed1 == null)
			mclrBackgroundPressed1 = getDefaultColorBackgroundPressed1();
		
		mclrBackgroundPressed2 = UIManager.getColor("NavigatorButton.background.pressed.bottom");
		if (mclrBackgroundPressed2 == null)
			mclrBackgroundPressed2 = getDefaultColorBackgroundPressed2();
		
		mclrFrameDisabled = UIManager.getColor("NavigatorButton.frame.disabled");
		if (mclrFrameDisabled == null)
			mclrFrameDisabled = getDefaultColorFrameDisabled();
		
		mclrFrameNormal = UIManager.getColor("NavigatorButton.frame.normal");
		if (mclrFrameNormal == null)
			mclrFrameNormal = getDefaultColorFrameNormal();
		
		mclrForeground = UIManager.getColor("NavigatorButton.foreground");
		if (mclrForeground == null)
			mclrForeground = getDefaultColorForeground();
		
		mclrForegroundDisabled = UIManager.getColor("NavigatorButton.disabledForeground");
		if (mclrForegroundDisabled == null)
			mclrForegroundDisabled = getDefaultColorForegroundDisabled();
		
		mclrForegroundSelected = UIManager.getColor("NavigatorButton.selectionForeground");
		if (mclrForegroundSelected == null)
			mclrForegroundSelected = getDefaultColorForegroundSelected();
		
		setForeground(getForeground());
		setBackground(getBackground());
		
		// When no NavigatorButton.font is defined, the current font is passed back in, which still
		// propagates it to both labels.
		setFont((UIManager.getFont("NavigatorButton.font") == null ? getFont() : UIManager.getFont("NavigatorButton.font")));
	}
	
	private static final Color DEFAULT_COLOR_FOREGROUND = new Color(0, 0, 0);
	private static final Color DEFAULT_COLOR_FOREGROUND_DISABLED = new Color(180, 180, 180);
	private static final Color DEFAULT_COLOR_FOREGROUND_SELECTED = new Color(0, 0, 0);
	private static final Color DEFAULT_COLOR_FRAME_DISABLED = null;
	private static final Color DEFAULT_COLOR_FRAME_NORMAL = null;
	private static final Color DEFAULT_COLOR_BG_DISABLED = new Color(180, 180, 180);
	private static final Color DEFAULT_COLOR_BG_NORMAL_1 = new Color(253, 253, 253);
	private static final Color DEFAULT_COLOR_BG_NORMAL_2 = new Color(235, 235, 235);
	private static final Color DEFAULT_COLOR_BG_HOVER_1 = new Color(243, 243, 243);
	private static final Color DEFAULT_COLOR_BG_HOVER_2 = new Color(223, 223, 223);
	private static final Color DEFAULT_COLOR_BG_PRESSED_1 = new Color(180, 180, 180);
	private static final Color DEFAULT_COLOR_BG_PRESSED_2 = new Color(190, 190, 190);

	/**
	 * Arc width and height passed to fillRoundRect; subclasses can raise it for rounded corners.
	 */
	protected int miArc = 0;
	
	protected Color mclrBackgroundDisabled;
	protected Color mclrBackgroundNormal1;
	protected Color mclrBackgroundNormal2;
	protected Color mclrBackgroundHover1;
	protected Color mclrBackgroundHover2;
	protected Color mclrBackgroundPressed1;
	protected Color mclrBackgroundPressed2;
	protected Color mclrFrameDisabled;
	protected Color mclrFrameNormal;
	protected Color mclrForeground;
	protected Color mclrForegroundSelected;
	protected Color mclrForegroundDisabled;
	
	/**
	 * Each child is created by its getter on first access, so reach them only through the getters.
	 */
	private JPanel mpnlContent;
	private ExpandLabel mlblExpand;
	private JLabel mlblIcon;
	private JLabel mlblT;
}
