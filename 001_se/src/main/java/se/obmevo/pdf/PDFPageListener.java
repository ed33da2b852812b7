/*
 * Callbacks that a page model fires on status changes, temporary box-bound edits and a finished
 * zoomed render.
 */
package se.obmevo.pdf;

import java.awt.geom.Rectangle2D;
import java.util.EventListener;

public interface PDFPageListener extends EventListener {
	
	public void pdfStatusChange(IPDFPageModel model);
	
	public void pdfBoxBoundsTemporaryChanged(IPDFPageModel model, String strTag, Rectangle2D.Float boxTmp);
	
	public void pdfZoomedImageRendered(IPDFPageModel model);

}
