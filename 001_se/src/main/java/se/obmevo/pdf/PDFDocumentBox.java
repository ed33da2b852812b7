/*
 * Holds optional X, Y, width and height values and applies only the ones that are set to a PDFBox
 * rectangle, changing it in place.
 */
package se.obmevo.pdf;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PDFDocumentBox {

	public void convertBox(PDRectangle rectBox) {
		// Unset values keep the document's existing coordinates
		
    	if (mdX != null) rectBox.setLowerLeftX(mdX);
    	if (mdY != null) rectBox.setLowerLeftY(mdY);
    	// The upper edges are computed after the lower-left corner may have moved. For example, x
    	// = 10 and w = 100 give an upper-right X of 110.
    	if (mdW != null) rectBox.setUpperRightX(rectBox.getLowerLeftX() + mdW);
    	if (mdH != null) rectBox.setUpperRightY(rectBox.getLowerLeftY() + mdH);							
	}
	
	private Float mdX;
	private Float mdY;
	private Float mdW;
	private Float mdH;
	
	public void setH(Float dH) {mdH = dH;}
	
	public void setW(Float dW) {mdW = dW;}		
	
	public void setX(Float dX) {mdX = dX;}	
	
	public void setY(Float dY) {mdY = dY;}
	
	@Override
	public String toString() {
		return (mdX == null ? "-" : mdX) + ", " + (mdY == null ? "-" : mdY) + ", " + (mdW == null ? "-" : mdW) + ", " + (mdH == null ? "-" : mdH);
	}
}
