/*
 * Reads summary facts from a PDF and rewrites one page box on every page of a PDF. getPDFInfo
 * loads the file and collects the PDF/X version, output intents, PDF version, page count and the
 * five boxes of the first page into a map, converting points through LUtil.pt2mm. parseBox turns
 * the attributes of a boxCoordinates XML element into a PDFDocumentBox. The public setBox applies
 * that box to every page through its two private overloads, then saves the document through the
 * file item's output stream.
 */
package se.obmevo.pdf;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

public class PDFUtil {
	
    /**
     * These box IDs select which page box the private setBox reads and writes. Any other value
     * leaves the page unchanged.
     */
    public static final int ART_BOX        = 1;
    public static final int BLEED_BOX      = 2;
    public static final int CROP_BOX       = 3;
    public static final int MEDIA_BOX      = 4;
    public static final int TRIM_BOX       = 5;	
	
    /**
     * Returns a map keyed by names such as "pageCount", "cropBox" and "cropBox.location.x". Load
     * failures propagate as IOException, but the document is closed in every case.
     */
    public static Map<String, Object> getPDFInfo(IFileItem fileTmp, LogListener logger) throws IOException {
		Map<String, Object> mapInfo		= new HashMap<String, Object>();
		PDDocument docPDF 				= null;
		PDDocumentCatalog cat 			= null;
		PDPage pageFirst				= null;
		String strTmp					= null;
		
		try {
			if (logger != null && logger.isLogging(Level.FINE)) logger.log(Level.FINE, "Loading PDF file information for <b>" +  fileTmp.getFilePath() + "</b>");

			docPDF = PDDocument.load(fileTmp.getLocalFile());

			// PDF/X and output intents, may return null values
			strTmp = null;
			try {strTmp = (String) docPDF.getDocumentInformation().getPropertyStringValue("GTS_PDFXVersion");} catch (Exception ignore) {}
			
			// The custom metadata lookup runs only when the standard Info string is missing or
			// empty. Errors in either lookup are swallowed, so the "pdfxVersion" key may be
			// absent.
			if (strTmp == null || strTmp.length() == 0) try {strTmp = docPDF.getDocumentInformation().getCustomMetadataValue("GTS_PDFXVersion");} catch (Exception ignore) {}
			if (strTmp != null) mapInfo.put("pdfxVersion", strTmp);
			
			strTmp = null;
			try {			 
				// Builds a comma-separated list of the intents' info strings. For example, two
				// intents "A" and "B" give "A, B". With no intents, strTmp stays null and no key
				// is stored.
				for (PDOutputIntent t : docPDF.getDocumentCatalog().getOutputIntents()) { strTmp = (strTmp != null && strTmp.length() > 0) ? strTmp + ", " : ""; strTmp += t.getInfo(); }
			} catch (Exception ignore) {}
			if (strTmp != null) mapInfo.put("outputIntentProfile", strTmp);							
			
			cat = docPDF.getDocumentCatalog();
			mapInfo.put("version", String.valueOf(docPDF.getDocument().getVersion()));
			mapInfo.put("pageCount", new Integer(docPDF.getNumberOfPages()));
			
			// The very first page
			pageFirst = (cat == null || cat.getPages() == null || cat.getPages().getCount() < 1) ? null : cat.getPages().get(0);		
			
			if (pageFirst != null) {
				
				// For a page rotated 90 or 270 degrees, width and height are stored swapped, so
				// the sizes describe the page as displayed.
				boolean fSwapWH = pageFirst.getRotation() == 90 || pageFirst.getRotation() == 270;
				
				mapInfo.put("artBox", getSize(pageFirst.getArtBox(), fSwapWH));
				mapInfo.put("bleedBox", getSize(pageFirst.getBleedBox(), fSwapWH));
				mapInfo.put("cropBox", getSize(pageFirst.getCropBox(), fSwapWH));
				mapInfo.put("mediaBox", getSize(pageFirst.getMediaBox(), fSwapWH));
				mapInfo.put("trimBox", getSize(pageFirst.getTrimBox(), fSwapWH));
				
				// Lower-left locations are converted to millimetres but are not swapped for
				// rotation, unlike the sizes.
				mapInfo.put("artBox.location.x", LUtil.pt2mm(pageFirst.getArtBox().getLowerLeftX()));
				mapInfo.put("artBox.location.y", LUtil.pt2mm(pageFirst.getArtBox().getLowerLeftY()));
				mapInfo.put("bleedBox.location.x", LUtil.pt2mm(pageFirst.getBleedBox().getLowerLeftX()));
				mapInfo.put("bleedBox.location.y", LUtil.pt2mm(pageFirst.getBleedBox().getLowerLeftY()));
				mapInfo.put("cropBox.location.x", LUtil.pt2mm(pageFirst.getCropBox().getLowerLeftX()));
				mapInfo.put("cropBox.location.y", LUtil.pt2mm(pageFirst.getCropBox().getLowerLeftY()));
				mapInfo.put("mediaBox.location.x", LUtil.pt2mm(pageFirst.getMediaBox().getLowerLeftX()));
				mapInfo.put("mediaBox.location.y", LUtil.pt2mm(pageFirst.getMediaBox().getLowerLeftY()));
				mapInfo.put("trimBox.location.x", LUtil.pt2mm(pageFirst.getTrimBox().getLowerLeftX()));
				mapInfo.put("trimBox.location.y", LUtil.pt2mm(pageFirst.getTrimBox().getLowerLeftY()));
			}
			
			try {
				if (logger != null && logger.isLogging(Level.FINER)) {
					StringBuffer str = new StringBuffer();																		
					
					str.append("PDF file information for <b>" +  fileTmp.getFilePath() + "</b>").append("<table border=0 cellpadding=4 cellspacing=2>");						
					// Box sizes are float arrays, so they are printed as "width x height". All
					// other values use their own string form.
					for (String strK : mapInfo.keySet()) str.append("<tr><td>").append(strK).append("</td><td><b>").append(mapInfo.get(strK) instanceof float[] ? ((float[])mapInfo.get(strK))[0] + " x " + ((float[])mapInfo.get(strK))[1] : mapInfo.get(strK)).append("</b></td></tr>");
					str.append("</table>");					
					
					logger.log(Level.FINER, str.toString());
				}
			} catch (Exception ignore) {}
			
		} finally {
			try {if (docPDF != null) docPDF.close();} catch (Exception ignore) {}
		}

		
		docPDF 		= null;
		cat 		= null;
		pageFirst 	= null;
		strTmp		= null;
		
		return mapInfo;
	}
    
    
    private static float[] getSize(PDRectangle rectPage, boolean fSwapWH) {
    	float[] rgSize = new float[2];    	
    	// On a rotated page, the width lands in index 1 and the height in index 0. A null
    	// rectangle yields -1 in both slots.
    	rgSize[fSwapWH ? 1 : 0] = rectPage == null ? -1f : LUtil.pt2mm(rectPage.getWidth());
    	rgSize[fSwapWH ? 0 : 1] = rectPage == null ? -1f : LUtil.pt2mm(rectPage.getHeight());
    	return rgSize;
    }
    

