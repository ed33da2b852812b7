/*
 * Contributes a downward-pointing triangle that fills the icon box to the shape area handed to
 * paintIconImpl.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.Area;

public class StatusIconTriangleDown extends StatusIcon2 {
	private static final long	serialVersionUID	= 1L;

    public StatusIconTriangleDown(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}


	@Override
	protected void paintIconImpl(Area area, int iIconW, int iIconH) {
		// The base runs along the top edge and the apex sits at bottom centre; integer division
		// puts the apex at x 4 for width 9.
		int							rgiX[] = new int[] { iIconW / 2, iIconW, 0 };
		int							rgiY[] = new int[] { iIconH, 0, 0 };
		Area						areaT = new Area(new Polygon(rgiX, rgiY, rgiX.length));

		area.add(areaT);
	}
}
