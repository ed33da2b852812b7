/*
 * Holds a string value as given, with no checks; it starts out null.
 */
package se.obmevo.xml.common;

public class XSAnyURI {
    private String mstrValue;
    
    public XSAnyURI(){
        
    }
    
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        this.mstrValue = strValue;
    }
}
