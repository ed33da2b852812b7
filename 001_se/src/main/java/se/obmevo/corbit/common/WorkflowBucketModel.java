/*
 * Pairs a string key with a bucket item, storing the item as formatted XML text under the
 * xml-value property rather than as an object.
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;
import com.pelbera.util.StringUtil;

import java.io.IOException;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.bucket.BucketUtil;
import se.obmevo.bucket.IBucketItem;

public class WorkflowBucketModel extends APropertyModel {

	// constructors

	public WorkflowBucketModel() {
		super();
	}

	public WorkflowBucketModel(String strKey, IBucketItem value) {
		this();

		this.setKey(strKey);
		this.setValue(value);
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return getModelProperty(P_KEY, "");
	}

	/**
	 * @return the value
	 */
	public IBucketItem getValue() {
		// The stored XML is parsed again on every call; an empty value, or one that fails to
		// parse, yields null after the stack trace is printed.
		String strXML = getModelProperty(P_VALUE, "");
		IBucketItem value = null;
		if (strXML != null && strXML.length() > 0) {
			try {
				value = BucketUtil.parse(StringUtil.getXMLRootElement(strXML));
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | IOException | XPathExpressionException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		strXML = null;
		return value;
	}

	/**
	 * @param strKey
	 *        the key to set
	 */
	public void setKey(String strKey) {
		setModelProperty(P_KEY, strKey);
	}

	/**
	 * @param value
	 *        the value to set
	 */
	public void setValue(IBucketItem value) {

		try {
			// A null item stores null; if formatting throws, the stack trace is printed and the
			// property is not set, so the previous value stays.
			setModelProperty(P_VALUE, value == null ? null : StringUtil.formatXML(BucketUtil.getElement(value)));
		} catch (TransformerException | IOException e) {
			e.printStackTrace();
		}
	}

	private static final long serialVersionUID = 1L;

	public static final String P_KEY = "key";
	public static final String P_VALUE = "xml-value";
}
