/*
 * Traces a five-pointed star as a ten-step closed path. All steps are the same length and turn
 * alternately by +72 and -144 degrees. The outline is then scaled to fit the icon and its bounds
 * are centred, so its raw size and position do not matter.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

/**
 * Simple extension of StatusIcon2 (paints a 5 pointed star)
 */
public class StatusIconPentagram extends StatusIcon2
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a pentagram status icon
   * 
   * @param iW Width
   * @param iH Height
   * @param clr Colour
   */
  public StatusIconPentagram( int iW, int iH, Color clr )
  {
    super( iW, iH, clr );
  }


  @Override
  protected void paintIconImpl( Area area, int iIconW, int iIconH )
  {
    Path2D.Float shapePentagram = new Path2D.Float();

    double angle = 0;
    double x     = 0;
    double y     = 0;
    double len   = Math.min( iIconW, iIconH );

    shapePentagram.moveTo(x, y);
    double dT = Math.toRadians(144);

    for(int i = 0; i < 10; ++i)
    {
      // Each step offset is truncated to whole units before it is added. The y step uses the
      // negated angle because screen y grows downward, so positive angles turn counter-clockwise
      // on screen.
      x += (int)(Math.cos(angle) * len);
      y += (int)(Math.sin(-angle) * len);

      shapePentagram.lineTo(x, y);

      // Step directions run 0, 72, -72, 0, -144, -72 degrees and on; each pair of steps forms one
      // point of the star.
      angle += (i % 2 == 0 ? 0.5 : -1) * dT;
    }
    shapePentagram.closePath();
    area.add( new Area( shapePentagram ));

    // A single factor for both axes keeps the star's proportions, so the tighter side decides.
    double dScale = Math.min( iIconW / area.getBounds2D().getWidth(), iIconH / area.getBounds2D().getHeight() );
    area.transform( AffineTransform.getScaleInstance( dScale, dScale ));

    double dX = ((double)iIconW - area.getBounds2D().getWidth()) / 2 - area.getBounds2D().getMinX();
    double dY = ((double)iIconH - area.getBounds2D().getHeight()) / 2 - area.getBounds2D().getMinY();
    area.transform( AffineTransform.getTranslateInstance( dX, dY ));
  }
}
