package se.obmevo.corbit.client.portfolio;

/**
 * The bridge recognizes a limited amount of methods (field definitions and catalogs).
 */
public enum PortfolioBridgeMethod {

	/** Method ID for field definitions. */
	GET_FIELD_DEFINITIONS("fieldDefinition"),
	/** Method ID for login and catalogs. */
	LOGIN_AND_GET_CATALOG("catalog");
	
	private String mstrID;
	
	/**
	 * Enum constructor.
	 * 
	 * @param strID The method ID for this method.
	 */
	PortfolioBridgeMethod(String strID) {
		mstrID = strID;
	}
	
	/**
	 * Returns the method ID for this method. 
	 * 
	 * @return The method ID for this method. 
	 */
	public String getID() {
		return mstrID;
	}
	
	/**
	 * Parses the method ID string as field definition or catalog. 
	 * 
	 * @param strID The string to parse.
	 * @return The parsed method, or null if no method has the given ID.
	 */
	public static PortfolioBridgeMethod parse(String strID) {
		// Comparison is exact and case-sensitive; a null ID matches nothing and returns null.
		for (PortfolioBridgeMethod item : values()) {
			if (item.getID().equals(strID)) {
				return item;
			}
		}
		return null;
	}
	
}
