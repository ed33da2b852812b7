package se.obmevo.cargo.system;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.obmevo.core.SystemData;

/**
 * Database connection settings held as string properties.
 */
public class DatabaseConnectionModel extends SystemData implements Serializable {
	static final long serialVersionUID = 1L;

	public DatabaseConnectionModel() {
	}

	public DatabaseConnectionModel(int iID) {
		super(iID);
	}

	/**
	 * True only if both maps hold equal values for every key except "name"; false when the given
	 * map is null.
	 */
	public boolean compareWithProperties(Map<String, String> mapProp) {
		    	
		Map<String, String> mapPropThis = getStringProperties();
		Iterator<String> iter = null;
		String strKey = null;

		boolean fSame = false;
		List<String> lstIgnore = Arrays.asList("name");
				
		// Check to make sure we are trying to compare against something to begin with
		if(mapProp != null) {
			// assume its the same
			fSame = true;
			
			// Both directions are checked, so a key present on only one side makes the maps
			// differ.
			iter = mapPropThis.keySet().iterator();
			while(fSame && iter.hasNext()) {
				// Get the next key
				strKey = iter.next();
				// Compare the two properties
				if(!lstIgnore.contains(strKey)) {
					// A null value stored under a compared key in this object throws a
					// NullPointerException here.
					if(!(mapPropThis.get(strKey).equals(mapProp.get(strKey)))) {
						// invalidate
						fSame = false;
					}
				}
			}
			iter = mapProp.keySet().iterator();
			while(fSame && iter.hasNext()) {
				// Get the next key
				strKey = iter.next();
				// Compare the two properties
				if(!lstIgnore.contains(strKey)) {
					// A null value in the given map throws a NullPointerException here.
					if(!(mapProp.get(strKey).equals(mapPropThis.get(strKey)))) {
						// invalidate
						fSame = false;
					}
				}
			}
		}
		
		return fSame;
	}
}
