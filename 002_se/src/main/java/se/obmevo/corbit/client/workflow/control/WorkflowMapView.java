/*
 * Provides an editable JavaFX map of workflow components and the links between them, with
 * WorkflowMapViewSkin as its default skin. The list of component models is the master list: its
 * listener creates or removes a WorkflowMapComponentView for each non-source model, and the view
 * list's own listener registers each view's input and output connectors and places new views below
 * the lowest one. Links are kept in a separate list, whose listener binds each link's curve ends
 * and control points to the connector centers of its two views. An initial container built by the
 * subclass stands outside the view list and is handled on its own for selection, lookup and
 * placement. Loading a WorkflowMapModel through setWorkflowMap adds items, then links, then stored
 * positions, while edits update a latest-change timestamp that other code can observe.
 */
package se.obmevo.corbit.client.workflow.control;

import com.pelbera.fx.OkCancelListener;
import com.pelbera.util.OSUtil;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.event.EventHandler;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Skin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.shape.Shape;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.WCMenu;
import se.obmevo.corbit.client.behavior.StationWorkflowViewBehavior;
import se.obmevo.corbit.client.workflow.skin.WorkflowMapViewSkin;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowSourceModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;
import se.obmevo.corbit.common.WorkflowMapLinkModel;
import se.obmevo.corbit.common.WorkflowMapModel;

public abstract class WorkflowMapView extends Control
{
    /**
     * The constructor replaces all style classes with this one, so CSS rules for the control must
     * target this class.
     */
    private static final String DEFAULT_STYLE_CLASS = "station-workflow-view";

    /**
     * Kept in a field so that uninitComponent removes exactly the instance that initComponent and
     * getPaneInitialContainer added; the same holds for the other shared listener and handler
     * fields.
     */
    private ChangeListener<List<Double>>            mlistenerComponentLocationChange;
    private ChangeListener<Boolean>                 mlistenerSelectionChanged;

    private EventHandler<MouseEvent>                mhandlerLinkPress;
    private EventHandler<MouseEvent>                mhandlerMousePressed;
    private EventHandler<MouseEvent>                mhandlerRubberBand;


    private ObjectProperty<Node>                    mpropDropNode;

    // ========================================================================
    // data objects
    // ========================================================================
    private ObjectProperty<WorkflowMapModel>       mpropMap;

    // ========================================================================
    // UI objects
    // ========================================================================
    private WorkflowMapComponentView               mpnlInitialContainer;

    /**
     * Master list of component models; its listener keeps mlstUIComponent in step, and source
     * models stay here without a view.
     */
    private ObservableList<IWComponentModel>       mlstWComponent;
    private ObservableList<WorkflowMapComponentLink>      mlstLink;
    /**
     * Views for the non-source models only; the initial container is never in this list.
     */
    private ObservableList<WorkflowMapComponentView>      mlstUIComponent;
    /**
     * Input connectors of the views in mlstUIComponent, added and removed by that list's listener
     * and searched by getNodeWithUID.
     */
    private ObservableList<WorkflowMapComponentInput>     mlstInput;
    /**
     * Output connectors of all views, plus the initial container's INITIAL output, kept in step
     * with each view's own output list by the shared listener from getListenerOutputNodes.
     */
    private ObservableList<WorkflowMapComponentOutput>    mlstOutput;

    private Button                                  mbtnAddAction;
    private Button                                  mbtnAddFilter;
    private Button                                  mbtnAddSource;

    private ObjectProperty<Shape>                   mpropDragCurve;
    /**
     * Rubber-band rectangle in this control's coordinates; the width is -1 before any drag and
     * again after each mouse release.
     */
    private DoubleProperty                          mpropRubberbandX;
    private DoubleProperty                          mpropRubberbandY;
    private DoubleProperty                          mpropRubberbandWidth;
    private DoubleProperty                          mpropRubberbandHeight;
    private DoubleProperty                          mpropZoom;

    private ListChangeListener<WorkflowMapComponentOutput> mlistenerOutput;
    /**
     * Millisecond timestamp of the most recent edit, set through updateLatestChange.
     */
    private LongProperty                            mpropLatestChange;

    private BooleanProperty                         mpropComputeSuggestedLayout;


    /**
     * Point of the last mouse press, used as the fixed corner of the rubber band, so a drag needs
     * an earlier press on this control.
     */
    private javafx.geometry.Point2D mpntPress;

    // ========================================================================
    // WC menus
    // ========================================================================
    private WCMenu                                  mmenuExistingSources;
    private WCMenu                                  mmenuExistingFilters;
    private WCMenu                                  mmenuExistingActions;

    // ========================================================================
    // filtered lists
    // ========================================================================
    private SortedList<IWComponentModel>        mlstSources;
    private MenuItem mmenuItemDelete;
    /**
     * True only while setWorkflowMap replaces the model, so the item and link listeners skip
     * updateLatestChange during the load.
     */
    private boolean mfMapUpdate;

    /**
     * Wires input handling: a popup trigger installs a new context menu, leaving or releasing the
     * mouse clears the drag curve, a release also resets the rubber band, press and drag drive
     * rubber-band selection, and a platform shortcut deletes the selection.
     */
    public WorkflowMapView()
    {
        mfMapUpdate = false;
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
        setFocusTraversable(true);
        addEventHandler(MouseEvent.ANY, (evt) -> {
            if (evt.isPopupTrigger())
            {
                // A new menu is built on each trigger, so hasSources and the registered component
                // classes are read again every time.
                setContextMenu(createContextMenu());
            }
        });
        addEventHandler(MouseEvent.MOUSE_EXITED, (evt) -> {
            setDragCurve(null);
        });
        addEventHandler(MouseEvent.MOUSE_RELEASED, (evt) -> {
            setDragCurve(null);
            // Setting the width back to -1 restores the value the property holds when no drag is
            // in progress.
            rubberbandWidthProperty().set(-1);
        });
        addEventHandler(MouseEvent.MOUSE_PRESSED, getListenerMousePressed());
        addEventHandler(MouseEvent.MOUSE_DRAGGED, getListenerRubberBand());
        addEventHandler(KeyEvent.KEY_PRESSED, (evt) -> {
            // On Windows Ctrl+D deletes the selection; on other systems Meta+Backspace does.
            if (OSUtil.isWindows())
            {
                if (evt.getCode() == KeyCode.D && evt.isControlDown())
                {
                    doDeleteSelected();
                }
            } else if (evt.getCode() == KeyCode.BACK_SPACE && evt.isMetaDown())
            {
                doDeleteSelected();
            }
        });
    }

    /**
     * Only adds the model; the item list's listener then creates, initializes and places its view,
     * and addFilter behaves the same way.
     */
    public void addAction(AWorkflowActionModel data)
    {
        getWorkflowItems().add(data);
    }

    public void addFilter(AStationFilterModel data)
    {
        getWorkflowItems().add(data);
    }

    /**
     * Builds a link from the ids of its two components and connectors, then hands it to
     * addLink(link), which drops links whose source and destination component ids are equal.
     */
    public void addLink(String strSourceComponentVIID, String strSourceConnectorUID, String strDestinationComponentVIID, String strDestinationConnectorUID)
    {
        WorkflowMapComponentLink link = new WorkflowMapComponentLink();
        link.setSourceComponentVIID(strSourceComponentVIID);
        link.setSourceConnectorUID(strSourceConnectorUID);
        link.setDestinationComponentVIID(strDestinationComponentVIID);
        link.setDestinationConnectorUID(strDestinationConnectorUID);
        addLink(link);
    }

