/*
 * Keeps groups of nodes, keyed by a string ID, at one shared width equal to the largest preferred
 * width in the group. Each group is a ChildContainerDoubleProperty held in a static map and
 * created on first use. Registering a node adds a weak reference plus listeners that recompute the
 * maximum on the FX thread whenever the node's preferred width, parent or text changes. When the
 * group value changes, its listener pushes it to every live member: toggle skins get it as their
 * label's preferred width, other regions as both minimum and maximum width. A FontAwesome glyph
 * font is also looked up and cached.
 */
package com.pelbera.fx.util;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.skin.BToggleSwitchSkin;

import java.lang.ref.WeakReference;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import org.controlsfx.glyphfont.Glyph;
import org.controlsfx.glyphfont.GlyphFont;
import org.controlsfx.glyphfont.GlyphFontRegistry;

public class CommonFXUIUtil {
    private static Map<String, ChildContainerDoubleProperty> mmapToggleContainerWidth;
    private static GlyphFont mfontAwesome;

    public static void bindWidth(Region node, String strGroupID) {
        ChildContainerDoubleProperty prop = getToggleContainerWidthBinding(strGroupID);
        prop.addNode(node);
    }

    public static void bindToggleWidth(BToggleSwitch node, String strGroupID) {
        // Toggles without a skin or label container are skipped; createToggleContainer retries
        // when the skin is set.
        if(node.getToggleSkin() != null && node.getToggleSkin().getLabelContainer() != null){
            ChildContainerDoubleProperty prop = getToggleContainerWidthBinding(strGroupID);
            prop.addNode(node.getToggleSkin());
        }
    }

    public static Node createToggleContainer(BToggleSwitch nodeToggle, String strToggleGroupID){
        HBox pnl = new HBox();
        pnl.getChildren().add(nodeToggle);
        // Every skin change registers the new skin, and the direct call below covers a toggle that
        // already has one.
        nodeToggle.skinProperty().addListener((observable) -> {
            bindToggleWidth(nodeToggle, strToggleGroupID);
        });
        bindToggleWidth(nodeToggle, strToggleGroupID);
        return pnl;
    }

    public static Glyph getFA(char character, double size){
        return getFAFont().create(character).size(size);
    }

    public static GlyphFont getFAFont(){
        if(mfontAwesome == null){
            // Stored in a static field after the first lookup and returned from there afterwards.
            mfontAwesome = GlyphFontRegistry.font("FontAwesome");
        }
        return mfontAwesome;
    }

    private static Map<String, ChildContainerDoubleProperty> getToggleContainerWidthBinding(){
        if(mmapToggleContainerWidth == null){
            mmapToggleContainerWidth = FXCollections.observableHashMap();
        }
        return mmapToggleContainerWidth;
    }

    private static ChildContainerDoubleProperty getToggleContainerWidthBinding(String strToggleGroupID){
        ChildContainerDoubleProperty prop = getToggleContainerWidthBinding().get(strToggleGroupID);
        // An unknown ID creates an empty group with value 0 and stores it, so later calls with the
        // same ID share it.
        if(prop == null){
            prop = new ChildContainerDoubleProperty();
            getToggleContainerWidthBinding().put(strToggleGroupID, prop);
        }
        return prop;
    }

    private static class ChildContainerDoubleProperty extends SimpleDoubleProperty {
        private ObservableList<Object> mlstNode;

        public ChildContainerDoubleProperty(){
            super();

            // Runs on every change of the group value; a reference whose node was collected
            // returns null and fails both instanceof checks, so it is skipped.
            this.addListener((observable) -> {
                for(Object ref : getNodes()){
                    final Object node = ((WeakReference<?>)ref).get();
                    if(node instanceof BToggleSwitchSkin)
                        ((BToggleSwitchSkin)node).setLabelPrefWidth(get());
                    else if(node instanceof Region){
                        ((Region)node).setMaxWidth(get());
                        ((Region)node).setMinWidth(get());
                    }
                }
            });
        }

        /**
         * Any change to the label's pref width, parent or text measures the group again. Nodes are
         * held weakly and dropped once collected, and adding the same node twice lists it twice.
         */
        public void addNode(BToggleSwitchSkin node){
            getNodes().add(new WeakReference<>(node));

            node.getLabelContainer().prefWidthProperty().addListener((observable, oldValue, newValue) -> {
                updateValue();
            });
            node.getLabelContainer().parentProperty().addListener((observable, oldValue, newValue) -> {
                updateValue();
            });
            node.getLabelContainer().textProperty().addListener((observable, oldValue, newValue) -> {
                updateValue();
            });
            
            // Measures at once, so a newly added member can widen the group.
            updateValue();
        }

        public void addNode(Region node){
            getNodes().add(new WeakReference<>(node));

            node.prefWidthProperty().addListener((observable, oldValue, newValue) -> {
                updateValue();
            });
            node.parentProperty().addListener((observable, oldValue, newValue) -> {
                updateValue();
            });

            // Text is watched only for Label regions; other regions react to preferred width and
            // parent changes alone.
            if(node instanceof Label){
                ((Label)node).textProperty().addListener((observable, oldValue, newValue) -> {
                    updateValue();
                });
            }

            updateValue();
        }

        public ObservableList<Object> getNodes(){
            if(mlstNode ==  null)
                mlstNode  = FXCollections.observableArrayList();
            return mlstNode;
        }

        private void updateValue(){
            // Measuring is deferred to the FX thread, so each call queues its own full recompute.
            Platform.runLater(() -> {
                double dCurrent = get();
                double dNew = 0.0;
                // Dead references are pruned here, the only place the list shrinks.
                getNodes().removeIf(ref -> ((WeakReference<?>)ref).get() == null);
                for(Object ref : getNodes()){
                    final Object node = ((WeakReference<?>)ref).get();
                    if(node instanceof BToggleSwitchSkin)
                        dNew = Math.max(dNew, ((BToggleSwitchSkin)node).getLabelRealPrefWidth());
                    else if(node instanceof Region){
                        // Members preferring 90 and 110 give 110, which the listener then applies
                        // to each member; since dNew starts at 0, the value can also fall when a
                        // wide member is collected or its preferred width shrinks.
                        dNew = Math.max(dNew, ((Region)node).prefWidth(((Region)node).getHeight()));
                    }
                }

                // Setting a new value is what fires the listener that pushes the width to the
                // members.
                if(dCurrent != dNew)
                    set(dNew);
            });
        }
    }
}
