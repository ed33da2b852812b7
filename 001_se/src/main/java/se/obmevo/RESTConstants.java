package se.obmevo;

/**
 * Setup keys used by REST connections.
 */
public class RESTConstants
{
	/**
	 * Setup key for the parameter list XML.
	 */
	public static final String	SETUP_PARAMETER_LIST_XML	= "parameterListXML";
	/**
	 * Setup key whose value is the REST URI.
	 */
	public static final String	SETUP_URI					= "uri";
}
