/*
 * Parses an XML string and copies the root element's attributes date1 through date31 into a new
 * map under the same names. A parse or lookup failure is swallowed, and the entries added before
 * it are returned.
 */
package se.obmevo.cargo;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import se.obmevo.core.LUtil;

public class DayOfMonthModel {
    
    public static final Map<String, Object> getHash(String strXML) {
        Map<String, Object> hs = new HashMap<String, Object>();
        Document doc = null;
        Node elRoot = null;
        
        try {
            doc = LUtil.getXMLDocument(strXML);
            elRoot = doc.getDocumentElement();
            
            // Keys are one-based: i = 0 gives "date1" and i = 30 gives "date31".
            for(int i = 0; i < 31; i++) {
                hs.put("date"+String.valueOf(i+1), LUtil.getNodeAttribute(elRoot, "date"+String.valueOf(i+1)));   
            }
        }
        catch(Exception e) {
        }
        
        doc = null;
        elRoot = null;
        
        return hs;
    }
}
