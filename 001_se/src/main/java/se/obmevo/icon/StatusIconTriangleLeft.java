/*
 * Contributes a left-pointing triangle that fills the icon box to the shape area handed to
 * paintIconImpl.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.Area;

public class StatusIconTriangleLeft extends StatusIcon2 {
	private static final long	serialVersionUID	= 1L;

	public StatusIconTriangleLeft(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}
    
	@Override
	protected void paintIconImpl(Area area, int iIconW, int iIconH) {
		// The apex sits at the middle of the left edge, with y rounded down by integer division;
		// the base is the full right edge.
		int							rgiX[] = new int[] { 0, iIconW, iIconW };
		int							rgiY[] = new int[] { iIconH / 2, 0, iIconH };
		Area						areaT = new Area(new Polygon(rgiX, rgiY, rgiX.length));

		area.add(areaT);
	}                
}
