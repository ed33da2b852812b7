package se.obmevo.plaf;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

import se.obmevo.ui.LGUtil;

/**
 * This represents the graphical interface for the tool tip.
 *
 */
public class LSToolTipUI extends BasicToolTipUI
{
	private static final String IMAGE_TAG = "ttimg:";
	private static final String NL = "\n";
	private static final String TAB = "\t";
	private static int TAB_SPACE = 30;
	
	private static final int TOP_MARGIN = 2;
	private static final int BOTTOM_MARGIN = 2;
	private static final int LEFT_MARGIN = 3;
	private static final int RIGHT_MARGIN = 3;

	private static int LINE_SPACE = 3;
    
    /**
     * One shared instance serves all tool tips.
     */
    private static ComponentUI ui = new LSToolTipUI();

    public static ComponentUI createUI(final JComponent c)
    {
        // A tab space of 0 from the defaults would make the tab stop math divide by zero.
        if (UIManager.get("Tooltip.tabSpace") != null)
        {
            TAB_SPACE = UIManager.getInt("Tooltip.tabSpace");
        }
        
        return ui;

    }


    public void paint(final Graphics g, final JComponent c)
    {
        Font fnt = c.getFont();
        Dimension dim = c.getSize();
        String strText = ((JToolTip)c).getTipText();
        g.setColor(c.getBackground());
        g.fillRect(0, 0, dim.width, dim.height);
        g.setColor(c.getForeground());
        g.setFont(fnt);
        layoutText(g, c, strText);
        fnt = null;
        dim = null;
        strText = null;
    }

    /**
     * This will lay out one line, painting it when a graphics context is given.
     * Tabs advance to the next tab stop; an image tag is followed by the icon
     * name and a space.
     *
     * @return The required width and height of the line.
     */
    private Dimension layoutLine(final String strLine, final Graphics g, final int iY, final JComponent c)
    {
    	Dimension dim = new Dimension(0, 0);
    	FontMetrics fm = c.getFontMetrics(c.getFont());
        String strLineRest = new String(strLine);
    	String strTmp = null;
        Icon img = null;
    	int iX = LEFT_MARGIN, iTmp = 0;
    	int iIndexTab = -1, iIndexImage = -1;

    	dim.width = LEFT_MARGIN;
        dim.height = fm.getAscent();

      	iIndexTab = strLineRest.indexOf(TAB);
      	iIndexImage = strLineRest.indexOf(IMAGE_TAG);
      	
      	while (iIndexTab != -1 || iIndexImage != -1)
      	{
      		if (iIndexTab != -1 &&
      			(iIndexImage == -1 || iIndexTab < iIndexImage))
      		{
	            strTmp = strLineRest.substring(0, iIndexTab);
	            if (g != null)
	            {
	            	g.drawString(strTmp, iX, iY+fm.getAscent());
				}
            	strLineRest = strLineRest.substring(iIndexTab + TAB.length());
            	iX += fm.stringWidth(strTmp);

            	// Moves to the next tab stop counted from the left margin; e.g. with x 40 and tab
            	// space 30, x goes to 63.
            	iTmp = (iX - LEFT_MARGIN) % TAB_SPACE;
            	iX += TAB_SPACE - iTmp;
				
				// This width counts the text before the tab twice, since the final step adds the
				// width of the whole line again.
				dim.width += fm.stringWidth(strTmp) + TAB_SPACE - iTmp;
	        }
      		else if (iIndexImage != -1 &&
      				 (iIndexTab == -1 || iIndexImage < iIndexTab))	
    		{
	            strTmp = strLineRest.substring(0, iIndexImage);
	            if (g != null)
	            {
	            	g.drawString(strTmp, iX, iY+fm.getAscent());
	            }
	            dim.width += fm.stringWidth(strTmp);
	            iX += fm.stringWidth(strTmp);
	            strLineRest = strLineRest.substring(iIndexImage + IMAGE_TAG.length());
	            	
	            // The icon name runs to the next space, or to the end of the line when no space
	            // follows it.
	            iTmp = strLineRest.indexOf(" ");
	            if (iTmp == -1)
	            {
	            	iTmp = strLineRest.length();
	            }
	            strTmp = strLineRest.substring(0,iTmp);
	            	
	            img = LGUtil.getIcon(strTmp);
	            	
	            // Only ImageIcon icons are drawn; others, and names that give no icon, take no
	            // space.
	            if (img != null && img instanceof ImageIcon)
	            {
	            	if (g != null)
	            	{
	            		g.drawImage(((ImageIcon)img).getImage(), iX, iY, null);
	            	}
	                dim.width += img.getIconWidth();
	                dim.height = Math.max (dim.height, img.getIconHeight());
	                iX += img.getIconWidth();
	            }
	            strLineRest = strLineRest.substring(Math.min(iTmp + 1, strLineRest.length()));
			}

	      	iIndexTab = strLineRest.indexOf(TAB);
	      	iIndexImage = strLineRest.indexOf(IMAGE_TAG);
		}
        
        // Finally paint the rest of the string.
        if (g != null)
        {
        	g.drawString(strLineRest, iX, iY+fm.getAscent());
        }
        // Adds the width of the whole original line, tags and tab characters included, so the size
        // comes out larger than the painted text.
        dim.width += fm.stringWidth(strLine) + RIGHT_MARGIN;
        
		fm = null;
        strLineRest = null;
        strTmp = null;
        
        return dim;
    }



    /**
     * This will lay out the lines of the text, painting them when a graphics
     * context is given.
     *
     * @return The required width and height of the tooltip.
     */
    private Dimension layoutText(final Graphics g, final JComponent c, final String strText)
    {
    	String strLine = null;
    	Dimension dimLine = null;
    	Dimension dimRes = new Dimension(0,0);
    	int iY = 0, iIndex = -1, iOffset = 0;

		if (strText == null)
		{
			return dimRes;
		}
    	
        // Enumerate the string for lines.
        iY = TOP_MARGIN;
        
        // Each line after the first is placed below the one before, plus the line spacing.
        while ((iIndex = strText.indexOf(NL, iOffset)) != -1)
        {
            strLine = strText.substring(iOffset, iIndex);
            dimLine = layoutLine(strLine, g, iY, c);
            
            iY += dimLine.height;	// Next line
            dimRes.width = Math.max (dimRes.width, dimLine.width);
			iOffset = iIndex + NL.length();

			iY += LINE_SPACE;	// Line separation
        }
        
        // Add last line.
        strLine = strText.substring(iOffset);
        dimLine = layoutLine(strLine, g, iY, c);
        iY += dimLine.height;
        iY += BOTTOM_MARGIN;
        dimRes.width = Math.max (dimRes.width, dimLine.width);
        
        dimRes.width += RIGHT_MARGIN;
        dimRes.height = iY;
        
        return dimRes;
    }




    /**
     * This returns the preferred size. The text may contain several lines.
     *
     * @param c A JComponent.
     */
    public Dimension getPreferredSize(final JComponent c)
    {
    	// Measures with the same layout as paint, passing no graphics so nothing is drawn.
    	return layoutText(null, c, ((JToolTip)c).getTipText());
    }


}
