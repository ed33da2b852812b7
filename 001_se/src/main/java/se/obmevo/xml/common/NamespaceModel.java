/*
 * Takes the first element LUtil.getChildElementsByTagName finds for "namespaceSetup" under the
 * given root and puts the values of its namespace and URI elements into a map.
 */
package se.obmevo.xml.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class NamespaceModel {
    public final static Map<String, String> parseOutput ( Element elRoot )
    throws NullPointerException, XPathExpressionException{
        Map<String, String> hs = new HashMap<>();  // No necesitamos orden
        
        Element elData = null;
        
        elData = (Element) LUtil.getChildElementsByTagName(elRoot, "namespaceSetup").item(0);
        
        // If that element is absent, both keys still get an empty string, so a returned map always
        // holds exactly these two keys.
        hs.put("namespace", elData == null ? "" : (LUtil.getNodeValue(elData.getElementsByTagName("namespace").item(0))));
        hs.put("URI", elData == null ? "" : (LUtil.getNodeValue(elData.getElementsByTagName("URI").item(0))));
        
        elData = null;
        
        return hs;
    }
}
