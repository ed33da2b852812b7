package se.obmevo.external.pitstop;

import java.io.Serializable;

// 
//  Implementation of a represented supported locale in PitStop
public class PitStopLocale implements Serializable
{
    
    /* The UID used when serializing */
    private static final long serialVersionUID = 1L;
    
    // holds information about the actual locale
    private String mstrCode;
    /**
     * Both values are stored as given with no checks, so either may be null.
     */
    private String mstrLanguageName;
    
    
    /**
     * The base constructor
     * 
     * @param strCode           The code for the locale, for example 'en-GB'
     * @param strLanguageName   The language name, for example 'English (British)'
     */
    public PitStopLocale(String strCode, String strLanguageName)
    {
        this.mstrCode = strCode;
        this.mstrLanguageName = strLanguageName;
    }
    

    /**
     * Gets the client locale code
     * 
     * @return  the client locale code
     */
    public String getCode()
    {
        return mstrCode;
    }
    

    /**
     * Gets the name of the locale
     * 
     * @return  the name of the locale
     */
    public String getName()
    {
        return mstrLanguageName;
    }
    

    /**
     * Returns the String representation of this object
     * 
     * @return  the String representation of this object
     */
    @Override
    public String toString()
    {
        // Gives code and name joined by '=', for example "en-GB=English (British)"; a null part
        // shows as "null".
        return getCode() + "=" + getName();
    }
    
}
