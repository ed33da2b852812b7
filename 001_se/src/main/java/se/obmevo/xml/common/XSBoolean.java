package se.obmevo.xml.common;

/**
 * Estos slots pueden ser true o false, 1 o 0
 * Todo lo que no sea "1" o "true" se toma como falso
 */
public class XSBoolean{
    private boolean mfValue;
    
    public XSBoolean(){
        
    }
    
    /**
     * The value is always written as "1" or "0", whatever form was set.
     */
    public String getValue() {
        return mfValue ? "1" : "0";                 // Efectivamente devolvera 1 o 0
    }
    public void setValue (String strValue){
        // Only the exact strings "1" and "true" count as true. "TRUE", " 1" and null are all
        // false.
        mfValue = (strValue != null && (strValue.equals("1") || strValue.equals("true")));
    }
}
