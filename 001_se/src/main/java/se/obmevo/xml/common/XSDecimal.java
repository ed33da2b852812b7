/*
 * Holds a decimal value as an unchecked string.
 */
package se.obmevo.xml.common;

public class XSDecimal{
    private String mstrValue;
    
    public XSDecimal(){
        
    }
    
    /**
     * Reports no fraction-digit limit by returning Integer.MAX_VALUE.
     */
    public int getFractionDigits(){
        return Integer.MAX_VALUE;
    }
    
    public String getValue() {
        return mstrValue;
    }
    public void setValue (String strValue){
        this.mstrValue = strValue;
    }
    
}
