/*
 * Builds a check mark as an L of two bars, each as thick as the smaller side divided by 4.2: one
 * upright on the lower half of the left edge and one along the bottom, three quarters of the width
 * long. It rotates the L by -45 degrees about its bounding-box centre, then shifts it so its
 * bounds are centred in the icon.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Check icon
 */
public class StatusIconCheck extends StatusIcon2
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates new check icon
   * 
   * @param iW Width
   * @param iH Height
   * @param clr Colour
   */
  public StatusIconCheck( int iW, int iH, Color clr )
  {
    super( iW, iH, clr );
  }


  @Override
  protected void paintIconImpl( Area area, int iIconW, int iIconH )
  {
    // For a 20 by 20 icon the bars are about 4.76 thick; the upright spans y 10 to 20 and the
    // bottom bar is 15 wide.
    double dS = Math.min( iIconW, iIconH ) / 4.2f;

    area.add( new Area( new Rectangle2D.Double( 0, iIconH / 2, dS, iIconH / 2 )));
    area.add( new Area( new Rectangle2D.Double( 0, iIconH - dS, iIconW * 3 / 4, dS )));

    area.transform( AffineTransform.getRotateInstance( Math.toRadians( -45 ), area.getBounds2D().getMinX() + area.getBounds2D().getWidth() / 2f, area.getBounds2D().getMinY() + area.getBounds2D().getHeight() / 2f ));

    double dX = ((double)iIconW - area.getBounds2D().getWidth()) / 2f - (area.getBounds2D().getMinX());
    double dY = ((double)iIconH - area.getBounds2D().getHeight()) / 2f - (area.getBounds2D().getMinY());
    area.transform( AffineTransform.getTranslateInstance( dX, dY ));
  }
  private static final double RATIO = 1.6f;
}
