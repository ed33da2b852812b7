package se.obmevo.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel that paints its background as a rounded rectangle, with the color taken from the
 * notification type.
 */
public class LRoundedPanel extends JPanel
{
	/** The static types/fields. */
	private static final long serialVersionUID = 1L;

	/* Instance members */
	private int miArc;
	/**
	 * If both the arc and the type are unchanged, the setters do nothing. With a null type the
	 * background comes straight from the Panel.background key.
	 */
	private NotificationType mType;

	/**
	 * Constructor
	 */
	public LRoundedPanel(int iArc, NotificationType type)
	{
		// Update arc and type
		setArc(iArc);
		setType(type);
	}

	/**
	 * Calculate the notification color used
	 */
	private Color calculateTypeColor(NotificationType type)
	{
		// Default color
		Color clr = null;

		// Try to get color from settings for type
		clr = UIManager.getColor("Notification.color." + (type == null ? "" : type.getType()));

		// Try default color
		if(clr == null) clr = (type == null ? null : type.getDefaultColor());

		// If still no type (neither in propereties or defaulted in JAR)
		if(clr == null) clr = UIManager.getColor("Panel.background");

		// Exit routine
		return clr;
	}

	/**
	 * The arc
	 */
	public int getArc()
	{
		return miArc;
	}

	/**
	 * The notification type.
	 */
	public NotificationType getType()
	{
		return mType;
	}

	/**
	 * Overrides paintComponent to paint our rounded rect
	 */
	public void paintComponent(Graphics g)
	{
		/* Downcast to 2D */
		Graphics2D g2 = (Graphics2D)g;

		/* Turn on anti-aliasing for text and shapes */
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		/* Paint the round rect background */
		g2.setColor(getBackground());
		// The parent's paintComponent is not called, so only this rounded shape fills the panel.
		// The corners outside it are left unpainted.
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), getArc(), getArc());
	}

	/**
	 * The arc
	 */
	public void setArc(int iArc)
	{
		/* When already set */
		if(getArc() == iArc) return;

		/* Assign the arc */
		miArc = iArc;

		/* Repaint */
		repaint();
	}

	/**
	 * The notification type.
	 */
	public void setType(NotificationType type)
	{
		/* When already set */
		if(type == getType()) return;

		/* Assign, update color */
		mType = type;

		/* Update the color */
		setBackground(calculateTypeColor(type));
	}
}
