/*
 * Names the portfolio tasks by their hyphenated strings, with NONE holding the empty string as the
 * no-task value.
 */
package se.obmevo.corbit.common.portfolio;

public enum PortfolioTask {
    GET_ASSET_DERIVATIVE( "get-asset-derivative" ),
    GET_ASSET_ORIGINAL( "get-asset-original" ),
    GET_ASSETS( "get-assets" ),
    LIST_CATALOGS( "list-catalogs" ),
    NONE( "" ),
    UPDATE_ASSETS( "update-assets" );

    public static PortfolioTask parse( String strValue ) {
        for ( PortfolioTask type : PortfolioTask.values() )
            if ( type.getValue().equals( strValue ) )
                return type;
        // Unknown or null input gives NONE instead of null, and an empty string matches NONE
        // directly.
        return NONE;
    }

	private String mstrValue;
	
	/**
	 * The constructor.
	 */
    PortfolioTask( String strValue ) {
		mstrValue = strValue;
	}
	
    /** The task value, this is the String value for a specific task. */
    public String getValue() {
    	return mstrValue;
    }

    @Override
    public String toString() {
    	return getValue();
    }
}
