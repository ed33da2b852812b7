/*
 * Maps each field value change action to the string that names it and back again; toString returns
 * that same string.
 */
package se.obmevo.corbit.common.portfolio;

public enum PortfolioFieldValueChangeAction {
	ADD( "add" ),
	APPEND( "append" ),
	DELETE( "delete" ),
	DELETE_ALL_VALUES( "deleteAllValues" ),
	REPLACE( "replace" ),
	REPLACE_ALL_VALUES( "replaceAllValues" );
	
    public static PortfolioFieldValueChangeAction parse( String strValue ) {
        for ( PortfolioFieldValueChangeAction type : PortfolioFieldValueChangeAction.values() )
            if ( type.getValue().equals( strValue ) )
                return type;
        // Matching is exact and case-sensitive; an unknown string or null falls through to null,
        // so callers must check the result.
        return null;
    }
	private String mstrValue;
	
	/**
	 * The constructor.
	 */
	PortfolioFieldValueChangeAction( String strValue ) {
		mstrValue = strValue;
	}
    /** The action value, this is the String value for a specific change action. */
    public String getValue() {
    	return mstrValue;
    }

    @Override
    public String toString() {
    	return getValue();
    }
}
