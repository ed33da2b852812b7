/*
 * Draws an X as a plus of two bars rotated 45 degrees about the plus's centre. Bar thickness is
 * the smaller side divided by 4.2, and each arm is 1.6 times that.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Cross icon
 */
public class StatusIconCross extends StatusIcon2
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates new cross icon
   * 
   * @param iW Width
   * @param iH Height
   * @param clr Colour
   */
  public StatusIconCross( int iW, int iH, Color clr )
  {
    super( iW, iH, clr );
  }


  @Override
  protected void paintIconImpl( Area area, int iIconW, int iIconH )
  {
    double dS     = Math.min( iIconW, iIconH ) / 4.2f;
    double dL     = dS * RATIO;
    // The plus spans two arms and one bar: for a 21-pixel side, dS is about 5, dL about 8 and dT
    // about 21, so dX and dY are near 0.
    double dT     = dL * 2 + dS;
    double dX     = (iIconW-dT) / 2f;
    double dY     = (iIconH-dT) / 2f;

    area.add( new Area( new Rectangle2D.Double( dX, dY+dL, dT, dS )));
    area.add( new Area( new Rectangle2D.Double( dX+dL, dY, dS, dT )));

    area.transform( AffineTransform.getRotateInstance( Math.toRadians(45), dX + (dT)/2f, dY +  (dT)/2f));
  }
  private static final double RATIO = 1.6f;
}
