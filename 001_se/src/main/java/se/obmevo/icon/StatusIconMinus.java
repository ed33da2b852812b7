package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Minus icon, or line in other words.
 */
public class StatusIconMinus extends StatusIcon2
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a new minus icon
   * 
   * @param iW Width
   * @param iH Height
   * @param clr Colour
   */
  public StatusIconMinus( int iW, int iH, Color clr )
  {
    super( iW, iH, clr );
  }


  @Override
  protected void paintIconImpl( Area area, int iIconW, int iIconH )
  {
    double dS = Math.min( iIconW, iIconH ) / 4.2f;
    double dL = dS * RATIO;

    // The line is as wide as the plus; a 42 pixel icon gives a bar 42 wide and 10 high, 16 from
    // the top.
    area.add( new Area( new Rectangle2D.Double( 0, dL, dL * 2 + dS, dS )));
  }
  private static final double RATIO = 1.6f;
}
