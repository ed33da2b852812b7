/*
 * Contributes a centred square to the icon shape area that the StatusIcon2 base class hands to
 * paintIconImpl.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class StatusIconSquare extends StatusIcon2 {
	
	private static final long	serialVersionUID	= 1L;

	public StatusIconSquare(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}


	@Override
	protected void paintIconImpl(Area area, int iIconW, int iIconH) {
		// The side is the shorter edge, centred on the other axis: a 20x10 box gives side 10 at x
		// 5, y 0.
		double							dL = Math.min(iIconW, iIconH), dX = ((double)iIconW - dL) / 2.0, dY = ((double)iIconH - dL) / 2.0;
		Area							areaT = new Area(new Rectangle2D.Double(dX, dY, dL, dL));
		
		area.add(areaT);
	}                
}
