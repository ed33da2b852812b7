/*
 * Builds a list screen for setup models, with an optional sorting and search bar on top, the list
 * or an empty placeholder in the center, and Add/Edit/Delete buttons and an item count at the
 * bottom. The source list is wrapped first in a FilteredList fed by the subclass predicate and
 * then in a SortedList fed by the sorting combo, and the list view shows the result. Every item's
 * change time and notifications are forwarded to this view through shared listeners. Editing
 * happens either in a separate stage per model UID or inline, where the list fades out and the
 * setup pane fades in; stopEdit reverses whichever startEdit did.
 */
package com.pelbera.fx;

import com.pelbera.IComparablePropertySetupModel;
import com.pelbera.NotificationData;
import com.pelbera.NotificationHolder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.Observable;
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
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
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

public abstract class ASetupListView<T extends IComparablePropertySetupModel<?>> extends PelberaBorderPane implements NotificationHolder{

    /**
     * Both faders use this duration and run one after the other, so an inline switch between list
     * and setup pane takes about 340 ms in total.
     */
    private final static Duration FADE_DURATION = Duration.millis( 170 );

    /**
     * Compares two models by going through the sort entries in order, so the first entry decides
     * and later entries only break ties.
     */
    public class SetupListComparator implements Comparator<T>{

        private final List<TableSortData> mlstSort;

        public SetupListComparator( List<TableSortData> columns ){
            // The entries are copied, so later changes to the caller's list do not change the
            // order this comparator applies.
            mlstSort = new ArrayList<>( columns );
        }

        @Override
        public int compare(T o1, T o2) {
            // Each entry's sort type picks the direction and its sort ID is passed on to the
            // model's own compare. A descending entry swaps the arguments, so the model comparison
            // needs no direction flag.
            int iResult = 0;
            for( final TableSortData tc: getSortData() ){
                if( tc.getSortType() == null ){
                    //don't compare columns with no sort type defined!
                    continue;
                }
                switch( tc.getSortType() ){
                    case ASCENDING :
                        iResult = doCompare(tc.getSortID(), o1, o2);
                        break;
                    case DESCENDING :
                        iResult = doCompare(tc.getSortID(), o2, o1);
                        break;
                }
                // The first non-zero result wins. For example, with entries (name ASC, date DESC),
                // two models with equal names fall through to the date comparison with the
                // arguments reversed; if every entry gives 0, the models count as equal.
                if( iResult != 0 ){
                    return iResult;
                }
            }
            return 0;
        }

        public int doCompare( String strCompareUID, T data1, T data2 ){
            return data1.compare( strCompareUID, data2 );
        }

        public List<TableSortData> getSortData(){
            return Collections.unmodifiableList(mlstSort);
        }
    }


    private StringProperty mpropTextAdd;
    private StringProperty mpropTextSave;
    private StringProperty mpropTextCancel;
    private StringProperty mpropTextDelete;
    private StringProperty mpropTextEdit;
    private StringProperty mpropTextNoSortingDefined;
    private StringProperty mpropTextSetupTitle;
    private StringProperty mpropTextSearch;
    private StringProperty mpropTextSearchPrompt;
    private StringProperty mpropTextSorting;
    private StackPane mpnlBottom;
    private HBox mpnlControl;
    private Button mbtnAdd;
    private Button mbtnEdit;
    private Button mbtnDelete;
    private StackPane mpnlCenter;
    private StackPane mpnlCenterEmpty;
    private Node mnodeEmpty;
    private PelberaBorderPane mpnlListContainer;
    private BListView<T> mpnlList;
    private HBox mpnlFilter;
    private Label mlblFilter;
    private TextField mtfFilter;
    private FadeTransition mfaderList;
    private FadeTransition mfaderSetup;
    private Callback<T, ASetupPane<T>> msetupPaneFactory;
    private Node mpnlSetupContainerLocally;
    private ASetupPane<T> mpnlSetupLocally;
    private HBox mpnlSorting;
    private Label mlblSorting;
    private SortingComboBox mcmbSorting;
    private FilteredList<? extends T> mlstFiltered;
    private SortedList<? extends T> mlstSorted;
    private ObjectProperty<SortedList<AbstractMap.SimpleEntry<String, String>>> mpropType;
    private ContextMenu mpopAddType;
    private Label mlblCount;

