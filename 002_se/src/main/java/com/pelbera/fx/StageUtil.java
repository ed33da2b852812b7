/*
 * Static registry for the application's stages: it keeps the primary stage, a factory callback
 * that builds new stages, and an observable map of stages keyed by UID. getStage looks a UID up
 * and can create a stage through createStage, which registers it and drops it from the map when it
 * hides. Until setStageFactory is called, nothing can be created and getStage returns null for
 * unknown UIDs. It also keeps height listeners per Region, so a registered panel's height changes
 * resize its window when the scene is a ResizableScene.
 */
package com.pelbera.fx;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyMapProperty;
import javafx.beans.property.ReadOnlyMapWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.util.Callback;

public class StageUtil {

    private static Stage mstagePrimary;

    private static ObservableMap<String, Stage> mmapStage;

    private static Callback<Void, Stage> mfactoryStage;

    /**
     * Remembers each region's listener so unregisterWindowSizeChanger can remove that exact
     * instance.
     */
    private static Map<Region, ChangeListener<? super Number>> mmapWindowSizeChangeListener;

    public static Stage getPrimaryStage() {
        return mstagePrimary;
    }

    /**
     * Returns null without registering anything when no factory is set or the factory returns
     * null.
     */
    private static Stage createStage(String strUID) {

        Stage stage = getStageFactory() == null ? null
                : getStageFactory().call(null);

        if (stage != null) {
            // Sets the stage's hiding handler so a hidden stage leaves the map; a later getStage
            // with the same UID then creates a new one.
            stage.setOnHiding(evt -> {
                synchronized (getStagesImpl()) {
                    getStagesImpl().remove(strUID);
                }
            });

            synchronized (getStagesImpl()) {
                getStagesImpl().put(strUID, stage);
            }
        }

        return stage;
    }

    /**
     * Lookup and creation share one lock, so two callers asking for the same UID cannot both
     * create a stage. With fCreate false it only looks up and may return null; with a null scene
     * the stage is created but not initialized.
     */
    public static Stage getStage(String strUID, boolean fCreate, Scene scene) {
        Stage stage = null;

        synchronized (getStagesImpl()) {
            stage = getStages().get(strUID);

            if (stage == null && fCreate) {
                stage = StageUtil.createStage(strUID);

                // Initialize stage
                if (stage != null && scene != null)
                    initStage(stage, scene);
            }
        }

        return stage;
    }

    public static Callback<Void, Stage> getStageFactory() {
        return mfactoryStage;
    }

    /**
     * Each call builds a new read-only wrapper around the same shared map.
     */
    public static ReadOnlyMapProperty<String, Stage> getStages() {
        return new ReadOnlyMapWrapper<String, Stage>(getStagesImpl()).getReadOnlyProperty();
    }

    private static ObservableMap<String, Stage> getStagesImpl() {
        if (mmapStage == null)
            mmapStage = FXCollections.observableHashMap();

        return mmapStage;
    }

    private static Map<Region, ChangeListener<? super Number>> getWindowSizeChangeListeners() {
        if (mmapWindowSizeChangeListener == null)
            mmapWindowSizeChangeListener = new HashMap<Region, ChangeListener<? super Number>>();

        return mmapWindowSizeChangeListener;
    }

    public static void initStage(Stage stage, Scene scene) {
        // PelberaFXUtil.init runs before the scene is set.
        PelberaFXUtil.init(stage);
        stage.setScene(scene);
    }

    public static void registerWindowSizeChanger(Region pnl) {
        ChangeListener<? super Number> listener = new ChangeListener<Number>() {

            @Override
            public void changed(
                    ObservableValue<? extends Number> observable,
                    Number oldValue, Number newValue) {
                // Defers the resize to the FX application thread, after the current change has
                // finished.
                Platform.runLater(() -> {
                    if (pnl.getScene() != null) {
                        if (pnl.getScene() instanceof ResizableScene) {
                            // The window changes by the same amount as the panel, e.g. a panel
                            // going from 200 to 260 moves a 500-high window to 560; shrinking
                            // works the same way.
                            double dDeltaH = newValue.doubleValue()
                                    - oldValue.doubleValue();

                            pnl.getScene()
                                    .getWindow()
                                    .setHeight(
                                            pnl.getScene().getWindow()
                                                    .getHeight()
                                                    + dDeltaH);
                        }
                    }
                });
            }
        };
        getWindowSizeChangeListeners().put(pnl, listener);

        pnl.heightProperty().addListener(listener);
    }

    public static void setPrimaryStage(Stage stage) {
        mstagePrimary = stage;
    }

    public static void setStageFactory(Callback<Void, Stage> factory) {
        mfactoryStage = factory;
    }

    /**
     * Does nothing when the region was never registered.
     */
    public static void unregisterWindowSizeChanger(Region pnl) {
        ChangeListener<? super Number> listener = getWindowSizeChangeListeners()
                .remove(pnl);

        if (listener != null)
            pnl.heightProperty().removeListener(listener);
    }
}
