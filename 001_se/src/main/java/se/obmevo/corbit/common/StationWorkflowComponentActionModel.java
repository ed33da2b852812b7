/*
 * Describes an action step of a station workflow whose outputs are kept as three parallel string
 * lists of keys, names and connector UIDs, where one index refers to one output across all three
 * lists. addOutput appends a row and setConnectorOutput fills in the UID for an existing key,
 * while the list hooks tell the base model that each list holds plain strings. The pass-on
 * connector UID is created on its first read and then kept as a model property.
 */
package se.obmevo.corbit.common;

import java.util.UUID;

import javafx.collections.ObservableList;

public class StationWorkflowComponentActionModel extends AStationWorkflowComponentModel {

	/**
	 * Appends to all three lists together, holding the key list's lock, so their indices stay
	 * aligned; the UID slot starts as an empty string until setConnectorOutput assigns one.
	 */
	public void addOutput(String strKey, String strOutputName) {
		synchronized (getOutputKeys()) {
			getOutputKeys().add(strKey);
			getOutputNames().add(strOutputName);
			getOutputUID().add("");
		}
	}

	/**
	 * @see com.pelbera.APropertyModel#createListItem(java.lang.String, java.lang.String)
	 */
	@Override
	protected Object createListItem(String strKey, String strIdentifier) {
		if (P_OUTPUT_KEY_LIST.equals(strKey))
			return new String();
		else if (P_OUTPUT_NAME_LIST.equals(strKey))
			return new String();
		else if (P_OUTPUT_UID_LIST.equals(strKey))
			return new String();

		return super.createListItem(strKey, strIdentifier);
	}

	/**
	 * An empty or missing stored value leads to a random UUID that is saved at once, so later
	 * calls return that same UID.
	 */
	public String getConnectorPassonUID() {
		String strUID = getModelProperty(P_CONNECTOR_PASSON_UID, "");
		if (strUID.isEmpty()) {
			strUID = UUID.randomUUID().toString();
			setConnectorPassonUID(strUID);
		}

		return strUID;
	}

	/**
	 * @see com.pelbera.APropertyModel#getListItemIdentifier(java.lang.String, java.lang.Object)
	 */
	@Override
	protected String getListItemIdentifier(String strKey, Object item) {
		if (P_OUTPUT_KEY_LIST.equals(strKey))
			return "";
		else if (P_OUTPUT_NAME_LIST.equals(strKey))
			return "";
		else if (P_OUTPUT_UID_LIST.equals(strKey))
			return "";

		return super.getListItemIdentifier(strKey, item);
	}

	/**
	 * @return the output keys
	 */
	public ObservableList<String> getOutputKeys() {
		return (ObservableList<String>) getList(P_OUTPUT_KEY_LIST);
	}

	/**
	 * @return the output names
	 */
	public ObservableList<String> getOutputNames() {
		return (ObservableList<String>) getList(P_OUTPUT_NAME_LIST);
	}

	public ObservableList<String> getOutputUID() {
		return (ObservableList<String>) getList(P_OUTPUT_UID_LIST);
	}

	/**
	 * @see com.pelbera.APropertyModel#getPropertyListClass(java.lang.String)
	 */
	@Override
	protected Class<?> getPropertyListClass(String strKey) {
		if (P_OUTPUT_KEY_LIST.equals(strKey))
			return String.class;
		else if (P_OUTPUT_NAME_LIST.equals(strKey))
			return String.class;
		else if (P_OUTPUT_UID_LIST.equals(strKey))
			return String.class;

		return super.getPropertyListClass(strKey);
	}

	/**
	 * @see se.obmevo.corbit.common.AStationWorkflowComponentModel#getWorkflowComponentType()
	 */
	@Override
	public StationWorkflowComponentType getWorkflowComponentType() {

		return StationWorkflowComponentType.ACTION;
	}

	/**
	 * Walks the keys to find the index of the first match and writes the UID at that index of the
	 * UID list; for keys [a, b] and key b, index 1 is set. A key that is not in the list changes
	 * nothing.
	 */
	public void setConnectorOutput(String strKey, String strUID) {
		synchronized (getOutputKeys()) {
			int iIndex = 0;
			for (String strK : getOutputKeys()) {
				if (strK.equals(strKey)) {
					getOutputUID().set(iIndex, strUID);
					break;
				}

				iIndex++;
			}
		}
	}

	public void setConnectorPassonUID(String strUID) {
		setModelProperty(P_CONNECTOR_PASSON_UID, strUID);
	}

	// properties

	private static final long serialVersionUID = 1L;

	private final static String P_CONNECTOR_PASSON_UID = "connector.passon.UID";
	private final static String P_OUTPUT_NAME_LIST = "outputNameList";
	private final static String P_OUTPUT_KEY_LIST = "outputKeyList";
	private final static String P_OUTPUT_UID_LIST = "outputUIDList";
}
