/*
 * An XML node whose attribute value can be read and replaced.
 */
package se.obmevo.xml.common;

public interface XMLAttribute extends XMLNode{
    public String getAttributeValue();
    public void setAttributeValue(String strValue);
}
