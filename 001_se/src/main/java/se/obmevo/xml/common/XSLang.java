package se.obmevo.xml.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sin espacios ni otros símbolos. Empieza con letras; tras cada '-' van letras o números.
 * 
 * No se permiten dos -- ni '-' al principio o al final
 */
public class XSLang{
    
    /**
     * Pattern example: "en" and "sv-SE" match; "-en", "en--US" and "abcdefghi" do not. Each subtag
     * is 1 to 8 characters.
     */
    private Pattern mPattern = Pattern.compile("[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*");
    private String mstrValue;
    
    public String getValue() {
        return mstrValue;
    }
    /**
     * A null or empty value is kept as is. Any other value must match the whole pattern, otherwise
     * null is stored.
     */
    public void setValue (String strValue){
        boolean fOk = true;
        Matcher matcher = null;
        
        if( strValue != null && strValue.length() > 0 ){
            fOk = false;
            try{
                matcher = mPattern.matcher(strValue);
                // matches() requires the whole string to match, not just a prefix.
                fOk = matcher.matches();
            }catch(Exception e){
            }
        }
        
        this.mstrValue = fOk ? strValue : null;
        matcher = null;
    }
    
}