    /**
     * Returns null when the XML is empty or has no non-empty x, y, w or h attribute. Because the
     * XPath starts with //, it picks the first boxCoordinates element anywhere in the document. A
     * missing attribute evaluates to an empty string and stays unset, and text that is not a
     * number makes Float.parseFloat throw NumberFormatException.
     */
    public static PDFDocumentBox parseBox(String strXML) throws XPathExpressionException, IllegalArgumentException, IOException {    	
    	Document doc 	= (strXML == null || strXML.length() < 1) ? null : LUtil.getXMLDocument(strXML);
    	Element elRoot	= doc == null ? null : doc.getDocumentElement();
    	String strX		= null;
    	String strY		= null;
    	String strW		= null;
    	String strH		= null;    	
    	PDFDocumentBox box	= null;
    	
    	strX = elRoot == null ? null : (String) LUtil.getXPathResult(elRoot, "//boxCoordinates/@x", null, XPathConstants.STRING);
    	strY = elRoot == null ? null : (String) LUtil.getXPathResult(elRoot, "//boxCoordinates/@y", null, XPathConstants.STRING);
    	strW = elRoot == null ? null : (String) LUtil.getXPathResult(elRoot, "//boxCoordinates/@w", null, XPathConstants.STRING);
    	strH = elRoot == null ? null : (String) LUtil.getXPathResult(elRoot, "//boxCoordinates/@h", null, XPathConstants.STRING);
    	
    	if ((strX != null && strX.length() > 0) || (strY != null && strY.length() > 0) || (strW != null && strW.length() > 0) || (strH != null && strH.length() > 0)) {
    		box = new PDFDocumentBox();
    		if (strX != null && strX.length() > 0) box.setX(Float.parseFloat(strX));
    		if (strY != null && strY.length() > 0) box.setY(Float.parseFloat(strY));
    		if (strW != null && strW.length() > 0) box.setW(Float.parseFloat(strW));
    		if (strH != null && strH.length() > 0) box.setH(Float.parseFloat(strH));    		
    	}
    	
    	return box;

    }
    
    

