/*
 * Lists the PDF page boxes, each with its string key; parse finds a box by exact, case-sensitive
 * key match.
 */
package com.pelbera;

/**
 * Enum of PDF Boxes
 */
public enum PDFBox {

	ART_BOX ("artBox"),
	BLEED_BOX ("bleedBox"),
	CROP_BOX ("cropBox"),
	MEDIA_BOX ("mediaBox"),
	TRIM_BOX ("trimBox");
	
	public static PDFBox parse(String strValue) {
		for(PDFBox box : PDFBox.values())
			if(box.getValue().equals(strValue))
				return box;
		// Reached for an unknown key or null input, so callers must check for null.
		return null;
	}
	
	private String mstrValue;
	
	PDFBox(String strValue) {
		mstrValue = strValue;
	}
	
	public String getValue() {
		return mstrValue;
	}
	
}
