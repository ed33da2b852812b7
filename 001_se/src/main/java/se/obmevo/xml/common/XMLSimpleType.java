/*
 * Marker type for simple types; it adds nothing to XMLNode.
 */
package se.obmevo.xml.common;

public interface XMLSimpleType extends XMLNode{
}
