/*
 * Stores the given string with leading and trailing whitespace trimmed; null stays null, and inner
 * spaces are kept.
 */
package se.obmevo.xml.common;

public class XSToken{
    private String mstrValue;
    
    public XSToken(){
        
    }
    
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        this.mstrValue = strValue;
        if( this.mstrValue != null ){
            this.mstrValue = this.mstrValue.trim();
        }
    }
    
}
