package se.obmevo.corbit.common.portfolio;

/**
 * Each login type carries the string value that parse and toString use.
 */
public enum PortfolioLoginType {
	API( "api" ),
	USER( "user" );
	
    /**
     * Unlike the other parsers here, an unknown or null value falls back to USER instead of null.
     */
    public static PortfolioLoginType parse( String strValue ) {
        for ( PortfolioLoginType type : PortfolioLoginType.values() )
            if ( type.getValue().equals( strValue ) )
                return type;
        return USER;
    }
	private String mstrValue;
	
	/**
	 * The constructor.
	 */
	PortfolioLoginType( String strValue ) {
		mstrValue = strValue;
	}
    /** The login type value, this is the String value for a specific login type. */
    public String getValue() {
    	return mstrValue;
    }

    @Override
    public String toString() {
    	return getValue();
    }
}
