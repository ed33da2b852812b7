/*
 * A styled region that holds the macro item it overlays and a flag telling whether it belongs to a
 * parameter view, and that hands out a random identifier created on first request.
 */
package se.obmevo.fx.skin;

import java.util.UUID;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.Region;

import se.obmevo.macro.MacroItem;

public class MacroNode extends Region {

    private ObjectProperty<MacroItem> mpropMacroItem = null;
    private StringProperty            mpropUID       = null;
    private boolean                   mfParameterNode = false;

    public MacroNode(MacroItem item, boolean fParameterNode) {
        super();

        // The "macro-overlay" style class lets a stylesheet target these nodes.
        getStyleClass().addAll("macro-overlay");

        macroItemProperty().set(item);

        setParameterNode(fParameterNode);
        
    }

    public MacroItem getMacro() {

        return macroItemProperty().get();
    }

    public String getUID() {

        return uidProperty().get();
    }
    
    public boolean isParameterNode() {
        
        return mfParameterNode;
    }

    /**
     * Made on first use; the constructor's set call is what first creates it.
     */
    private ObjectProperty<MacroItem> macroItemProperty() {

        if (mpropMacroItem == null) {

            mpropMacroItem = new SimpleObjectProperty<MacroItem>(this,
                    "macro item");
        }

        return mpropMacroItem;
    }
    
    public void setParameterNode(boolean fParam) {
        
        mfParameterNode = fParam;
    }

    /**
     * Created on first call with a random UUID, so each node gets its value once and keeps it
     * thereafter.
     */
    private StringProperty uidProperty() {

        if (mpropUID == null) {

            mpropUID = new SimpleStringProperty(this, "uid", UUID.randomUUID()
                    .toString());
        }

        return mpropUID;
    }
}
