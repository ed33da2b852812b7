/*
 * A serializable timer item that records a start time in milliseconds and an object id, and writes
 * both to and from XML. The constructor stamps the current time; fromXML can replace the time and
 * the id with stored values, while toXML writes them as attributes of a "timer" element. Length
 * and last-modified are always 0, and the name is the object id.
 */
package se.obmevo.corbit.common;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.UUID;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.IItemWrapper;
import se.obmevo.core.LUtil;

public class FTTimerObject implements IItemWrapper {

	private static final long serialVersionUID = 1L;

	public long mlStart;

	private String mstrObjectID;

	public FTTimerObject() {
		setStart(System.currentTimeMillis());
	}

	/**
	 * Set to represented model object using supplied XML.
	 * 
	 * @param elRoot
	 */
	@Override
	public void fromXML(Element elRoot) {
		String strObjectID = null;

		try {
			strObjectID = (String) LUtil.getXPathResult(elRoot, "./@object-id", null, XPathConstants.STRING);
		} catch (XPathExpressionException | IllegalArgumentException err) {
		}
		// Only a non-empty id replaces the current one.
		if ((strObjectID != null) && (!strObjectID.isEmpty())) {
			setObjectID(strObjectID);
		}
		try {
			// A missing or non-numeric start attribute makes parsing fail, which is ignored, so
			// the start time set by the constructor stays.
			setStart(Long.parseLong((String) LUtil.getXPathResult(elRoot, "./@start", null, XPathConstants.STRING)));
		} catch (Exception err) {
		}
	}

	@Override
	public long getLastModified() {
		return 0;
	}

	@Override
	public long getLength() {
		return 0;
	}

	/* See IWrapper. */
	@Override
	public String getName() {
		return getObjectID();
	}

	/* See IWrapper. */
	@Override
	public String getObjectID() {
		if (mstrObjectID == null) {
			// Created on first use from the start time and five random UUID characters, e.g.
			// "Timer 1700000000000 - 3f2a9", and then kept.
			mstrObjectID = "Timer " + getStart() + " - " + UUID.randomUUID().toString().substring(0, 5);
		}
		return mstrObjectID;
	}

	public long getStart() {
		return mlStart;
	}

	@Override
	public boolean isWeakReference() {
		return false;
	}

	/**
	 * Sets value for <code>mstrObjectID</code>.
	 * 
	 * @param strObjectID the strObjectID to set.
	 */
	@Override
	public void setObjectID(String strObjectID) {
		mstrObjectID = strObjectID;
	}

	public void setStart(long lStart) {
		mlStart = lStart;
	}

	@Override
	public Element toXML() throws IOException {
		Document doc = StringUtil.getEmptyDocument("timer");
		Element elRoot = doc.getDocumentElement();
		elRoot.setAttribute("object-id", getObjectID());
		elRoot.setAttribute("start", getStart() + "");
		return elRoot;
	}
}
