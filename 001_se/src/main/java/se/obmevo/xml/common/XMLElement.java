/*
 * An XML node that also exposes its main tag, name and prefix URI.
 */
package se.obmevo.xml.common;

public interface XMLElement extends XMLNode {
    public String getElementMainTag();
    public String getElementName();
    public String getElementPrefixURI();
}
