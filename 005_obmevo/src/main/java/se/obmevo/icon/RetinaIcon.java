package se.obmevo.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Image icon for scaled (retina) screens: the image holds scale times the pixels of the icon, and
 * is painted down to the icon's size, so it stays sharp on the device.
 */
public class RetinaIcon extends ImageIcon
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an icon without image; the image is set later with setImage.
	 * 
	 * @param dScale device scale factor
	 */
	public RetinaIcon(double dScale)
	{
		super();
		mdScale = dScale;
	}

	/**
	 * Creates an icon of an image drawn at the device scale.
	 * 
	 * @param img image, scale times the icon's size
	 * @param dScale device scale factor
	 */
	public RetinaIcon(Image img, double dScale)
	{
		super(img);
		mdScale = dScale;
	}

	@Override
	public int getIconHeight()
	{
		return (int) Math.round(super.getIconHeight() / mdScale);
	}

	@Override
	public int getIconWidth()
	{
		return (int) Math.round(super.getIconWidth() / mdScale);
	}

	@Override
	public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(x, y);
		g2.scale(1 / mdScale, 1 / mdScale);
		g2.drawImage(getImage(), 0, 0, getImageObserver() == null ? c : getImageObserver());
		g2.dispose();
	}

	private final double mdScale;
}
