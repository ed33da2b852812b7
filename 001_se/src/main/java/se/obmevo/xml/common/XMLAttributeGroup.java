/*
 * Marker type for attribute groups; it adds nothing to XMLNode.
 */
package se.obmevo.xml.common;

public interface XMLAttributeGroup extends XMLNode {

}
