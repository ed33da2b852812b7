/*
 * Marker type for any-content nodes; it adds nothing to XMLNode.
 */
package se.obmevo.xml.common;

public interface XSAny extends XMLNode{
}
