/*
 * Keeps a date-time string only if its first 19 characters parse as yyyy-MM-dd'T'HH:mm:ss; null
 * and empty are kept, and other failures store null.
 */
package se.obmevo.xml.common;

import java.text.SimpleDateFormat;

/**
 *  - yyyy-MM-ddTHH:mm:ss
 */
public class XSDateTime{
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        boolean fOk = true;
        
        if( strValue != null && strValue.length() > 0 ){
            fOk = false;
            try{
                // Trailing fractions or a zone after 19 characters go unchecked but stay stored;
                // shorter text makes substring throw and is rejected.
                mdf.parse(strValue.substring(0, 19));
                fOk = true;
            }catch(Exception e){
            }
        }
        
        this.mstrValue = fOk ? strValue : null;
    }
    
    private SimpleDateFormat mdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private String mstrValue;
    
}
