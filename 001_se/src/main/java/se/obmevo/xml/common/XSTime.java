/*
 * Keeps a time string only if its first eight characters parse as HH:mm:ss; null and empty are
 * kept, and other failures store null.
 */
package se.obmevo.xml.common;

import java.text.SimpleDateFormat;

/**
 *  - HH:mm:ss
 */
public class XSTime{
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        boolean fOk = true;
        
        if( strValue != null && strValue.length() > 0 ){
            fOk = false;
            try{
                // Fractions or a zone after the eighth character go unchecked but stay in the
                // stored value; shorter text makes substring throw and is rejected.
                mdf.parse(strValue.substring(0, 8));
                fOk = true;
            }catch(Exception e){
            }
        }
        
        this.mstrValue = fOk ? strValue : null;
    }
    
    private SimpleDateFormat mdf = new SimpleDateFormat("HH:mm:ss");
    private String mstrValue;
    
}
