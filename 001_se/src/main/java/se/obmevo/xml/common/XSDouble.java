/*
 * Keeps a string only if Double.parseDouble accepts it, so "1e3" is kept and "abc" becomes null;
 * null and empty strings are stored as given.
 */
package se.obmevo.xml.common;

public class XSDouble{
    private String mstrValue;
    
    public XSDouble(){
        
    }
    
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        boolean fOk = true;
        
        if( strValue != null && strValue.length() > 0 ){
            try{
                Double.parseDouble(strValue);
            }catch(Exception e){
                fOk = false;
            }
        }
        
        this.mstrValue = fOk ? strValue : null;
    }
    
}
