/*
 * Three edit modes, each carrying an int code; parseType maps 0, 1 or 2 back to its mode and turns
 * any other int, such as 5 or -1, into REPLACE.
 */
package se.obmevo.xmp;

public enum XMPEditType{
    REPLACE (0),
    APPEND  (1),
    PRECEDE (2);
    
    private int miVal;
    
    XMPEditType( int iVal ){
        this.miVal = iVal;
    }
    
    public int getValue(){
        return this.miVal;
    }
    
    public static XMPEditType parseType( int iVal ){
        switch( iVal ){
            case 0: return REPLACE;
            case 1: return APPEND;
            case 2: return PRECEDE;
        }
        return REPLACE;
    }
    
}
