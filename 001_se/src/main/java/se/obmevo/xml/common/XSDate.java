/*
 * Keeps a date string only if its first ten characters parse as yyyy-MM-dd; null and empty are
 * kept as given, and other failures store null.
 */
package se.obmevo.xml.common;

import java.text.SimpleDateFormat;

/**
 *  - yyyy-MM-dd
 */
public class XSDate{
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        boolean fOk = true;
        
        if( strValue != null && strValue.length() > 0 ){
            fOk = false;
            try{
                // Text after the tenth character is not checked but stays in the stored value;
                // under ten characters, substring throws and the value is rejected.
                mdf.parse(strValue.substring(0, 10));
                fOk = true;
            }catch(Exception e){
            }
        }
        
        this.mstrValue = fOk ? strValue : null;
    }
    
    private SimpleDateFormat mdf = new SimpleDateFormat("yyyy-MM-dd");
    private String mstrValue;
    
}
