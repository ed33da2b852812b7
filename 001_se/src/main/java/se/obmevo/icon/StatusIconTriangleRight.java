/*
 * Contributes a right-pointing triangle that fills the icon box to the shape area handed to
 * paintIconImpl.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.Area;

public class StatusIconTriangleRight extends StatusIcon2 {
	private static final long	serialVersionUID	= 1L;

    public StatusIconTriangleRight(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}


	@Override
	protected void paintIconImpl(Area area, int iIconW, int iIconH) {
		// The apex sits at the middle of the right edge, with y rounded down by integer division;
		// the base is the full left edge.
		int							rgiX[] = new int[] { iIconW, 0, 0 };
		int							rgiY[] = new int[] { iIconH / 2, 0, iIconH };
		Area						areaT = new Area(new Polygon(rgiX, rgiY, rgiX.length));

		area.add(areaT);
	}                
}