    public ASetupListView( ObservableList<? extends T> lstDataSource ) {
        super();
        getStyleClass().addAll( "list-setup" );

        // The center follows the displayed (filtered) item count: it shows the placeholder at 0
        // items and the list container otherwise, and it switches again whenever the count
        // changes.
        centerProperty().bind(
            Bindings.createObjectBinding( ()->{
                if( getPaneList().getItemCount() == 0 ){
                    return getPaneCenterEmpty();
                }
                return getPaneCenter();
            }, (Observable)getPaneList().itemCountProperty() )
        );
        // This binding lists no dependencies, so it is evaluated once and the top always holds the
        // filter pane; that pane controls its own visibility through setFilterVisible.
        topProperty().bind(
            Bindings.createObjectBinding( ()->{
                return getPaneFilter();
            })
        );
        // The bottom bar is removed from the layout entirely, not just hidden, when
        // hasControlNodeProperty is false.
        bottomProperty().bind(
            Bindings.createObjectBinding( ()->{
                if( hasControlNodeProperty().get() ){
                    return getPaneBottom();
                }
                return null;
            }, (Observable)hasControlNodeProperty() )
        );

        // The shown items are source → filtered → sorted. Without a source, neither wrapper is
        // created, so the search field and the sorting combo later do nothing.
        if( lstDataSource != null ){
            getPaneList().setItems( getSortedList( getFilteredList( lstDataSource ) ) );
        }
        // Items that are already present are registered by hand here, because the listener added
        // next reports only later changes.
        if( !getPaneList().getItems().isEmpty() ){
            itemsAdded( getPaneList().getItems() );
        }
        getPaneList().getItems().addListener( new ListChangeListener<T>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends T> c) {
                // A replacement comes as one change with both added and removed items, so both
                // branches may run for the same step. A pure permutation, such as a sort change,
                // has neither and so triggers nothing.
                while (c.next()) {
                    if( !c.getAddedSubList().isEmpty() ){
                        itemsAdded( c.getAddedSubList() );
                    }
                    if( !c.getRemoved().isEmpty() ){
                        itemsRemoved( c.getRemoved() );
                    }
                }
            }
        });
    }

    /**
     * Same as the single-argument constructor, plus the factory that startEdit uses to build setup
     * panes; without a factory, startEdit cannot build a pane.
     */
    public ASetupListView( ObservableList<T> lstDataSource, Callback<T, ASetupPane<T>> setupPaneFactory ){
        this( lstDataSource );

        setSetupPaneFactory( setupPaneFactory );
    }

    /**
     * The subclass may return null, for example for an unknown type ID, and then no editor opens.
     * The listener is passed on to createSceneForEdit only when editing in a separate stage.
     */
    public void addNew( String strTypeID, OkCancelListener listenerOC ){
        final T mod = createNewModel( strTypeID );
        if( mod != null ){
            startEdit( mod, listenerOC );
        }
    }


    public void cancelEdit( ASetupPane<T> pnlEdit ){
        stopEdit( pnlEdit );
    }

    public void clear(){
        getPaneList().getItems().clear();
    }

    protected Button createButtonCancelEdit( ASetupPane<T> pnlEdit ){

        final Button btnCancelEdit = new Button();
        btnCancelEdit.textProperty().bind( textCancelProperty() );
        btnCancelEdit.setOnAction(evt->{
            cancelEdit( pnlEdit );
        });
        return btnCancelEdit;
    }

    /**
     * Save stays disabled while the pane reports that it cannot save. On click it saves and then
     * closes the editor through stopEdit.
     */
    protected Button createButtonSave(  ASetupPane<T> pnlEdit  ){
        final Button btnSave = new Button();
        btnSave.textProperty().bind( textSaveProperty() );
        btnSave.setOnAction(evt->{
            saveEditedDataModel(pnlEdit);
        });
        btnSave.disableProperty().bind( pnlEdit.canSaveProperty().not() );
        return btnSave;
    }

    protected abstract Callback<ListView<T>, ListCell<T>> createCellFactory();

    public Node createDialogEditingNode( T mod, ASetupPane<T> pnlSetup ){
        return createSetupContainer(mod, pnlSetup );
    }

    protected Label createEmptyLabel( String text ){
        final Label lbl = new Label( text );
        lbl.getStyleClass().add( "empty-content-information-label" );
        return lbl;
    }

    protected abstract T createNewModel( String strTypeID );

    protected abstract Node createNodeEmpty();

    protected abstract Predicate<T> createPredicate();

    protected abstract Scene createSceneForEdit( String UID, ASetupPane<T> pnlSetup, OkCancelListener listenerOC );

    /**
     * Builds a row with the pane's optional dialog-bottom node on the left and Cancel then Save on
     * the right.
     */
    protected Node createSetupButtonPane( T mod, ASetupPane<T> pnlSetup ){
        final HBox pnlSetupButton = new HBox();
        pnlSetupButton.setSpacing( 13 );
        pnlSetupButton.setAlignment( Pos.CENTER_RIGHT );
        pnlSetupButton.getChildren().addAll( createButtonCancelEdit( pnlSetup ), createButtonSave( pnlSetup ) );
        final HBox pnlB = new HBox();
        pnlB.setAlignment( Pos.CENTER_LEFT );
        pnlB.getStyleClass().addAll( "setup-button-container" );
        final StackPane pnlDB = new StackPane();
        pnlDB.setAlignment( Pos.CENTER_LEFT );
        if( pnlSetup.dialogBottomProperty().get() != null ){
            pnlDB.getChildren().add( pnlSetup.dialogBottomProperty().get() );
        }
        // The left slot is refilled whenever the pane replaces its dialog-bottom node, so at most
        // one such node is shown and a null value leaves the slot empty.
        pnlSetup.dialogBottomProperty().addListener( observable -> {
            pnlDB.getChildren().clear();
            if( pnlSetup.dialogBottomProperty().get() != null ){
                pnlDB.getChildren().add( pnlSetup.dialogBottomProperty().get() );
            }
        });
        pnlB.getChildren().add( pnlDB );
        // Letting the left slot take all spare width pushes the button group to the right edge.
        HBox.setHgrow(pnlDB, Priority.ALWAYS );
        pnlB.getChildren().add( pnlSetupButton );
        return pnlB;
    }

    protected Node createSetupContainer( T mod, ASetupPane<T> pnlSetup ){
        final PelberaBorderPane pnlSetupContainer = new PelberaBorderPane();

        pnlSetupContainer.setCenter( createSetupScroll(mod, pnlSetup) );
        pnlSetupContainer.setBottom( createSetupButtonPane(mod, pnlSetup) );

        return pnlSetupContainer;
    }

    protected ScrollPane createSetupScroll( T mod, ASetupPane<T> pnlSetup ){
        final ScrollPane scrollSetup = new ScrollPane();
        scrollSetup.getStyleClass().addAll( "setup-scroll" );
        // Fit-to-width and fit-to-height make the setup pane fill the viewport instead of keeping
        // its preferred size, so scrollbars appear only when the content needs more than the
        // available space.
        scrollSetup.contentProperty().set( pnlSetup );
        scrollSetup.setFitToWidth( true );
        scrollSetup.setFitToHeight( true );
        return scrollSetup;
    }

    protected abstract void deleteSelected();

    protected void editSelected(){
        // Each selected item gets its own editor. In stage mode that means one window per model
        // UID; in inline mode the setup pane is cached, so every item after the first reuses the
        // first item's pane.
        for( T sel: getPaneList().getSelectionModel().getSelectedItems() ){
            startEdit( sel, null );
        }
    }

    /**
     * Hook called at the start of startEdit, before any pane or stage is built; by default it does
     * nothing.
     */
    protected void editWillStart( T mod ){

    }

    /**
     * Subclasses can override this to change the bottom bar. The count label grows into the
     * remaining width and aligns right, so it sits at the far end after the buttons.
     */
    protected void fillControl( HBox pnl ){
        pnl.getChildren().add( getButtonAdd() );
        pnl.getChildren().add( getButtonEdit() );
        pnl.getChildren().add( getButtonDelete() );
        pnl.getChildren().add( getLabelCount() );
        HBox.setHgrow( getLabelCount(), Priority.ALWAYS );
    }

    protected Button getButtonAdd(){
        if( mbtnAdd == null ){
            mbtnAdd = new Button();
            final PelberaBorderPane pnlAdd = new PelberaBorderPane();
            final Label lblAdd = new Label();
            final StackPane pnlAddToggle = PelberaFXUtil.createIconPane( 16, "toggle-down" );
            lblAdd.textProperty().bind( textAddProperty() );
            pnlAdd.setCenter( lblAdd );
            // The drop-down icon appears only when at least one type is defined. The binding
            // watches the property itself, so it is reevaluated when the property gets another
            // list.
            pnlAdd.rightProperty().bind(
                Bindings.createObjectBinding( new Callable<Node>(){
                    @Override
                    public Node call() throws Exception {
                        return (typesProperty().get() == null || typesProperty().get().isEmpty() ? null : pnlAddToggle );
                    }
                }, typesProperty() )
            );
            mbtnAdd.setGraphic( pnlAdd );
            mbtnAdd.setOnAction(evt->{
                // With no types, Add creates a model with a null type ID; otherwise it opens the
                // type menu below the button.
                if( typesProperty().get() == null || typesProperty().get().isEmpty() ){
                    addNew( null, null );
                }else{
                    getPopupAddType().show( mbtnAdd, Side.BOTTOM, 0, 0 );
                }
            });
        }
        return mbtnAdd;
    }

    protected Button getButtonDelete(){
        if( mbtnDelete == null ){
            mbtnDelete = new Button();
            mbtnDelete.textProperty().bind( textDeleteProperty() );
            mbtnDelete.setOnAction(evt->{
                deleteSelected();
            });
            // Edit and Delete are enabled only while some item is selected.
            mbtnDelete.disableProperty().bind(
                Bindings.createBooleanBinding( ()-> {
                    if( getPaneList().getSelectionModel().getSelectedItem() == null ){
                        return true;
                    }else{
                        return false;
                    }
                }, getPaneList().getSelectionModel().selectedItemProperty() )
            );
        }
        return mbtnDelete;
    }

    protected Button getButtonEdit(){
        if( mbtnEdit == null ){
            mbtnEdit = new Button();
            mbtnEdit.textProperty().bind( textEditProperty() );
            mbtnEdit.setOnAction(evt->{
                editSelected();
            });
            mbtnEdit.disableProperty().bind(
                Bindings.createBooleanBinding( ()-> {
                    if( getPaneList().getSelectionModel().getSelectedItem() == null ){
                        return true;
                    }else{
                        return false;
                    }
                }, getPaneList().getSelectionModel().selectedItemProperty() )
            );
        }
        return mbtnEdit;
    }

    protected SortingComboBox getComboSorting(){
        if( mcmbSorting == null ){
            mcmbSorting = new SortingComboBox();
            mcmbSorting.cellLeftProperty().bind( textSortingProperty() );
            mcmbSorting.promptTextProperty().bind( textNoSortingDefinedProperty() );
            // The sort order is rebuilt only when the combo's updated flag turns true; a turn back
            // to false is ignored.
            mcmbSorting.sortingUpdatedProperty().addListener( (ChangeListener<Boolean>)(o, oldV, newV)->{
                if( newV ){
                    sortingChanged( mcmbSorting.getSortData() );
                }
            });
        }
        return mcmbSorting;
    }

    protected FadeTransition getFaderList(){
        if( mfaderList == null ){
            // The list fader is tied to the list view, while the setup fader gets its node only in
            // startEdit, once the setup container exists.
            mfaderList = new FadeTransition( FADE_DURATION, getPaneList() );
            mfaderList.setCycleCount( 1 );
        }
        return mfaderList;
    }

    protected FadeTransition getFaderSetup(){
        if( mfaderSetup == null ){
            mfaderSetup = new FadeTransition( FADE_DURATION );
            mfaderSetup.setCycleCount( 1 );
        }
        return mfaderSetup;
    }

    /**
     * Built once from the first non-null source. Later calls return that same list whatever
     * argument they get. It starts with no predicate, so every item passes.
     */
    protected FilteredList<? extends T> getFilteredList( ObservableList<? extends T> lstDataSource ){
        if( mlstFiltered == null && lstDataSource != null ){
            mlstFiltered = new FilteredList((ObservableList)lstDataSource );
        }
        return mlstFiltered;
    }

    public ObservableList<T> getItems(){
        return getPaneList().getItems();
    }

    protected Label getLabelFilter(){
        if( mlblFilter == null ){
            mlblFilter = new Label();
            mlblFilter.textProperty().bind( textSearchProperty() );
        }
        return mlblFilter;
    }

    /**
     * Shows the number of displayed items, after filtering, as "# " plus the count, for example "#
     * 5" for five items.
     */
    protected Label getLabelCount(){
        if( mlblCount == null ){
            mlblCount = new Label();
            mlblCount.getStyleClass().addAll( "count" );
            mlblCount.setMaxWidth( Double.MAX_VALUE );
            mlblCount.setAlignment( Pos.CENTER_RIGHT );
            mlblCount.textProperty().bind(
                Bindings.createStringBinding(()->{
                    return new StringBuilder( "# " ).append( getPaneList().getItemCount() ).toString();
                }, getPaneList().itemCountProperty() )
            );
        }
        return mlblCount;
    }

    /**
     * A single shared listener instance, so that itemsRemoved can detach exactly the listener
     * itemsAdded attached to each item.
     */
    private ChangeListener<Number> getListenerItemUpdate(){
        if( mlistenerItemUpdate == null ){
            mlistenerItemUpdate = new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> o, Number oldV, Number newV) {
                    updateLatestChange();
                }
            };
        }
        return mlistenerItemUpdate;
    }

    protected Node getNodeEmpty(){
        if( mnodeEmpty == null ){
            mnodeEmpty = createNodeEmpty();
        }
        return mnodeEmpty;
    }

    /**
     * Holds the control row built by getPaneControl, which in turn is filled by fillControl once
     * on first use.
     */
    protected StackPane getPaneBottom(){
        if( mpnlBottom == null ){
            mpnlBottom = new StackPane();
            mpnlBottom.setMaxWidth( Double.MAX_VALUE );
            mpnlBottom.getStyleClass().addAll( "bottom-container" );
            mpnlBottom.setAlignment( Pos.CENTER_LEFT );
            mpnlBottom.getChildren().add( getPaneControl() );
        }
        return mpnlBottom;
    }

    protected StackPane getPaneCenter(){
        if( mpnlCenter == null ){
            mpnlCenter = new StackPane();
            mpnlCenter.getStyleClass().add( "center-container" );
            mpnlCenter.getChildren().add( getPaneListContainer() );
        }
        return mpnlCenter;
    }

    protected StackPane getPaneCenterEmpty(){
        if( mpnlCenterEmpty == null ){
            mpnlCenterEmpty = new StackPane();
            mpnlCenterEmpty.getChildren().add( getNodeEmpty() );
        }
        return mpnlCenterEmpty;
    }

    protected HBox getPaneControl(){
        if( mpnlControl == null ){
            mpnlControl = new HBox();
            mpnlControl.setMaxWidth( Double.MAX_VALUE );
            mpnlControl.getStyleClass().addAll( "button-container" );
            mpnlControl.setAlignment( Pos.CENTER_LEFT );
            fillControl( mpnlControl );
        }
        return mpnlControl;
    }

    protected HBox getPaneFilter(){
        if( mpnlFilter == null ){
            mpnlFilter = new HBox();
            mpnlFilter.getStyleClass().addAll( "filter-box" );
            mpnlFilter.setAlignment( Pos.CENTER_RIGHT );
            // Hidden until setFilterVisible turns it on, but still placed in the top slot by the
            // constructor binding.
            mpnlFilter.setVisible( false );
        }
        return mpnlFilter;
    }

    /**
     * The constructor calls this, so createCellFactory runs while this class's constructor
     * executes, before subclass field initializers have run; a subclass implementation must not
     * depend on its own fields.
     */
    public BListView<T> getPaneList(){
        if( mpnlList == null ){
            mpnlList = new BListView<>();
            mpnlList.setCellFactory( createCellFactory() );
        }
        return mpnlList;
    }

    protected PelberaBorderPane getPaneListContainer(){
        if( mpnlListContainer == null ){
            mpnlListContainer = new PelberaBorderPane();
            mpnlListContainer.getStyleClass().add( "list-container" );
            mpnlListContainer.setCenter( getPaneList() );
        }
        return mpnlListContainer;
    }

    protected HBox getPaneSorting(){
        if( mpnlSorting == null ){
            mpnlSorting = new HBox();
            mpnlSorting.getStyleClass().addAll( "sorting-container" );
            mpnlSorting.setAlignment( Pos.CENTER_RIGHT );
            mpnlSorting.getChildren().add( getComboSorting() );
        }
        return mpnlSorting;
    }


    private transient LongProperty mpropLatestChange;
    private transient ChangeListener<Number> mlistenerItemUpdate;
    private transient BooleanProperty mpropHasControl;
    /**
     * @return the mpropHasControl
     */
    public BooleanProperty hasControlNodeProperty(){
        // Defaults to true, so the bottom bar is shown unless a caller turns it off.
        if( mpropHasControl == null ){
            mpropHasControl = new SimpleBooleanProperty( this, "has control node", true );
        }
        return mpropHasControl;
    }


    /**
     * True makes startEdit and stopEdit open and close a separate stage. A subclass returning
     * false gets inline editing with the fade swap in the center pane instead.
     */
    protected boolean isEditingInOwnScene(){
        return true;
    }

    /**
     * Each new item's change-time updates restamp this view. The item's notifications are copied
     * into this view's list, and the shared listener keeps that copy in step with the item.
     */
    protected void itemsAdded( List<? extends T> lstData ){
        for( T data: lstData ){
            data.latestChangeTimeProperty().addListener( getListenerItemUpdate() );
            if( data instanceof NotificationHolder ){
                data.notifications().addListener( getListenerItemNotificationChanged() );
                notifications().addAll( data.notifications() );
            }
        }
        updateLatestChange();
    }

    /**
     * Mirrors itemsAdded with the same shared listener instances. removeAll drops every equal
     * entry from this view's list, so a notification equal to one held by another item goes as
     * well.
     */
    protected void itemsRemoved( List<? extends T> lstData ){
        for( T data: lstData ){
            data.latestChangeTimeProperty().removeListener( getListenerItemUpdate() );
            if( data instanceof NotificationHolder ){
                data.notifications().removeListener( getListenerItemNotificationChanged() );
                notifications().removeAll( data.notifications() );
            }

        }
        // Removing items also counts as a change to this view.
        updateLatestChange();
    }

    public LongProperty latestChangeTimeProperty(){
        if( mpropLatestChange == null ){
            // Starts at creation time and is moved forward by updateLatestChange whenever an item
            // changes or items are added or removed.
            mpropLatestChange = new SimpleLongProperty( this, "Latest change time", System.currentTimeMillis() );
        }
        return mpropLatestChange;
    }


    private transient ObservableList<NotificationData> mlstNotification;

    private transient ListChangeListener<NotificationData> mlistenerItemNotification;

    @Override
    public ObservableList<NotificationData> notifications() {
        if( mlstNotification == null ){
            mlstNotification = FXCollections.observableArrayList();
        }
        return mlstNotification;
    }

    private ListChangeListener<NotificationData> getListenerItemNotificationChanged(){
        if( mlistenerItemNotification == null ){
            mlistenerItemNotification = new ListChangeListener<NotificationData>(){
                @Override
                @SuppressWarnings("unchecked")
                public void onChanged(ListChangeListener.Change<? extends NotificationData> c) {
                    // Removals are applied before additions, so a notification that is replaced by
                    // an equal one in the same step ends up still present.
                    while( c.next() ){
                        notifications().removeAll( c.getRemoved() );
                        notifications().addAll( c.getAddedSubList() );
                    }
                }
            };
        }
        return mlistenerItemNotification;
    }

    /**
     * The pane writes its values first, then stopEdit clears its model and closes or fades out the
     * editor; saving after that would have no model to work on.
     */
    protected void saveEditedDataModel( ASetupPane<T> pnlEdit ){
        pnlEdit.save();
        stopEdit(pnlEdit);
    }

    /**
     * Children are rebuilt in the fixed order sorting, label, input. Visibility depends only on
     * sorting or input, so (false, true, false) adds the label but leaves the bar hidden.
     */
    public void setFilterVisible( boolean fSortingVisible, boolean fLabelVisible, boolean fInputVisible ){
        getPaneFilter().getChildren().clear();
        if( fSortingVisible ){
            getPaneFilter().getChildren().add( getPaneSorting() );
        }
        if( fLabelVisible ){
            getPaneFilter().getChildren().add( getLabelFilter() );
        }
        if( fInputVisible ){
            getPaneFilter().getChildren().add( getTextFieldFilter() );
        }
        getPaneFilter().setVisible(fInputVisible || fSortingVisible);
    }

    public void setSetupPaneFactory( Callback<T, ASetupPane<T>> setupPaneFactory ){
        this.msetupPaneFactory = setupPaneFactory;
    }

    /**
     * An empty sort list sets a null comparator, which makes the SortedList keep the filtered
     * order. Without a sorted list (no data source), nothing changes.
     */
    protected void sortingChanged( ObservableList<TableSortData> sortData ){
        final Comparator<T> newComparator;
        if( sortData.isEmpty() ){
            newComparator = null;
        }else{
            newComparator = new SetupListComparator(sortData);
        }
        if( mlstSorted != null ){
            mlstSorted.setComparator( newComparator );
        }
    }

    /**
     * Hook called once when a new edit stage has been created and its title bound; by default it
     * does nothing.
     */
    protected void stageCreated( Stage stage, ASetupPane<T> pnlSetup ){

    }

    public void startEdit( T mod, OkCancelListener listenerOC ){
        editWillStart( mod );
        if( isEditingInOwnScene() ){
            // In stage mode a new setup pane is built on every call. An existing stage for the
            // same UID is reused and brought to front instead of being created again.
            final ASetupPane<T> pnlSetup = getSetupPaneFactory().call(mod);
            Stage stage = StageUtil.getStage( mod.getUID(), false, null );
            if( stage == null ){
                // The stage is looked up by the model's UID, so stopEdit can find it again through
                // the pane's original data model.
                stage = StageUtil.getStage( mod.getUID(), true, createSceneForEdit( mod.getUID(), pnlSetup, listenerOC ) );
                if( stage != null ){
                    stage.titleProperty().bind( pnlSetup.windowTitleProperty() );
                    stageCreated( stage, pnlSetup );
                }
            }
            if( stage != null ){
                stage.show();
                stage.toFront();
            }
            // The model is set after the stage is shown, so the pane is filled while its window is
            // already open.
            pnlSetup.setDataModel(mod);
        }else{
            // Inline mode: the setup pane and its container are cached until stopEdit finishes, so
            // the model passed here matters only when they are first created.
            getLocalSetupPane(mod).setDataModel(mod);
            final Node nodeSetup = getLocalSetupContainerPane(mod, getLocalSetupPane(mod) );
            // Both faders are stopped first, so an earlier swap still running cannot finish later
            // and undo this one. Starting the list fade from the current opacity avoids a jump
            // when a fade is cut short.
            getFaderList().stop();
            getFaderSetup().stop();

            getFaderList().setFromValue( getPaneListContainer().getOpacity() );
            getFaderList().setToValue( 0 );
            getFaderSetup().setFromValue( 0 );
            getFaderSetup().setToValue( 1 );

            // Clears the finish handler that stopEdit sets, so the setup fade-in does not swap the
            // list back.
            getFaderSetup().setOnFinished( null );
            // The swap waits for the list to be fully faded out. Then the setup container replaces
            // the list in the center and fades from 0 to 1.
            getFaderList().setOnFinished(evt->{
                getPaneCenter().getChildren().remove( getPaneListContainer() );
                getPaneCenter().getChildren().add( nodeSetup );
                getFaderSetup().setNode( nodeSetup );
                getFaderSetup().play();

            });
            getFaderList().play();
        }
    }

    public void stopEdit( ASetupPane<T> pnlEdit ){
        if( isEditingInOwnScene() ){
            // The stage is looked up before the pane's model is cleared, since its UID comes from
            // that model.
            final Stage stage = StageUtil.getStage( pnlEdit.getOriginalDataModel().getUID(), false, null );
            pnlEdit.setDataModel( null );
            if( stage != null ){
                stage.close();
            }
        }else{
            // Inline mode runs the steps of startEdit in reverse: the setup fades out, then the
            // list container returns and fades in from 0, the opacity the list was left at.
            final Node nodeSetup = getLocalSetupContainerPane(pnlEdit.getOriginalDataModel(), pnlEdit );
            getFaderList().stop();
            getFaderSetup().stop();
            getFaderList().setFromValue( 0 );
            getFaderList().setToValue( 1 );
            getFaderSetup().setFromValue( nodeSetup.getOpacity() );
            getFaderSetup().setToValue( 0 );
            getFaderSetup().setOnFinished(evt->{
                getPaneCenter().getChildren().remove( nodeSetup );
                getPaneCenter().getChildren().add( getPaneListContainer() );
                // Dropping both cached nodes makes the next inline edit build a fresh pane and
                // container for its model.
                mpnlSetupLocally = null;
                mpnlSetupContainerLocally = null;
                pnlEdit.setDataModel(null);
                getFaderList().play();

            });
            // Clears the handler that startEdit set, so the final list fade-in does not swap the
            // setup pane back in.
            getFaderList().setOnFinished( null );
            getFaderSetup().play();

        }
    }

    /**
     * Each text property is created lazily with an English default; buttons and labels bind to it,
     * so setting the value relabels them live.
     */
    public StringProperty textAddProperty(){
        if( mpropTextAdd == null ){
            mpropTextAdd = new SimpleStringProperty( this, "Add text", "Add" );
        }
        return mpropTextAdd;
    }

    public StringProperty textCancelProperty(){
        if( mpropTextCancel == null ){
            mpropTextCancel = new SimpleStringProperty( this, "Cancel text", "Cancel" );
        }
        return mpropTextCancel;
    }

    public StringProperty textDeleteProperty(){
        if( mpropTextDelete == null ){
            mpropTextDelete = new SimpleStringProperty( this, "Delete text", "Delete" );
        }
        return mpropTextDelete;
    }

    public StringProperty textEditProperty(){
        if( mpropTextEdit == null ){
            mpropTextEdit = new SimpleStringProperty( this, "Edit text", "Edit" );
        }
        return mpropTextEdit;
    }

    public StringProperty textNoSortingDefinedProperty(){
        if( mpropTextNoSortingDefined == null ){
            // Empty by default, so the sorting combo shows no prompt text until a caller sets one.
            mpropTextNoSortingDefined = new SimpleStringProperty( this, "No sorting defined text", "" );
        }
        return mpropTextNoSortingDefined;
    }

    public StringProperty textSaveProperty(){
        if( mpropTextSave == null ){
            mpropTextSave = new SimpleStringProperty( this, "Save text", "Save" );
        }
        return mpropTextSave;
    }

    public StringProperty textSearchPromptProperty(){
        if( mpropTextSearchPrompt == null ){
            mpropTextSearchPrompt = new SimpleStringProperty( this, "Search text prompt", "Search" );
        }
        return mpropTextSearchPrompt;
    }

    public StringProperty textSearchProperty(){
        if( mpropTextSearch == null ){
            mpropTextSearch = new SimpleStringProperty( this, "Search text", "Search" );
        }
        return mpropTextSearch;
    }

    public StringProperty textSetupTitleProperty(){
        if( mpropTextSetupTitle == null ){
            // Empty by default, so toString returns an empty string until a title is set.
            mpropTextSetupTitle = new SimpleStringProperty( this, "Setup title text", "" );
        }
        return mpropTextSetupTitle;
    }

    public StringProperty textSortingProperty(){
        if( mpropTextSorting == null ){
            mpropTextSorting = new SimpleStringProperty( this, "Sorting text", "Sorting" );
        }
        return mpropTextSorting;
    }

    @Override
    public String toString() {
        return textSetupTitleProperty().get();
    }

    private Callback<T, ASetupPane<T>> getSetupPaneFactory(){
        return msetupPaneFactory;
    }

    /**
     * Type entries map a type ID (key) to a display name (value). Add uses the key, and the menu
     * shows the value.
     */
    public final ObjectProperty<SortedList<AbstractMap.SimpleEntry<String, String>>> typesProperty(){
        if( mpropType == null ){
            final ObservableList<AbstractMap.SimpleEntry<String, String>> lst = FXCollections.observableArrayList();
            // Sorted by display name ignoring case, so ("b", "alpha") comes before ("a", "Beta").
            // A null display name throws NullPointerException when it is compared.
            final SortedList<AbstractMap.SimpleEntry<String, String>> lstSorted = new SortedList<>( lst, new Comparator<AbstractMap.SimpleEntry<String, String>>() {
                @Override
                public int compare(AbstractMap.SimpleEntry<String, String> o1, AbstractMap.SimpleEntry<String, String> o2) {
                    return o1.getValue().compareToIgnoreCase( o2.getValue() );
                }
            });
            mpropType = new SimpleObjectProperty<>(this, "types", lstSorted );
        }
        return mpropType;
    }

    /**
     * Built once over the given list with no comparator, so it keeps the filtered order until
     * sortingChanged sets one.
     */
    protected SortedList<? extends T> getSortedList( ObservableList<? extends T> lstDataSource ){
        if( mlstSorted == null && lstDataSource != null ){
            mlstSorted = new SortedList(lstDataSource);
        }
        return mlstSorted;
    }

    protected TextField getTextFieldFilter(){
        if( mtfFilter == null ){
            mtfFilter = new SearchTextField();
            mtfFilter.promptTextProperty().bind( textSearchPromptProperty() );
            // Every text change asks the subclass for a fresh predicate; createPredicate gets no
            // argument. A null predicate shows every item again.
            mtfFilter.textProperty().addListener( new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if( mlstFiltered != null ){
                        Predicate<T> p = createPredicate();
                        if( p != null ){
                            mlstFiltered.setPredicate(p);
                        }else{
                            mlstFiltered.setPredicate(null);
                        }
                        p = null;
                    }
                }
            });
        }
        return mtfFilter;
    }

    /**
     * Stamps this view with the current time, which listeners to latestChangeTimeProperty see as a
     * change.
     */
    public void updateLatestChange(){
        latestChangeTimeProperty().set( System.currentTimeMillis() );
        latestChangeTimeProperty().get();
    }

    public Node getLocalSetupContainerPane( T mod, ASetupPane<T> pnlSetup ){
        if( mpnlSetupContainerLocally == null ){
            mpnlSetupContainerLocally = createSetupContainer(mod, pnlSetup );
        }
        return mpnlSetupContainerLocally;
    }

    /**
     * Created through the setup pane factory on first use and then reused until stopEdit's
     * fade-out clears it.
     */
    public ASetupPane<T> getLocalSetupPane( T mod ){
        if( mpnlSetupLocally == null ){
            mpnlSetupLocally = getSetupPaneFactory().call(mod);
        }
        return mpnlSetupLocally;
    }

    /**
     * The menu is built on the first call from the types present at that time, in display-name
     * order, and is reused after that. Each item starts a new model with its entry's key.
     */
    public ContextMenu getPopupAddType(){
        if( mpopAddType == null ){
            mpopAddType = new ContextMenu();
            mpopAddType.getStyleClass().add( "type-pop" );
            MenuItem item = null;
            for( final AbstractMap.SimpleEntry<String, String> type: typesProperty().get() ){
                item = new MenuItem( type.getValue() );
                item.setOnAction(evt->{
                    addNew( type.getKey(), null );
                });
                mpopAddType.getItems().add( item );
            }
        }
        return mpopAddType;
    }

}
