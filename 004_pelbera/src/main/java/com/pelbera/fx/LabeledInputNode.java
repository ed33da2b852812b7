/*
 * Pairs a label with any input node and reaches the input only through callbacks passed in, so one
 * class works for any control. A fixed value, once set, takes over both reads and writes. The ID
 * and the input node are fixed at construction.
 */
package com.pelbera.fx;

import com.pelbera.KeyValuePair;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.util.Callback;

public class LabeledInputNode  {
    /**
     * A labeled input node.
     * 
     * @param strID The ID for the node.
     * @param strLabel The label text.
     * @param nodeInput The input node.
     * @param callbackClear The clear function.
     * @param callbackGetInput The get node input text.
     * @param callbackSetInput The set the input.
     */
    public LabeledInputNode(String strID, String strLabel, Node nodeInput, Callback<Node, Void> callbackClear, Callback<Node, String> callbackGetInput, Callback<KeyValuePair<Node, String>, Void> callbackSetInput) {
        mstrID = strID;
        // With a null label, the label is still created and keeps its empty default text.
        if (strLabel != null) {
            labelTextProperty().set(strLabel);
        }
        mnodeInput = nodeInput;
        mcallbackClear = callbackClear;
        mcallbackGetTextValue = callbackGetInput;
        mcallbackSetTextValue = callbackSetInput;
    }
    
    public void clear() {
        // Each callback may be null. Then clear does nothing, getTextValue falls back to "", and
        // setTextValue does nothing.
        if (mcallbackClear != null) {
            mcallbackClear.call(getInputNode());
        }
    }
    
    /**
     * Fix value (cannot change in the input).
     * 
     * @return {@link StringProperty}
     */
    public StringProperty fixValueProperty() {
        // The fixed value is created on first use as null, which means no fixed value, so the
        // callbacks apply.
        if (mpropFixValue == null) {
            mpropFixValue = new SimpleStringProperty(this, "fix value", null);
        }
        return mpropFixValue;
    }
    
    public String getFixValue() {
        return fixValueProperty().get();
    }
    
    
    
    public Label getLabel() {
        if (mlbl == null) {
            mlbl = new Label();
        }
        return mlbl;
    }
    
    public String getID() {
        return mstrID;
    }
    
    public Node getInputNode() {
        return mnodeInput;
    }
    
    public String getTextValue() {
      // The order is the fixed value, then the callback, then "". Example: with a fixed value "A"
      // and a callback returning "B", the result is "A".
      if (getFixValue() != null) {
          return getFixValue();
      }
      if (mcallbackGetTextValue != null) {
          return mcallbackGetTextValue.call(getInputNode());
      }
      return "";
    }

    public StringProperty labelTextProperty() {
        return getLabel().textProperty();
    }
    
    public void setFixValue(String str) {
        fixValueProperty().set(str);
    }
    
    public void setTextValue(String strValue) {
        if (mcallbackSetTextValue != null) {
            // The callback receives the input node paired with the value to write. Example: with a
            // fixed value "A", setTextValue("B") passes "A", so the input cannot drift from the
            // fixed value.
            mcallbackSetTextValue.call(new KeyValuePair<Node, String>(getInputNode(), getFixValue() == null ? strValue : getFixValue()));
        }
    }
    
    private String mstrID;
    private Label mlbl;
    private Node mnodeInput;
    private StringProperty mpropFixValue;
    private Callback<Node, Void> mcallbackClear;
    private Callback<Node, String> mcallbackGetTextValue;
    private Callback<KeyValuePair<Node, String>, Void> mcallbackSetTextValue;
}
