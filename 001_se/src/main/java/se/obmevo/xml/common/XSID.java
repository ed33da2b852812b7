/*
 * Holds an identifier string as given, with no format check.
 */
package se.obmevo.xml.common;

public class XSID{
    private String mstrValue;
    
    public XSID(){
        
    }
    
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        this.mstrValue = strValue;
    }
    
}
