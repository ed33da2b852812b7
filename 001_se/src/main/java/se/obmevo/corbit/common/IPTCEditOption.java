/*
 * Edit modes for an IPTC value, each held as the string code "0", "1" or "2". parse maps a code
 * back and returns null for an unknown code or null.
 */
package se.obmevo.corbit.common;

public enum IPTCEditOption {
    REPLACE("0"),
    APPEND("1"),
    PRECEDE("2")
    ;
    
    private String mstrValue;
    
    public static IPTCEditOption parse(String strValue) {
        for (IPTCEditOption item : values()) {
            if (item.getValue().equals(strValue)) return item;
        }
        return null;
    }
    
    IPTCEditOption(String strValue) {
        mstrValue = strValue;
    }
    
    public String getValue() {return mstrValue;}
}
