/*
 * Lists the XMP value types, each with the text code it is stored under; parse maps either that
 * text code or a digit code back to a constant.
 */
package se.obmevo.xmp;

public enum XMPDataType{
    
    CI_STRING         ("contact-info"),
    STRING            ("string"),
    DATE              ("date"),
    LANGUAGE          ("localized-string"),
    
    BAG               ("bag"),
    SEQ_STRING        ("seq-string"),
    SEQ_DATE          ("seq-date"),
    
    INT               ("int"),
    BOOLEAN           ("boolean"),
    REAL              ("real");
    
    
    
    private String mstrValue;
    
    XMPDataType( String strValue ){
        this.mstrValue = strValue;
    }
    
    public String getValue(){
        return this.mstrValue;
    }
    
    /**
     * The exact, case-sensitive text match comes first, so "date" gives DATE, while "Date" fails
     * every check and ends as STRING, the fallback for null and unknown input too.
     */
    public static XMPDataType parse( String strValue ){
        
        for( XMPDataType type : XMPDataType.values() ){
            if( type.getValue().equals(strValue) ){
                return type;
            }
        }
        
        // Digit codes 0 to 8 follow declaration order without CI_STRING, which has no digit code:
        // "0" gives STRING, "3" gives BAG and "8" gives REAL.
        if( "0".equals(strValue) ){
            return STRING;
        }
        if( "1".equals(strValue) ){
            return DATE;
        }
        if( "2".equals(strValue) ){
            return LANGUAGE;
        }
        
        
        if( "3".equals(strValue) ){
            return BAG;
        }
        if( "4".equals(strValue) ){
            return SEQ_STRING;
        }
        if( "5".equals(strValue) ){
            return SEQ_DATE;
        }
        
        
        if( "6".equals(strValue) ){
            return INT;
        }
        if( "7".equals(strValue) ){
            return BOOLEAN;
        }
        if( "8".equals(strValue) ){
            return REAL;
        }
        
        // Por defecto algo
        return XMPDataType.STRING;
    }
    
}
