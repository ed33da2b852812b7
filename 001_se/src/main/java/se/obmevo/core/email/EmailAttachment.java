package se.obmevo.core.email;

import java.io.Serializable;

public class EmailAttachment implements Serializable {

	/**
	 * Magic serial number.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Identifier.
	 */
	private long mlID = System.currentTimeMillis();
	/**
	 * File path to current file to attach to the mail.
	 */
	private String mstrPath;
	/**
	 * New name to use on the file, optional.
	 */
	private String mstrRename;
	
	/**
	 * Creates the file attachment.
	 * @param strPath
	 * @param strRename
	 */
	public EmailAttachment(String strPath, String strRename) {
		setPath(strPath);
		setRename(strRename);
	}
	
	/**
	 * Returns the ID for the attachment.
	 * @return
	 */
	public long getID() {
		return mlID;
	}

	/**
	 * Returns the path to the file (path and file name). The name used in the e-mail may differ if rename is set, see {@link #getRename() getRename()}.
	 * @return
	 */
	public String getPath() {
		// Never returns null; an unset path reads as an empty string.
		return mstrPath == null ? "" : mstrPath;
	}
	
	/**
	 * Returns the name to use on the attached file in the e-mail, if rename is set.
	 * @return
	 */
	public String getRename() {
		// An empty result means no rename is set, and the file name from the path applies.
		return mstrRename == null ? "" : mstrRename;
	}
	
	/**
	 * Sets the path to the file.
	 * @param strPath
	 */
	public void setPath(String strPath) {
		mstrPath = strPath;
	}
	
	/**
	 * Sets the rename of the file, optional.
	 * @param strRename
	 */
	public void setRename(String strRename) {
		mstrRename = strRename;
	}
	
	public String toString() {
		return getPath();
	}

}
