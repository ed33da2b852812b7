/*
 * Single-data entry holding a literal string value instead of a metadata binding. When built with
 * values it is not editable, because that constructor passes false for editable.
 */
package se.obmevo.cargo.system;

public class DetailViewSingleDataOtherModel extends ADetailViewSingleDataModel {
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------

	static final long serialVersionUID = 1L;

	public static final String PROP_VALUE = "value";

	public DetailViewSingleDataOtherModel() {
	}
	
	public DetailViewSingleDataOtherModel(String strLabel,
			  							  String strValue,
			  							  boolean fMultiLine, 
			  							  int iMaxLines,
			  							  boolean fDisplayAsLink,
			  							  boolean fEnableQuickView) {
		
		super(strLabel, false, fMultiLine, iMaxLines, fDisplayAsLink, fEnableQuickView);
		setValueString(strValue);
	}

	@Override
	public String getName() {
		// Value Draft gives "Single data - Draft"; an unset value leaves only the prefix, since
		// getValueString falls back to an empty string.
		return new StringBuilder().append("Single data - ").append(getValueString()).toString();
	}
	
	public String getValueString() {
		return getProperty(PROP_VALUE, "");
	}
	
	public void setValueString(String strValue) {
		setProperty(PROP_VALUE, strValue);
	}
}
