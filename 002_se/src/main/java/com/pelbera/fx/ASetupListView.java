/*
 * Abstract JavaFX list panel that shows items from an observable source through a filter layer and
 * a sort layer, with add, edit and delete controls below and an optional sorting combo, label and
 * search field above. Subclasses supply the cell factory, the empty-state node, the filter
 * predicate, new models and the scene used for editing, while a setup pane factory builds the
 * editor for one model. Editing runs either in a separate stage looked up by the model's UID or,
 * when isEditingInOwnScene is overridden to return false, in place by cross-fading the list out
 * and a cached setup container in, with stopEdit reversing that. Each item's latest-change time is
 * watched through one shared listener, so the view's own latest-change property moves on any item
 * update, addition or removal. Most child nodes are built lazily on first access and then cached
 * in fields.
 */
package com.pelbera.fx;

import com.pelbera.IComparablePropertySetupModel;
import com.pelbera.util.TextUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.ServerBridge;

/**
 * ASetupListView
 * @param <T>   Data type
 */
public abstract class ASetupListView <T extends IComparablePropertySetupModel<?>> extends PelberaBorderPane {

    /**
     * Used by both the list fader and the setup fader, so an in-place switch between list and
     * editor takes two fades, 170 ms out plus 170 ms in, 340 ms in all.
     */
    private final static Duration FADE_DURATION    = Duration.millis(170);
    
    /**
     * Text properties are created lazily by their accessors with built-in defaults and bound into
     * labels and buttons, so callers can localise the view by setting or binding these properties.
     */
    private StringProperty                           mpropTextAdd;
    private StringProperty                           mpropTextSave;
    private StringProperty                           mpropTextCancel;
    private StringProperty                           mpropTextEdit;
    private StringProperty                           mpropTextSetupTitle;
    private StringProperty                           mpropTextSearch;
    private StringProperty                           mpropTextSearchPrompt;
    private StringProperty                           mpropTextSorting;
    
    /**
     * Bottom bar wrapping the control row; it is only attached while hasControlNodeProperty is
     * true.
     */
    private StackPane                                mpnlBottom;
    private HBox                                     mpnlControl;
    private Button                                   mbtnAdd;
    private Button                                   mbtnEdit;
    private Button                                   mbtnDelete;
        
    /**
     * Center pane used when the list has items; during an in-place edit its child is swapped
     * between the list container and the setup container.
     */
    private StackPane                                mpnlCenter;
    /**
     * Center pane used when the list is empty; it holds the subclass-supplied empty node.
     */
    private StackPane                                mpnlCenterEmpty;
    private Node                                     mnodeEmpty;
    private PelberaBorderPane                         mpnlListContainer;
    private BListView<T>                             mpnlList;

    private HBox                                     mpnlFilter;
    private Label                                    mlblFilter;
    private TextField                                mtfFilter;

    /**
     * Both faders are reused across edits; their start and end opacities and finish handlers are
     * reset on every startEdit and stopEdit.
     */
    private FadeTransition                           mfaderList;
    private FadeTransition                           mfaderSetup;
    
    /**
     * Must be set, through the two-argument constructor or setSetupPaneFactory, before startEdit
     * runs, because both editing paths call it without a null check.
     */
    private Callback<T, ASetupPane<T>>               msetupPaneFactory;
    /**
     * Cached in-place editor container and pane; stopEdit clears both once its fade-out ends, so
     * the next edit builds fresh ones.
     */
    private Node                                     mpnlSetupContainerLocally;
    private ASetupPane<T>                            mpnlSetupLocally;

    private HBox                                     mpnlSorting;
    private Label                                    mlblSorting;
    private SortingComboBox                          mcmbSorting;
    
    /**
     * Source, then filter, then sort: the list view shows the sorted list, which wraps the
     * filtered list, which wraps the source passed to the constructor. Both stay null if that
     * source was null.
     */
    private FilteredList<? extends T>                mlstFiltered;
    private SortedList<? extends T>                  mlstSorted;

    /**
     * Type entries offered by the Add button: the key is the type ID passed to createNewModel and
     * the value is the menu text.
     */
    private ObjectProperty<SortedList<AbstractMap.SimpleEntry<String,String>>> mpropType;
    private ContextMenu                              mpopAddType;
    
    private Label                                    mlblCount;

    /**
     * Stamped with the current time whenever items are added or removed or any item's own
     * latest-change time moves.
     */
    private transient LongProperty                   mpropLatestChange;
    /**
     * Kept as one instance so removeListener in itemsRemoved finds the same object that itemsAdded
     * registered.
     */
    private transient ChangeListener<Number>         mlistenerItemUpdate;

    private transient BooleanProperty                mpropHasControl;

