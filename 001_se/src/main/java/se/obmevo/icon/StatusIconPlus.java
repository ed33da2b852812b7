package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Plus icon.
 */
public class StatusIconPlus extends StatusIcon2
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a new plus icon
   * 
   * @param iW Width
   * @param iH Height
   * @param clr Colour
   */
  public StatusIconPlus( int iW, int iH, Color clr )
  {
    super( iW, iH, clr );
  }


  @Override
  protected void paintIconImpl( Area area, int iIconW, int iIconH )
  {
    double dS = Math.min( iIconW, iIconH ) / 4.2f;
    double dL = dS * RATIO;

    // Two bars of equal length cross at the centre; a 42 pixel icon gives bars 42 long and 10
    // thick, offset by 16.
    area.add( new Area( new Rectangle2D.Double( 0, dL, dL * 2 + dS, dS )));
    area.add( new Area( new Rectangle2D.Double( dL, 0, dS, dL * 2 + dS )));
  }
  private static final double RATIO = 1.6f;
}