    public void addLink(WorkflowMapComponentLink link)
    {
        // A component linked to itself is ignored, so such a link is never added or bound.
        if (link.getSourceComponentVIID().equals(link.getDestinationComponentVIID()))
        {
            return;
        }
        // The link list's listener binds the link to its connectors when both components are
        // already shown.
        getLinks().add(link);
    }

    public void addSource(AWorkflowSourceModel data)
    {
        getWorkflowItems().add(data);
    }

    /**
     * Lazily created flag, false at first; the reset-layout menu entry and resetWorkflowLayoutXML
     * set it to true, and nothing in this class sets it back to false.
     */
    public BooleanProperty computeSuggestedLayoutProperty()
    {
        if (mpropComputeSuggestedLayout == null)
        {
            mpropComputeSuggestedLayout = new SimpleBooleanProperty(this, "compute suggested layout", false);
        }

        return mpropComputeSuggestedLayout;
    }

    /**
     * Builds a new menu on every call: an add-source submenu only when hasSources is true, then
     * add-filter and add-action submenus, each holding the cached link-existing WCMenu and a
     * freshly built create-new menu, then reset layout and delete.
     */
    public ContextMenu createContextMenu()
    {
        ContextMenu cm = new ContextMenu();
        final MenuItem itemResetLayout = new MenuItem(TextUtil.get("contextMenu-resetLayout"));

        final Menu menuAddSource = new Menu(TextUtil.get("contextMenu-addSource"));
        final Menu menuAddFilter = new Menu(TextUtil.get("contextMenu-addFilter"));
        final Menu menuAddAction = new Menu(TextUtil.get("contextMenu-addAction"));

        itemResetLayout.setOnAction((evt) -> {
            computeSuggestedLayoutProperty().set(true);
        });
        if (hasSources()) 
        {
            menuAddSource.getItems().addAll(getMenuExistingSources(), getMenuCreateSource());
            cm.getItems().add(menuAddSource);
        }

        menuAddFilter.getItems().addAll(getMenuExistingFilters(), getMenuCreateFilter());
        cm.getItems().add(menuAddFilter);

        menuAddAction.getItems().addAll(getMenuExistingActions(), getMenuCreateAction());
        cm.getItems().add(menuAddAction);

        // separator
        cm.getItems().add(new SeparatorMenuItem());
        cm.getItems().add(itemResetLayout);

        cm.setOnShowing((evt) -> {
        });

        cm.getItems().add(new SeparatorMenuItem());

        cm.getItems().add(getMenuItemDelete());

        // The delete item's accelerator takes its key code from
        // StationWorkflowViewBehavior.DELETE_BINDING, with Control as the modifier on Windows and
        // Meta elsewhere.
        if (OSUtil.isWindows())
        {
            getMenuItemDelete().setAccelerator(new KeyCodeCombination(StationWorkflowViewBehavior.DELETE_BINDING.getCode(), KeyCombination.CONTROL_DOWN));
        } else
        {
            getMenuItemDelete().setAccelerator(new KeyCodeCombination(StationWorkflowViewBehavior.DELETE_BINDING.getCode(), KeyCombination.META_DOWN));
        }

        return cm;
    }

    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new WorkflowMapViewSkin(this);
    }
    
    /**
     * Decides whether the context menu offers the add-source submenu.
     */
    protected abstract boolean hasSources();

    /**
     * Called once, lazily, by getPaneInitialContainer, which then looks up the returned view's
     * output with UID INITIAL and registers it.
     */
    protected abstract WorkflowMapComponentView createPaneInitialContainer();

    /**
     * Removes selected links directly, then removes the models of selected views from the item
     * list, whose listener drops each view together with every link touching it. Selected entries
     * are gathered into separate lists first so the observed lists are not changed while being
     * iterated. The initial container is not in getUIComponents, so it is never deleted here.
     */
    public void doDeleteSelected()
    {
        List<WorkflowMapComponentLink> lstLink = new ArrayList<>();
        List<WorkflowMapComponentView> lstCmp = new ArrayList<>();

        for (WorkflowMapComponentLink link : getLinks())
        {
            if (link.isSelected())
            {
                lstLink.add(link);
            }
        }

        for (WorkflowMapComponentLink link : lstLink)
        {
            getLinks().remove(link);
        }

        for (WorkflowMapComponentView view : getUIComponents())
        {
            if (view.isSelected())
            {
                lstCmp.add(view);
            }
        }

        for (WorkflowMapComponentView view : lstCmp)
        {
            getWorkflowItems().remove(view.getComponentModel());
        }
    }

    /**
     * Lazily created; null means no curve is being dragged, and the constructor's exit and release
     * handlers reset it to null.
     */
    public ObjectProperty<Shape> dragCurveProperty()
    {
        if (mpropDragCurve == null)
        {
            mpropDragCurve = new SimpleObjectProperty<Shape>(this, "drag curve");
        }

        return mpropDragCurve;
    }

    public ObjectProperty<Node> dropNodeProperty()
    {
        if (mpropDropNode == null)
        {
            mpropDropNode = new SimpleObjectProperty<Node>(this, "drop node");
        }

        return mpropDropNode;
    }

    /**
     * Returns a zero-size rectangle at x 20 whose y is the lowest bottom edge among the initial
     * container and all views. For example, with the container at y 0 and height 60 and one view
     * at y 100 and height 50, y is max(60, 150) = 150.
     */
    private Rectangle2D getFreeLocation()
    {
        double dY = 0;

        dY += getPaneInitialContainer().locationYProperty().get() + getPaneInitialContainer().getHeight();

        for (WorkflowMapComponentView cmp : getUIComponents())
        {
            dY = Math.max(dY, cmp.locationYProperty().get() + cmp.getHeight());
        }

        return new Rectangle2D(20, dY, 0, 0);
    }

    /**
     * Lazily built button that, on each press, refills its context menu with the cached
     * link-existing actions menu and a newly built create-new menu, then shows it to the right of
     * the button with a 4-pixel offset.
     */
    public final Button getButtonAddAction()
    {
        if (mbtnAddAction == null)
        {
            mbtnAddAction = new Button();
            mbtnAddAction.setText(TextUtil.get("addAction"));
            mbtnAddAction.getStyleClass().add("action-button");
            mbtnAddAction.setContextMenu(new ContextMenu());

            mbtnAddAction.setOnAction((e) -> {
                mbtnAddAction.getContextMenu().getItems().clear();
                mbtnAddAction.getContextMenu().getItems().addAll(getMenuExistingActions(), getMenuCreateAction());
                mbtnAddAction.getContextMenu().show(mbtnAddAction, Side.RIGHT, 4, 0);
            });
        }

        return mbtnAddAction;
    }

    /**
     * Same pattern as getButtonAddAction, using the filter menus.
     */
    public final Button getButtonAddFilter()
    {
        if (mbtnAddFilter == null)
        {
            mbtnAddFilter = new Button();
            mbtnAddFilter.setText(TextUtil.get("addFilter"));
            mbtnAddFilter.getStyleClass().add("filter-button");
            mbtnAddFilter.setContextMenu(new ContextMenu());

            mbtnAddFilter.setOnAction((e) -> {
                mbtnAddFilter.getContextMenu().getItems().clear();
                mbtnAddFilter.getContextMenu().getItems().addAll(getMenuExistingFilters(), getMenuCreateFilter());
                mbtnAddFilter.getContextMenu().show(mbtnAddFilter, Side.RIGHT, 4, 0);
            });
        }

        return mbtnAddFilter;
    }

    /**
     * Same pattern as getButtonAddAction, using the source menus, and shown whether or not
     * hasSources is true.
     */
    public final Button getButtonAddSource()
    {
        if (mbtnAddSource == null)
        {
            mbtnAddSource = new Button();
            mbtnAddSource.setText(TextUtil.get("addSource"));
            mbtnAddSource.getStyleClass().add("source-button");
            mbtnAddSource.setContextMenu(new ContextMenu());

            mbtnAddSource.setOnAction((e) -> {
                mbtnAddSource.getContextMenu().getItems().clear();
                mbtnAddSource.getContextMenu().getItems().addAll(getMenuExistingSources(), getMenuCreateSource());
                mbtnAddSource.getContextMenu().show(mbtnAddSource, Side.RIGHT, 4, 0);
            });
        }

        return mbtnAddSource;
    }

    /**
     * Maps the center of node into the coordinate space of its nearest WorkflowMapView ancestor by
     * applying localToParent at each level. For a 10 by 10 node placed at (5, 5) inside a pane
     * placed at (100, 50) in this view, the center (5, 5) becomes (10, 10) and then (110, 60). A
     * null node yields (0, 0), and without a WorkflowMapView ancestor the walk continues up to the
     * top of the node tree.
     */
    private javafx.geometry.Point2D getCenterPointRelativeSelf(Region node)
    {
        if (node == null)
        {
            return new javafx.geometry.Point2D(0, 0);
        }

        // get the center position in parent coordinates
        Node nodeParent;
        javafx.geometry.Point2D point = node.localToParent(new javafx.geometry.Point2D((node.getWidth() / 2), (node.getHeight() / 2)));
        // transform to each parent in the chain, all the way up to our ancestor
        for (nodeParent = node.getParent(); nodeParent != null; nodeParent = nodeParent.getParent())
        {
            // Stopping here leaves the point in this view's own coordinates, since the previous
            // step already converted it into the view's space.
            if (nodeParent instanceof WorkflowMapView)
            {
                break; // this is our root
            }
            point = nodeParent.localToParent(point);
        }
        nodeParent = null;

        return point;
    }

    /**
     * Searches only the view list, so unlike getUIComponentWithVIID it never returns the initial
     * container; returns the first match or null.
     */
    public WorkflowMapComponentView getComponentWithVIID(String strVIID)
    {
        for (WorkflowMapComponentView cmp : getUIComponents())
        {
            if (cmp.getComponentModel().getVIID().equals(strVIID))
            {
                return cmp;
            }
        }

        return null;
    }
    

    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData()
    {
        return getClassCssMetaData();
    }

    /**
     * Builds a workflowMapLayout document with one component element per view, holding the
     * category, client type name, VIID and the current x and y as text. The initial container is
     * not written. If creating the empty document throws IOException, elRoot is still null and
     * null is returned.
     */
    private Element getCurrentWorkflowMapLayoutXML()
    {
        Document doc = null;
        Element elRoot = null;
        Element elComponents = null;
        Element elComponent = null;

        try
        {
            doc = StringUtil.getEmptyDocument("workflowMapLayout");
            elRoot = doc.getDocumentElement();
            elComponents = doc.createElement("components");

            elRoot.appendChild(elComponents);
            for (WorkflowMapComponentView cmp : getUIComponents())
            {
                elComponent = doc.createElement("component");
                elComponents.appendChild(elComponent);
                elComponent.setAttribute("category", cmp.getComponentModel().getCategory().getCategory());
                elComponent.setAttribute("type", cmp.getComponentModel().getClientTypeName());
                elComponent.setAttribute("viid", cmp.getComponentModel().getVIID());
                elComponent.setAttribute("x", cmp.locationXProperty().get() + "");
                elComponent.setAttribute("y", cmp.locationYProperty().get() + "");
            }

            return elRoot;
        }
        catch (IOException e){}
        return elRoot;
    }

    /**
     * Finds the first link whose source connector UID and source component VIID both match the
     * output, then resolves its destination with getComponentWithVIID. Returns null for a null
     * output, for no matching link, or when the destination is not in the view list.
     */
    public WorkflowMapComponentView getDestination(WorkflowMapComponentOutput output)
    {
        if (output == null)
        {
            return null;
        }

        for (WorkflowMapComponentLink link : getLinks())
        {
            if (output.getUID().equals(link.getSourceConnectorUID()) && output.getComponentVIID().equals(link.getSourceComponentVIID()))
            {
                return getComponentWithVIID(link.getDestinationComponentVIID());
            }
        }

        return null;
    }
    

    public Shape getDragCurve()
    {
        return dragCurveProperty().get();
    }
    

    public final ObservableList<WorkflowMapComponentInput> getInputNodes()
    {
        if (mlstInput == null)
        {
            mlstInput = FXCollections.observableArrayList();
        }

        return mlstInput;
    }

    /**
     * Lazily created link list; its listener binds added links to their connectors and unbinds
     * removed ones, then updates the change time unless a map load is in progress.
     */
    public final ObservableList<WorkflowMapComponentLink> getLinks()
    {
        if (mlstLink == null)
        {
            mlstLink = FXCollections.observableArrayList();
            mlstLink.addListener(new ListChangeListener<WorkflowMapComponentLink>()
            {
                @Override
                public void onChanged(Change<? extends WorkflowMapComponentLink> c)
                {
                    WorkflowMapComponentView cmpSource = null;
                    WorkflowMapComponentOutput connectorSource = null;
                    WorkflowMapComponentView cmpDestination = null;

                    WorkflowMapComponentInput connectorDestination = null;
                    while (c.next())
                    {
                        for (WorkflowMapComponentLink link : c.getAddedSubList())
                        {
                            // The source may be the initial container, named by the fixed id
                            // INITIAL, while destinations are only looked up by VIID; if either
                            // side is not found the link stays in the list without being bound.
                            cmpSource = "INITIAL".equals(link.getSourceComponentVIID()) ? getPaneInitialContainer() : getUIComponentWithVIID(link.getSourceComponentVIID());
                            if (cmpSource != null)
                            {
                                connectorSource = cmpSource.getOutputNodeWithUID(link.getSourceConnectorUID());
                                cmpDestination = getUIComponentWithVIID(link.getDestinationComponentVIID());
                                if (cmpDestination != null)
                                {
                                    connectorDestination = cmpDestination.getInputNode();
                                    // connectorSource can still be null when the source has no
                                    // output with that UID; initLink then only attaches the
                                    // selection listener.
                                    initLink(link, connectorSource, cmpSource, connectorDestination, cmpDestination);
                                }
                            }
                        }

                        for (WorkflowMapComponentLink link : c.getRemoved())
                        {
                            // Both ends are looked up again and uninitLink runs even when they are
                            // gone, because the bindings, listener and handler it removes are held
                            // by the link itself.
                            cmpSource = "INITIAL".equals(link.getSourceComponentVIID()) ? getPaneInitialContainer() : getUIComponentWithVIID(link.getSourceComponentVIID());
                            connectorSource = (cmpSource == null) ? null : cmpSource.getOutputNodeWithUID(link.getSourceConnectorUID());

                            cmpDestination = getUIComponentWithVIID(link.getDestinationComponentVIID());
                            connectorDestination = (cmpDestination == null) ? null : cmpDestination.getInputNode();
                            uninitLink(link, connectorSource, cmpSource, connectorDestination, cmpDestination);
                        }
                    }
                    if (!mfMapUpdate)
                    {
                        updateLatestChange();
                    }
                }
            });
        }

        return mlstLink;
    }

    /**
     * Shared press handler added to each bound link; when the pressed object is not among the
     * selected draggable views, it goes through handleSelection together with the press event.
     */
    private EventHandler<MouseEvent> getListenerLinkPress()
    {
        if (mhandlerLinkPress == null)
        {
            mhandlerLinkPress = new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent evt)
                {
                    List<WorkflowMapComponentView> lstSelected = getSelectedDragableComponents();
                    if (!lstSelected.contains(evt.getSource()))
                    {
                        handleSelection((IWorkflowMapUIComponent) evt.getSource(), evt);
                    }
                }
            };
        }

        return mhandlerLinkPress;
    }

    /**
     * Shared listener for the location of every view and of the initial container. Moves made
     * while the skin is relaying out are ignored; any other move updates the change time and
     * requests a layout pass. The cast means it relies on WorkflowMapViewSkin being the installed
     * skin.
     */
    private ChangeListener<List<Double>> getListenerLocationChange()
    {
        if (mlistenerComponentLocationChange == null)
        {
            mlistenerComponentLocationChange = new ChangeListener<List<Double>>()
            {
                @Override
                public void changed(ObservableValue<? extends List<Double>> observable, List<Double> oldValue, List<Double> newValue)
                {
                    if (((WorkflowMapViewSkin) getSkin()).isInMiddleOfRelayout())
                    {
                        return;
                    }

                    updateLatestChange();
                    requestLayout();
                }
            };
        }

        return mlistenerComponentLocationChange;
    }

    /**
     * Records the press point for the rubber band. handleSelection returns at once for a null
     * component, so the call made here changes no selection.
     */
    public EventHandler<MouseEvent> getListenerMousePressed()
    {
        if (mhandlerMousePressed == null)
        {
            mhandlerMousePressed = new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent evt)
                {
                    mpntPress = new javafx.geometry.Point2D(evt.getX(), evt.getY());
                    if (!evt.isPopupTrigger())
                    handleSelection(null, null);
                }
            };
        }

        return mhandlerMousePressed;
    }

    /**
     * One shared instance is attached to each view's output list and mirrors removals and
     * additions there into getOutputNodes; keeping a single instance lets the view list listener
     * detach it again.
     */
    private ListChangeListener<WorkflowMapComponentOutput> getListenerOutputNodes()
    {
        if (mlistenerOutput == null)
        {
            mlistenerOutput = new ListChangeListener<WorkflowMapComponentOutput>()
            {
                @Override
                public void onChanged(Change<? extends WorkflowMapComponentOutput> c)
                {
                    while (c.next())
                    {
                        if (!c.getRemoved().isEmpty())
                        {
                            getOutputNodes().removeAll(c.getRemoved());
                        }

                        if (!c.getAddedSubList().isEmpty())
                        {
                            getOutputNodes().addAll(c.getAddedSubList());
                        }
                    }
                }
            };
        }

        return mlistenerOutput;
    }

    /**
     * Shared drag handler that spans the band between the press point and the current point, in
     * either direction. For a press at (50, 80) and a drag to (20, 120), the band is x 20, y 80,
     * width 30 and height 40.
     */
    public EventHandler<MouseEvent> getListenerRubberBand()
    {
        if (mhandlerRubberBand == null)
        {
            mhandlerRubberBand = new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent evt)
                {
                    final double dX = Math.min(mpntPress.getX(), evt.getX());
                    final double dY = Math.min(mpntPress.getY(), evt.getY());
                    final double dW = Math.max(mpntPress.getX(), evt.getX()) - dX;
                    final double dH = Math.max(mpntPress.getY(), evt.getY()) - dY;

                    rubberbandXProperty().set(dX);
                    rubberbandYProperty().set(dY);
                    rubberbandWidthProperty().set(dW);
                    rubberbandHeightProperty().set(dH);

                    // The selection is recomputed from the whole band on every drag event.
                    selectComponentsUnderRubberBand();
                }

            };
        }

        return mhandlerRubberBand;
    }

    /**
     * Shared listener attached to the selected property of each view and link; any change
     * refreshes the enabled state of the delete item.
     */
    private ChangeListener<Boolean> getListenerSelectionChanged()
    {
        if (mlistenerSelectionChanged == null)
        {
            mlistenerSelectionChanged = new ChangeListener<Boolean>()
            {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
                {
                    selectionChanged();
                }
            };
        }

        return mlistenerSelectionChanged;
    }

    /**
     * Builds a create-new submenu with one item per registered class that is an
     * AWorkflowActionModel, labeled by its client type name. Choosing an item asks the shared
     * action list to create a new instance for that class ID, and only an OK result adds the
     * returned object to this map through addAction.
     */
    private Menu getMenuCreateAction()
    {
        final Menu menuCreateNew = new Menu(TextUtil.get("contextMenu-createNew"));
        for (IWComponentModel cls : CorbitClientUtil.getWComponentManager().getClasses())
        {
            if (cls instanceof AWorkflowActionModel)
            {
                final MenuItem itemCreate = new MenuItem(cls.getClientTypeName());
                itemCreate.setOnAction((evt) -> {
                    CorbitClientUtil.getActionList().addNew(cls.getClassID(), new OkCancelListener()
                    {
                        @Override
                        public void ocResult(BUTTON btn, Object obj)
                        {
                            if (btn == OkCancelListener.BUTTON.OK)
                            {
                                addAction((AWorkflowActionModel) obj);
                            }
                        }
                    });

                });

                menuCreateNew.getItems().add(itemCreate);
            }
        }

        return menuCreateNew;
    }

    /**
     * Same as getMenuCreateAction, for classes that are AStationFilterModel, created through the
     * filter list and added through addFilter.
     */
    private Menu getMenuCreateFilter()
    {
        final Menu menuCreateNew = new Menu(TextUtil.get("contextMenu-createNew"));
        for (IWComponentModel cls : CorbitClientUtil.getWComponentManager().getClasses())
        {
            if (cls instanceof AStationFilterModel)
            {
                final MenuItem itemCreate = new MenuItem(cls.getClientTypeName());
                itemCreate.setOnAction((evt) -> {
                    CorbitClientUtil.getFilterList().addNew(cls.getClassID(), new OkCancelListener()
                    {
                        @Override
                        public void ocResult(BUTTON btn, Object obj)
                        {
                            if (btn == OkCancelListener.BUTTON.OK)
                            {
                                addFilter((AStationFilterModel) obj);
                            }
                        }
                    });

                });

                menuCreateNew.getItems().add(itemCreate);
            }
        }

        return menuCreateNew;
    }

    /**
     * Same as getMenuCreateAction, for classes that implement IWorkflowSourceModel, created
     * through the source list and added through addSource.
     */
    private Menu getMenuCreateSource()
    {
        final Menu menuCreateNew = new Menu(TextUtil.get("contextMenu-createNew"));
        for (IWComponentModel cls : CorbitClientUtil.getWComponentManager().getClasses())
        {
            if (cls instanceof IWorkflowSourceModel)
            {
                final MenuItem itemCreate = new MenuItem(cls.getClientTypeName());
                itemCreate.setOnAction((evt) -> {
                    CorbitClientUtil.getSourceList().addNew(cls.getClassID(), new OkCancelListener()
                    {
                        @Override
                        public void ocResult(BUTTON btn, Object obj)
                        {
                            if (btn == OkCancelListener.BUTTON.OK)
                            {
                                addSource((AWorkflowSourceModel) obj);
                            }
                        }
                    });

                });

                menuCreateNew.getItems().add(itemCreate);
            }
        }

        return menuCreateNew;
    }

    /**
     * Cached link-existing menu over the shared action list; built once and reused by both the
     * context menu and the add-action button.
     */
    private WCMenu getMenuExistingActions()
    {
        if (mmenuExistingActions == null)
        {
            mmenuExistingActions = new WCMenu(this, TextUtil.get("contextMenu-linkExisting"), CorbitClientUtil.wcActionList());
        }

        return mmenuExistingActions;
    }

    private WCMenu getMenuExistingFilters()
    {
        if (mmenuExistingFilters == null)
        {
            mmenuExistingFilters = new WCMenu(this, TextUtil.get("contextMenu-linkExisting"), CorbitClientUtil.wcFilterList());
        }

        return mmenuExistingFilters;
    }

    private WCMenu getMenuExistingSources()
    {
        if (mmenuExistingSources == null)
        {
            mmenuExistingSources = new WCMenu(this, TextUtil.get("contextMenu-linkExisting"), CorbitClientUtil.wcSourceList());
        }

        return mmenuExistingSources;
    }

    /**
     * Cached delete item shared by every context menu built; selectionChanged enables or disables
     * it.
     */
    private MenuItem getMenuItemDelete()
    {
        if (mmenuItemDelete == null)
        {
            mmenuItemDelete = new MenuItem(TextUtil.get("delete"));
            mmenuItemDelete.setOnAction((evt) -> {
                doDeleteSelected();
            });
        }

        return mmenuItemDelete;
    }

    /**
     * Searches inputs first, then outputs, and returns the first connector whose UID has the same
     * characters, or null when none matches; a null strUID makes contentEquals throw.
     */
    public Node getNodeWithUID(String strUID)
    {
        Node node = null;
        for (WorkflowMapComponentInput input : getInputNodes())
        {
            if (input.getUID().contentEquals(strUID))
            {
                node = input;
                break;
            }
        }

        if (node == null)
        {
            for (WorkflowMapComponentOutput output : getOutputNodes())
            {
                if (output.getUID().contentEquals(strUID))
                {
                    node = output;
                    break;
                }
            }
        }

        return node;
    }

    public final ObservableList<WorkflowMapComponentOutput> getOutputNodes()
    {
        if (mlstOutput == null)
        {
            mlstOutput = FXCollections.observableArrayList();
        }

        return mlstOutput;
    }

    /**
     * Builds the initial container on the first call through the subclass factory, watches its
     * location like any view, and registers its INITIAL output in getOutputNodes. Selection,
     * lookup and placement code all call this, so the container exists once any of them runs.
     */
    public WorkflowMapComponentView getPaneInitialContainer()
    {
        if (mpnlInitialContainer == null)
        {
            mpnlInitialContainer = createPaneInitialContainer();  
            mpnlInitialContainer.locationProperty().addListener(getListenerLocationChange());
            // Only this output is registered, and no output listener or selection listener is
            // attached to the container, unlike views added to getUIComponents.
            getOutputNodes().add(mpnlInitialContainer.getOutputNodeWithUID("INITIAL"));
        }

        return mpnlInitialContainer;
    }

    /**
     * The list of all selected components
     * 
     * @return the list of all selected components
     */
    public List<WorkflowMapComponentView> getSelectedDragableComponents()
    {
        // Initial container first, then selected views in list order; links are never included.
        List<WorkflowMapComponentView> lstSelected = new ArrayList<>();
        if (getPaneInitialContainer().isSelected())
        {
            lstSelected.add(getPaneInitialContainer());
        }

        for (WorkflowMapComponentView cmp : getUIComponents())
        {
            if (cmp.isSelected())
            {
                lstSelected.add(cmp);
            }
        }

        return lstSelected;
    }

    /**
     * Live sorted view of the items whose category is SOURCE, ordered by name ignoring case; null
     * items are filtered out, and the list follows every change to getWorkflowItems.
     */
    public SortedList<IWComponentModel> getSources()
    {
        if (mlstSources == null)
        {
            mlstSources = new SortedList<IWComponentModel>(new FilteredList<IWComponentModel>(getWorkflowItems(), new Predicate<IWComponentModel>()
            {
                @Override
                public boolean test(IWComponentModel t)
                {
                    if (t != null && t.getCategory() == WorkflowComponentCategoryType.SOURCE)
                    {
                        return true;
                    }

                    return false;
                }
            }), (o1, o2) -> {
                return o1.getName().compareToIgnoreCase(o2.getName());
            });
        }

        return mlstSources;
    }

    /**
     * Lazily created view list; its listener registers connectors and places each added view,
     * undoes the registration for removed views, and then requests a layout on a later pulse.
     */
    public final ObservableList<WorkflowMapComponentView> getUIComponents()
    {
        if (mlstUIComponent == null)
        {
            mlstUIComponent = FXCollections.observableArrayList();
            mlstUIComponent.addListener((ListChangeListener.Change<? extends WorkflowMapComponentView> c) -> {
                while (c.next())
                {
                    for (WorkflowMapComponentView cmp : c.getAddedSubList())
                    {
                        // INPUT
                        if (cmp.getInputNode() != null)
                        {
                            getInputNodes().add(cmp.getInputNode());
                        }

                        // OUTPUT
                        getOutputNodes().addAll(cmp.getOutputNodes());
                        // Later changes to this view's own outputs are mirrored through the shared
                        // listener.
                        cmp.getOutputNodes().addListener(getListenerOutputNodes());

                        // place the new component in a free place
                        Rectangle2D rectFree = getFreeLocation();
                        // The list already holds cmp, so its own bottom edge also counts in
                        // getFreeLocation; with a lowest bottom of 150 the view goes to (20, 163),
                        // 13 pixels below.
                        cmp.setLocation(rectFree.getMinX(), rectFree.getMinY() + 13, true);
                    }

                    for (WorkflowMapComponentView cmp : c.getRemoved())
                    {
                        // INPUT
                        if (cmp.getInputNode() != null)
                        {
                            getInputNodes().remove(cmp.getInputNode());
                        }

                        // OUTPUT
                        getOutputNodes().removeAll(cmp.getOutputNodes());
                        cmp.getOutputNodes().removeListener(getListenerOutputNodes());
                    }
                }

                // runLater defers the layout request until the current change has been handled.
                Platform.runLater(() -> {
                    requestLayout();
                });
            });
        }

        return mlstUIComponent;
    }

    /**
     * Checks the initial container's VIID before the views and returns null when nothing matches;
     * strVIID must not be null.
     */
    public WorkflowMapComponentView getUIComponentWithVIID(String strVIID)
    {
        if (strVIID.equals(getPaneInitialContainer().getVIID()))
        {
            return getPaneInitialContainer();
        }

        for (WorkflowMapComponentView cmp : getUIComponents())
        {
            if (cmp.getComponentModel().getVIID().equals(strVIID))
            {
                return cmp;
            }
        }

        return null;
    }

    /**
     * Builds a new model holding the current item objects, the model of every link and the layout
     * element; the item objects are shared with this view rather than duplicated.
     */
    public WorkflowMapModel getUpdatedWorkflowMap()
    {
        WorkflowMapModel map = new WorkflowMapModel();
        map.setWorkflowLayoutXML(getCurrentWorkflowMapLayoutXML());
        map.getWorkflowItems().addAll(getWorkflowItems());
        for (WorkflowMapComponentLink link : getLinks())
        {
            map.getWorkflowLinks().add(link.getModel());
        }

        return map;
    }

    /**
     * Lazily created master list; its listener turns removed models into removed views and links,
     * and added non-source models into new views, then updates the change time unless a map load
     * is in progress.
     */
    public final ObservableList<IWComponentModel> getWorkflowItems()
    {
        if (mlstWComponent == null)
        {
            mlstWComponent = FXCollections.observableArrayList();
            mlstWComponent.addListener(new ListChangeListener<IWComponentModel>()
            {

                @Override
                public void onChanged(Change<? extends IWComponentModel> c)
                {
                    synchronized (getUIComponents())
                    {
                        WorkflowMapComponentView cmp = null;
                        List<WorkflowMapComponentLink> lstLinkRemove = new ArrayList<>();

                        while (c.next())
                        {
                            for (IWComponentModel mod : c.getRemoved())
                            {
                                System.out.println(" Removes from view " + mod.getName() + ", " + mod.getVIID());

                                // Only the first view whose model equals the removed one is taken
                                // out; removing it fires the view list listener, which drops its
                                // connectors.
                                for (int i = 0, iM = getUIComponents().size(); i < iM; i++)
                                {
                                    if (getUIComponents().get(i).getComponentModel().equals(mod))
                                    {
                                        cmp = getUIComponents().remove(i);

                                        // Links touching the removed view are gathered first and
                                        // removed afterwards so getLinks is not changed while
                                        // being iterated; each removal unbinds the link through
                                        // the link listener.
                                        for (WorkflowMapComponentLink link : getLinks())
                                        {
                                            if (link.isLinkedTo(cmp))
                                            {
                                                lstLinkRemove.add(link);
                                            }
                                        }

                                        for (WorkflowMapComponentLink link : lstLinkRemove)
                                        {
                                            getLinks().remove(link);
                                        }

                                        if (cmp != null)
                                        {
                                            uninitComponent(cmp);
                                        }
                                        cmp = null;
                                        break;
                                    }
                                }
                            }

                            for (IWComponentModel mod : c.getAddedSubList())
                            {
                                // Source models get no view; they appear only through getSources.
                                if (mod.getCategory() == WorkflowComponentCategoryType.SOURCE)
                                {
                                    continue;
                                }

                                cmp = new WorkflowMapComponentView();
                                cmp.setComponentModel(mod);
                                // Listeners are attached before the view enters the list, so the
                                // placement done by the view list listener already reaches the
                                // location listener.
                                initComponent(cmp);
                                getUIComponents().add(cmp);
                            }
                        }

                        cmp = null;
                        lstLinkRemove = null;
                    }
                    if (!mfMapUpdate)
                    {
                        updateLatestChange();
                    }
                }
            });
        }

        return mlstWComponent;
    }

    /**
     * Returns at once for a null component. Without the keep-old modifier, as judged by
     * OSUtil.isSelectionKeepingOld, and when the item is not yet selected, clears the selection of
     * the initial container, all views and all links first; the item itself always ends up
     * selected. Pressing an item that is already selected leaves the rest of the selection as it
     * was.
     */
    public void handleSelection(IWorkflowMapUIComponent cmp, MouseEvent evt)
    {
        if (cmp == null)
        {
            return;
        }

        final boolean fKeepOld = OSUtil.isSelectionKeepingOld(evt);
        // if the selection keeping old is pushed, don't deselect all the others elements, just verify that this element is selected
        if (!fKeepOld && !cmp.isSelected())
        {
            // deselect all
            getPaneInitialContainer().setSelected(false);
            for (WorkflowMapComponentView view : getUIComponents())
            {
                view.setSelected(false);
            }

            for (WorkflowMapComponentLink link : getLinks())
            {
                link.setSelected(false);
            }
        }

        // select the click object
        if (cmp != null)
        {
            cmp.setSelected(true);
        }
    }

    /**
     * Passes the model to the component manager's change method and attaches the shared selection
     * and location listeners; uninitComponent undoes all three.
     */
    private void initComponent(WorkflowMapComponentView cmp)
    {
        CorbitClientUtil.getWComponentManager().change(cmp.getComponentModel());
        cmp.selectedProperty().addListener(getListenerSelectionChanged());
        cmp.locationProperty().addListener(getListenerLocationChange());
    }

    /**
     * Binds a link's curve to the centers of its two connectors, in this view's coordinates, and
     * marks the source connector occupied. Every coordinate is recomputed whenever the dirty
     * property of the source or destination view changes.
     */
    private void initLink(WorkflowMapComponentLink link, WorkflowMapComponentOutput nodeSource, WorkflowMapComponentView cmpSource, 
	WorkflowMapComponentInput nodeDestination, WorkflowMapComponentView cmpDestination)
    {
        // The selection listener is attached even when the link cannot be bound, matching the
        // unconditional removal in uninitLink.
        link.selectedProperty().addListener(getListenerSelectionChanged());

        if (nodeSource == null || cmpSource == null || nodeDestination == null || cmpDestination == null)
        {
            return;
        }

        // Nothing below runs when any end is missing, so such a link keeps unbound coordinates and
        // receives no press handler.
        link.addEventHandler(MouseEvent.MOUSE_PRESSED, getListenerLinkPress());

        link.startXProperty().bind(Bindings.createDoubleBinding(() -> {
            return getCenterPointRelativeSelf(nodeSource).getX();
        }, cmpSource.dirtyProperty()));
        link.startYProperty().bind(Bindings.createDoubleBinding(() -> {
            return getCenterPointRelativeSelf(nodeSource).getY();
        }, cmpSource.dirtyProperty()));

        link.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            return getCenterPointRelativeSelf(nodeDestination).getX();
        }, cmpDestination.dirtyProperty()));
        link.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            return getCenterPointRelativeSelf(nodeDestination).getY();
        }, cmpDestination.dirtyProperty()));

        // First control point x: on a TOP or BOTTOM output it shifts 40 toward the destination
        // only when the destination lies past that side; on LEFT or RIGHT it extends outward by
        // 40, or by 80 when the destination is on the opposite side. For a RIGHT output at (100,
        // 50), a destination at (300, 80) gives 140 and one at (20, 80) gives 180.
        link.controlX1Property().bind(Bindings.createDoubleBinding(() -> {
            javafx.geometry.Point2D pntSource = getCenterPointRelativeSelf(nodeSource);
            javafx.geometry.Point2D pntDest = getCenterPointRelativeSelf(nodeDestination);
            javafx.geometry.Point2D pnt = pntSource;

            switch (nodeSource.getSide())
            {
                case TOP:
                    if (pntDest.getY() > pntSource.getY())
                    {
                        pnt = (pntDest.getX() > pntSource.getX()) ? pntSource.add(40, 0) : pntSource.subtract(40, 0);
                    }
                    break;

                case BOTTOM:
                    if (pntDest.getY() < pntSource.getY())
                    {
                        pnt = (pntDest.getX() > pntSource.getX()) ? pntSource.add(40, 0) : pntSource.subtract(40, 0);
                    }
                    break;

                case LEFT:
                    pnt = pntSource.subtract(pntDest.getX() > pntSource.getX() ? 80 : 40, 0);
                    break;

                case RIGHT:
                    pnt = pntSource.add(pntDest.getX() < pntSource.getX() ? 80 : 40, 0);
                    break;
            }

            return pnt.getX();
        }, cmpSource.dirtyProperty(), cmpDestination.dirtyProperty()));
        // First control point y: 40 up for TOP, 40 down for BOTTOM, and for LEFT or RIGHT 40
        // toward the destination's y. The RIGHT output at (100, 50) with its destination at (300,
        // 80) gives 90.
        link.controlY1Property().bind(Bindings.createDoubleBinding(() -> {
            javafx.geometry.Point2D pntSource = getCenterPointRelativeSelf(nodeSource);
            javafx.geometry.Point2D pntDest = getCenterPointRelativeSelf(nodeDestination);
            javafx.geometry.Point2D pnt = pntSource;

            switch (nodeSource.getSide())
            {
                case TOP:
                    pnt = pntSource.subtract(0, 40);
                    break;

                case BOTTOM:
                    pnt = pntSource.add(0, 40);
                    break;

                case LEFT:
                    pnt = (pntDest.getY() > pntSource.getY()) ? pntSource.add(0, 40) : pntSource.subtract(0, 40);
                    break;

                case RIGHT:
                    pnt = (pntDest.getY() > pntSource.getY()) ? pntSource.add(0, 40) : pntSource.subtract(0, 40);
                    break;
            }

            return pnt.getY();
        }, cmpSource.dirtyProperty(), cmpDestination.dirtyProperty()));

        // Second control point x: on a LEFT or RIGHT input it extends outward by 40, or by 80 when
        // the source lies on the input's far side; TOP and BOTTOM inputs keep the destination x. A
        // LEFT input at (300, 80) with its source at (100, 50) gives 260.
        link.controlX2Property().bind(Bindings.createDoubleBinding(() -> {
            javafx.geometry.Point2D pntSource = getCenterPointRelativeSelf(nodeSource);
            javafx.geometry.Point2D pntDest = getCenterPointRelativeSelf(nodeDestination);
            javafx.geometry.Point2D pnt = pntDest;

            switch (nodeDestination.getSide())
            {
                case LEFT:
                    pnt = pntDest.subtract(pntDest.getX() < pntSource.getX() ? 80 : 40, 0);
                    break;

                case RIGHT:
                    pnt = pntDest.add(pntDest.getX() > pntSource.getX() ? 80 : 40, 0);
                    break;
            }

            return pnt.getX();
        }, cmpSource.dirtyProperty(), cmpDestination.dirtyProperty()));
        // Second control point y: 40 up for TOP and 40 down for BOTTOM; on LEFT or RIGHT it moves
        // 40 toward the source only when the source is on the input's far side, otherwise it stays
        // level. The LEFT input at (300, 80) with its source at (100, 50) keeps 80.
        link.controlY2Property().bind(Bindings.createDoubleBinding(() -> {
            javafx.geometry.Point2D pntSource = getCenterPointRelativeSelf(nodeSource);
            javafx.geometry.Point2D pntDest = getCenterPointRelativeSelf(nodeDestination);
            javafx.geometry.Point2D pnt = pntDest;

            switch (nodeDestination.getSide())
            {
                case TOP:
                    pnt = pntDest.subtract(0, 40);
                    break;

                case BOTTOM:
                    pnt = pntDest.add(0, 40);
                    break;

                case LEFT:
                    if (pntDest.getX() < pntSource.getX())
                    {
                        pnt = (pntDest.getY() > pntSource.getY()) ? pntDest.subtract(0, 40) : pntDest.add(0, 40);
                    }
                    break;

                case RIGHT:
                    if (pntDest.getX() > pntSource.getX())
                    {
                        pnt = (pntDest.getY() > pntSource.getY()) ? pntDest.subtract(0, 40) : pntDest.add(0, 40);
                    }
                    break;
            }

            return pnt.getY();
        }, cmpSource.dirtyProperty(), cmpDestination.dirtyProperty()));

        if (nodeSource != null)
        {
            nodeSource.setOccupied(true);
        }
    }

    /**
     * Lazily created; starts at the time it is first requested.
     */
    public LongProperty latestChangeTimeProperty()
    {
        if (mpropLatestChange == null)
        {
            mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
        }

        return mpropLatestChange;
    }

    /**
     * Lazily created model property whose listener rebuilds items, links and positions from the
     * new map. A null map only clears the view, and setting a map equal to the current one fires
     * no change and so reloads nothing.
     */
    public ObjectProperty<WorkflowMapModel> modelProperty()
    {
        if (mpropMap == null)
        {
            mpropMap = new SimpleObjectProperty<WorkflowMapModel>(this, "workflow map");
            mpropMap.addListener((observable, oldValue, newValue) -> {
                // Clearing the items first removes every view and each link touching one; links
                // left over are cleared next.
                getWorkflowItems().clear();
                getLinks().clear();

                if (newValue != null)
                {
                    // Items are added before links so the link listener can find both views by
                    // VIID and bind each link.
                    for (IWComponentModel item : newValue.getWorkflowItems())
                    {
                        getWorkflowItems().add(item);
                    }

                    
                    WorkflowMapComponentLink cmpLink = null;
                    for (WorkflowMapLinkModel link : newValue.getWorkflowLinks())
                    {
                        cmpLink = new WorkflowMapComponentLink();
                        cmpLink.setModel(link);
                        addLink(cmpLink);
                    }

                    // An absent or empty layout requests a computed layout; otherwise stored
                    // positions are applied now that the views exist, and a parse failure leaves
                    // the views where automatic placement put them.
                    if (newValue.getWorkflowMapLayoutXML() == null || newValue.getWorkflowMapLayoutXML().length() == 0)
                    {
                        resetWorkflowLayoutXML();
                    } else
                    {
                        try
                        {
                            setWorkflowLayoutXML(StringUtil.getXMLRootElement(newValue.getWorkflowMapLayoutXML()));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        return mpropMap;
    }

    public void resetWorkflowLayoutXML()
    {
        computeSuggestedLayoutProperty().set(true);
    }

    public DoubleProperty rubberbandHeightProperty()
    {
        if (mpropRubberbandHeight == null)
        {
            mpropRubberbandHeight = new SimpleDoubleProperty(this, "rubber band height", -1);
        }

        return mpropRubberbandHeight;
    }

    public DoubleProperty rubberbandWidthProperty()
    {
        if (mpropRubberbandWidth == null)
        {
            mpropRubberbandWidth = new SimpleDoubleProperty(this, "rubber band width", -1);
        }

        return mpropRubberbandWidth;
    }

    public DoubleProperty rubberbandXProperty()
    {
        if (mpropRubberbandX == null)
        {
            mpropRubberbandX = new SimpleDoubleProperty(this, "rubber band x", 0);
        }

        return mpropRubberbandX;
    }

    public DoubleProperty rubberbandYProperty()
    {
        if (mpropRubberbandY == null)
        {
            mpropRubberbandY = new SimpleDoubleProperty(this, "rubber band y", 0);
        }

        return mpropRubberbandY;
    }

    /**
     * Overwrites the given model in place with the current items, link models and a formatted
     * layout string; a null map is ignored, and a TransformerException leaves the map's previous
     * layout text while items and links are already replaced.
     */
    public void saveWorkflow(WorkflowMapModel map)
    {
        if (map == null)
        {
            return;
        }

        map.getWorkflowItems().clear();
        map.getWorkflowLinks().clear();

        map.getWorkflowItems().addAll(getWorkflowItems());
        for (WorkflowMapComponentLink link : getLinks())
        {
            map.getWorkflowLinks().add(link.getModel());
        }
        try
        {
            map.setWorkflowLayoutXML(StringUtil.formatXML(getCurrentWorkflowMapLayoutXML()));
        }
        catch (TransformerException e)
        {}
    }

    /**
     * Sets each item's selection to whether its bounds in its parent intersect the band, so items
     * outside the band are deselected rather than left as they were.
     */
    private void selectComponentsUnderRubberBand()
    {
        Bounds rubberband = new BoundingBox(rubberbandXProperty().get(), rubberbandYProperty().get(), rubberbandWidthProperty().get(), rubberbandHeightProperty().get());
        getPaneInitialContainer().setSelected(rubberband.intersects(getPaneInitialContainer().getBoundsInParent()));
        for (WorkflowMapComponentView view : getUIComponents())
        {
            view.setSelected(rubberband.intersects(view.getBoundsInParent()));
        }

        for (WorkflowMapComponentLink link : getLinks())
        {
            link.setSelected(rubberband.intersects(link.getBoundsInParent()));
        }
    }

    /**
     * Enables the delete item when at least one view or link is selected; each loop stops at the
     * first hit, so the count is only ever 0 or 1, and the initial container's selection is not
     * counted.
     */
    private void selectionChanged()
    {
        int iSelectedCount = 0;
        for (WorkflowMapComponentView view : getUIComponents())
        {
            if (view.isSelected())
            {
                iSelectedCount++;
                break;
            }
        }

        if (iSelectedCount == 0)
        {
            for (WorkflowMapComponentLink link : getLinks())
            {
                if (link.isSelected())
                {
                    iSelectedCount++;
                    break;
                }
            }
        }

        getMenuItemDelete().setDisable(iSelectedCount == 0);
    }

    public void setDragCurve(Shape curve)
    {
        dragCurveProperty().set(curve);
    }
    

    /**
     * Reads every component element under a components element anywhere in the document and moves
     * the view with the matching VIID to the stored x and y. Each entry is handled on its own: a
     * missing or unparsable coordinate, or a VIID with no view, ends that entry only. If the query
     * itself fails, nothing is moved.
     */
    public void setWorkflowLayoutXML(Element elRoot)
    {
        NodeList lstCmp = null;
        String strVIID = null;
        double dX;
        double dY;
        WorkflowMapComponentView cmp = null;

        try
        {
            lstCmp = (NodeList) StringUtil.getXPathResult(elRoot, "//components/component", null, XPathConstants.NODESET);
        }
        catch (Exception e){}

        for (int i = 0, iM = lstCmp == null ? 0 : lstCmp.getLength(); i < iM; i++)
        {
            try
            {
                strVIID = (String) StringUtil.getXPathResult((Element) lstCmp.item(i), "./@viid", null, XPathConstants.STRING);
                dX = Double.parseDouble((String) StringUtil.getXPathResult((Element) lstCmp.item(i), "./@x", null, XPathConstants.STRING));
                dY = Double.parseDouble((String) StringUtil.getXPathResult((Element) lstCmp.item(i), "./@y", null, XPathConstants.STRING));

                cmp = getUIComponentWithVIID(strVIID);
                cmp.setLocation(dX, dY, true);
            }
            catch (Exception e){}
        }

        lstCmp = null;
        strVIID = null;
        cmp = null;
    }

    /**
     * Raises mfMapUpdate around the load so the item and link listeners do not update the change
     * time; the location listener does not check the flag.
     */
    public void setWorkflowMap(WorkflowMapModel map)
    {
        mfMapUpdate = true;
        modelProperty().set(map);
        mfMapUpdate = false;
    }

    /**
     * Undoes initComponent: removes the model from the component manager and detaches both shared
     * listeners.
     */
    private void uninitComponent(WorkflowMapComponentView cmp)
    {
        CorbitClientUtil.getWComponentManager().remove(cmp.getComponentModel());
        cmp.selectedProperty().removeListener(getListenerSelectionChanged());
        cmp.locationProperty().removeListener(getListenerLocationChange());
    }

    /**
     * Undoes initLink: removes the listener and handler, unbinds all eight curve coordinates,
     * which keep their last values, and frees the source connector when it is known.
     */
    private void uninitLink(WorkflowMapComponentLink link, WorkflowMapComponentOutput nodeSource, WorkflowMapComponentView cmpSource, WorkflowMapComponentInput nodeDestination, WorkflowMapComponentView cmpDestination)
    {
        link.selectedProperty().removeListener(getListenerSelectionChanged());

        link.removeEventHandler(MouseEvent.MOUSE_PRESSED, getListenerLinkPress());

        link.startXProperty().unbind();
        link.startYProperty().unbind();
        link.endXProperty().unbind();
        link.endYProperty().unbind();

        link.controlX1Property().unbind();
        link.controlY1Property().unbind();

        link.controlX2Property().unbind();
        link.controlY2Property().unbind();

        if (nodeSource != null)
        {
            nodeSource.setOccupied(false);
        }
    }

    /**
     * Stores the current time in milliseconds; a second call within the same millisecond stores an
     * equal value and notifies no listeners.
     */
    public void updateLatestChange()
    {
        latestChangeTimeProperty().set(System.currentTimeMillis());
        // Reading the value makes the property valid again, so invalidation listeners are notified
        // on the next set as well.
        latestChangeTimeProperty().get();
    }

    /**
     * Lazily created scale factor starting at 1.0; nothing in this class reads it.
     */
    public DoubleProperty zoomProperty()
    {
        if (mpropZoom == null)
        {
            mpropZoom = new SimpleDoubleProperty(this, "zoom", 1.0);
        }

        return mpropZoom;
    }

}