    /**
     * ASetupListView.
     */
    public ASetupListView(ObservableList<? extends T> lstDataSource) {
        // The constructor calls getPaneList, which calls the abstract createCellFactory, before
        // any subclass field initialiser has run, so implementations of that callback must not
        // rely on subclass fields.
        getStyleClass().addAll(
                "list-setup");
        
        
        // Center
        centerProperty().bind(Bindings.createObjectBinding(() -> {
                // Re-evaluated whenever the item count changes, so the view switches between the
                // list and the empty node automatically; for example, filtering down to zero items
                // shows the empty node.
                if (getPaneList().getItemCount() == 0) {
                    return getPaneCenterEmpty();
                } else {
                    return getPaneCenter();
                }
            }, 
            getPaneList().itemCountProperty()));
        
        // Filter
        topProperty().bind(Bindings.createObjectBinding(() -> {
                // This binding has no dependencies, so top is effectively fixed to the filter box,
                // which stays hidden until setFilterVisible shows it.
                return getPaneFilter();
            }));
        
        // Bottom
        bottomProperty().bind(Bindings.createObjectBinding(() -> {
                // The bottom bar follows hasControlNodeProperty, which defaults to true; setting
                // it false removes the add, edit and delete row.
                if (hasControlNodeProperty().get()) {
                    return getPaneBottom();
                } else {
                    return null;
                }
            }, 
            hasControlNodeProperty()));
        
        // The cast is needed because the filter and sort lists are typed with a wildcard; the
        // sorted list only ever holds elements of the source, so every element is a T.
        if (lstDataSource != null) {
            getPaneList().setItems((ObservableList<T>)
                getSortedList(
                    getFilteredList(lstDataSource)));
        }
        
        // Items already present in the source never appear as additions to the listener registered
        // below, so they are hooked up here first.
        if (!getPaneList().getItems().isEmpty()) {
            itemsAdded(getPaneList().getItems());
        }
        
        getPaneList().getItems().addListener(new ListChangeListener<T>() {
            
            @Override
            public void onChanged(ListChangeListener.Change<? extends T> c) {
                // One change may carry several sub-changes, and a replacement reports both added
                // and removed elements, so both branches are checked for each sub-change. Pure
                // permutations, for example after a new sort order, have neither and leave the
                // listeners untouched.
                while (c.next()) {
                    if (!c.getAddedSubList().isEmpty()) {
                        itemsAdded(c.getAddedSubList());
                    }
                    if (!c.getRemoved().isEmpty()) {
                        itemsRemoved(c.getRemoved());
                    }
                }
            }
        });
    }

    /**
     * ASetupListView.
     */
    public ASetupListView(
            ObservableList<T>                   lstDataSource, 
            Callback<T, ASetupPane<T>>          setupPaneFactory) {
        // The one-argument constructor already builds the list and its listeners; the factory is
        // only stored, so it may also be set later.
        this(lstDataSource);
        setSetupPaneFactory(setupPaneFactory);
    }

    /**
     * addNew.
     */
    public void addNew(String strTypeID, OkCancelListener listenerOC) {
        
        // The subclass may return null, for example for an unknown type ID, and then no editor is
        // opened. The type ID is null when no types are defined.
        final T mod = createNewModel(strTypeID);
        
        if (mod != null) {
            startEdit(mod, listenerOC);
        }
    }
    
    /**
     * cancelEdit.
     */
    public void cancelEdit(ASetupPane<T> pnlEdit) {
        // Cancelling only closes or hides the editor through stopEdit; unlike saveEditedDataModel
        // it never calls save on the pane.
        stopEdit(pnlEdit);
    }
    
    /**
     * clear.
     */
    public void clear() {
        getPaneList().getItems().clear();
    }
    
    /**
     * createButtonCancelEdit.
     * Callback for when changes should be done, like edit dialog cancel button.
     */
    protected Button createButtonCancelEdit(
            ASetupPane<T>                                   pnlEdit) {
        final Button btnCancelEdit = new Button();
        // The text is bound, so changing textCancelProperty later also relabels editors that are
        // already open.
        btnCancelEdit.textProperty().bind(textCancelProperty());
        btnCancelEdit.setOnAction(evt -> cancelEdit(pnlEdit));
        return btnCancelEdit;
    }

    /**
     * createButtonSave.
     * Callback for when changes should be done, like edit dialog save button.
     */
    protected Button createButtonSave(
            ASetupPane<T>                                   pnlEdit) {
        final Button btnSave = new Button();
        btnSave.textProperty().bind(textSaveProperty());
        btnSave.setOnAction(evt -> saveEditedDataModel(pnlEdit));
        // The button stays disabled as long as the setup pane reports that it cannot save.
        btnSave.disableProperty().bind(pnlEdit.canSaveProperty().not());
        return btnSave;
    }

    /**
     * createCellFactory.
     * Callback to create a ListCell which represents the cell.
     */
    protected abstract Callback<ListView<T>, ListCell<T>> createCellFactory();
    
    /**
     * createDialogEditingNode.
     * Callback to create the node that represents the editing node for dialog windows.
     * 
     * Has a default implementation.
     */
    public Node createDialogEditingNode(T mod, ASetupPane<T> pnlSetup) {
        // Dialogs get the same layout as the in-place editor, the scrolled setup pane above the
        // cancel and save row, but as a new container on each call rather than the cached one.
        return createSetupContainer(mod, pnlSetup);
    }
    
    /**
     * createEmptyLabel.
     */
    protected Label createEmptyLabel(String strText) {
        final Label lbl = new Label(strText);
        lbl.getStyleClass().add("empty-content-information-label");
        return lbl;
    }

    /**
     * Called by addNew with the chosen type ID, or with null when no types are defined; returning
     * null aborts the add.
     */
    protected abstract T createNewModel(String strTypeID);
    
    /**
     * createNodeEmpty.
     * 
     * @return
     *          Node to show when there is nothing to show.
     */
    protected abstract Node createNodeEmpty();

    /**
     * createPredicate.
     * Callback for when the Filter text field has been updated.
     * The predicate should make sure the selected element is covered by the text field.
     */
    protected abstract Predicate<T> createPredicate();

    /**
     * createSceneForEdit.
     * Callback for when editing will be done in a new scene.
     * 
     * @param strUID
     *          Unique ID
     */
    protected abstract Scene createSceneForEdit(
            String                                          strUID,
            ASetupPane<T>                                   pnlSetup, 
            OkCancelListener                                listenerOC);

