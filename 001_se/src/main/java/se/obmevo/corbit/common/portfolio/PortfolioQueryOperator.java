/*
 * Lists the operators used in portfolio queries, each paired with the string that identifies it:
 * value comparisons, AND and OR for combining, a lookup of assets by ID and a match on an unparsed
 * query string.
 */
package se.obmevo.corbit.common.portfolio;

public enum PortfolioQueryOperator {
    AND( "operatorAnd" ),
    ASSETS_BY_ID( "assetsById" ),
    CONTAINS( "containsValue" ),
    ENDS_WITH( "endsWithValue" ),
    EQUALS( "equalValue" ),
    GREATER_THAN( "greaterThanValue" ),
    GREATER_THAN_OR_EQUALS( "greaterThanOrEqualValue" ),
    LESS_THAN( "lessThanValue" ),
    LESS_THAN_OR_EQUALS( "lessThanOrEqualValue" ),
    MATCH_UNPARSED_QUERY( "match_unparsed_query_string" ),
    NOT_CONTAINS( "notContainsValue" ),
    NOT_ENDS_WITH( "notEndsWithValue" ),
    NOT_EQUALS( "notEqualValue" ),
    NOT_NULL( "notNullValue" ),
    NOT_STARTS_WITH( "notStartsWithValue" ),
    NULL( "nullValue" ),
    OR( "operatorOr" ),
    STARTS_WITH( "startsWithValue" );
    public static PortfolioQueryOperator parse( String strValue ) {
        for ( PortfolioQueryOperator type : PortfolioQueryOperator.values() )
            if ( type.getValue().equals( strValue ) )
                return type;
        // Matching is exact and case-sensitive; anything unmatched, null included, gives null
        // rather than a default operator.
        return null;
    }
	private String mstrValue;
	
	/**
	 * The constructor.
	 */
    PortfolioQueryOperator( String strValue ) {
		mstrValue = strValue;
	}
	
    /** The operator value, this is the String value for a specific query operator. */
    public String getValue() {
    	return mstrValue;
    }

    @Override
    public String toString() {
    	return getValue();
    }
}
