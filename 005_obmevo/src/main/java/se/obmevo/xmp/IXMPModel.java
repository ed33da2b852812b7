/*
 * Describes one XMP schema property: its namespace URI and prefix, readable names for both, and
 * its value rendered as a string from a DOM Document, while setXML gives the model an XML element
 * to work from.
 */
package se.obmevo.xmp;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IXMPModel {

	public String getNamespaceHuman();

	/**
	 * 返回命名空间
	 */
	public String getNamespaceURI();

	public String getPrefix();

	public String getPrefixAndName();

	public String getPropertyHumanName();

	/**
	 * 返回ns的primary属性名称
	 */
	public String getPropertyName();

	public String getXMPValueAsString(Document document) throws IOException, SecurityException,
			NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
			ClassNotFoundException, InstantiationException, TransformerException;

	public void setXML(Element elXML);

}
