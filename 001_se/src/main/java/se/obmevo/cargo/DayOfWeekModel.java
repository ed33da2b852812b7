/*
 * Parses an XML string and copies the root element's attributes day0 through day6 into a new map
 * under the same names. A parse or lookup failure is swallowed, and the entries added before it
 * are returned.
 */
package se.obmevo.cargo;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import se.obmevo.core.LUtil;

public class DayOfWeekModel {

    public static final Map<String, Object> getHash(String strXML) {
        Map<String, Object> hs = new HashMap<String, Object>();
        Document doc = null;
        Node elRoot = null;
        
        try {
            doc = LUtil.getXMLDocument(strXML);
            elRoot = doc.getDocumentElement();
            
            // Keys are zero-based, unlike DayOfMonthModel: i = 0 gives "day0" and i = 6 gives
            // "day6".
            for(int i = 0; i < 7; i++) {
                hs.put("day"+String.valueOf(i), LUtil.getNodeAttribute(elRoot, "day"+String.valueOf(i)));   
            }
        }
        catch(Exception e) {
        }
        
        doc = null;
        elRoot = null;
        
        return hs;
    }
}