    /**
     * Loads the PDF, applies the box to every page, and writes the result back to the same file
     * item. If the item has no local file, nothing is loaded or saved. A failed save is logged at
     * SEVERE and is not thrown.
     */
    public static void setBox(IFileItem file, int iBoxID, PDFDocumentBox box, LogListener logger) throws IOException {

    	PDDocument doc 			= null;
    	PDDocumentCatalog catalog = null;
    	PDPageTree pageNode 	= null;
    	
    	if (logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER, "PDF Util loading file " + file + " (" + file.fileSize() + " bytes)");
    	
    	// Listener stays registered while the local file is in use
    	file.addLocalFileListener(null);
    	
    	try {
    		if (file.hasLocalFile()) {
		    	// If PDDocument.load fails, the IOException propagates, and the finally block
		    	// still removes the local file listener.
		    	doc				= PDDocument.load(file.getLocalFile());    	
		    	catalog 		= doc == null ? null : doc.getDocumentCatalog();
		    	pageNode		= catalog == null ? null : catalog.getPages();
		    	
		    	setBox(pageNode, iBoxID, box, logger);
		    	
		    	if (logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER, "PDF Util saving file " + file);
		    	
		    	try {
		    		doc.save(file.outputStream(false));
		    	} catch (Exception e) {
		    		if (logger != null && logger.isLogging(Level.SEVERE)) logger.log(Level.SEVERE, "Could not save PDF document " + file, e);
		    	} finally {
		    		// The output stream is closed whether or not the save succeeded.
		    		file.closeOutputStream();
		    	}
    		}
    	} finally {    	
    		try {if (doc != null) doc.close();} catch (Exception ignore) {}
    		// Remove the listener again
    		file.removeLocalFileListener(null);    		
    	}
    	// The size is read again here, after the save, so comparing it with the size logged at the
    	// start shows the effect of the write.
    	if (logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER, "PDF Util saved file " + file + " (" + file.fileSize() + " bytes)");
    	
    	doc				= null;    	
    	catalog 		= null;
    	pageNode		= null;
    }
       
    
    private static void setBox(PDPageTree pageNode, int iBoxID, PDFDocumentBox box, LogListener logger) {
    	// A null page tree gives a count of zero, so no page is touched.
    	int iM	= pageNode == null ? 0 : pageNode.getCount();
    	
    	for (int i = 0; i < iM; i++) setBox(pageNode.get(i), iBoxID, box, logger);
    }
    
    /**
     * Reads the selected box, lets the PDFDocumentBox overwrite its set fields, and stores it back
     * through the matching setter.
     */
    private static void setBox(PDPage page, int iBoxID, PDFDocumentBox box, LogListener logger) {
    	PDRectangle rectBox = null;
    	
    	if (logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER,"Sets PDF box [" + iBoxID + "] to " + box.toString());
    	
    	if (page != null) {
    		switch (iBoxID) {
    			case ART_BOX:
    				rectBox = page.getArtBox(); 
    				break;
    			case BLEED_BOX:
    				rectBox = page.getBleedBox(); 
    				break;
    			case CROP_BOX:
    				rectBox = page.getCropBox(); 
    				break;
    			case MEDIA_BOX:
    				rectBox = page.getMediaBox(); 
    				break;
    			case TRIM_BOX:
    				rectBox = page.getTrimBox(); 
    				break;
    		}
    		
    		// rectBox stays null for an unknown box ID, which ends up in the "could not be read"
    		// log branch.
    		if (rectBox != null) {
    			
    			if (logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER,"Original box: " + rectBox.toString());
    			if (logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER,"Original box (lx, ly, ux, uy): " + rectBox.getLowerLeftX() + ", " + rectBox.getLowerLeftY() + ", " + rectBox.getUpperRightX() + ", " + rectBox.getUpperRightY());    			
    			
    			// PDFBox getters can return a box derived from another one, for example the crop
    			// box when no bleed box is present. The setter call below therefore stores the
    			// edited rectangle as this page's own entry for the chosen box.
    			box.convertBox(rectBox);
    			
    			if (logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER,"Modified box: " + rectBox.toString());    			
    			
    			switch (iBoxID) {
    				case ART_BOX:
    					page.setArtBox(rectBox); 
    					break;
    				case BLEED_BOX:
    					page.setBleedBox(rectBox); 
    					break;
    				case CROP_BOX:
    					page.setCropBox(rectBox); 
    					break;
    				case MEDIA_BOX:
    					page.setMediaBox(rectBox); 
    					break;
    				case TRIM_BOX:
    					page.setTrimBox(rectBox); 
    					break;
    			}    			
    		} else {
    			if (logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER,"Original box could not be read");
    		}
    	}    	
    	rectBox = null;
    }
}
