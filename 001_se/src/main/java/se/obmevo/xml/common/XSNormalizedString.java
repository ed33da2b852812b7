/*
 * Holds the string exactly as given; no whitespace is normalized here.
 */
package se.obmevo.xml.common;

public class XSNormalizedString{
    private String mstrValue;
    
    public XSNormalizedString(){
        
    }
    
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        this.mstrValue = strValue;
    }
    
}
