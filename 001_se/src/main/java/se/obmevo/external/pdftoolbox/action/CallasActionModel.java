package se.obmevo.external.pdftoolbox.action;

import se.obmevo.external.pdftoolbox.CallasSetupModel;

/**
 * Abstract model class for Callas Actions. 
 *
 */
public abstract class CallasActionModel extends CallasSetupModel {
	
	/**
	 * Property-key for reading and writing XML-data.
	 */
	public static final String PROP_ACTION_RESULT_SETUP = "actionResultSetup";
	
	/**
	 * Only the action result setup key is stored as XML data; every other key of an action model
	 * is treated as a plain property.
	 */
	@Override
	protected boolean isXMLProperty(final String key) {
		if(PROP_ACTION_RESULT_SETUP.equals(key)) {
			return true;
		}
		return false;
	}
	
	
}
