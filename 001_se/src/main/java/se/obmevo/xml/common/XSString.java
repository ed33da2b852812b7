/*
 * Holds any string, including null, with no check or change.
 */
package se.obmevo.xml.common;

public class XSString{
    private String mstrValue;
    
    public XSString(){
        
    }
    
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        
        this.mstrValue = strValue;
    }
    
}
