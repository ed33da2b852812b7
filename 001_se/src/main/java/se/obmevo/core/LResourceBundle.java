package se.obmevo.core;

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
 * Translation bundle filled from an XML file or a Configuration, keeping its parent bundle for
 * lookups of keys it lacks.
 */
public class LResourceBundle extends ListResourceBundle {
	/**
	 * Constructor that loads the translation items from an XML file.
	 * @param fileXML
	 * @param parent
	 * @throws IOException 
	 */
	public LResourceBundle(File fileXML, ResourceBundle parent) throws IOException {
		// Save references
		setParent(parent);
		// Rebuild document
		Document doc = null;
		doc = LUtil.getXMLDocument(  LUtil.readFile(fileXML)  );
		try {
			// XPath and argument failures are rethrown as IOException so callers handle a single
			// exception type; only the message is kept.
			init(doc.getDocumentElement());
		} catch (XPathExpressionException e) {throw new IOException(e.getMessage());
		} catch (IllegalArgumentException e) {throw new IOException(e.getMessage());}
	}
	/**
	 * Konstruktor som laddar fr√•n fil.
	 * 
	 * @param strPath
	 * @param parent
	 * @throws IOException 
	 */
	public LResourceBundle(String strPath, ResourceBundle parent) throws IOException {
		// Save references
		setParent(parent);
		// Read file
		Configuration cfig = new Configuration();
		cfig.load(strPath);
		init(cfig);
	}
	/**
	 * Konstruktor som laddar
	 * @param url
	 * @param parent
	 * @param iTimeout
	 * @throws Exception
	 */
	public LResourceBundle(URL url, ResourceBundle parent, int iTimeout) throws Exception {
		// Save references
		setParent(parent);
		// Read file
		Configuration cfig = new Configuration();
		cfig.load(url, iTimeout);
		init(cfig);
	}
	/**
	 * Inserts base (most generic) resource bundle on the top of the parent chain.
	 * @param resource
	 */
	public void insertParent(ResourceBundle resource) {
		// Walks to the end of the chain of LResourceBundle parents and attaches the resource
		// there. A parent of any other bundle type ends the walk and the resource is dropped.
		if(parent == null) {
			setParent(resource);
		} else if(parent instanceof LResourceBundle) {
			((LResourceBundle) parent).insertParent(resource);
		}
	}
	/**
	 * Reads the entries of the TEXT group.
	 * @param cfig
	 */
	private void init(Configuration cfig) {
		// Compose
		mhsResource = new HashMap<String, Object>();
		// Read values
		List<String> vKey = null;
		String strID = null;
		Object objText = null;
		String[] rgstr = null;
		vKey = cfig.getGroupKeys("TEXT");
		// A missing TEXT group gives zero keys and an empty bundle.
		int iM = vKey==null ? 0 : vKey.size();
		for(int i=0;i<iM;i++) {
			strID = vKey.get(i);
			objText = cfig.getValue("TEXT", strID);
			// A list value becomes a String array; each element is cast, so a non-String element
			// throws ClassCastException.
			if(objText instanceof List) {
				rgstr = new String[((List<?>) objText).size()];
				for(int iR=0;iR<rgstr.length;iR++) rgstr[iR] = (String) ((List<?>) objText).get(iR);
				mhsResource.put(strID, rgstr);
			} else {
				// A key whose value is null throws NullPointerException here.
				mhsResource.put(strID, objText.toString());
			}
		}
		vKey = null;
		strID = null;
		objText = null;
		rgstr = null;
		
	}
	/**
	 * Reads all translationItem elements below the root.
	 * @param elRoot
	 * @throws XPathExpressionException
	 * @throws IllegalArgumentException
	 */
	private void init(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		// Get
		NodeList lstItem = null;
		String strID = null;
		Object objText = null;
		// Compose
		mhsResource = new HashMap<String, Object>();
		// Read values
		lstItem = (NodeList) LUtil.getXPathResult(elRoot, "//translationItem", null, XPathConstants.NODESET);
		int iM = lstItem==null ? 0 : lstItem.getLength();
		for(int i=0;i<iM;i++) {
			// A translationItem with no key attribute is stored under the empty string, and items
			// with the same key overwrite each other, so the last one wins.
			strID = (String) LUtil.getXPathResult((Element) lstItem.item(i), "./@key", null, XPathConstants.STRING);
			// A STRING XPath result is an empty string, not null, when the text child is missing.
			objText = LUtil.getXPathResult((Element) lstItem.item(i), "./text", null, XPathConstants.STRING);
			mhsResource.put(strID, objText.toString());
		}
		// Release
		lstItem = null;
		strID = null;
		objText = null;
	}
	/**
	 * The array is built once from the map and cached. Later changes to the map are not seen, and
	 * the row order follows the HashMap.
	 */
	protected Object[][] getContents() {
		// Local
		if(mrgrgContent==null) {
			Iterator<String> enm = mhsResource.keySet().iterator();
			String strID = null;
			Object objValue = null;
			int iIndex = 0;
			// Compose array
			mrgrgContent = new Object[mhsResource.size()][2];
			while(enm.hasNext()) {
				strID = enm.next();
				objValue = mhsResource.get(strID);
				mrgrgContent[iIndex][0] = strID;
				// The index advances only after both cells of the row are filled.
				mrgrgContent[iIndex++][1] = objValue;
			}
		}
		return mrgrgContent;
	}
	// Members
	private Map<String, Object> mhsResource;
	private Object[][] mrgrgContent;
}
