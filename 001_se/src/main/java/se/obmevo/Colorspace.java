/*
 * Names color spaces, each paired with the text label that identifies it. parse maps a label back
 * to its constant.
 */
package se.obmevo;

public enum Colorspace
{
	CMY 		("CMY"),
	CMYK 		("CMYK"),
	GRAY 		("Gray"),
	HSB 		("HSB"),
	HSL 		("HSL"),
	HWB 		("HWB"),
	LAB 		("Lab"),
	LOG 		("Log"),
	NONE		(""),
	OHTA 		("OHTA"),
	REC601LUMA 	("Rec601Luma"),
	REC601YCBCR ("Rec601YCbCr"),
	REC709LUMA 	("Rec709Luma"),
	REC709YCBCR ("Rec709YCbCr"),
	RGB 		("RGB"),
	SRGB 		("sRGB"),
	TRANSPARENT ("Transparent"),
	XYZ 		("XYZ"),
	YCBCR 		("YCbCr"),
	YCC 		("YCC"),
	YIQ 		("YIQ"),
	YPBPR 		("YPbPr"),
	YUV 		("YUV")
	;
	
	private String mstrValue;
	
	public static Colorspace parse(String strValue)
	{
		for (Colorspace type : Colorspace.values())
		{
			if (type.getValue().equals(strValue))
			{
				return type;
			}
		}
		// A label with no exact, case-sensitive match returns null rather than a default. Null
		// input also returns null.
		return null;
	}
	
	Colorspace(String strValue)
	{
		mstrValue = strValue;
	}

	public String getValue()
	{
		return mstrValue;
	}
}
