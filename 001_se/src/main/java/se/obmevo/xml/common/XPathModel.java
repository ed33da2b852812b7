/*
 * Takes the first element LUtil.getChildElementsByTagName finds for "xpathOutput" under the given
 * root and puts the values of its xpath and bucketID elements into a map.
 */
package se.obmevo.xml.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class XPathModel {
    public final static Map<String, String> parseOutput ( Element elRoot )
    throws NullPointerException, XPathExpressionException{
        Map<String, String> hs = new HashMap<>();  // No necesitamos orden
        
        Element elData = null;
        
        elData = (Element) LUtil.getChildElementsByTagName(elRoot, "xpathOutput").item(0);
        
        // getElementsByTagName searches the whole subtree, so the first matching descendant is
        // read, not only a direct child; without xpathOutput both keys get an empty string.
        hs.put("xpath", elData == null ? "" : (LUtil.getNodeValue(elData.getElementsByTagName("xpath").item(0))));
        hs.put("bucketID", elData == null ? "" : (LUtil.getNodeValue(elData.getElementsByTagName("bucketID").item(0))));
        
        
        elData = null;
        
        return hs;
    }
}
