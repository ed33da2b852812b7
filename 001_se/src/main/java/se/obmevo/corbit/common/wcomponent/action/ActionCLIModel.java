package se.obmevo.corbit.common.wcomponent.action;

import com.pelbera.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javafx.collections.ObservableList;

import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.macro.MacroItem;
import se.obmevo.macro.MacroUtil;

/**
 * Workflow action model for a command line call, holding a command and an ordered parameter list.
 */
public class ActionCLIModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	
	/** Key for CLI command model property */
	public static final String P_COMMAND = "command";

	/** Key to the top level of the parameter list */
	public static final String P_PARAMETER_LIST = "parameter-list";
	
	/**
	 * Upgrades older property layouts, moving the old list key, the ".command" key and the comma
	 * separated ".parameters" string into the current properties.
	 */
	@Override
	protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();
	 	String strOld = null;
	 	boolean fCommaInMacro = false;
	 	int iLastCommaIndex = -1;

	 	// Converting strange list XML structure that does not conform
	 	// to current XML list structure aka item/identifier
	 	strOld = getModelProperty("xml-list." + P_PARAMETER_LIST, "");
	 	if (strOld.length() > 0) {
	 		if (getModelProperty("xmllist-" + P_PARAMETER_LIST, "").isEmpty()) {
	 			// Store old XML list under the new property key
	 			setModelProperty("xmllist-" + P_PARAMETER_LIST, strOld);
	 		}
	 		// Remove old list based on faulty XML structure
	 		removeModelProperty("xml-list." + P_PARAMETER_LIST);
	 	}
	
	 	// Detect old CLI parameters and convert to new list as long as they are not inside macros
	 	strOld = getModelProperty(".command", "");
	 	// An old command value overwrites any value already stored under the new key.
	 	if (strOld.length() > 0) {
	 		// Move command property to 'command' key if exist
	 		setCommand(strOld);
	 		removeModelProperty(".command");
	 	}
	 	strOld = getModelProperty(".parameters", "");
	 	if (strOld.length() > 0) {
	 		log(Level.FINER, "Converting old parameters to new list: ", StringUtil.htmlEscape(strOld));
	 		// Convert CSV separated list of parameters without splitting if comma
	 		// found inside macro
	 		try {
	 			List<Integer> lstIndex = new ArrayList<Integer>();
	 			// Top-level macros are found first so that commas inside a macro do not split a
	 			// parameter.
	 			List<MacroItem> lstCurrent = MacroUtil.parseAndGetFirstLevelMacro(strOld, CorbitMacroUtil.getMacroListFull());
	 			int iIndexStart = 0;
	 			// Collects every comma position. For "a,b,c" this gives [1, 3].
	 			do {
	 				iIndexStart = strOld.indexOf(",", iIndexStart);
	 				if (iIndexStart != -1) {
	 					lstIndex.add(iIndexStart);
	 					iIndexStart++;
	 				}
	 			}
	 			while (iIndexStart > 0);
	 			// Iterate through comma locations one by one
	 			for (int i = lstIndex.size() - 1; i >= 0; i--) {
	 				fCommaInMacro = false;
	 				for (MacroItem macro : lstCurrent) {
	 					// The bounds are strict, so a comma on a macro's start or end location
	 					// still counts as a separator.
	 					if (lstIndex.get(i) > macro.getStartLocation() && lstIndex.get(i) < macro.getEndLocation()) {
	 						fCommaInMacro = true;
	 						break;
	 					}
	 				}
	 				if (!fCommaInMacro) {
	 					log(Level.FINER, "Adding parameter: ", StringUtil.htmlEscape(strOld.substring(lstIndex.get(i) + 1, iLastCommaIndex == -1 ? strOld.length() : iLastCommaIndex)));
	 					getParameters().add(
	 						0,
	 						strOld.substring(lstIndex.get(i) + 1, iLastCommaIndex == -1 ? strOld.length() : iLastCommaIndex)
	 					);
	 					// This comma becomes the end of the next parameter to its left. For
	 					// "a,b,c", "c" ends at the string end, then "b" ends at index 3.
	 					iLastCommaIndex = lstIndex.get(i);
	 				}
	 			}
	 			// First parameter, not preceded by a comma
	 			getParameters().add(
		 			0,
		 			strOld.substring(0, iLastCommaIndex == -1 ? strOld.length() : iLastCommaIndex)
		 		);
	 			// Reached only if the conversion did not throw. On failure the old property is
	 			// kept, but parameters already added stay in the list.
	 			removeModelProperty(".parameters");
	 		} catch (Exception e) {
	 			log(Level.SEVERE, "Could not convert old parameters to new list", e);
	 		}
	 	} 
	 	strOld = null;
	}
	  
	@Override
	protected Object createListItem(String strKey, String strIdentifier) {
		// Parameter list items are created as empty strings.
		if (P_PARAMETER_LIST.equals(strKey)) { return new String(); }
		return super.createListItem(strKey, strIdentifier);
	}
	@Override
	public String getClassID() {
		return "system.action.cli";
	}
	public String getCommand() {
		return getModelProperty(P_COMMAND, "");
	}
	@Override
	protected String getListItemIdentifier(String strKey, Object item) {
		if (P_PARAMETER_LIST.equals(strKey)) { return ""; }
		return super.getListItemIdentifier(strKey, item);
	}
	@SuppressWarnings("unchecked")
	public ObservableList<String> getParameters() { return (ObservableList<String>)getList(P_PARAMETER_LIST); }
	@Override
	protected Class<?> getPropertyListClass(String strKey) {
		if (P_PARAMETER_LIST.equals(strKey)) { return String.class; }
		return super.getPropertyListClass(strKey);
	}
	public void setCommand(String strCommand) {
		setModelProperty(P_COMMAND, strCommand);
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
