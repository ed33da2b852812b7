/*
 * Lifecycle status codes plus the rendered images and temporary, millimetre-named box bounds of
 * one PDF page. The model is Serializable, and its status is read and set from outside.
 */
package se.obmevo.pdf;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;

public interface IPDFPageModel extends Serializable {
	/**
	 * Numeric order does not follow the lifecycle order: DOWNLOADING is 1, which sits below
	 * INITIATING, and ERROR is negative.
	 */
	public final static int STATUS_UNINITIATED			= 0;
	public final static int STATUS_INITIATING			= 2;
	public final static int STATUS_INITIATED			= 3;
	public final static int STATUS_RENDERING_2			= 4;
	public final static int STATUS_LOADED				= 5;		
	public final static int STATUS_DOWNLOADING	 		= 1;
	public final static int STATUS_ERROR				= -1;		
	
	public BufferedImage getPageImage();
	public BufferedImage getPageZoomedImage();
	
	public Rectangle2D.Float getBoxBoundsTempMM(String strBoxName);
	
	public boolean isBoxBoundsChanged(String strBoxName);
	
	public int getStatus();
	public void setStatus(int iStatus);	
}
