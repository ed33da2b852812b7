/*
 * Base contract: render a node as XML from an indent, a namespace map and a flag.
 */
package se.obmevo.xml.common;

import java.util.Map;

public interface XMLNode {
    public String getNodeXML (String strTab, Map<String, String> hmNamespaces, boolean fIncludeNS);
}
