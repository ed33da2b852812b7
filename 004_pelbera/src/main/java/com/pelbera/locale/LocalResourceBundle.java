package com.pelbera.locale;

import com.pelbera.Configuration;
import com.pelbera.util.FileUtil;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The resource bundle on the base of local xml file.
 */
public class LocalResourceBundle extends ListResourceBundle {

	/**
	 * The resource hash map in which key text pair is hold.
	 */
	private Map<String,Object> mhsResource;

	/**
	 * The object array of all keys and their corresponding values.
	 */
	private Object[][] mrgrgContent;

	/**
	 * Constructor using a file of xml document.
	 * @param fileXML The file of xml document.
	 * @param parent The parent resource bundle.
	 * @throws IOException Thrown if it occurs an I/O error.
	 */
	public LocalResourceBundle(File fileXML, ResourceBundle parent) throws IOException {
		// Parent is set first so lookups can fall back to it for keys this bundle lacks.
		setParent(parent);
		Document doc = null;
		doc = StringUtil.getXMLDocument(FileUtil.readFile(fileXML));
		// XPath and argument failures are rethrown as IOException so callers handle one exception
		// type; only the message is kept.
		try {
			init(doc.getDocumentElement());
		} catch (XPathExpressionException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Constructor using a path of xml file.
	 * @param strPath The path of xml file.
	 * @param parent The parent resource bundle.
	 * @throws IOException Thrown if it occurs an I/O error.
	 */
	public LocalResourceBundle(String strPath, ResourceBundle parent) throws IOException {
		setParent(parent);
		Configuration config;
		config = new Configuration();
		config.load(strPath);
		init(config);
	}

	/**
	 * Constructor using a URL of xml file.
	 * @param url The URL of xml file.
	 * @param parent The parent resource bundle.
	 * @param iTimeout The timeout for loading the URL.
	 * @throws Exception Thrown if it occurs an error.
	 */
	public LocalResourceBundle(URL url, ResourceBundle parent, int iTimeout ) throws Exception {
		setParent(parent);
		Configuration config;
		config = new Configuration();
		config.load(url, iTimeout);
		init(config);
	}

	/**
	 * Inserts a parent resource bundle.
	 * @param resource The resource bundle to insert.
	 */
	public void insertParent( ResourceBundle resource ){
		// Walks down the parent chain and attaches the bundle at the end. If the last parent is
		// not a LocalResourceBundle, the bundle is silently not inserted.
		if ( parent==null ){
			setParent(resource);
		} else {
			if ( parent instanceof LocalResourceBundle ){
				((LocalResourceBundle)parent).insertParent(resource);
			}
		}
	}

	/**
	 * Method for initialization of resource bundle using configuration object.
	 * @param config The configuration object.
	 */
	private void init(Configuration config) {
		// Reads every key of the TEXT group. A list value becomes a String array and any other
		// value its toString() form. A null value throws NullPointerException, and an empty or
		// missing group gives an empty bundle.
		mhsResource = new HashMap<String,Object>();
		List<String> vKey = null;
		String strID = null;
		Object objText = null;
		String[] rgstr = null;

		vKey = config.getGroupKeys("TEXT");
		int iM = vKey==null ? 0 : vKey.size();
		for (int i=0; i< iM; i++) {
			strID = vKey.get(i);
			objText = config.getValue("TEXT", strID);
			if (objText instanceof List) {
				rgstr = new String[((List)objText).size()];
				for (int iR=0; iR< rgstr.length; iR++){
					rgstr[iR] = (String) ((List)objText).get(iR);
				}
				mhsResource.put(strID, rgstr);
			} else {
				mhsResource.put( strID, objText.toString() );
			}
		}
		vKey = null; strID = null; objText = null; rgstr = null;
	}

	/**
	 * Method for initialization of resource bundle using xml element.
	 * @param elRoot The xml element.
	 * @throws XPathExpressionException Thrown if an xpath expression error occurs.
	 * @throws IllegalArgumentException Thrown if an xpath expression error occurs.
	 */
	private void init(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		NodeList lstItem = null;
		String strID = null;
		Object objText = null;
		mhsResource = new HashMap<String,Object>();
		// Each translationItem element supplies the key from its key attribute and the value from
		// its text child. A missing attribute or child evaluates to an empty string, and duplicate
		// keys keep the last item.
		lstItem = (NodeList) StringUtil.getXPathResult(elRoot, "//translationItem", null, XPathConstants.NODESET);

		int iM = lstItem == null ? 0 : lstItem.getLength();
		for (int i=0; i< iM; i++) {
			strID = (String) StringUtil.getXPathResult((Element)lstItem.item(i), "./@key", null, XPathConstants.STRING);
			objText = StringUtil.getXPathResult((Element)lstItem.item(i), "./text", null, XPathConstants.STRING);
			mhsResource.put( strID, objText.toString() );
		}
		lstItem = null; strID = null; objText = null;
	}

	/* (non-Javadoc)
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	protected Object[][] getContents() {
		// The key/value table is built once from the map and cached. Row order follows HashMap
		// iteration and is not defined.
		if ( mrgrgContent==null ){
			Iterator<String> enm = mhsResource.keySet().iterator();
			String strID = null;
			Object objValue = null;
			int iIndex = 0;
			mrgrgContent = new Object[mhsResource.size()][2];
			while ( enm.hasNext() ){
				strID = enm.next();
				objValue = mhsResource.get(strID);
	
				mrgrgContent[iIndex][0] = strID;
				mrgrgContent[iIndex++][1] = objValue;
			}
		}
		return mrgrgContent;
	}

}
