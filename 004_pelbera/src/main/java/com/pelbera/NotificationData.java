package com.pelbera;

import java.util.UUID;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Data of a notification message
 */
public class NotificationData {
	
		/** Notification type */
		private ObjectProperty<NotificationType> mpropType;
		/** Notification source */
		private StringProperty mpropSource;
		/** Notification text */
		private StringProperty mpropText;
		/** Notification UID */
		private StringProperty mpropUID;
	
	/**
	 * The UID is only set when strUID is not null; otherwise uidProperty() keeps its random UUID
	 * default.
	 */
	public NotificationData (NotificationType type, String strSource, String strText, String strUID) {
		typeProperty().set(type);
		sourceProperty().set(strSource);
		textProperty().set(strText);
		if(strUID != null)
			uidProperty().set(strUID);
	}

	/** 
	 * Gets the notification source
	 */
	public String getSource() {
		return sourceProperty().get();
	}

	/** 
	 * Gets the notification text
	 */
	public String getText() {
		return textProperty().get();
	}

	/** 
	 * Gets the notification type
	 */
	public NotificationType getType() {
		return typeProperty().get();
	}

	/** 
	 * Gets the notification UID
	 */
	public String getUID() {
		return uidProperty().get();
	}
	
	/**
	 * Gets the source property
	 */
	public StringProperty sourceProperty() {
		// Each property is created lazily on first access, so the getters and the constructor
		// never see a null property.
		if(mpropSource == null)
			mpropSource = new SimpleStringProperty(this, "source");
		return mpropSource;
	}

	/**
	 * Gets the type property
	 */
	public ObjectProperty<NotificationType> typeProperty() {
		if(mpropType == null)
			mpropType = new SimpleObjectProperty<NotificationType>(this, "type");
		return mpropType;
	}

	/**
	 * Gets the text property
	 */
	public StringProperty textProperty() {
		if(mpropText == null)
			mpropText = new SimpleStringProperty(this, "text");
		return mpropText;
	}

	/**
	 * Gets the UID property, defaulting to a random UUID
	 */
	public StringProperty uidProperty() {
		// The random UUID is drawn once, on first access, and stays fixed for this object unless
		// set again.
		if(mpropUID == null)
			mpropUID = new SimpleStringProperty(this, "uid", UUID.randomUUID().toString());
		return mpropUID;
	}
	
}
