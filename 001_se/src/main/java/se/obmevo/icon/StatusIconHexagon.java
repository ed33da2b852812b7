/*
 * Builds a hexagon with flat top and bottom edges, scales it to fit the icon and centres it. Its
 * width is twice the side and its height is the side times the square root of 3.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

/**
 * Class for drawing a hexagon
 */
public class StatusIconHexagon extends StatusIcon2
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a new hexagon status icon
   * 
   * @param iW Width
   * @param iH Height
   * @param clr Colour
   */
  public StatusIconHexagon( int iW, int iH, Color clr )
  {
    super( iW, iH, clr );
  }

  @Override
  protected void paintIconImpl( Area area, int iIconW, int iIconH )
  {
    // Both terms simplify: the side is the smaller of H/√3 and W − H/√3. For 20 by 20 that gives
    // about 8.45, so the raw hexagon is about 16.9 wide and 14.6 high, and the scale below is
    // about 1.18.
    double dSide = Math.min(iIconH * 1.0f / 2.0f / Math.sin(Math.PI/3), iIconW - 2 * (iIconH * 1.0f / 2.0f / Math.tan(Math.PI/3)));

    double dH = Math.sin(Math.PI/3) * dSide * 2;
    double dW = dSide + 2 * Math.sin(Math.PI/6) * dSide;

    int iWPart = (int)(Math.sin(Math.PI/6) * dSide);

    int iHPart = (int)(dH / 2d);

    // Vertex coordinates are truncated to ints as they go into the Polygon.
    int[] rgiX = {iWPart,            (int)(iWPart + dSide), (int)dW,   (int)(iWPart + dSide), iWPart,                        0};
    int[] rgiY = {0,                 0,                     iHPart,    (int)dH,               (int)dH,                   iHPart};

    area.add( new Area( new Polygon(rgiX, rgiY, rgiX.length)));

    double dScale = Math.min((double)iIconW / dW, iIconH / dH);

    area.transform( AffineTransform.getScaleInstance(dScale, dScale ));

    // Bounds are whole pixels and the halving is integer division, so an odd leftover pixel falls
    // on the right or bottom.
    double dX = (iIconW - area.getBounds().width) / 2;
    double dY = (iIconH - area.getBounds().height) / 2;

    area.transform( AffineTransform.getTranslateInstance( dX, dY ));
  }
}
