/*
 * Single-data detail view entry bound to a MetadataModel. The label and display options go to the
 * base class. The metadata model is stored as a property, and its data name forms the entry's
 * name.
 */
package se.obmevo.cargo.system;

public class DetailViewSingleDataJobMetaModel
	extends ADetailViewSingleDataModel {
	
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------
	
	static final long	serialVersionUID	= 1L;
	public static final String PROP_METADATA_MODEL = "metadataModel";

	public DetailViewSingleDataJobMetaModel() {
	}
	
	public DetailViewSingleDataJobMetaModel(String strLabel, 
			 								boolean fEditable, 
			 								MetadataModel modMeta,
											boolean fMultiLine,
											int iMaxLines,
											boolean fDisplayAsLink,
											boolean fEnableQuickView) {
		
		super(strLabel, fEditable, fMultiLine, iMaxLines, fDisplayAsLink, fEnableQuickView);
		// The metadata model is kept under its own property key; no null check is made here.
		setProperty(PROP_METADATA_MODEL, modMeta);
	}

	@Override
	public String getName() {
		// With no model stored, the name is just "Job meta - " instead of failing.
		return new StringBuilder().append("Job meta - ").append(getMetaModel() == null ? "" : getMetaModel().getDataName()).toString();
	}

	public MetadataModel getMetaModel() {
		return  getProperty(PROP_METADATA_MODEL, null);
	}
}
