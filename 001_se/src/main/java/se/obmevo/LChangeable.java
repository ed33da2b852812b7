/*
 * Object that takes change listeners and whose state can be read and replaced as an XML string.
 */
package se.obmevo;

import javax.swing.event.ChangeListener;

public interface LChangeable
{
	public void addChangeListener(ChangeListener listener);

	public void removeChangeListener(ChangeListener listener);

	public String getXML();

	public void setXML(String strXML);

}
