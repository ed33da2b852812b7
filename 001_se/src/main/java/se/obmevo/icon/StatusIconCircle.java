package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

/**
 * Status icon circle
 */
public class StatusIconCircle extends StatusIcon2
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a new circle status icon
   * 
   * @param iW Width
   * @param iH Height
   * @param clr Colour
   */
  public StatusIconCircle( int iW, int iH, Color clr )
  {
    super( iW, iH, clr );
  }


  @Override
  protected void paintIconImpl( Area area, int iIconW, int iIconH )
  {
    // Fills the full icon box, so a non-square box gives an ellipse.
    area.add( new Area( new Ellipse2D.Double( 0, 0, iIconW, iIconH )));
  }
}
