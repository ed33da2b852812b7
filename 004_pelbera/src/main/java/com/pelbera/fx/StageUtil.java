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

/**
 * Hold all application stage.<br>
 * Holding all stage in same place simplify stage management for example when application needs close, all stage are already hold by application and
 * two small rooms are provided to good result :
 * <ul>
 *     <li>Provide all application stage not only primary stage because some stage can be displayed before primary stage</li>
 *     <li>Create and hide/show stage already displayed instead of creating and displaying them</li>
 * </ul>
 */
public class StageUtil {
    /**
     * @hidden
     */
    private static Stage mstagePrimary;

    /**
     * @hidden
     */
    private static ObservableMap<String, Stage> mmapStage;

    /**
     * @hidden
     */
    private static Callback<Void, Stage> mfactoryStage;

    /**
     * @hidden
     */
    private static Map<Region, ChangeListener<? super Number>> mmapWindowSizeChangeListener;

    /**
     * Get primary application stage.
     * @return Primary application stage.
     */
    public static Stage getPrimaryStage() {
        // Null until setPrimaryStage is called.
        return mstagePrimary;
    }

    /**
     * Create new stage calling {@link #getStageFactory()}.
     * @param strUID New stage UID as string.
     * @return Create stage.
     */
    private static Stage createStage(final String strUID) {
        // Create stage by factory
        Stage stage = getStageFactory() == null ? null : getStageFactory().call(null);

        // Test if stage has been created
        if (stage != null){
            // When stage is hidden, it will be removed to prevent too much stages
            stage.setOnHiding(evt -> {
                // When a stage hides, its UID entry is removed, so a later getStage call with
                // fCreate builds a new stage through the factory.
                synchronized (getStagesImpl()) {
                    getStagesImpl().remove(strUID);
                }
            });

            // Register new stage
            synchronized (getStagesImpl()) {
                // If the same UID is registered again, the older stage is replaced in the map, but
                // its hiding handler would still remove the UID.
                getStagesImpl().put(strUID, stage);
            }
        }
        // Null when no factory is set or when the factory returns null; nothing is registered in
        // that case.
        return stage;

    }

    /**
     * Get stage by its UID.
     * @param strUID Stage UID as string.
     * @param fCreate Enable create stage if not existing.
     * @param scene If provided, scene is assigned to stage to display it if it has not been already created.
     * @return Stage, created or not according to <i>create</i> parameter otherwise <b>null</b> is returned.
     */
    public static Stage getStage(final String strUID, final boolean fCreate, final Scene scene) {
        Stage stage = null;

        // Lock access to map of stage
        synchronized (getStagesImpl()) {
            // The lock is held while the map is read and the stage created, so two callers cannot
            // create two stages for the same UID.
            stage = getStages().get(strUID);
            // Create new stage because stage has not been already created
            if ((stage == null) && fCreate) {
                // Create new stage
                stage = createStage(strUID);

                // Initialize new stage and set its scene
                if ((stage != null) && (scene != null))
                    initStage(stage, scene);
            }
        }
        return stage;
    }

    /**
     * Get factory to create application stage.
 <b>Note : </b> Factory is used only if stage has not been created when {@link #getStage(String, boolean, javafx.scene.Scene)} is called.
     * @return Application stage factory.
     */
    public static Callback<Void, Stage> getStageFactory() {
        return mfactoryStage;
    }

    /**
     * Get read only stage map.
     * @return Read only stage map.
     */
    public static ReadOnlyMapProperty<String, Stage> getStages() {
        // A new read-only wrapper over the live map is made on each call, so it shows later
        // changes too.
        return new ReadOnlyMapWrapper<>(getStagesImpl()).getReadOnlyProperty();
    }

    /**
     * Get internal map of application stage.
     * @return Application stage map.
     */
    private static ObservableMap<String, Stage> getStagesImpl() {
        // Test if map has been created
        if (mmapStage == null)
            // Create stage map
            mmapStage = FXCollections.observableHashMap();
        return mmapStage;
    }

    /**
     * Get region list of change listener to detect height change.<br>
     * Listener is added when {@link #registerWindowSizeChanger(Region)} is called.
     * @return Listener list.
     */
    private static Map<Region, ChangeListener<? super Number>> getWindowSizeChangeListeners() {
        // Test if map has been created
        if (mmapWindowSizeChangeListener == null)
            // Create listener map
            mmapWindowSizeChangeListener = new HashMap<>();
        return mmapWindowSizeChangeListener;
    }

    /**
     * Initialize stage and set its scene.
     * @param stage Stage to init.
     * @param scene Scene to bind to stage.
     */
    public static void initStage(final Stage stage, final Scene scene) {
        // Init stage and set scene
        PelberaFXUtil.init(stage);
        // PelberaFXUtil.init runs before the scene is attached.
        stage.setScene(scene);
    }

    /**
     * Register region whose height change resizes its window by the same delta.<br>
     * The window is resized only if the region scene is a {@link ResizableScene}.
     * @param pnl Panel whose height change resizes its window.
     */
    public static void registerWindowSizeChanger(final Region pnl) {
        // Create window listener
        ChangeListener<? super Number> listener = new ChangeListener<Number>() {
            @Override
            public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
                // UI is modified by JFX thread
                Platform.runLater(() -> {
                    // Test if panel is in an application window
                    if ((pnl.getScene() != null) && (pnl.getScene() instanceof ResizableScene)) {
                        // Get height delta
                        final double dDeltaH = newValue.doubleValue() - oldValue.doubleValue();

                        // Change internal window size
                        pnl.getScene().getWindow().setHeight(pnl.getScene().getWindow().getHeight() + dDeltaH);
                    }
                });
            }
        };

        // Register panel listener
        getWindowSizeChangeListeners().put(pnl, listener);
        // Registering the same region twice overwrites its map entry but leaves the first listener
        // attached, and that listener can no longer be removed.
        pnl.heightProperty().addListener(listener);
    }

    /**
     * Register primary stage of application.
     * @param stage Primary stage to prepare application exit.
     */
    public static void setPrimaryStage(final Stage stage) {
        mstagePrimary = stage;
    }

    /**
     * Set factory to create application stage.
 <b>Note : </b> Factory is used only if stage has not been created when {@link #getStage(String, boolean, javafx.scene.Scene)} is called.
     * @param factory Application stage factory.
     */
    public static void setStageFactory(final Callback<Void, Stage> factory) {
        mfactoryStage = factory;
    }

    /**
     * Cancel wanted panel size change which has been done at {@link #registerWindowSizeChanger(Region)} call.
     * @param pnl Panel which no more resizes its window.
     */
    public static void unregisterWindowSizeChanger(final Region pnl) {
        // unregister listener if found
        ChangeListener<? super Number> listener = getWindowSizeChangeListeners().remove(pnl);
        // Regions that were never registered are ignored.
        if (listener != null)
            pnl.heightProperty().removeListener(listener);
    }
}
