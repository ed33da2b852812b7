package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Diamond status icon
 */
public class StatusIconDiamond extends StatusIcon2
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a new diamond status icon
   * 
   * @param iW Width
   * @param iH Height
   * @param clr Colour
   */
  public StatusIconDiamond( int iW, int iH, Color clr )
  {
    super( iW, iH, clr );
  }


  @Override
  protected void paintIconImpl( Area area, int iIconW, int iIconH )
  {
    // A square with side min/sqrt(2) rotated by 45 degrees has a diagonal equal to the shorter
    // icon side, so it fits.
    double  dL  = Math.min( iIconW, iIconH ) / Math.sqrt( 2 );
    double dX  = (iIconW-dL) / 2f;
    double dY  = (iIconH-dL) / 2f;

    area.add( new Area( new Rectangle2D.Double( dX, dY, dL, dL )));
    area.transform( AffineTransform.getRotateInstance( Math.toRadians(45), dX +  dL / 2f, dY +  dL / 2f ));
  }
}
