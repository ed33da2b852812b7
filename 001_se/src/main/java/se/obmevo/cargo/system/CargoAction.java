/*
 * Holds the setup of one cargo action as a map of string properties that is parsed lazily from the
 * setupXML data property and written back through CargoUtil.formatActionSetup. setActionProperty
 * changes only the in-memory map, so callers finish with setActionProperties or
 * actionPropertiesAllSet to store the XML again. Both setActionProperty and actionPropertiesAllSet
 * rewrite legacy flat keys into XML-valued keys: status pairs, text file locations, and
 * destination plus duplicate-handling settings for six file action types. Order and action set id
 * are kept as separate decimal data properties and read back as -1 when they are missing or not
 * numeric. The action accepts no children, and a copy always receives a fresh random UID.
 */
package se.obmevo.cargo.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.DestinationModel;
import se.obmevo.cargo.CargoActionDestinationModel;
import se.obmevo.cargo.CargoActionDuplicationHandlingModel;
import se.obmevo.cargo.CargoActionDuplicationModel;
import se.obmevo.cargo.CargoUtil;
import se.obmevo.cargo.DuplicateCargoFileNameHandlingType;
import se.obmevo.cargo.DuplicatePhysicalFileHandlingType;
import se.obmevo.core.ITreeSetupNode;
import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

/**
 * Data handler for a cargo action
 * 
 */
