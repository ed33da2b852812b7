/*
 * Ties a setup pane, a UI node, an input reference UID and a display text together as JavaFX
 * properties, so each can be bound and observed. Every property is created lazily on first use of
 * its accessor. Every getter and setter goes through that accessor, so none of them ever touches a
 * null property field.
 */
package se.obmevo.corbit.common;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public class InputNode {
    /**
     * Null until the first call to its accessor, so other code in the class reaches these fields
     * only through those methods.
     */
    private ObjectProperty<CorbitTransferableSetup> mpropPane;
    private ObjectProperty<Node> mpropNode;
    private StringProperty mpropInputReferenceUID;
    private StringProperty mpropText;
    
    /**
     * The four setters create all four properties, so each is non-null once construction finishes.
     */
    public InputNode(CorbitTransferableSetup pnl, Node node, String strReferenceUID, String strText) {
        setPane(pnl);
        setNode(node);
        setInputReferenceUID(strReferenceUID);
        setText(strText);
    }
    
    public String getInputReferenceUID() {return inputReferenceUIDProperty().get();}
    public Node getNode() {return nodeProperty().get();}
    public CorbitTransferableSetup getPane() {return paneProperty().get();}
    public String getText() {return textProperty().get();}
    
    public StringProperty inputReferenceUIDProperty() {
        if (mpropInputReferenceUID == null) {
            // The bean and name given here let listeners tell which object and property changed.
            mpropInputReferenceUID = new SimpleStringProperty(this, "input reference UID");
        }
        return mpropInputReferenceUID;
    }
    
    public ObjectProperty<Node> nodeProperty() {
        if (mpropNode == null) {mpropNode = new SimpleObjectProperty<Node>(this, "node");}
        return mpropNode;
    }
    
    public ObjectProperty<CorbitTransferableSetup> paneProperty() {
        if (mpropPane == null) {mpropPane = new SimpleObjectProperty<CorbitTransferableSetup>(this, "pane");}
        return mpropPane;
    }
    
    public void setInputReferenceUID(String strUID) {
        inputReferenceUIDProperty().set(strUID);
    }
    
    public void setNode(Node node) {
        nodeProperty().set(node);
    }

    public void setPane(CorbitTransferableSetup pnl) {paneProperty().set(pnl);}
    
    public void setText(String str) {textProperty().set(str);}
    
    public StringProperty textProperty() {
        // Text starts as an empty string while the other properties start null, though the
        // constructor overwrites it with strText, null included.
        if (mpropText == null) {mpropText = new SimpleStringProperty(this, "text", "");}
        return mpropText;
    }
}
