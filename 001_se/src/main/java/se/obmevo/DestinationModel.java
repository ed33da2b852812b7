/*
 * Holds where and how a file is delivered: root, routing and safety-local folders, a file name,
 * two flags and an optional Dropbox app UID. Values come in from destination XML (parse), from
 * flat setup-map keys (parseDestination) or from explicit fallbacks (convertToDestination). They
 * go out as XML (toXMLElement, exportDestination, Java serialization) or as a cached HTML table.
 * Every setter reports a change through firePropertyChange, which this class overrides to drop the
 * HTML cache, so toHTML reflects the latest values. Getters turn unset fields into "" or false.
 */
package se.obmevo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class DestinationModel extends ALModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These property names are passed to firePropertyChange by the matching setters. Listeners
	 * must compare against these strings exactly as written.
	 */
	public static final String PROPERTY_DROPBOX_APP_UID			= "destinaton.dropboxAppUID";
	public static final String PROPERTY_ROOT 					= "destinaton.rootFolder";
	public static final String PROPERTY_ROUTING 				= "destination.routingFolder";
	public static final String PROPERTY_SAFETY_LOCAL			= "destinaton.safetyLocalFolder";
	public static final String PROPERTY_FILE_NAME				= "destination.fileName";
	public static final String PROPERTY_KEEP_FOLDER_STRUCTURE	= "destination.keepFolderStructure";
	public static final String PROPERTY_OVERWRITE				= "destination.overwrite";

	private String			mstrDropboxAppUID;
	private String 			mstrRoot;
	private String 			mstrRouting;
	private String			mstrSafetyLocal;
	private String			mstrFileName;
	/**
	 * Kept as Boolean so that null means never stored. toHTML lists a flag only when its field is
	 * non-null, while the getters read null as false.
	 */
	private Boolean			mfKeepFolderStructure;
	private Boolean			mfOverwrite;
	/**
	 * Cached output of toHTML. Null means the cache must be rebuilt, and every property change
	 * resets it to null.
	 */
	private StringBuffer	mstrHTML;

	/**
	 * The destination key and the three fallback names are keys into mapSetup, not values.
	 * Fallbacks are read only when the destination key is absent from the map.
	 */
	@SuppressWarnings("unchecked")
	public static DestinationModel convertToDestination(Map<String, ?> mapSetup, String strDestinationKey, String strFallbackRoot, String strFallbackRouting, String strFallbackFileName)
	{
		DestinationModel dest = new DestinationModel();
		if (mapSetup.containsKey(strDestinationKey))
		{
			try
			{
				// A parse failure is only printed. Fields set before the failure keep their
				// values, and no fallback is applied. A non-String value under the key throws
				// ClassCastException, which this catch also swallows.
				dest.parse((String) mapSetup.get(strDestinationKey));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// In this branch a non-String value under a fallback key throws ClassCastException to
			// the caller.
			if (dest.getRootFolder().length() < 1 && strFallbackRoot != null && mapSetup.containsKey(strFallbackRoot))
				dest.setRootFolder((String) mapSetup.get(strFallbackRoot));
			if (dest.getRoutingFolder().length() < 1 && strFallbackRouting != null && mapSetup.containsKey(strFallbackRouting))
				dest.setRoutingFolder((String) mapSetup.get(strFallbackRouting));
			if (dest.getFileName().length() < 1 && strFallbackFileName != null && mapSetup.containsKey(strFallbackFileName))
				dest.setFileName((String) mapSetup.get(strFallbackFileName));
		}
		return dest;
	}

	/**
	 * Try to parse destination information, if something is wrong return an empty destination.
	 */
	public static DestinationModel convertToDestination(String strDestinationXML, String strFallbackRoot, String strFallbackRouting, String strFallbackFileName)
	{
		// Unlike the map variant, the fallbacks here are literal values. They apply only when the
		// XML is null or empty; malformed XML leaves whatever parse set before failing, and no
		// fallbacks are used.
		DestinationModel dest = new DestinationModel();
		if (strDestinationXML != null && strDestinationXML.length() > 0)
		{
			try
			{
				dest.parse(strDestinationXML);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			if (dest.getRootFolder().length() < 1 && strFallbackRoot != null)
				dest.setRootFolder(strFallbackRoot);
			if (dest.getRoutingFolder().length() < 1 && strFallbackRouting != null)
				dest.setRoutingFolder(strFallbackRouting);
			if (dest.getFileName().length() < 1 && strFallbackFileName != null)
				dest.setFileName(strFallbackFileName);
		}
		return dest;
	}
	
	public static void exportDestination(DestinationModel destination, Map<String, String> mapSetup, String strPrefix) throws TransformerException, IOException
	{
		// Writes under prefix + "destinationXML", the same key that parseDestination(Map, prefix)
		// reads. A null prefix means no prefix, so prefix "out." gives key "out.destinationXML". A
		// null destination stores "".
		mapSetup.put((strPrefix == null ? "" : strPrefix) + "destinationXML", destination == null ? "" : LUtil.formatXML(destination.toXMLElement()));
	}

	@Override
	protected void firePropertyChange(String strPropertyName, Object objOld, Object objNew)
	{
		// The cache is cleared before listeners are notified, so a listener that calls toHTML
		// already gets a rebuilt table.
		mstrHTML = null;

		super.firePropertyChange(strPropertyName, objOld, objNew);
	}
	
	public String getDropboxAppUID()
	{
		return mstrDropboxAppUID == null ? "" : mstrDropboxAppUID;
	}
	
	public String getFileName()
	{
		return mstrFileName == null ? "" : mstrFileName;
	}

	public boolean getKeepFolderStructure()
	{
		return mfKeepFolderStructure == null ? false : mfKeepFolderStructure.booleanValue();
	}
	
	public boolean getOverwrite()
	{
		return mfOverwrite == null ? false : mfOverwrite.booleanValue();
	}

	public String getRootFolder()
	{
		return mstrRoot == null ? "" : mstrRoot;
	}

	public String getRoutingFolder()
	{
		return mstrRouting == null ? "" : mstrRouting;
	}

	public String getSafetyLocalFolder()
	{
		return mstrSafetyLocal == null ? "" : mstrSafetyLocal;
	}
			
	public boolean isDropboxDestination()
	{
		// A UID made only of whitespace counts as no Dropbox destination.
		if (getDropboxAppUID() == null || getDropboxAppUID().trim().length() <= 0)
		{
			return false;
		}
		return true;
	}
	
	public void parse(String strXML) throws XPathExpressionException, IllegalArgumentException, IOException
	{
		// Null or empty XML gives a null element. parse(Element) treats that as an empty
		// destination and resets every field to "" or false.
		Document doc =  strXML == null || strXML.length() < 1 ? null : LUtil.getXMLDocument(strXML);
		Element el = doc == null ? null : doc.getDocumentElement();
		
		parse(el);
	}
	
	public void parse(Element elRoot) throws XPathExpressionException, IllegalArgumentException
	{
		String strTmp = null;
		// Each value is the string result of an XPath on one child element, and a null elRoot
		// gives "" for all of them. Fields are set one at a time, so listeners get a separate
		// event per changed field. An XPath failure partway leaves the earlier fields already
		// updated.
		setRootFolder((String) (elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./rootFolder", null, XPathConstants.STRING)));
		setRoutingFolder((String) (elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./routingFolder", null, XPathConstants.STRING)));
		setSafetyLocalFolder((String) (elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./safetyLocalFolder", null, XPathConstants.STRING)));
		setFileName((String) (elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./fileName", null, XPathConstants.STRING)));
		strTmp = (String) (elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./keepFolderStructure", null, XPathConstants.STRING));
		// Only the exact text "true" sets the flag; "TRUE", "yes" or an empty element give false.
		// Storing false on a flag that was never set returns early in the setter, so the field
		// stays null.
		setKeepFolderStructure("true".equals(strTmp));
		strTmp = (String) (elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./overwrite", null, XPathConstants.STRING));
		setOverwrite("true".equals(strTmp));
		// Read last although toXMLElement writes it first. The order does not matter, because each
		// XPath looks up its own child.
		strTmp = (String) (elRoot == null ? "" : LUtil.getXPathResult(elRoot, "./dropboxAppUID", null, XPathConstants.STRING));
		setDropboxAppUID(strTmp);
		strTmp = null;
	}
	
	public static DestinationModel parseDestination(Element elRoot)  throws XPathExpressionException, IllegalArgumentException, IOException
	{
		// Unlike convertToDestination, exceptions from parse propagate to the caller.
		DestinationModel dest = new DestinationModel();
		dest.parse(elRoot);
		return dest;
	}
	
	public static DestinationModel parseDestination(Map<String, String> mapSetup, String strPrefix)  throws XPathExpressionException, IllegalArgumentException, IOException
	{
		DestinationModel dest = new DestinationModel();
		String strFallback = null;
		// The XML key takes the prefix, but the fallback keys below do not. The fallback path runs
		// when the XML key is absent or its value is empty.
		if (!mapSetup.containsKey((strPrefix == null ? "" : strPrefix) + "destinationXML") || mapSetup.get((strPrefix == null ? "" : strPrefix) + "destinationXML").length() <= 0)
		{
			// Within each group, keys are tried in order and the first non-empty value wins.
			// Example: {".destinationRoot": "/a", "destinationFolder": "/b"} gives root "/a". If
			// ".destinationRoot" is "" instead, the root becomes "/b". When no key matches, the
			// field is set to "".
			strFallback = "";
			// Root
			if (strFallback.length() == 0 && mapSetup.containsKey("rootFolder")) strFallback = mapSetup.get("rootFolder");
			if (strFallback.length() == 0 && mapSetup.containsKey(".destinationRoot")) strFallback = mapSetup.get(".destinationRoot");
			if (strFallback.length() == 0 && mapSetup.containsKey("destinationFolder")) strFallback = mapSetup.get("destinationFolder");
			dest.setRootFolder(strFallback);

			strFallback = "";
			// Routing Folder
			if (strFallback.length() == 0 && mapSetup.containsKey("routingFolder")) strFallback = mapSetup.get("routingFolder");
			if (strFallback.length() == 0 && mapSetup.containsKey("moveFileFolder")) strFallback = mapSetup.get("moveFileFolder");
			if (strFallback.length() == 0 && mapSetup.containsKey("copyFileFolder")) strFallback = mapSetup.get("copyFileFolder");
			if (strFallback.length() == 0 && mapSetup.containsKey("unzippedFolder")) strFallback = mapSetup.get("unzippedFolder");
			if (strFallback.length() == 0 && mapSetup.containsKey(".destinationDynamic")) strFallback = mapSetup.get(".destinationDynamic");
			if (strFallback.length() == 0 && mapSetup.containsKey("destinationRouting")) strFallback = mapSetup.get("destinationRouting");
			if (strFallback.length() == 0 && mapSetup.containsKey(".serverPath")) strFallback = mapSetup.get(".serverPath");
			if (strFallback.length() == 0 && mapSetup.containsKey(".subDestination")) strFallback = mapSetup.get(".subDestination");
			dest.setRoutingFolder(strFallback);

			strFallback = "";
			// Name Pattern
			if (strFallback.length() == 0 && mapSetup.containsKey("nameChange")) strFallback = mapSetup.get("nameChange");
			if (strFallback.length() == 0 && mapSetup.containsKey("fileNameChange")) strFallback = mapSetup.get("fileNameChange");
			if (strFallback.length() == 0 && mapSetup.containsKey(".nameChange")) strFallback = mapSetup.get(".nameChange");
			if (strFallback.length() == 0 && mapSetup.containsKey(".fileName")) strFallback = mapSetup.get(".fileName");
			dest.setFileName(strFallback);

			strFallback = "";
			// Create Original Folder Structure
			if (strFallback.length() == 0 && mapSetup.containsKey("keepFolderStructure")) strFallback = mapSetup.get("keepFolderStructure");
			if (strFallback.length() == 0 && mapSetup.containsKey("keepFolderStructure;")) strFallback = mapSetup.get("keepFolderStructure;");
			// A flag is true only for the exact text "true", and an absent key gives false. The
			// key "keepFolderStructure;" is checked only when "keepFolderStructure" gave nothing.
			dest.setKeepFolderStructure(("true".equals(strFallback) ? Boolean.TRUE : Boolean.FALSE));

			strFallback = "";
			// Overwrite files with same name
			if (strFallback.length() == 0 && mapSetup.containsKey("overWrite")) strFallback = mapSetup.get("overWrite");
			dest.setOverwrite(("true".equals(strFallback) ? Boolean.TRUE : Boolean.FALSE));
		}
		else
		{
			// Parse errors propagate here, unlike in convertToDestination.
			dest.parse(mapSetup.get((strPrefix == null ? "" : strPrefix) + "destinationXML"));
		}
		strFallback = null;
		return dest;
	}

	/**
	 * Custom serialization: the whole state travels as one formatted XML string written by
	 * writeObject. Default field data is neither written nor read, and mstrHTML is rebuilt on
	 * demand.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		try
		{
			parse(in.readUTF());
		}
		catch (XPathExpressionException ex)
		{
			// XPath and argument failures reach the deserializing caller as IOException, with the
			// original exception attached as the cause.
			throw new IOException("Could not parse XML", ex);
		}
		catch (IllegalArgumentException ex)
		{
			throw new IOException("Could not read", ex);
		}
	}

	/**
	 * Serialization calls this when the stream holds no data for this class. It sets nothing, so
	 * the getters then return "" and false.
	 */
	private void readObjectNoData() throws ObjectStreamException
	{}
	
	public void setDropboxAppUID(String strDropboxAppUID)
	{
		// A non-null value equal to the current one returns without an event. A null value skips
		// that check, is stored as "", and always reaches firePropertyChange, which also drops the
		// HTML cache. The other string setters follow the same pattern.
		if (strDropboxAppUID != null && strDropboxAppUID.equals(getDropboxAppUID()))
			return;

		String strOld = getDropboxAppUID();
		mstrDropboxAppUID = strDropboxAppUID == null ? "" : strDropboxAppUID;

		firePropertyChange(PROPERTY_DROPBOX_APP_UID, strOld, getDropboxAppUID());
		strOld = null;
	}
	
	public void setFileName(String strFileName)
	{
		if (strFileName != null && strFileName.equals(getFileName()))
			return;

		String strOld = getFileName();
		mstrFileName = strFileName == null ? "" : strFileName;

		firePropertyChange(PROPERTY_FILE_NAME, strOld, getFileName());
		strOld = null;
	}
	
	public void setKeepFolderStructure(Boolean fKeepFolderStructure)
	{
		// Unlike the string setters, this setter stores null as is. It compares against the
		// getter, which reads null as false, so passing FALSE to an unset flag returns early and
		// leaves the field null.
		if (fKeepFolderStructure != null && fKeepFolderStructure.equals(getKeepFolderStructure()))
			return;

		Boolean fOld = getKeepFolderStructure();
		mfKeepFolderStructure = fKeepFolderStructure;

		// The old and new values passed are getter results, so a null field is reported as false.
		firePropertyChange(PROPERTY_KEEP_FOLDER_STRUCTURE, fOld, getKeepFolderStructure());
		fOld = null;
	}
	
	public void setOverwrite(Boolean fOverwrite)
	{
		if (fOverwrite != null && fOverwrite.equals(getOverwrite()))
			return;

		Boolean fOld = getOverwrite();
		mfOverwrite = fOverwrite;

		firePropertyChange(PROPERTY_OVERWRITE, fOld, getOverwrite());
		fOld = null;
	}
		
	public void setRootFolder(String strRootFolder)
	{
		if (strRootFolder != null && strRootFolder.equals(getRootFolder()))
			return;

		String strOld = getRootFolder();
		mstrRoot = strRootFolder == null ? "" : strRootFolder;

		firePropertyChange(PROPERTY_ROOT, strOld, getRootFolder());
		strOld = null;
	}

	public void setRoutingFolder(String strRoutingFolder)
	{
		if (strRoutingFolder != null && strRoutingFolder.equals(getRoutingFolder()))
			return;

		String strOld = getRoutingFolder();
		mstrRouting = strRoutingFolder == null ? "" : strRoutingFolder;

		firePropertyChange(PROPERTY_ROUTING, strOld, getRoutingFolder());
		strOld = null;
	}
	
	public void setSafetyLocalFolder(String strSafetyLocalFolder)
	{
		if (strSafetyLocalFolder != null && strSafetyLocalFolder.equals(getSafetyLocalFolder()))
			return;

		String strOld = getSafetyLocalFolder();
		mstrSafetyLocal = strSafetyLocalFolder == null ? "" : strSafetyLocalFolder;

		firePropertyChange(PROPERTY_SAFETY_LOCAL, strOld, getSafetyLocalFolder());
		strOld = null;
	}

	public String toHTML()
	{
		// Built once and reused until a property change clears mstrHTML. Empty string fields are
		// left out, and a flag row appears only once that flag is non-null. Example: on a fresh
		// model, setOverwrite(false) adds no Overwrite row, because that call returns early. After
		// setOverwrite(true) then setOverwrite(false), the row shows false.
		if (mstrHTML == null)
		{
			mstrHTML = new StringBuffer();
			mstrHTML.append("<table border=0 cellpadding=6 cellspacing=4>");
			if (getDropboxAppUID() != null && getDropboxAppUID().length() > 0)
				mstrHTML.append("<tr><td>Dropbox app UID</td><td>").append(LUtil.string2safeXMLLog(getDropboxAppUID())).append("</td></tr>");
			if (getRootFolder() != null && getRootFolder().length() > 0)
				mstrHTML.append("<tr><td>Root folder</td><td>").append(LUtil.string2safeXMLLog(getRootFolder())).append("</td></tr>");
			if (getRoutingFolder() != null && getRoutingFolder().length() > 0)
				mstrHTML.append("<tr><td>Routing folder</td><td>").append(LUtil.string2safeXMLLog(getRoutingFolder())).append("</td></tr>");
			if (getSafetyLocalFolder() != null && getSafetyLocalFolder().length() > 0)
				mstrHTML.append("<tr><td>Safety local folder</td><td>").append(LUtil.string2safeXMLLog(getSafetyLocalFolder())).append("</td></tr>");
			if (getFileName() != null && getFileName().length() > 0)
				mstrHTML.append("<tr><td>File name</td><td>").append(LUtil.string2safeXMLLog(getFileName())).append("</td></tr>");
			if (mfKeepFolderStructure != null)
				mstrHTML.append("<tr><td>Keep folder structure</td><td>").append(getKeepFolderStructure()).append("</td></tr>");
			if (mfOverwrite != null)
				mstrHTML.append("<tr><td>Overwrite</td><td>").append(getOverwrite()).append("</td></tr>");
			mstrHTML.append("</table>");
		}
		return mstrHTML.toString();
	}
	
	public Element toXMLElement() throws IOException
	{
		// Always writes all seven children, including empty ones, with the flags as "true" or
		// "false". The element names match the paths read by parse(Element).
		Document doc = LUtil.getEmptyDocument("destination");
		Element elRoot = doc.getDocumentElement();
		Element elTmp = null;

		elTmp = doc.createElement("dropboxAppUID");
		elTmp.appendChild(doc.createTextNode(getDropboxAppUID()));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("rootFolder");
		elTmp.appendChild(doc.createTextNode(getRootFolder()));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("routingFolder");
		elTmp.appendChild(doc.createTextNode(getRoutingFolder()));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("safetyLocalFolder");
		elTmp.appendChild(doc.createTextNode(getSafetyLocalFolder()));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("fileName");
		elTmp.appendChild(doc.createTextNode(getFileName()));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("keepFolderStructure");
		elTmp.appendChild(doc.createTextNode((getKeepFolderStructure() ? "true" : "false")));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("overwrite");
		elTmp.appendChild(doc.createTextNode((getOverwrite() ? "true" : "false")));
		elRoot.appendChild(elTmp);

		return elRoot;
	}

	private void writeObject(ObjectOutputStream out) throws IOException, TransformerException
	{
		// writeUTF can encode at most 65535 bytes, so larger XML fails with
		// UTFDataFormatException. readObject passes this string to parse(String).
		out.writeUTF(LUtil.formatXML(toXMLElement()));
	}
}