public class CargoAction extends AASAModel implements Serializable
/* ----------------------------------------------------------------------- */
{
	/** Class serial version ID */
	public static final long serialVersionUID = 1L;

	
	/** Action set id */
	public static final String PROP_ACTION_SET_ID = "actionSetID";

	/** Action order */
	public static final String PROP_ORDER = "order";

	/** Action type */
	public static final String PROP_TYPE = "type";

	/** Action setup */
	public static final String PROP_ACTION_SETUP_XML = "setupXML";

	
	/** Map with current properties */
	private transient Map<String, String> mmapProperties = null;

	
	
	/* --------------------------------------------
     * Constructor and initializing methods
     * -------------------------------------------- */

	/**
	 * Constructor
	 */
	public CargoAction()
	/* ----------------------------------------------------------------------- */
	{
		super();
	}
	/* ----------------------------------------------------------------------- */

	/**
	 * Constructor with new id
	 */
	public CargoAction(int iID, String strUID)
	/* ----------------------------------------------------------------------- */
	{
		super(iID);
		setUID(strUID);
	}
	/* ----------------------------------------------------------------------- */


	/**
	 * This method is called to turn the actionProperties map into a setup XML, should be called when the action properties are fully set. Used as property life-cycle hook.
	 */
	public void actionPropertiesAllSet()
	/* ----------------------------------------------------------------------- */
	{	
		// The migration runs only for the six file-handling types, and only while
		// destinationWithErrorHandlingXML is missing. After one successful run the key exists, so
		// later calls skip straight to writing the setup XML.
		if (("copyFile".equals(getActionType()) || "moveFile".equals(getActionType()) || "textFile".equals(getActionType()) || "textFileJob".equals(getActionType()) || "zipFiles".equals(getActionType()) || "unzipFile".equals(getActionType())) && !getActionProperties().containsKey("destinationWithErrorHandlingXML"))
		{
			DestinationModel modDest = null;
			// An XPathExpressionException, IllegalArgumentException or IOException from any step
			// up to dest.getXML() abandons the whole conversion. Nothing is put into the map in
			// that case.
			try
			{
				modDest = DestinationModel.parseDestination(getActionProperties(), "");
				DuplicateCargoFileNameHandlingType typeDuplicateCargo = null;
				DuplicatePhysicalFileHandlingType typeDuplicatePhysical = null;
				DestinationModel destPhysicalOld = null;
				CargoActionDestinationModel dest = new CargoActionDestinationModel();
				dest.setDestination(modDest);
				
				CargoActionDuplicationModel modDuplicateTmp = null;
				CargoActionDuplicationHandlingModel modDupHandlingTmp = null;
				
				// A cargo-file-name duplicate model is built only when the legacy
				// duplicateHandlingCargoFile key is present. The old-file settings default to
				// action "delete", and the new-file settings default to "keep", with empty move
				// folder and file name.
				modDuplicateTmp = getActionProperties().containsKey("duplicateHandlingCargoFile") ? new CargoActionDuplicationModel() : null;
				if(modDuplicateTmp != null)
				{
					modDuplicateTmp.setActionType(getActionProperties().containsKey("duplicateHandlingCargoFile") ? getActionProperties().get("duplicateHandlingCargoFile") : "fix");
					modDupHandlingTmp = new CargoActionDuplicationHandlingModel();
					modDupHandlingTmp.setActionType(getActionProperties().containsKey("CargoFileName.oldFile.duplicateFixAction") ? getActionProperties().get("CargoFileName.oldFile.duplicateFixAction") : "delete");
					modDupHandlingTmp.setMoveToFolder(getActionProperties().containsKey("CargoFileName.oldFile.moveFolder") ? getActionProperties().get("CargoFileName.oldFile.moveFolder") : "");
					modDupHandlingTmp.setMoveToFileName(getActionProperties().containsKey("CargoFileName.oldFile.moveFileName") ? getActionProperties().get("CargoFileName.oldFile.moveFileName") : "");
					modDuplicateTmp.setExistingHandling(modDupHandlingTmp);
					modDupHandlingTmp = new CargoActionDuplicationHandlingModel();
					modDupHandlingTmp.setActionType(getActionProperties().containsKey("CargoFileName.newFile.duplicateFixAction") ? getActionProperties().get("CargoFileName.newFile.duplicateFixAction") : "keep");
					modDupHandlingTmp.setMoveToFolder(getActionProperties().containsKey("CargoFileName.newFile.moveFolder") ? getActionProperties().get("CargoFileName.newFile.moveFolder") : "");
					modDupHandlingTmp.setMoveToFileName(getActionProperties().containsKey("CargoFileName.newFile.moveFileName") ? getActionProperties().get("CargoFileName.newFile.moveFileName") : "");
					modDuplicateTmp.setNewHandling(modDupHandlingTmp);
					
					// Maps the legacy action text to the destination's handling type: "error"
					// gives ERROR and "fix" gives DELETE_OLD_FILE. Any other text leaves the type
					// null, and that null is still passed to the destination.
					if("error".equals(modDuplicateTmp.getActionType())) {typeDuplicateCargo = DuplicateCargoFileNameHandlingType.ERROR;}
					else if("fix".equals(modDuplicateTmp.getActionType())) {typeDuplicateCargo = DuplicateCargoFileNameHandlingType.DELETE_OLD_FILE;}
					dest.setCargoFileNameDuplicationHandlingType(typeDuplicateCargo);
				}
				// The same pattern is repeated for physical files, using the PhysicalFile.* keys
				// and the same defaults of "fix", "delete" and "keep".
				modDuplicateTmp = getActionProperties().containsKey("duplicateHandlingPhysicalFile") ? new CargoActionDuplicationModel() : null;
				if(modDuplicateTmp != null)
				{
					modDuplicateTmp.setActionType(getActionProperties().containsKey("duplicateHandlingPhysicalFile") ? getActionProperties().get("duplicateHandlingPhysicalFile") : "fix");
					modDupHandlingTmp = new CargoActionDuplicationHandlingModel();
					modDupHandlingTmp.setActionType(getActionProperties().containsKey("PhysicalFile.oldFile.duplicateFixAction") ? getActionProperties().get("PhysicalFile.oldFile.duplicateFixAction") : "delete");
					modDupHandlingTmp.setMoveToFolder(getActionProperties().containsKey("PhysicalFile.oldFile.moveFolder") ? getActionProperties().get("PhysicalFile.oldFile.moveFolder") : "");
					modDupHandlingTmp.setMoveToFileName(getActionProperties().containsKey("PhysicalFile.oldFile.moveFileName") ? getActionProperties().get("PhysicalFile.oldFile.moveFileName") : "");
					modDuplicateTmp.setExistingHandling(modDupHandlingTmp);
					modDupHandlingTmp = new CargoActionDuplicationHandlingModel();
					modDupHandlingTmp.setActionType(getActionProperties().containsKey("PhysicalFile.newFile.duplicateFixAction") ? getActionProperties().get("PhysicalFile.newFile.duplicateFixAction") : "keep");
					modDupHandlingTmp.setMoveToFolder(getActionProperties().containsKey("PhysicalFile.newFile.moveFolder") ? getActionProperties().get("PhysicalFile.newFile.moveFolder") : "");
					modDupHandlingTmp.setMoveToFileName(getActionProperties().containsKey("PhysicalFile.newFile.moveFileName") ? getActionProperties().get("PhysicalFile.newFile.moveFileName") : "");
					modDuplicateTmp.setNewHandling(modDupHandlingTmp);
					
					// "error" gives ERROR. "fix" gives OVERWRITE_MOVE_OLD when the existing-file
					// action is "move", and OVERWRITE otherwise. Any other text leaves null. For
					// example, "fix" with PhysicalFile.oldFile.duplicateFixAction set to "move"
					// chooses OVERWRITE_MOVE_OLD.
					if("error".equals(modDuplicateTmp.getActionType())) {typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.ERROR;}
					else if("fix".equals(modDuplicateTmp.getActionType()))
					{
						if(modDuplicateTmp.getExistingHandling().getActionType().equals("move"))
						{
							typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.OVERWRITE_MOVE_OLD;
							// Only the move case builds an old-file destination, from the legacy
							// move folder and move file name. In every other case destPhysicalOld
							// stays null when it is set on the destination below.
							destPhysicalOld = new DestinationModel();
							destPhysicalOld.setRootFolder(modDuplicateTmp.getExistingHandling().getMoveToFolder());
							destPhysicalOld.setFileName(modDuplicateTmp.getExistingHandling().getMoveToFileName());
						}
						else{typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.OVERWRITE;}
					}
					
					dest.setPhysicalFileDuplicationHandlingType(typeDuplicatePhysical); 
					dest.setPhysicalFileOldDestination(destPhysicalOld);
				}
				// Storing this key is what marks the conversion as done. Both the test at the top
				// of the method and the legacy-key cleanup below depend on it.
				getActionProperties().put("destinationWithErrorHandlingXML", dest.getXML());
				
				typeDuplicateCargo = null;
				typeDuplicatePhysical = null;
				modDest = null; 
				destPhysicalOld = null;
				dest = null;
				modDuplicateTmp = null;
				modDupHandlingTmp = null;
			}
			catch (XPathExpressionException | IllegalArgumentException | IOException e)
			{
				// The failure is only logged. Because the key is still absent, the next call to
				// this method tries the conversion again.
				LUtil.log(Level.SEVERE, "" + "Cargo action could not convert destination setup", e);
			}
			
			
			// The legacy keys are removed only when the destination XML was stored above, so after a
			// failure the old keys are kept.
			if (getActionProperties().containsKey("destinationWithErrorHandlingXML"))
			{
			// The removed keys cover the inputs read by the conversion above, so the stored setup
			// XML no longer carries both the legacy and the new form.
			getActionProperties().remove("destinationXML");
			getActionProperties().remove("rootFolder");
			getActionProperties().remove(".destinationRoot");
			getActionProperties().remove("destinationFolder");
			getActionProperties().remove("routingFolder");
			getActionProperties().remove("moveFileFolder");
			getActionProperties().remove("copyFileFolder");
			getActionProperties().remove("unzippedFolder");
			getActionProperties().remove(".destinationDynamic");
			getActionProperties().remove("destinationRouting");
			getActionProperties().remove(".serverPath");
			getActionProperties().remove(".subDestination");
			getActionProperties().remove("nameChange");
			getActionProperties().remove("fileNameChange");
			getActionProperties().remove(".nameChange");
			getActionProperties().remove(".fileName");
			getActionProperties().remove("keepFolderStructure");
			getActionProperties().remove("overWrite");
			getActionProperties().remove("duplicateHandlingCargoFile");
			getActionProperties().remove("CargoFileName.oldFile.duplicateFixAction");
			getActionProperties().remove("CargoFileName.oldFile.moveFolder");
			getActionProperties().remove("CargoFileName.oldFile.moveFileName");
			getActionProperties().remove("CargoFileName.newFile.duplicateFixAction");
			getActionProperties().remove("CargoFileName.newFile.moveFolder");
			getActionProperties().remove("CargoFileName.newFile.moveFileName");
			getActionProperties().remove("duplicateHandlingPhysicalFile");
			getActionProperties().remove("PhysicalFile.oldFile.duplicateFixAction");
			getActionProperties().remove("PhysicalFile.oldFile.moveFolder");
			getActionProperties().remove("PhysicalFile.oldFile.moveFileName");
			getActionProperties().remove("PhysicalFile.newFile.duplicateFixAction");
			getActionProperties().remove("PhysicalFile.newFile.moveFolder");
			getActionProperties().remove("PhysicalFile.newFile.moveFileName");
			}
		}
		
		// Convert the map into a XML
		setDataProperty(PROP_ACTION_SETUP_XML, CargoUtil.formatActionSetup(getActionProperties()), true);
	}
	/* ----------------------------------------------------------------------- */

	
	/**
	 * Check if the child can belong to this parent
	 * 
	 * 
	 * @param aXMLSetupNodeChild Setup child node that we should check
	 */
	public boolean canHaveChild(ITreeSetupNode aXMLSetupNodeChild)
	/* ----------------------------------------------------------------------- */
	{
		// A leaf node: every proposed child is refused, whatever its type.
		return false;
	}
	/* ----------------------------------------------------------------------- */

	
	/**
	 * Check if it can has child nodes
	 * 
	 * @return boolean True if it can have, False if not
	 */
	public boolean canHaveChildren()
	/* ----------------------------------------------------------------------- */
	{
		// Returns false unconditionally, matching canHaveChild.
		return false;
	}
	/* ----------------------------------------------------------------------- */

	
	/**
	 * Makes a copy of this object (override to be able to handle different types of complex objects correctly)
	 * @param iSystemID Current system id
	 * @return SystemData Complex object properly set up
	 */
	public SystemData copy(int iSystemID) throws InstantiationException, IllegalAccessException
	/* ----------------------------------------------------------------------- */
	{
		// Make a copy
		CargoAction dataCopy = (CargoAction)super.copy(iSystemID);

		// Make sure we get a new UID
		dataCopy.setUID(UUID.randomUUID().toString());

		// Complete
		return dataCopy;
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get setup order of this action
	 * @return int Order (-1 if not valid)
	 */
	public int getActionOrder()
	/* ----------------------------------------------------------------------- */
	{
		try
		{
			// The order is a separate data property and not part of the action properties map. A
			// missing value or one that is not a number ends up at the -1 fallback.
			return Integer.parseInt(getDataProperty(PROP_ORDER));
		}
		catch (Exception e)
		{}

		// -1 is returned both for invalid input and for a stored "-1", so callers cannot tell the
		// two apart.
		return -1;
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get current properties (for execution)
	 * @return Map&lt;String, String&gt;
	 */
	public Map<String, String> getActionProperties()
	/* ----------------------------------------------------------------------- */
	{
		// If this is the first request - initialize the map
		if (mmapProperties == null)
		{
			// The map is parsed once and then reused. mmapProperties is assigned only here and is
			// transient, so after deserialization it is rebuilt from the stored XML. Later edits
			// live in this map until formatActionSetup writes it back.
			mmapProperties = CargoUtil.parseActionSetup(getDataProperty(PROP_ACTION_SETUP_XML));
		}

		return mmapProperties;
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get current action property value
	 * @param strKey Property key
	 * @return Property String value or null
	 */
	public String getActionProperty(String strKey)
	/* ----------------------------------------------------------------------- */
	{
		// Returns null when the key is absent, or when the parsed map itself is null.
		return getActionProperties() == null ? null : getActionProperties().get(strKey);
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get action set id of this action
	 * @return int Action set id (-1 if not valid)
	 */
	public int getActionSetID()
	/* ----------------------------------------------------------------------- */
	{
		try
		{
			return Integer.parseInt(getDataProperty(PROP_ACTION_SET_ID));
		}
		catch (Exception e)
		{}

		return -1;
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get type of this action
	 * @return String Action type
	 */
	public String getActionType()
	/* ----------------------------------------------------------------------- */
	{
		// The type lives in the action properties map, unlike order and set id, so a change made
		// through setActionType is stored only after the setup XML is rewritten.
		return getActionProperty(PROP_TYPE);
	}
	/* ----------------------------------------------------------------------- */
	
	
	
	/**
	 * Get action name
	 * @return String
	 */
	public String getDataName()
	/* ----------------------------------------------------------------------- */
	{
		// The name is read from the action properties map, so it is null when no "name" property
		// exists.
		return getActionProperty("name");
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get in-parameters 
	 * @return array of String containing all the parameters
	 */
	public String[] getInParameters()
	/* ----------------------------------------------------------------------- */
	{
		String[] rgstr = null;
		List<String> v;
		v = new ArrayList<String>();
		
		Map<String, String> hs = getActionProperties();
		Iterator<String> enm = null;
		Object objKey = null;
		String strValue = null;
		// Parameters are written inside property values as %ACTION_PARAMETER_IN[name]%; only the
		// text between the brackets is collected.
		String strSearchedMeta = "%ACTION_PARAMETER_IN[";
		
		enm = hs == null ? null : hs.keySet().iterator();
		while (enm != null && enm.hasNext())
		{
			objKey = enm.next();
			// Every property value is scanned, whatever its key, and a value may hold several
			// markers.
			strValue = hs.get(objKey).toString();
			
			int iIndex = strValue.indexOf(strSearchedMeta);
			while (iIndex != -1)
			{
				try
				{
					// The name ends at the first "]%" after the marker. For "a
					// %ACTION_PARAMETER_IN[x]% b %ACTION_PARAMETER_IN[y]%" this collects "x" and
					// then "y". A marker with no closing "]%" makes substring throw, and that
					// marker is skipped.
					v.add(strValue.substring(iIndex + strSearchedMeta.length(), strValue.indexOf("]%", iIndex + strSearchedMeta.length())));
				}
				catch (Exception e)
				{
				}
				
				// Next one
				iIndex = strValue.indexOf(strSearchedMeta, iIndex + strSearchedMeta.length());
			}
		}

		// Copies the collected names in the order found. The result is an empty array, never null,
		// when no marker exists.
		rgstr = new String[v.size()];
		int iM = v.size();
		for (int i = 0; i < iM; i++)
		{
			rgstr[i] = v.get(i).toString();
		}
		
		v = null;
		hs = null;
		enm = null;
		objKey = null;
		strValue = null;
		strSearchedMeta = null;
		
		return rgstr;
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get tree type of this node
	 * @return String
	 */
	public String getTreeType()
	/* ----------------------------------------------------------------------- */
	{
		// Fixed tree type that identifies this node as an action.
		return "action";
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * If this action is active
	 * @return boolean
	 */
	public boolean isActive()
	/* ----------------------------------------------------------------------- */
	{
		// An action counts as active unless the property is exactly "false". A missing value,
		// "true" or "FALSE" all count as active.
		return !"false".equals(getActionProperty("active"));
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Set setup order of this action
	 * @param iOrder Order (-1 if not valid)
	 */
	public void setActionOrder(int iOrder)
	/* ----------------------------------------------------------------------- */
	{
		// Stored as decimal text, which getActionOrder parses back.
		setDataProperty(PROP_ORDER, iOrder + "", false);
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Set action properties and populate to database XML
	 * @param hsTmp Map&lt;String, String&gt;
	 */
	public void setActionProperties(Map<String, String> hsTmp)
	/* ----------------------------------------------------------------------- */
	{
		// Just to make sure we are using proper types
		LUtil.copyMap(hsTmp, getActionProperties(), true);

		// Convert the map into a XML and store it in system data
		setDataProperty(PROP_ACTION_SETUP_XML, CargoUtil.formatActionSetup(getActionProperties()), true);

		// Properties all set
		actionPropertiesAllSet();
	}
	/* ----------------------------------------------------------------------- */
	
	
	
	/**
	 * Set single action property
	 * @param strKey Property key
	 * @param strValue Property String value or null to remove
	 */
	public void setActionProperty(String strKey, String strValue)
	/* ----------------------------------------------------------------------- */
	{
		// Convert old metaData value if valid
		if ("metaData".equals(strKey) && strValue != null && strValue.length() > 0 && !strValue.startsWith("<dynamicDataList>"))
		{
			// Only non-empty metaData values that do not already start with <dynamicDataList> are
			// converted. Values in the new form pass through unchanged.
			try
			{
				String strValueNew = CargoUtil.convertCargoActionMetadataSetup(strValue);
				// Both the old and the new setup are logged, passed through string2safeXMLLog.
				LUtil.log(Level.INFO, "" + "Cargo action converted metadata setup from<br />" + LUtil.string2safeXMLLog(strValue) + "<br /> to<br />" + LUtil.string2safeXMLLog(strValueNew));
				strValue = strValueNew;
			}
			catch (Exception e)
			{
				// On failure the original value is logged and stored unchanged.
				LUtil.log(Level.SEVERE, "" + "Cargo action could not transform to new metadata setup from value<br />" + strValue, e);
			}
		}

		// Set/unset property
		if (strValue == null)
		{
			// A null value deletes the key rather than storing null.
			getActionProperties().remove(strKey);
		}
		else
		{
			getActionProperties().put(strKey, strValue);
		}

		// Special action properties hook when adding
		if ("jobStatus".equals(strKey) && getActionProperties().containsKey("statusDynamic") || "statusDynamic".equals(strKey) && getActionProperties().containsKey("jobStatus"))
		{
			// A status and statusDynamic are merged into one XML key as soon as both are present,
			// in either order. For example, setting statusDynamic to "true" and then jobStatus
			// produces jobStatusXML on the second call, and both raw keys are removed.
			getActionProperties().put("jobStatusXML", CargoUtil.getStatusXML("true".equals(getActionProperty("statusDynamic")), getActionProperty("jobStatus")));
			getActionProperties().remove("jobStatus");
			getActionProperties().remove("statusDynamic");
		}
		else if ("fileStatus".equals(strKey) && getActionProperties().containsKey("statusDynamic") || "statusDynamic".equals(strKey) && getActionProperties().containsKey("fileStatus"))
		{
			// Because both branches remove statusDynamic, it pairs with whichever status key
			// arrives with it first. A fileStatus set afterwards finds no statusDynamic and stays
			// a plain key.
			getActionProperties().put("fileStatusXML", CargoUtil.getStatusXML("true".equals(getActionProperty("statusDynamic")), getActionProperty("fileStatus")));
			getActionProperties().remove("fileStatus");
			getActionProperties().remove("statusDynamic");
		}
		else if (strValue != null && ("textFileLocation".equals(strKey) || "textFileFileLocation".equals(strKey)))
		{
			// The last "/" is preferred, and a backslash is used only when there is no "/". For
			// example "a/b\c.txt" splits at index 1, giving root "a" and file "b\c.txt".
			int iLastIndex = strValue.lastIndexOf("/") == -1 ? strValue.lastIndexOf("\\") == -1 ? -1 : strValue.lastIndexOf("\\") : strValue.lastIndexOf("/");
			
			// Without any separator the root is empty and the whole value is the file name. For
			// example "list.txt" gives root "" and file "list.txt", and "/data/out/list.txt" gives
			// root "/data/out".
			String strRoot = iLastIndex == -1 ? "" : strValue.substring(0, iLastIndex);
			String strFile = iLastIndex == -1 ? strValue : strValue.substring(iLastIndex + 1);
			
			DestinationModel modDest = DestinationModel.convertToDestination(null, strRoot, "", strFile);
			CargoActionDestinationModel dest = new CargoActionDestinationModel();
			dest.setDestination(modDest);
			// Text file locations are always converted with OVERWRITE duplicate handling.
			dest.setPhysicalFileDuplicationHandlingType(DuplicatePhysicalFileHandlingType.OVERWRITE);
			getActionProperties().put("destinationWithErrorHandlingXML", dest.getXML());
			// The raw location key is dropped, so only the new destination XML remains in the map.
			getActionProperties().remove(strKey);
			
			strRoot = null;
			strFile = null;
			modDest = null;
			dest = null;
		}
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Set action set id of this action
	 * @param iActionSetID Action set id (-1 if not valid)
	 */
	public void setActionSetID(int iActionSetID)
	/* ----------------------------------------------------------------------- */
	{
		// Stored as decimal text, which getActionSetID parses back, giving -1 for non-numeric
		// text.
		setDataProperty(PROP_ACTION_SET_ID, iActionSetID + "", false);
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Set type of this action
	 * @param strType Action type
	 */
	public void setActionType(String strType)
	/* ----------------------------------------------------------------------- */
	{
		// Goes through setActionProperty, so the type reaches the setup XML only after
		// setActionProperties or actionPropertiesAllSet.
		setActionProperty(PROP_TYPE, strType);
	}

	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get string value
	 * @return String
	 */
	public String toString()
	/* ----------------------------------------------------------------------- */
	{
		// Same value as getDataName, so an action without a "name" property returns null.
		return getActionProperty("name");
	}
	/* ----------------------------------------------------------------------- */
}
