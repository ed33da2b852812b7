package se.obmevo.cargo.system;

/**
 * This model is used to represent a data object that will show general
 * information about the data, its name etc.
 * 
 */
public class DetailViewGeneralDataModel extends ADetailViewModel {
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------
	/**
	 * Define the serialiable ID
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * The name and the data setup XML are both plain properties that default to an empty string.
	 */
	public static final String PROP_NAME = "name";
	public static final String PROP_DATA_SETUP_XML = "dataSetupXML";

	public DetailViewGeneralDataModel() {
	}
	
	public DetailViewGeneralDataModel(String strName) {
		super();
		setName(strName);
	}

	public DetailViewGeneralDataModel(String strName, String strDataSetupXML) {
		super();
		setName(strName);
		setDataSetupXML(strDataSetupXML);
	}

	/**
	 * This method is used to indicate whether or not this data model can have
	 * child data models. THis model can not have any child data models.
	 * 
	 * @return False
	 */
	@Override
	public boolean canHaveChildren() {
		// A general data node is always a leaf.
		return false;
	}

	public String getDataSetupXML() {
		// Returns an empty string when no setup XML is set.
		return getProperty(PROP_DATA_SETUP_XML, "");
	}

	@Override
	public String getName() {
		return getProperty(PROP_NAME, "");
	}

	@Override
	public String getTreeType() {
		return "generalData";
	}

	public void setDataSetupXML(String strSetupXML) {
		setProperty(PROP_DATA_SETUP_XML, strSetupXML);
	}
	
	public void setName(String strName) {
		setProperty(PROP_NAME, strName);
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
