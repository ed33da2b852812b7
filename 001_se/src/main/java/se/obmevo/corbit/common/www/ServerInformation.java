/*
 * Holds a server status as a lazily created JavaFX string property and serializes it by hand,
 * since the property field is transient. writeObject writes the status text after the default
 * fields, and readObject reads it back in the same order.
 */
package se.obmevo.corbit.common.www;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ServerInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	public ServerInformation() {
		
	}
	
	public String getStatus() {
		return statusProperty().get();
	}
	public void setStatus(String strStatus) {
		statusProperty().set(strStatus);
	}
	public StringProperty statusProperty() {
		// Created on first access with an empty default, so getStatus returns "" until a value is
		// set.
		if(mpropStatus==null) mpropStatus = new SimpleStringProperty(this, "status", "");
		return mpropStatus;
	}
	
	
	/*
	 * Log functionality ------------------------------------------------------
	 */
	public String toLogString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("ServerInformation[");
		sb.append("]");
		
		return sb.toString();
	}
	
	
	private transient StringProperty mpropStatus;
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(mpropStatus==null ? null : mpropStatus.get());
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String strStatus = (String) in.readObject();
		// A null status written out is not restored, so a status set to null reads back as ""
		// after deserialization.
		if(strStatus!=null) setStatus(strStatus);
	}
}
