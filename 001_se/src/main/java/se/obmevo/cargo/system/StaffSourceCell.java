package se.obmevo.cargo.system;

import java.io.Serializable;

/**
 * A selectable source entry; being Serializable, implementors must keep their fields serializable.
 */
public interface StaffSourceCell extends Serializable {

	/**
	 * Returns the XML search filter that this source acts as.
	 * 
	 * @return The XML search filter that this source acts as.
	 */
	public String getSearchXML();

	/**
	 * Returns the name of this source cell.
	 * 
	 * @return The name of this source cell.
	 */
	public String getSourceName();
	
	/**
	 * Returns the system id for this source cell.
	 * 
	 * @return The system id for this source cell.
	 */
	public int getSystemID();

	/**
	 * Returns the UID of this source cell.
	 * 
	 * @return The UID of this source cell. 
	 */
	public String getUID();

	/**
	 * Returns if this cell acts as a search filter where the grid should
	 * attempt to continuously update its data.
	 * 
	 * @return If the source is a search filter.
	 */
	public boolean isAutoSearchEnabled();

	/**
	 * Returns if the source can be edited.
	 * 
	 * @return If the source can be edited.
	 */
	public boolean isEditable();

	/**
	 * Sets the name of this source cell.
	 * 
	 * @param str
	 *            The new name of the source cell.
	 */
	public void setSourceName(String str);

}
