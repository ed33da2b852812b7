/*
 * Holds one contact detail of a user, such as a phone number, email or address, with its type
 * code, sort order, optional validity dates, value and comment. toXML writes it as a UserContact
 * element with numeric attributes, dates as yyyy-MM-dd, and the value and comment in CDATA. parse
 * reads that same shape back through XPath, and instances sort by contact order via compareTo.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class UserContact implements Serializable, Comparable<UserContact> {

	// Constants
	public static final int TYPE_MOBILE = 10;
	public static final int TYPE_MOBILE_SMS = 11;
	public static final int TYPE_MOBILE_MMS = 12;
	public static final int TYPE_PHONE = 13;
	public static final int TYPE_FAX = 14;
	public static final int TYPE_EMAIL = 20;
	public static final int TYPE_POST_ADDRESS = 30;
	public static final int TYPE_INVOICE_ADDRESS = 31;

	// Attributes
	static final long serialVersionUID = 23984234L;
	private int miID;
	private int miUserID;
	private int miType;
	private int miOrder;
	private Date mdateStart;
	private Date mdateEnd;
	private String mstrValue;
	private String mstrComment;

	public UserContact(int iID, int iUserID) {
		miID = iID;
		setUserID(iUserID);
		// Order -1 marks a contact with no position, which sorts before any contact with order 0
		// or more.
		setContactOrder(-1);
	}

	public int compareTo(UserContact obj) {
		// Compares instead of subtracting, so extreme orders cannot overflow. For example, orders
		// 2 and 5 give -1, and equal orders give 0.
		int iO1 = getContactOrder(), iO2 = obj.getContactOrder();
		return iO1 == iO2 ? 0 : iO1 < iO2 ? -1 : 1;
	}

	public String getContactComment() {
		return mstrComment;
	}

	public Date getContactEndDate() {
		return mdateEnd;
	}

	public int getContactID() {
		return miID;
	}

	public int getContactOrder() {
		return miOrder;
	}

	public Date getContactStartDate() {
		return mdateStart;
	}

	public int getContactType() {
		return miType;
	}

	public String getContactValue() {
		return mstrValue;
	}

	public int getUserID() {
		return miUserID;
	}

	public void setContactComment(String str) {
		mstrComment = str;
	}

	public void setContactEndDate(Date date) {
		mdateEnd = date;
	}

	public void setContactOrder(int i) {
		miOrder = i;
	}

	public void setContactStartDate(Date date) {
		mdateStart = date;
	}

	public void setContactType(int i) {
		miType = i;
	}

	public void setContactValue(String str) {
		mstrValue = str;
	}

	public void setUserID(int i) {
		miUserID = i;
	}

	public String toString() {
		return getContactValue();
	}

	/**
	 * Reads attributes and child elements relative to elRoot, so it must be passed the UserContact
	 * element itself.
	 */
	public static UserContact parse(Element elRoot)
			throws XPathExpressionException, IllegalArgumentException,
			ParseException {
		UserContact uc = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strID = null, strUserID = null, strTmp = null;
		strID = (String) LUtil.getXPathResult(elRoot, "./@id", null,
				XPathConstants.STRING);
		strUserID = (String) LUtil.getXPathResult(elRoot, "./@userid", null,
				XPathConstants.STRING);
		// The id and userid attributes are required: if either is not a valid integer,
		// Integer.parseInt throws NumberFormatException, which is an IllegalArgumentException.
		uc = new UserContact(Integer.parseInt(strID),
				Integer.parseInt(strUserID));
		// The type and order attributes are parsed the same way and are equally required.
		uc.setContactType(Integer.parseInt((String) LUtil.getXPathResult(
				elRoot, "./@type", null, XPathConstants.STRING)));
		uc.setContactOrder(Integer.parseInt((String) LUtil.getXPathResult(
				elRoot, "./@order", null, XPathConstants.STRING)));
		// Dates are optional. An empty attribute leaves the date null, and a malformed one raises
		// ParseException.
		strTmp = (String) LUtil.getXPathResult(elRoot, "./@startDate", null,
				XPathConstants.STRING);
		if (strTmp != null && strTmp.length() > 0)
			uc.setContactStartDate(sdf.parse(strTmp));
		strTmp = (String) LUtil.getXPathResult(elRoot, "./@endDate", null,
				XPathConstants.STRING);
		if (strTmp != null && strTmp.length() > 0)
			uc.setContactEndDate(sdf.parse(strTmp));
		// The text of the value and comment child elements is read next; empty text is skipped, so
		// the field stays null.
		strTmp = (String) LUtil.getXPathResult(elRoot, "./value", null,
				XPathConstants.STRING);
		if (strTmp != null && strTmp.length() > 0)
			uc.setContactValue(strTmp);
		strTmp = (String) LUtil.getXPathResult(elRoot, "./comment", null,
				XPathConstants.STRING);
		if (strTmp != null && strTmp.length() > 0)
			uc.setContactComment(strTmp);
		sdf = null;
		strTmp = strUserID = strID = null;
		return uc;
	}

	/**
	 * Builds the element that parse accepts, using the same yyyy-MM-dd pattern that parse reads
	 * dates with.
	 */
	public String toXML() {
		StringBuffer str = new StringBuffer();
		str.append("<UserContact");
		str.append(" id=\"").append(getContactID()).append("\"");
		str.append(" userid=\"").append(getUserID()).append("\"");
		str.append(" type=\"").append(getContactType()).append("\"");
		str.append(" order=\"").append(getContactOrder()).append("\"");
		// Dates are written only when set, so parse leaves absent ones null.
		if (getContactStartDate() != null)
			str.append(" startDate=\"").append(
					LUtil.getTime(getContactStartDate(), "yyyy-MM-dd")).append(
					"\"");
		if (getContactEndDate() != null)
			str.append(" endDate=\"").append(
					LUtil.getTime(getContactEndDate(), "yyyy-MM-dd")).append(
					"\"");
		str.append(">");
		// A null value or comment is written as empty CDATA, which parse reads back as null.
		str.append("<value><![CDATA[").append(
				getContactValue() == null ? "" : getContactValue()).append(
				"]]></value>");
		str.append("<comment><![CDATA[").append(
				getContactComment() == null ? "" : getContactComment()).append(
				"]]></comment>");
		str.append("</UserContact>");
		return str.toString();
	}

}
