package se.obmevo.cargo;

/**
 * Used to define access level for objects.
 * 
 * 
 */
public enum Access {

	/**
	 * No need to login to access
	 */
	OPEN("open"),

	/**
	 * Requires user to be logged in
	 */
	LOGIN_REQUIRED("login");

	/**
	 * The text value is what toString returns, so changing it changes every place it is printed.
	 */
	private Access(String strValue) {
		this.mstrValue = strValue;
	}

	/**
	 * @return Value as string
	 */
	public String getValue() {
		return this.mstrValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getValue();
	}

	private String mstrValue;

}
