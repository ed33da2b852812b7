/*
 * Value holder for one email attachment: the ID of its email, the path of its content on local
 * disk, its name and its length. It has no setters, so all values come from the four-argument
 * constructor. toString shows name, email ID and length but not the path.
 */
package com.pelbera.email;

public class EmailAttachment {
	private static final long serialVersionUID = 1L;

	private String mstrEmailID;
	private String mstrLocalFilePath;
	private String mstrAttachmentName;
	private long mlLength;

	/**
	 * Leaves every field null and the length 0, and no setter can fill them later.
	 */
	public EmailAttachment() {
	}

	public EmailAttachment(String strEmailID, String strFilePath, String strAttachmentName, long lLength) {
		mstrEmailID = strEmailID;
		mstrLocalFilePath = strFilePath;
		mstrAttachmentName = strAttachmentName;
		mlLength = lLength;
	}

	public String getAttachmentName() {
		return mstrAttachmentName;
	}

	public String getEmailID() {
		return mstrEmailID;
	}

	public long getSize() {
		return mlLength;
	}

	public String getLocalFilePath() {
		return mstrLocalFilePath;
	}

	public String toString() {
		StringBuffer								str = new StringBuffer();

		str.append("Email Attachment [");
		str.append("name: ").append(getAttachmentName()).append("");
		str.append(", email ID: ").append(getEmailID()).append("");
		str.append(", length: ").append(getSize()).append("");
		str.append("]");

		return str.toString();
	}
}
