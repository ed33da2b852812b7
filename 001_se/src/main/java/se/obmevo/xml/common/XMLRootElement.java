/*
 * An element that can also render itself as XML with no arguments.
 */
package se.obmevo.xml.common;

public interface XMLRootElement extends XMLElement {
    public String getNodeXML();
}