    /**
     * createSetupButtonPane.
     * 
     * Creates the panel for the cancel/save buttons.
     */
    protected Node createSetupButtonPane(
            T                                               mod, 
            ASetupPane<T>                                   pnlSetup) {
        final HBox pnlSetupButton = new HBox();
        pnlSetupButton.setSpacing(13);
        pnlSetupButton.setAlignment(Pos.CENTER_RIGHT);
        // Cancel comes before Save, and both are right-aligned with 13 pixels between them.
        pnlSetupButton.getChildren().addAll(
            createButtonCancelEdit(pnlSetup),
            createButtonSave(pnlSetup));
        
        final HBox pnlB = new HBox();
        pnlB.setAlignment(Pos.CENTER_LEFT);
        pnlB.getStyleClass().addAll(
                "setup-button-container");
        
        final StackPane pnlDB = new StackPane();
        pnlDB.setAlignment(Pos.CENTER_LEFT);
        // The pane's optional dialog-bottom node is shown on the left and may change at any time,
        // so the listener below rebuilds this slot on each change and clears it when the property
        // becomes null.
        if (pnlSetup.dialogBottomProperty().get() != null) {
            pnlDB.getChildren().add(pnlSetup.dialogBottomProperty().get());
        }
        // An invalidation listener fires again only after the property has been read; the get call
        // inside the handler revalidates it, so every later change is seen.
        pnlSetup.dialogBottomProperty().addListener((InvalidationListener)observable -> {
            pnlDB.getChildren().clear();
            if (pnlSetup.dialogBottomProperty().get() != null) {
                pnlDB.getChildren().add(pnlSetup.dialogBottomProperty().get());
            }
        });
        
        pnlB.getChildren().add(pnlDB);
        // The dialog-bottom slot takes all spare width, which pushes the button row to the right
        // edge.
        HBox.setHgrow(pnlDB, Priority.ALWAYS);
        
        pnlB.getChildren().add(pnlSetupButton);
        return pnlB;
    }
    
    /**
     * createSetupContainer.
     * 
     * Creates the container holding the setup scroll and the button panel.
     */
    protected Node createSetupContainer(
            T                                               mod, 
            ASetupPane<T>                                   pnlSetup) {
        final PelberaBorderPane pnlSetupContainer = new PelberaBorderPane();

        pnlSetupContainer.setCenter(createSetupScroll(mod, pnlSetup));
        pnlSetupContainer.setBottom(createSetupButtonPane(mod, pnlSetup));
        return pnlSetupContainer;
    }

    /**
     * createSetupScroll.
     * 
     * Creates the scroll pane holding the setup pane.
     */
    protected ScrollPane createSetupScroll(
            T                                               mod, 
            ASetupPane<T>                                   pnlSetup) {
        // Scroll
        final ScrollPane scrollSetup = new ScrollPane();
        scrollSetup.getStyleClass().addAll(
                "setup-scroll");
        scrollSetup.contentProperty().set(pnlSetup);
        // Fitting both width and height makes the setup pane fill the viewport when it is smaller
        // than the visible area, while larger content still scrolls.
        scrollSetup.setFitToWidth(true);
        scrollSetup.setFitToHeight(true);
        return scrollSetup;
    }
    
