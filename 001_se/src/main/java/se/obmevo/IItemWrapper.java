/*
 * Serializable item with a name, length, modification time, weak-reference flag and object ID that
 * is built from a DOM Element and written back to one.
 */
package se.obmevo;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public interface IItemWrapper extends Serializable {

	void fromXML(Element elem) throws XPathExpressionException, IllegalArgumentException;

	long getLength();

	String getName();

	public String getObjectID();

	public long getLastModified();

	public boolean isWeakReference();

	public void setObjectID(String strID);

	Element toXML() throws IOException;

}
