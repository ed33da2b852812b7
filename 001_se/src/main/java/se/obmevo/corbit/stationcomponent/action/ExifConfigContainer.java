/*
 * Keeps a namespace URI, a lowercased prefix and a list of XMPModel entries for that namespace.
 * Static helpers turn an XMPModel's value type into a list tag ("Bag" or "Seq"), a writable type
 * string and a list flag, and test a URI against a fixed table of common namespaces.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.xmp.XMPDataType;

public class ExifConfigContainer {

	/**
	 * Each entry ends in a separator, '/' or '#'. setNamespaceURI matches input against each entry
	 * with that last character removed.
	 */
	private static final String[] COMMON_NS = {

		"http://ns.adobe.com/xap/1.0/", // xmp
		"http://purl.org/dc/elements/1.1/", // dc
		"http://www.elpical.com/claro/synt1.0/", // synt
		"http://www.elpical.com/claro/synt1.0/struct#",
		"http://ns.adobe.com/exif/1.0/", // exif
		"http://ns.adobe.com/exif/1.0/aux/",
		"http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/", // iptc
		"http://ns.adobe.com/pdf/1.3/", // pdf
		"http://ns.adobe.com/photoshop/1.0/", // photoshop
		"http://ns.adobe.com/camera-raw-settings/1.0/",
		"http://ns.adobe.com/xap/1.0/rights/",
		"http://ns.adobe.com/tiff/1.0/"

	};

	

	private String mstrNamespaceURI;
	private String mstrPrefix;
	
	/**
	 * Stays null until xmpModels is first called, which creates it.
	 */
	private List<XMPModel> mlstXMP;

	/**
	 * Both setters run here, so the URI is normalised and the prefix lowercased. A null argument
	 * makes either setter throw NullPointerException.
	 */
	public ExifConfigContainer(String strNamespaceURI, String strPrefix) {
		setNamespaceURI(strNamespaceURI);
		setPrefix(strPrefix);
	}
	
	public void addModel(XMPModel xmpModel) {
		xmpModels().add(xmpModel);
	}


	/**
	 * Non-list value types give the empty string, so callers can test the result for emptiness;
	 * for example SEQ_DATE gives "Seq".
	 */
	public static String getListTag(XMPModel xmp) {
		String strListTag = "";
		switch (xmp.getValueType()) {
		case BAG:
			strListTag = "Bag";
			break;
		case SEQ_STRING: // fall through
		case SEQ_DATE:
			strListTag = "Seq";
			break;
		default:
			break;
		}
		return strListTag;
	}

	public String getNamespaceURI() {
		return mstrNamespaceURI;
	}

	public String getPrefix() {
		return mstrPrefix;
	}

	/**
	 * List types get a "+" suffix on their element type, so SEQ_DATE gives "date+" and BAG gives
	 * "string+". Any type the switch does not name falls back to "string".
	 */
	public static String getWritable(XMPModel xmp) {
		String strWritable = "string";
		switch (xmp.getValueType()) {
		case CI_STRING:
			strWritable = "string";
			break;
		case DATE:
			strWritable = "date";
			break;
		case LANGUAGE:
			strWritable = "lang-alt";
			break;
		case BAG:
			strWritable = "string+";
			break;
		case SEQ_STRING:
			strWritable = "string+";
			break;
		case SEQ_DATE:
			strWritable = "date+";
			break;
		case INT:
			strWritable = "integer";
			break;
		case BOOLEAN:
			strWritable = "boolean";
			break;
		case REAL:
			strWritable = "real";
			break;
		default:
			strWritable = "string";
		}
		return strWritable;
	}

	public static boolean isCustomNamespace(String strNS) {
		for (String namespace : COMMON_NS) {
			if (namespace.equals(strNS)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true for exactly the three types for which getListTag returns a non-empty tag.
	 */
	public static boolean isListItem(XMPModel xmp) {
		boolean fList = false;
		switch (xmp.getValueType()) {
		case BAG:  // fall through
		case SEQ_STRING: // fall through
		case SEQ_DATE:
			fList = true;
			break;
		default:
			fList = false;
		}
		return fList;
	}

	public void setNamespaceURI(String strNS) {
		mstrNamespaceURI = strNS;
		// Normalize a known namespace given without its trailing separator
		for (String namespace : COMMON_NS) {
			if (mstrNamespaceURI.equals (namespace.substring (0, namespace.length () - 1))) {
				mstrNamespaceURI = namespace;
				break;				
			}
		}
	}

	public void setPrefix(String strPrefix) {
		// toLowerCase() with no argument uses the default locale.
		mstrPrefix = strPrefix.toLowerCase();
	}

	/**
	 * Returns the live list, so entries that callers add or remove change the container.
	 */
	public List<XMPModel> xmpModels() {
		if (mlstXMP == null) {
			mlstXMP = new ArrayList<XMPModel>();			
		}
		return mlstXMP;
	}

}
