package se.obmevo.ui;

import javax.swing.JComboBox;

/**
 * {@code JComboBox} whos options are <code>SID</code> and <code>SERVICE_NAME</code>
 *
 */
public class DatabaseConnectionDestinationComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	
	public DatabaseConnectionDestinationComboBox(String strSID, String strServiceName) {

		super(new String[] {strSID, strServiceName});
	}
	
	
	/**
	 * @return the destination chosen. Either <code>SID</code> or <code>SERVICE_NAME</code>
	 */
	public String getSelectedDestination() {
		// The position in DESTINATION matches the position of the labels given to the constructor,
		// so the labels are shown while the fixed SID or SERVICE_NAME key is returned. With
		// nothing selected the index is -1 and this throws.
		return DESTINATION[getSelectedIndex()];
	}
	
	
	/**
	 * Sets the desired destination if the destination is either <code>SID</code> or <code>SERVICE_NAME</code>. Default is <code>SID</code>
	 * @param strDestination the destination to select
	 */
	public void setSelectedDestination(String strDestination) {
		int iM, i, iIndex;
		
		// An unknown or null destination falls back to index 0, which is SID.
		iIndex = 0;
		for (i = 0, iM = DESTINATION.length; i < iM; i++)
			if (DESTINATION[i].equals(strDestination)) {
				iIndex = i;
				break;
			}
		setSelectedIndex(iIndex); 
	}
	
	private static final String[] DESTINATION = {
		"SID",
		"SERVICE_NAME"
	};

}