    /**
     * deleteSelected.
     * Since list is "multi-select" we make sure there are a list.
     */
    protected void deleteSelected() {
        // One selected item gives the single-item question; several give the plural question
        // followed by a readable list of the selected items.
        final Alert alert = new Alert(
            Alert.AlertType.CONFIRMATION, 
            getPaneList().getSelectionModel().getSelectedItems().size() == 1 ? 
                    TextUtil.get("reallyDeleteItem") : 
                    TextUtil.get("reallyDeleteItems") + 
                        CorbitClientUtil.getPrettyList(getPaneList().getSelectionModel().getSelectedItems()), 
            ButtonType.OK,
            ButtonType.CANCEL);
        
        alert.setHeaderText("");
        alert.setTitle(
                TextUtil.get("confirmDelete"));
        // Needs the view to sit in a scene that belongs to a window, because getScene and
        // getWindow are dereferenced directly.
        alert.initOwner(getScene().getWindow());
        
        // showAndWait blocks until the dialog closes; deletion goes to the server bridge only on
        // OK and uses whatever is selected at that moment. The list itself is not changed here,
        // since removals arrive through the data source.
        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    ServerBridge.getCommonInstance().doDelete(getPaneList().getSelectionModel().getSelectedItems());
                });
    }

    /**
     * editSelected.
     */
    protected void editSelected() {
        // Each selected item is passed to startEdit in selection order with no OK/cancel listener.
        for (final T item : getPaneList().getSelectionModel().getSelectedItems()) {
            startEdit(item, null);
        }
    }

    /**
     * fillControl.
     */
    protected void fillControl(HBox pnl) {
        pnl.getChildren().add(getButtonAdd());
        pnl.getChildren().add(getButtonEdit());
        pnl.getChildren().add(getButtonDelete());
        pnl.getChildren().add(getLabelCount());
        
        // The count label grows to take the remaining width, and because its text is right-aligned
        // the count sits at the far right of the row.
        HBox.setHgrow(getLabelCount(), Priority.ALWAYS);
    }
    
    /**
     * getButtonAdd.
     */
    protected Button getButtonAdd() {
        // Built once; the label text and the presence of the drop-down icon are bindings, so later
        // changes to the texts or types still show.
        if (mbtnAdd == null) {
            mbtnAdd = new Button();
            
            // Label in the center, toggle icon on the right only when types are available
            final PelberaBorderPane pnlAdd = new PelberaBorderPane();
            final Label lblAdd = new Label();
            final StackPane pnlAddToggle = 
                    PelberaFXUtil
                        .createIconPane(
                            16, 
                            "toggle-down");
            
            lblAdd.textProperty().bind(textAddProperty());
            
            pnlAdd.setCenter(lblAdd);
            pnlAdd.rightProperty()
                .bind(Bindings.createObjectBinding(
                        new Callable<Node>() {
                            
                            @Override
                            public Node call() throws Exception {
                                // The toggle icon only appears when at least one type is defined,
                                // as a hint that clicking opens a type menu.
                                return (typesProperty().get() == null || 
                                            typesProperty().get().isEmpty()) ?
                                                null : 
                                                pnlAddToggle;
                            }},
                            typesProperty()));
            
            mbtnAdd.setGraphic(pnlAdd);
            mbtnAdd.setOnAction(evt -> {
                // With no types a click creates an untyped model at once; with types it opens the
                // type menu directly below the button.
                if ((typesProperty().get() == null) ||
                    (typesProperty().get().isEmpty())) {
                    addNew(null, null);
                } else {
                    getPopupAddType().show(
                            mbtnAdd, Side.BOTTOM, 0, 0);
                }
            });
        }
        return mbtnAdd;
    }
    
    /**
     * getButtonDelete.
     */
    protected Button getButtonDelete() {
        if (mbtnDelete == null) {
            mbtnDelete = new Button(
                    TextUtil.get("delete"));
            mbtnDelete.setOnAction(evt -> deleteSelected());
            
            // Delete and Edit are both enabled exactly when the list has a selected item; the
            // binding re-evaluates on every selection change.
            mbtnDelete.disableProperty().bind(
                Bindings.createBooleanBinding(() -> {
                    if (getPaneList().getSelectionModel().getSelectedItem() == null) {
                        return true;
                    } else {
                        return false;
                    }},
                getPaneList().getSelectionModel().selectedItemProperty()));
        }
        return mbtnDelete;
    }

    /**
     * getButtonEdit.
     */
    protected Button getButtonEdit() {
        if (mbtnEdit == null) {
            mbtnEdit = new Button(
                    TextUtil.get("edit"));
            mbtnEdit.setOnAction(evt -> editSelected());
            
            mbtnEdit.disableProperty().bind(
                Bindings.createBooleanBinding(
                    () -> {
                        if (getPaneList().getSelectionModel().getSelectedItem() == null) {
                            return true;
                        } else {
                            return false;
                        }
                    },
                getPaneList().getSelectionModel().selectedItemProperty()));
        }
        return mbtnEdit;
    }
    
    /**
     * getComboSorting.
     */
    protected SortingComboBox getComboSorting() {
        if (mcmbSorting == null) {
            mcmbSorting = new SortingComboBox();
            // The combo's left-hand caption follows textSortingProperty, and the prompt text is
            // shown while no sort order is defined.
            mcmbSorting.cellLeftProperty().bind(textSortingProperty());
            mcmbSorting.setPromptText(TextUtil.get("noSortingDefined"));
            
            // A change listener fires only when the value actually changes, so the combo must fall
            // back to false between updates; a second consecutive true triggers no re-sort. Only
            // the switch to true is acted on.
            mcmbSorting.sortingUpdatedProperty().addListener((ChangeListener<Boolean>)(
                    observable, oldValue, newValue) -> {
                if (newValue) {
                    sortingChanged(mcmbSorting.getSortData());
                }
            });
        }
        return mcmbSorting;
    }
    
    /**
     * getFaderList.
     */
    protected FadeTransition getFaderList() {
        if (mfaderList == null) {
            // Bound to the list view itself, unlike the setup fader, which gets its node from
            // startEdit.
            mfaderList = new FadeTransition(FADE_DURATION, getPaneList());
            mfaderList.setCycleCount(1);
        }
        return mfaderList;
    }
    
    /**
     * getFaderSetup.
     */
    protected FadeTransition getFaderSetup() {
        if (mfaderSetup == null) {
            // Created without a node; startEdit sets the setup container as its node, and
            // stopEdit's fade-out animates that same node.
            mfaderSetup = new FadeTransition(FADE_DURATION);
            mfaderSetup.setCycleCount(1);
        }
        return mfaderSetup;
    }
    
    /**
     * getFilteredList.
     */
    protected FilteredList<? extends T> getFilteredList(
            ObservableList<? extends T>         lstDataSource) {
        // Created only on the first call with a non-null source; later calls return the same list
        // and ignore their argument, and with no source ever given the result is null.
        if (mlstFiltered == null && 
            lstDataSource != null) {
            mlstFiltered = 
                new FilteredList<>(
                    lstDataSource);
        }
        return mlstFiltered;
    }
    
    /**
     * These are the sorted and filtered items being displayed, not the raw data source.
     */
    public ObservableList<T> getItems() {
        return getPaneList().getItems();
    }

    /**
     * getLabelFilter.
     */
    protected Label getLabelFilter() {
        if (mlblFilter == null) {
            mlblFilter = new Label();
            mlblFilter.textProperty().bind(textSearchProperty());
        }
        return mlblFilter;
    }
    
    /**
     * getLabelCount.
     */
    protected Label getLabelCount() {
        if (mlblCount == null) {
            mlblCount = new Label();
            mlblCount.getStyleClass().addAll(
                    "count");
            mlblCount.setMaxWidth(Double.MAX_VALUE);
            mlblCount.setAlignment(Pos.CENTER_RIGHT);
            // Shows the number of displayed items after filtering, for example "# 3" when three of
            // ten items match the search.
            mlblCount.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    return "# " + 
                            getPaneList().getItemCount() ;
                },
                getPaneList().itemCountProperty()));
        }
        return mlblCount;
    }
    
    /**
     * getListenerItemUpdate.
     */
    private ChangeListener<Number> getListenerItemUpdate() {
        if (mlistenerItemUpdate == null) {
            mlistenerItemUpdate = new ChangeListener<Number>() {
                
                @Override
                public void changed(
                        ObservableValue<? extends Number> o, 
                        Number oldV, 
                        Number newV) {
                    // Any item's time change counts as a change of the whole list, so the view's
                    // own time is stamped anew rather than copied from the item.
                    updateLatestChange();
                }};
        }
        return mlistenerItemUpdate;
    }
    
    /**
     * getNodeEmpty.
     */
    protected Node getNodeEmpty() {
        if (mnodeEmpty == null) {
            // Created once from the subclass callback and reused every time the list becomes
            // empty.
            mnodeEmpty = createNodeEmpty();
        }
        return mnodeEmpty;
    }

    /**
     * getPaneBottom.
     */
    protected StackPane getPaneBottom() {
        if (mpnlBottom == null) {
            mpnlBottom = new StackPane();
            mpnlBottom.setMaxWidth(Double.MAX_VALUE);
            mpnlBottom.getStyleClass().addAll(
                    "bottom-container");
            mpnlBottom.setAlignment(Pos.CENTER_LEFT);
            // The control row is built and filled on first use, so overrides of fillControl run at
            // the moment the bottom bar is first shown.
            mpnlBottom.getChildren().add(getPaneControl());
        }
        return mpnlBottom;
    }
    
    /**
     * getPaneCenter.
     */
    protected StackPane getPaneCenter() {
        if (mpnlCenter == null) {
            mpnlCenter = new StackPane();
            mpnlCenter.getStyleClass().add(
                    "center-container");
            // The list container is the default child; startEdit and stopEdit swap it out and back
            // in.
            mpnlCenter.getChildren().add(getPaneListContainer());
        }
        return mpnlCenter;
    }
    
    /**
     * getPaneCenterEmpty.
     */
    protected StackPane getPaneCenterEmpty() {
        if (mpnlCenterEmpty == null) {
            mpnlCenterEmpty = new StackPane();
            mpnlCenterEmpty.getChildren().add(getNodeEmpty());
        }
        return mpnlCenterEmpty;
    }

    /**
     * getPaneControl.
     */
    protected HBox getPaneControl() {
        if (mpnlControl == null) {
            mpnlControl = new HBox();
            mpnlControl.setMaxWidth(Double.MAX_VALUE);
            mpnlControl.getStyleClass().addAll(
                    "button-container");
            
            mpnlControl.setAlignment(Pos.CENTER_LEFT);
            fillControl(mpnlControl);
        }
        return mpnlControl;
    }

    /**
     * getPaneFilter.
     */
    protected HBox getPaneFilter() {
        if (mpnlFilter == null) {
            mpnlFilter = new HBox();
            
            mpnlFilter.getStyleClass().addAll(
                    "filter-box");
            
            mpnlFilter.setAlignment(Pos.CENTER_RIGHT);

            // Hidden until setFilterVisible decides which parts to show.
            mpnlFilter.setVisible(false);
        }
        return mpnlFilter;
    }

    /**
     * getPaneList.
     */
    public BListView<T> getPaneList() {
        if (mpnlList == null) {
            mpnlList = new BListView<T>();
            // The cell factory is fetched once, when the list is first created.
            mpnlList.setCellFactory(createCellFactory());
        }
        return mpnlList;
    }

    /**
     * getPaneListContainer.
     */
    protected PelberaBorderPane getPaneListContainer() {
        if (mpnlListContainer == null) {
            mpnlListContainer = new PelberaBorderPane();
            
            mpnlListContainer.getStyleClass().add(
                    "list-container");
            mpnlListContainer.setCenter(getPaneList());
        }
        return mpnlListContainer;
    }

    /**
     * getPaneSorting.
     */
    protected HBox getPaneSorting() {
        if (mpnlSorting == null) {
            mpnlSorting = new HBox();
            
            mpnlSorting.getStyleClass().addAll(
                    "sorting-container");
            mpnlSorting.setAlignment(Pos.CENTER_RIGHT);

            mpnlSorting.getChildren().add(getComboSorting());
        }
        return mpnlSorting;
    }

    /**
     * getLocalSetupContainerPane.
     */
    public Node getLocalSetupContainerPane(
            T                                       mod, 
            ASetupPane<T>                           pnlSetup) {
        // Built on the first call and returned unchanged afterwards, whatever arguments are
        // passed, until stopEdit clears the cache; that is why stopEdit gets back the same
        // container that startEdit faded in.
        if (mpnlSetupContainerLocally == null) {
            mpnlSetupContainerLocally = createSetupContainer(mod, pnlSetup);
        }
        return mpnlSetupContainerLocally;
    }
    
    /**
     * getLocalSetupPane.
     */
    public ASetupPane<T> getLocalSetupPane(T mod) {
        if (mpnlSetupLocally == null) {
            // Same caching as the container: the factory runs once per in-place edit session, and
            // the model passed on later calls is ignored.
            mpnlSetupLocally = getSetupPaneFactory().call(mod);
        }
        return mpnlSetupLocally;
    }

    /**
     * getPopupAddType.
     */
    public ContextMenu getPopupAddType() {
        if (mpopAddType == null) {
            // The menu is filled once from the types present at its first creation, sorted by
            // display text; each entry creates a model of its own type key.
            mpopAddType = new ContextMenu();
            mpopAddType.getStyleClass().add(
                    "type-pop");
            {
                MenuItem item = null;
                for (final java.util.AbstractMap.SimpleEntry<String, String> type : typesProperty().get()) {
                    item = new MenuItem(type.getValue());
                    item.setOnAction(evt -> addNew(type.getKey(), null));
                    mpopAddType.getItems().add(item);
                }
            }
        }
        return mpopAddType;
    }
    
    /**
     * getSetupPaneFactory.
     */
    private Callback<T, ASetupPane<T>> getSetupPaneFactory() {
        return msetupPaneFactory;
    }

    /**
     * getSortedList.
     */
    protected SortedList<? extends T> getSortedList(
            ObservableList<? extends T>                         lstDataSource) {
        // Starts without a comparator, so items keep source order until sortingChanged installs
        // one; like the filtered list it is created only once.
        if (mlstSorted == null &&
            lstDataSource != null) {
            mlstSorted = 
                new SortedList<>(
                    lstDataSource);
        }
        return mlstSorted;
    }
    
    /**
     * getTextFieldFilter.
     */
    protected TextField getTextFieldFilter() {
        if (mtfFilter == null) {
            // On every text change the subclass is asked for a new predicate; since none of the
            // text is passed in, the predicate reads the field itself. A null predicate removes
            // filtering and shows every item.
            mtfFilter = new SearchTextField();
            mtfFilter.promptTextProperty().bind(textSearchPromptProperty());
            
            mtfFilter.textProperty().addListener((ChangeListener<String>)(
                    observable, oldValue, newValue) -> { 
                        // With no filtered list, because the view was built without a source,
                        // typing has no effect.
                        if (mlstFiltered != null) {
                            Predicate<T> p = createPredicate();
                            if (p != null) {
                                mlstFiltered.setPredicate(p);
                            } else {
                                mlstFiltered.setPredicate(null);
                            }
                            p = null;
                        }});
        }
        return mtfFilter;
    }

    /**
     * hasControlNodeProperty.
     */
    public BooleanProperty hasControlNodeProperty() {
        if (mpropHasControl == null) {
            // Defaults to true, so the bottom control bar is shown until this is set false.
            mpropHasControl = new SimpleBooleanProperty(
                    this, 
                    "has control node", 
                    true);
        }
        return mpropHasControl;
    }
    
    /**
     * isEditingInOwnScene.
     */
    protected boolean isEditingInOwnScene() {
        // Subclasses return false to edit inside this view instead of in a separate stage; both
        // startEdit and stopEdit branch on it and must agree.
        return true;
    }

    /**
     * itemsAdded.
     */
    protected final void itemsAdded(List<? extends T> lstData) {
        // Each new item gets the shared listener so its updates stamp the view's latest-change
        // time; the time is stamped once more for the addition itself.
        for (final T data : lstData) {
            data
                .latestChangeTimeProperty()
                .addListener(getListenerItemUpdate());
        }
        updateLatestChange();
    }

    /**
     * itemsRemoved.
     */
    protected final void itemsRemoved(List<? extends T> lstData) {
        // Removes the same shared listener instance that itemsAdded registered, so removed items
        // no longer move the view's time.
        for (final T data : lstData) {
            data
                .latestChangeTimeProperty()
                .removeListener(getListenerItemUpdate());
        }
        updateLatestChange();
    }
    
    /**
     * Latest change.
     * 
     */
    public LongProperty latestChangeTimeProperty() {
        if (mpropLatestChange == null) {
            // Starts at the time of first access rather than at construction.
            mpropLatestChange = new SimpleLongProperty(
                    this, 
                    "Latest change time", 
                    System.currentTimeMillis());
        }
        return mpropLatestChange;
    }

    /**
     * saveEditedDataModel.
     */
    protected void saveEditedDataModel(ASetupPane<T> pnlEdit) {
        // The pane saves first, then the editor closes; stopEdit reads the pane's original model,
        // so that must still be set after save.
        pnlEdit
            .save();
        stopEdit(pnlEdit);
    }
    
    public void setFilterVisible(
            boolean                                         fSortingVisible, 
            boolean                                         fLabelVisible, 
            boolean                                         fInputVisible) {
        // Children are rebuilt in a fixed order, sorting combo, then label, then search field,
        // each only when its flag is set.
        getPaneFilter().getChildren().clear();
        
        if (fSortingVisible) {
            getPaneFilter().getChildren().add(
                    getPaneSorting());
        }
        if (fLabelVisible) {
            getPaneFilter().getChildren().add(
                    getLabelFilter());
        }
        if (fInputVisible) {
            getPaneFilter().getChildren().add(
                    getTextFieldFilter());
        }
        // Visibility depends only on the sorting and input flags, so a label alone stays hidden;
        // for example (false, true, false) adds the label but leaves the bar invisible.
        getPaneFilter().setVisible(
                fInputVisible || 
                fSortingVisible);
    }
    
    /**
     * setSetupPaneFactory.
     */
    public void setSetupPaneFactory(Callback<T, ASetupPane<T>> setupPaneFactory) {
        this.msetupPaneFactory = setupPaneFactory;
    }

    /**
     * sortingChanged.
     */
    protected void sortingChanged(ObservableList<TableSortData> sortData) {
        // An empty sort list sets a null comparator, which returns the items to source order. The
        // comparator copies the sort data, so later edits to that list need another call here.
        final Comparator<T> newComparator = (sortData.isEmpty()) ? null : new SetupListComparator(sortData);
        if (mlstSorted != null) {
            mlstSorted.setComparator(newComparator);
        }
    }

    /**
     * stageCreated.
     */
    protected void stageCreated(Stage stage, ASetupPane<T> pnlSetup) {
    }

    /**
     * startEdit.
     */
    public void startEdit(
            T                                           mod, 
            OkCancelListener                            listenerOC) {
        if (isEditingInOwnScene()) {
            // A new setup pane is built on every call, whether or not a stage for this model
            // already exists.
            final ASetupPane<T> pnlSetup = getSetupPaneFactory().call(mod);
            
            // The stage is first looked up by the model's UID with the flag false and no scene;
            // only if that yields null is StageUtil called again with true and a scene built by
            // createSceneForEdit, which gives one stage per model UID.
            Stage stage = StageUtil.getStage(
                    mod.getUID(),
                    false,
                    null);
            if (stage == null) {
                stage = StageUtil.getStage(
                        mod.getUID(),
                        true,
                        createSceneForEdit(
                            mod.getUID(), 
                            pnlSetup,
                            listenerOC));
                
                if (stage != null) {
                    // The window title follows the setup pane's title property for as long as the
                    // stage lives.
                    stage
                        .titleProperty()
                        .bind(pnlSetup.windowTitleProperty());
                    stageCreated(stage, pnlSetup);
                }
            }
            if (stage != null) {
                stage.show();
                stage.toFront();
            }
            // The model is handed to the pane only after the stage is shown and brought to front.
            pnlSetup.setDataModel(mod);
        } else {
            // The model is set before the container is fetched, so a container built here wraps a
            // pane that already holds the model.
            getLocalSetupPane(mod).setDataModel(mod);
            {
                final Node nodeSetup = getLocalSetupContainerPane(mod, getLocalSetupPane(mod));
                
                // Both fades are stopped first so a half-finished switch cannot finish later and
                // undo this one; stopping does not run their finish handlers.
                getFaderList().stop();
                getFaderSetup().stop();
                // The list fades out from its current opacity, so an interrupted fade-in continues
                // smoothly instead of jumping to full opacity.
                getFaderList().setFromValue(getPaneListContainer().getOpacity());
                getFaderList().setToValue(0.0);
                getFaderSetup().setFromValue(0.0);
                getFaderSetup().setToValue(1.0);
                
                // Clears any handler left by stopEdit, which would otherwise swap the list back in
                // when this fade-in ends.
                getFaderSetup().setOnFinished(null);
                
                getFaderList().setOnFinished(evt -> {
                    getPaneCenter().getChildren().remove(getPaneListContainer());
                    // The setup node may still be a child if an earlier switch was interrupted,
                    // and adding a node twice to the same parent fails, so it is added only when
                    // absent.
                    if (!getPaneCenter().getChildren().contains(nodeSetup)) {
                        getPaneCenter().getChildren().add(nodeSetup);
                    }
                    getFaderSetup().setNode(nodeSetup);
                    getFaderSetup().play();
                });
                
                getFaderList().play();
            }
        }
    }
    
    /**
     * stopEdit.
     */
    public void stopEdit(ASetupPane<T> pnlEdit) {
        // Uses the same mode test as startEdit, so the stage or the in-place container opened
        // there is the one closed here.
        if (isEditingInOwnScene()) {
            // The stage is found by the UID of the pane's original model, read before the pane's
            // model is cleared.
            final Stage stage = 
                StageUtil.getStage(
                    pnlEdit     .
                        getOriginalDataModel()
                        .getUID(),
                    false,
                    null);
            pnlEdit.setDataModel(null);
            if (stage != null) {
                stage.close();
            }
        } else {
            // Returns the container cached by startEdit, since the cache ignores its arguments
            // while it is set.
            final Node nodeSetup = getLocalSetupContainerPane(pnlEdit.getOriginalDataModel(), pnlEdit);
            getFaderList().stop();
            getFaderSetup().stop();
            // The list is faded from 0 because startEdit left it fully faded out; the setup fades
            // from its current opacity for the same reason as in startEdit.
            getFaderList().setFromValue(0.0);
            getFaderList().setToValue(1.0);
            getFaderSetup().setFromValue(nodeSetup.getOpacity());
            getFaderSetup().setToValue(0.0);
            
            // The swap back happens only after the setup has faded out; the model is cleared and
            // the list fades in last.
            getFaderSetup().setOnFinished(evt -> {
                getPaneCenter().getChildren().remove(nodeSetup);
                getPaneCenter().getChildren().add(getPaneListContainer());
                // The local pane is dropped so the next edit asks the factory for a new one. The
                // container is dropped too, so it is rebuilt around the new pane.
                mpnlSetupLocally = null;
                mpnlSetupContainerLocally = null;
                pnlEdit.setDataModel(null);
                getFaderList().play();
            });
            // Clears the handler startEdit left on the list fader, which would otherwise put the
            // setup container back in when the list fade-in ends.
            getFaderList().setOnFinished(null);
            getFaderSetup().play();
        }
    }

    /**
     * Lazily created with the default "Add"; the Add button's label is bound to it.
     */
    public StringProperty textAddProperty() {
        if (mpropTextAdd == null) {
            mpropTextAdd = new SimpleStringProperty(
                    this, 
                    "Add text", 
                    "Add");
        }
        return mpropTextAdd;
    }
    
    /**
     * Lazily created with the default "Cancel"; every cancel button made by createButtonCancelEdit
     * binds to it.
     */
    public StringProperty textCancelProperty() {
        if (mpropTextCancel == null) {
            mpropTextCancel = new SimpleStringProperty(
                    this, 
                    "Cancel text", 
                    "Cancel");
        }
        return mpropTextCancel;
    }
    
    /**
     * textEditProperty.
     */
    public StringProperty textEditProperty() {
        if (mpropTextEdit == null) {
            mpropTextEdit = new SimpleStringProperty(
                    this, 
                    "Edit text", 
                    "Edit");
        }
        return mpropTextEdit;
    }

    /**
     * textSaveProperty.
     */
    public StringProperty textSaveProperty() {
        if (mpropTextSave == null) {
            mpropTextSave = new SimpleStringProperty(
                    this, 
                    "Save text", 
                    "Save");
        }
        return mpropTextSave;
    }

    /**
     * textSearchPromptProperty.
     */
    public StringProperty textSearchPromptProperty() {
        if (mpropTextSearchPrompt == null) {
            mpropTextSearchPrompt = new SimpleStringProperty(
                    this, 
                    "Search text prompt", 
                    "Search");
        }
        return mpropTextSearchPrompt;
    }
    
    /**
     * textSearchProperty.
     */
    public StringProperty textSearchProperty() {
        if (mpropTextSearch == null) {
            mpropTextSearch = new SimpleStringProperty(
                    this, 
                    "Search text", 
                    "Search");
        }
        return mpropTextSearch;
    }
    
    /**
     * textSetupTitleProperty.
     */
    public StringProperty textSetupTitleProperty() {
        if (mpropTextSetupTitle == null) {
            mpropTextSetupTitle = new SimpleStringProperty(
                    this, 
                    "Setup title text", 
                    "");
        }
        return mpropTextSetupTitle;
    }
    
    /**
     * textSortingProperty.
     */
    public StringProperty textSortingProperty() {
        if (mpropTextSorting == null) {
            mpropTextSorting = new SimpleStringProperty(
                    this, 
                    "Sorting text", 
                    "Sorting");
        }
        return mpropTextSorting;
    }

    @Override
    public String toString() {
        // The setup title defaults to an empty string, so toString gives "" until a title is set.
        return textSetupTitleProperty().get();
    }

    public final ObjectProperty<SortedList<AbstractMap.SimpleEntry<String, String>>> typesProperty() {
        // The list is wrapped in a sorted view on creation so type menus always show entries
        // ordered by display text, ignoring case; for example "beta" sorts before "Gamma". The
        // list starts empty, so Add creates untyped models until types are supplied.
        if (mpropType == null) {
            final ObservableList<AbstractMap.SimpleEntry<String, String>> lst = 
                    FXCollections.observableArrayList();
            final SortedList<AbstractMap.SimpleEntry<String, String>> lstSorted = new SortedList<>(
                lst, 
                new Comparator<AbstractMap.SimpleEntry<String, String>>() {

                    @Override
                    public int compare(
                            java.util.AbstractMap.SimpleEntry<String, String> o1,
                            java.util.AbstractMap.SimpleEntry<String, String> o2) {
                        // Both entries must have non-null display values, since
                        // compareToIgnoreCase is called on the first value with the second as
                        // argument.
                        return o1.getValue().compareToIgnoreCase(o2.getValue());
                    }});
            
            mpropType = new SimpleObjectProperty<>(
                    this,  
                    "types", 
                    lstSorted);
        }
        return mpropType;
    }
    
    public void updateLatestChange() {
        // A long property only notifies listeners when its value differs, so two stamps within the
        // same millisecond produce a single change event.
        latestChangeTimeProperty().set(System.currentTimeMillis());
        latestChangeTimeProperty().get();
    }
    
    /**
     * SetupListComparator.
     */
    public class SetupListComparator implements java.util.Comparator<T> {

        private final List<TableSortData> mlstSort;
        
        public SetupListComparator(List<TableSortData> columns) {
            // Copied so later changes to the caller's list do not alter an ordering already
            // installed in the sorted list.
            mlstSort = new ArrayList<TableSortData>(columns);
        }
        
        @Override
        public int compare(T o1, T o2) {
            int iResult = 0;
            // Keys are tried in order and the first non-zero result decides; for example with
            // [name ascending, size descending], two items with equal names are ordered by size,
            // larger first. Entries with no sort type are skipped, and a full tie gives 0.
            for (final TableSortData tc : getSortData()) {
                if (tc.getSortType() == null) {
                    continue;
                }
                switch (tc.getSortType())
                {
                    case ASCENDING:
                        iResult = doCompare(tc.getSortID(), o1, o2);
                        break;
                    case DESCENDING:
                        // Descending order is obtained by swapping the two arguments rather than
                        // negating the result.
                        iResult = doCompare(tc.getSortID(), o2, o1);
                        break;
                    default:
                        break;
                }
                if (iResult != 0) {
                    return iResult;
                }
            }
            return 0;
        }

        /**
         * doCompare.
         */
        public int doCompare(String strCompareUID, T data1, T data2) {
            // Delegates to the model's own compare, which receives the sort ID and the other item.
            return (data1.compare(strCompareUID, data2));
        }
        
        /**
         * getSortData.
         */
        public List<TableSortData> getSortData() {
            // Returns a read-only view over the copied entries, so callers cannot change the
            // ordering through it.
            return Collections.unmodifiableList(mlstSort);
        }        
    }
}
