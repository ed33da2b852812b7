/*
 * Toolbar menu item that, while isMouseOver reports true, draws a selection icon over itself. By
 * default the icon sits centred near the bottom; the client property "arrowPosition" set to
 * ARROW_EAST puts it at the right edge, centred vertically.
 */
package se.obmevo.ui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

public class ToolbarMenu extends ToolbarMenuItem
{

	private static final long		serialVersionUID = 1L;
	public static final int			ARROW_SOUTH = 2;
	public static final int			ARROW_EAST = 3;

	public ToolbarMenu(String strText)
	{
		super(strText);
		
		setBorder(new EmptyBorder(13, 3, 13, 3));
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Dimension dim = getSize();
		int	iW = dim.width;
		int	iH = dim.height;
		Integer iArrowPosition = (Integer) getClientProperty("arrowPosition");
		// Any value other than ARROW_EAST, including none, falls into the south placement.
		if(iArrowPosition == null) iArrowPosition = ARROW_SOUTH;

		if(isMouseOver())
		{
			iW = miconSelectOver.getIconWidth();
			iH = miconSelectOver.getIconHeight();

			int						iX;
			int						iY;

			switch(iArrowPosition)
			{
				case ARROW_EAST:
					// For example, with width 100 and a 14 px icon, iX = 100 - 14 - 3 = 83.
					iX = dim.width - iW - 3;
					iY = (dim.height - iH) / 2;
					break;
					
				default:
					// For example, with 100 x 40 and a 14 px icon, iX = 43 and iY = 23.
					iX = (dim.width - iW) / 2;
					iY = dim.height - iH - 3;
			}

			g.drawImage(((ImageIcon) (miconSelectOver)).getImage(), iX, iY, null);
		}

		dim = null;
	}

	/**
	 * Loaded once, when the class is initialised, and shared by all instances.
	 */
	private static final Icon		miconSelectOver = LGUtil.getIcon("App.icon.14.selectOver");

}
