/*
 * Holds one system backup entry: a name property read as a date part and a time part, plus a
 * lazily created list of strings returned by tableItems.
 */
package se.obmevo.corbit.client;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SystemBackupItem {
	private StringProperty mpropName;
	private ObservableList<String> mlstTable;
	public String getDate() {
		// Takes the first ten characters, or the whole name if it is shorter; the default "???"
		// yields "???".
		return getName().substring(0, Math.min(getName().length(), 10));
	}
	public String getName() {
		return nameProperty().get();
	}
	public String getTime() {
		// Only a 19-character name has a time part, taken from index 11 to the end (8 characters).
		// Any other length gives substring(length), which is an empty string.
		return getName().substring(getName().length()==19?11:getName().length());
	}
	public StringProperty nameProperty() {
		if (mpropName==null) {
			// Created on first access, holding "???" until setName is called.
			mpropName = new SimpleStringProperty(this, "name","???"); //$NON-NLS-1$
		}
		return mpropName;
	}
	public void setName(String strName) {
		nameProperty().set(strName);
	}
	public ObservableList<String> tableItems() {
		if (mlstTable==null) {
			mlstTable = FXCollections.observableArrayList();
		}
		return mlstTable;
	}
	@Override
	public String toString() {
		return getName();
	}

}
