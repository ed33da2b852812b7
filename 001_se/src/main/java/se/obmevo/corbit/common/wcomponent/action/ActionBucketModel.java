package se.obmevo.corbit.common.wcomponent.action;

import com.pelbera.util.StringUtil;

import java.util.logging.Level;

import javafx.collections.ObservableList;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.BucketType;

/**
 * Action to move files into buckets. Does not move the file on the disk.
 * 
 */
public class ActionBucketModel extends AWorkflowActionModel {
	/** ID needed for Serializable class */
	private static final long serialVersionUID = 1L;
	
	/** Property key used to get/set the list of buckets */
	public static final String P_BUCKET_LIST = "bucketList";
	/** Property key used to get/set the bucket type for the list*/
	public static final String P_BUCKET_TYPE = "bucketType";

	/**
	 * Upgrades properties saved in older layouts, and runs after the superclass checks so the base
	 * properties are already in place.
	 */
	@Override
	protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();
		String strOld = null;

		// Converting strange list XML structure that does not conform
		// to current XML list structure aka item/identifier
		strOld = getModelProperty("xml-list." + P_BUCKET_LIST, "");
		// An existing value under the new key wins, but the old key is removed either way.
		if (strOld.length() > 0) {
			if (getModelProperty("xmllist-" + P_BUCKET_LIST, "").isEmpty()) {
				// Store old XML list under the new property key
				setModelProperty("xmllist-" + P_BUCKET_LIST, strOld);
			}
			// Remove old list based on faulty XML structure
			removeModelProperty("xml-list." + P_BUCKET_LIST);
		}

		// Convert old bucket XML list to new list, old property is kept if conversion fails
		strOld = getModelProperty("bucketXML", "");
		// The old "bucketXML" property is removed only after every key/value pair has been added,
		// so it survives for a later retry if parsing throws.
		if (strOld.length() > 0) {
			try {
				NodeList lst = (NodeList)StringUtil.getXPathResult(StringUtil.getXMLRootElement(strOld), "//bucketKeyValue", null, XPathConstants.NODESET);
				String strKey = null, strValue = null;
				// A null result from the query is treated as an empty list, so no buckets are
				// added.
				int iM = lst == null ? 0 : lst.getLength();
				for (int i = 0; i < iM; i++) {
					strKey = (String)StringUtil.getXPathResult((Element)lst.item(i), "./key", null, XPathConstants.STRING);
					strValue = (String)StringUtil.getXPathResult((Element)lst.item(i), "./value", null, XPathConstants.STRING);
					// Converted buckets are appended after any buckets that are already in the
					// list.
					getBuckets().add(new BucketModel(strKey, strValue));
				}
				log(Level.FINE, new StringBuilder("Has old bucket xml:<br />").append(StringUtil.xmlEscape(strOld)).toString());
				// Log new buckets after conversion
				StringBuffer bucketsHtml = new StringBuffer();
				for (BucketModel bucket : getBuckets()) {
					bucketsHtml.append("<li>").append(bucket.toHTMLString()).append("</li>");
				}
				log(Level.FINE, new StringBuilder("Converted bucket list:<ul>").append(bucketsHtml.toString()).append("</ul>").toString());
				bucketsHtml = null;
				// Successfully converted, now remove old property key
				removeModelProperty("bucketXML");
			} catch (Exception e) {
				log(Level.SEVERE, "Could not convert old bucket XML to new list", e);
			}
		}
		strOld = null;
	}
	  
	@Override
	protected Object createListItem(String strKey, String strIdentifier) {
		// Items in the bucket list are created as empty buckets and filled in from stored data.
		if (P_BUCKET_LIST.equals(strKey)) { return new BucketModel(); }
		return super.createListItem(strKey, strIdentifier);
	}
	@SuppressWarnings("unchecked")
	public ObservableList<BucketModel> getBuckets() { return (ObservableList<BucketModel>)getList(P_BUCKET_LIST); }
	/**
	 * Falls back to the OBJECT type when no bucket type is stored.
	 */
	public BucketType getBucketType() { return BucketType.parse(getModelProperty(P_BUCKET_TYPE, BucketType.OBJECT.getValue())); }
	@Override
	public String getClassID() { return "system.action.bucket"; }
	@Override
	protected String getListItemIdentifier(String strKey, Object item) {
		// Bucket list items are stored without a per-item identifier.
		if (P_BUCKET_LIST.equals(strKey)) { return ""; }
		return super.getListItemIdentifier(strKey, item);
	}
	@Override
	protected Class<?> getPropertyListClass(String strKey) {
		if (P_BUCKET_LIST.equals(strKey)) { return BucketModel.class; }
		return super.getPropertyListClass(strKey);
	}
	/**
	 * Null is stored as OBJECT, so the getter and setter share one default.
	 */
	public void setBucketType(BucketType type) { setModelProperty(P_BUCKET_TYPE, type == null ? BucketType.OBJECT.getValue() : type.getValue()); }
	@Override
	public boolean willRemoveOriginalItem() { return false; }	
}
