/*
 * Tracks which external tools are used by which components, through two lazily made maps keyed by
 * tool ID and by component VCID. getAllExternalToolsUsed gives an observable list of tool IDs that
 * is first filled from the tool map's keys and then follows that map through a change listener, so
 * the list must be asked for before later map changes can reach it. Lookups by tool return that
 * map's list as stored.
 */
package se.obmevo.corbit.client.manager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import se.obmevo.external.AExternalToolManager;

public class ClientIntegrationManager extends AExternalToolManager {
	private ObservableList<String> mlstUsedToolID;

	/**
	 * ExternalTool ID | List with component VCIDs
	 */
	private ObservableMap<String, List<String>> mmapExternalToolIDComponentVCID;

	/**
	 * Component VCID | List with ExternalTool IDs
	 */
	private Map<String, List<String>> mmapComponentVCIDExternalToolID;

	/**
	 * Get the IDs of all external tools that have components registered, kept in
	 * sync with the tool/component map
	 */
	@Override
	public ObservableList<String> getAllExternalToolsUsed() {
		// The list is made once and kept; later calls return the same live list.
		if (this.mlstUsedToolID == null) {
			this.mlstUsedToolID = FXCollections.observableArrayList();

			// Copies keys that already exist, since the listener added below only sees later
			// changes.
			for (String strID : this.getMapExternalToolComponent().keySet()) {
				this.mlstUsedToolID.add(strID);
			}

			this.getMapExternalToolComponent().addListener(new MapChangeListener<String, List<String>>() {

				@Override
				public void onChanged(MapChangeListener.Change<? extends String, ? extends List<String>> c) {
					// Added keys are appended and removed keys are taken out, keeping the list in
					// step with the map.
					if (c.wasAdded()) {
						mlstUsedToolID.add(c.getKey());
					} else if (c.wasRemoved()) {
						mlstUsedToolID.remove(c.getKey());
					}

				}
			});
		}
		return this.mlstUsedToolID;
	}

	public List<String> getAllPluginsUsingExternalTool(String strExternalToolID) {
		// Gives null for a tool ID that has no entry in the map.
		return this.getMapExternalToolComponent().get(strExternalToolID);
	}

	private Map<String, List<String>> getMapComponentExternalTool() {
		if (this.mmapComponentVCIDExternalToolID == null) {
			this.mmapComponentVCIDExternalToolID = new HashMap<String, List<String>>();
		}
		return mmapComponentVCIDExternalToolID;
	}

	private ObservableMap<String, List<String>> getMapExternalToolComponent() {
		if (this.mmapExternalToolIDComponentVCID == null) {
			this.mmapExternalToolIDComponentVCID = FXCollections.observableMap(new HashMap<String, List<String>>());
		}
		return mmapExternalToolIDComponentVCID;
	}

	@Override
	public void reset() {

	}

}
