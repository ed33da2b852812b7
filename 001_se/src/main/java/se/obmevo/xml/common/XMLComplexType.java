/*
 * An XML node that also supplies an element prefix URI string.
 */
package se.obmevo.xml.common;

public interface XMLComplexType extends XMLNode{
    public String getElementPrefixURI();
}
