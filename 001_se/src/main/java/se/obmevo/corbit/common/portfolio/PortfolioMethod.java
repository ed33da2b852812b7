package se.obmevo.corbit.common.portfolio;

import se.obmevo.http.HttpMethod;

/**
 * Each method pairs the ID used on the wire with the HTTP verb it must be sent with.
 */
public enum PortfolioMethod {
	/** Adds or replaces assets in portfolio. */
	ASSET( "asset", HttpMethod.POST ),
	/** Sends back the result of the conversion of the asset.  */
	ASSET_DERIVATIVE( "assetDerivative", HttpMethod.GET ),
	/** Sends back the original asset file. */
	ASSET_ORIGINAL( "assetOriginal", HttpMethod.GET ),
	CATALOG( "catalog", HttpMethod.GET ),
	FIELD_DEFINITION( "fieldDefinition", HttpMethod.GET ),
	LOGIN( "login", HttpMethod.POST ),
	LOGOUT( "logout", HttpMethod.POST ),
	PUBLIC_KEY( "publicKey", HttpMethod.GET ),
	UPDATE_FIELD_VALUES( "updateFieldValues", HttpMethod.POST );

	private String mstrID;
	private HttpMethod mMethodHttp;
	
	/** The constructor */
	PortfolioMethod( String strID, HttpMethod methodHTTP ) {
		mstrID = strID;
		mMethodHttp = methodHTTP;
	}
	
	/**
	 * Callers choose GET or POST from this value, so changing the verb of an entry changes how
	 * that request is sent.
	 */
	public HttpMethod getHttpMethod() {
		return mMethodHttp;
	}
	
	/** The ID value of this method. */
    public String getID() {
    	return mstrID;
    }
	
	/**
	 * Matching is exact on the ID, so "Asset" does not match ASSET. An unknown or null ID gives
	 * null.
	 */
	public static PortfolioMethod parse( String strID ) {
		for ( PortfolioMethod item : values() )
			if ( item.getID().equals( strID ) ) return item;
		return null;
	}
}
