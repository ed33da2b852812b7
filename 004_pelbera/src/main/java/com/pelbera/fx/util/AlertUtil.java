/*
 * Shows modal alert dialogs and builds notifications, each with the given title and the message
 * set as a wrapping label in place of the dialog's content text.
 */
package com.pelbera.fx.util;

import java.util.Optional;

import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

import org.controlsfx.control.Notifications;

public class AlertUtil {
    public static Optional<ButtonType> alert(Alert.AlertType type, String strTitle, String strMessage, ButtonType... button){
        // Content text is left empty because the label set as content replaces it, and the header
        // is removed so only the title and message show. showAndWait blocks until the dialog
        // closes and yields the pressed button, or empty if none was pressed.
        Alert alert = new Alert(type, "", button);
        Label lblMessage = new Label(strMessage);
        lblMessage.setWrapText(true);
        
        alert.getDialogPane().setContent(lblMessage);
        alert.setTitle(strTitle);
        alert.setHeaderText(null);
        
        return alert.showAndWait();
    }
    
    public static void alert(Alert.AlertType type, String strTitle, String strMessage){
        // Uses the alert type's default buttons and discards the result.
        Alert alert = new Alert(type);
        Label lblMessage = new Label(strMessage);
        lblMessage.setWrapText(true);
        
        alert.setTitle(strTitle);
        alert.setHeaderText(null);
        alert.getDialogPane().setContent(lblMessage);
        alert.showAndWait();
    }
    
    public static Notifications notification(String strTitle, String strMessage){
        // The notification is only configured here; the caller must call show on it.
        return Notifications.create()
                           .title(strTitle)
                           .text(strMessage)
                           .position(Pos.TOP_RIGHT);
    }
}
