/*
 * Wraps an e-mail attachment that has been saved to a local file, keeping its e-mail ID, local
 * path, attachment name and length. toXML writes these as child elements of an EmailAttachment
 * element, with the object ID as an attribute, and fromXML reads back that same layout. The object
 * ID is created lazily, so it stays the same across a toXML and fromXML round trip once it has
 * been generated.
 */
package se.obmevo.core.email;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.IItemWrapper;
import se.obmevo.core.LUtil;

public class LEmailAttachment implements IItemWrapper {

	/**
	 * Magic serial number.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Email ID the attachment has.
	 */
	private String mstrEmailID;
	/**
	 * Path to the file that is locally saved.
	 */
	private String mstrLocalFilePath;
	/**
	 * Name of the attachment
	 */
	private String mstrAttachmentName;
	/**
	 * Length of the attachment
	 */
	private long mlLength;
	/**
	 * Our object ID, this is to ensure we can unmask to our email. Has nothing to do with the email ID.
	 */
	private String mstrObjectID;

	public LEmailAttachment() {
		super();
	}

	/**
	 * The object ID is not set here; the first call to getObjectID creates it.
	 */
	public LEmailAttachment(String strEmailID, String strFilePath, String strAttachmentName, long lLength) {
		this();

		mstrEmailID = strEmailID;
		mstrLocalFilePath = strFilePath;
		mstrAttachmentName = strAttachmentName;
		mlLength = lLength;
	}

	/**
	 * Each field is read in its own try block, so a failed read leaves only that field at its
	 * previous value. An object ID that comes back null or empty is ignored, and an ID is then
	 * generated on demand instead.
	 */
	public void fromXML( Element elRoot ) {
		String strObjectID = null;

		try {
			strObjectID = (String)LUtil.getXPathResult(elRoot, "./@object-id", null, XPathConstants.STRING);
		} catch (XPathExpressionException ee) {
		} catch (IllegalArgumentException ee) {
		}

		if (strObjectID != null && !strObjectID.isEmpty() ) setObjectID(strObjectID);
		
		try { mstrLocalFilePath = (String)LUtil.getXPathResult(elRoot, "./localFilePath", null, XPathConstants.STRING); } catch (Exception ex) {}
		try { mstrEmailID = (String)LUtil.getXPathResult(elRoot, "./emailID", null, XPathConstants.STRING); } catch (Exception ex) {}
		try { mstrAttachmentName = (String)LUtil.getXPathResult(elRoot, "./attName", null, XPathConstants.STRING); } catch (Exception ex) {}
		// If the length text is empty or not a number, parseLong throws and the error is
		// swallowed, so a new instance keeps a length of 0.
		try { mlLength = Long.parseLong((String)LUtil.getXPathResult(elRoot, "./length", null, XPathConstants.STRING)); } catch (Exception ex) {}
	}

	public String getAttachmentName() {
		return mstrAttachmentName;
	}

	public String getEmailID() {
		return mstrEmailID;
	}

	public long getLastModified() {
		return 0;
	}

	public long getLength() {
		return mlLength;
	}

	public String getLocalFilePath() {
		return mstrLocalFilePath;
	}

	public String getName() {
		return getAttachmentName();
	}

	public String getObjectID() {
		// The ID is built once and cached. For name a.pdf and e-mail ID X it has the form "Email
		// attachment a.pdf (X) - " followed by the first five characters of a random UUID.
		if ( mstrObjectID == null ) {
			mstrObjectID = "Email attachment " + getAttachmentName() + " (" + getEmailID() + ")" + " - " + UUID.randomUUID().toString().substring(0, 5) ;
		}

		return mstrObjectID;
	}

	public boolean isWeakReference() {
		// Returns true when no file exists at the local path.
		return !new File( getLocalFilePath() ).exists();
	}

	public void setObjectID(String strObjectID) {
		mstrObjectID = strObjectID;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("EmailAttachment [");
		sb.append("name: ").append( getAttachmentName() ).append("");
		sb.append(", email ID: ").append( getEmailID() ).append("");
		sb.append(", length: ").append( getLength() ).append("");
		sb.append("]");

		return sb.toString();
	}

	public Element toXML() throws IOException {
		Document doc = LUtil.getEmptyDocument("EmailAttachment");
		Element elRoot = doc.getDocumentElement();
		Element elTmp = null;

		// Calling getObjectID here fixes the lazily created ID, so the same value is stored and
		// later restored by fromXML.
		elRoot.setAttribute("object-id", getObjectID());

		elTmp = doc.createElement("attName");
		elTmp.appendChild(doc.createTextNode( getAttachmentName() ));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("localFilePath");
		elTmp.appendChild(doc.createTextNode( getLocalFilePath() ));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("emailID");
		elTmp.appendChild(doc.createTextNode( getEmailID() ));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("length");
		elTmp.appendChild(doc.createTextNode( "" + getLength() ));
		elRoot.appendChild(elTmp);

		return elRoot;
	}

}
