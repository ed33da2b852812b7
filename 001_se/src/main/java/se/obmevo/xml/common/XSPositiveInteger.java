/*
 * Keeps a string only if it parses as an int above zero: "0", "-4" and non-numbers become null,
 * while null and empty pass through.
 */
package se.obmevo.xml.common;

public class XSPositiveInteger{
    private String mstrValue;
    
    public XSPositiveInteger(){
        
    }
    
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        boolean fOk = true;
        
        if( strValue != null && strValue.length() > 0 ){
            try{
                fOk = Integer.parseInt(strValue) > 0;
            }catch(Exception e){
                fOk = false;
            }
        }
        
        this.mstrValue = fOk ? strValue : null;
    }
    
}
