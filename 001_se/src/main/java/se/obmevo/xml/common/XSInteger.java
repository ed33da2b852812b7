/*
 * Keeps a string only if Integer.parseInt accepts it, so values past the int range, such as
 * 3000000000, become null; null and empty pass through.
 */
package se.obmevo.xml.common;

public class XSInteger{
    private String mstrValue;
    
    public XSInteger(){
        
    }
    
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        boolean fOk = true;
        
        if( strValue != null && strValue.length() > 0 ){
            try{
                Integer.parseInt(strValue);
            }catch(Exception e){
                fOk = false;
            }
        }
        
        this.mstrValue = fOk ? strValue : null;
    }
    
}
