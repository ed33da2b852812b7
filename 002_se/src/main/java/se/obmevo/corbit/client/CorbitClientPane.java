/*
 * Builds the main client window: a navigator column on the left holds one button per
 * NavigatorItem, and the content area on the right shows the selected item's visual node in its
 * center and its controller node at its bottom. The constructor creates the items, and the
 * navigator pane reads that list only once, when it is first built, so items must be in the list
 * before getPaneMainContent is called. A navigator button passes its item to showContent, which
 * rebinds the two properties the content pane is bound to. Files dropped anywhere on the scene are
 * imported, and a fading cover is shown while a valid drag hovers.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BTooltip;
import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.NavigatorButton;
import com.pelbera.fx.NavigatorItem;
import com.pelbera.fx.util.AlertUtil;
import com.pelbera.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import se.obmevo.corbit.client.dashboard.DashboardPane;
import se.obmevo.corbit.client.integration.IntegrationPane;
import se.obmevo.corbit.client.iptc.CustomIPTCListPane;
import se.obmevo.corbit.client.login.LoginProgressPane;
import se.obmevo.corbit.client.smtp.SMTPListPane;
import se.obmevo.corbit.client.systembucket.SystemBucketListPane;
import se.obmevo.corbit.client.user.UserListPane;
import se.obmevo.corbit.client.workflow.WorkflowListPane;
import se.obmevo.corbit.client.xmp.CustomXMPListPane;

public class CorbitClientPane extends StackPane {

    /**
     * Lazily built fade animations for the drop cover; the fade-out removes the cover from the
     * children when it finishes.
     */
    private FadeTransition mfadeInDnD = null;
    private FadeTransition mfadeOutDnD = null;

    /**
     * Navigator items in display order; the constructor fills this list and getPaneNavigator reads
     * it once to create the buttons.
     */
    private List<NavigatorItem> mlstItem = null;

    private PelberaBorderPane mpnlMainContent;
    private PelberaBorderPane mpnlNavigatorContainer;
    private StackPane mpnlLogoContainer;
    private Region mpnlLogo = null;
    private ScrollPane mscrollNavigator;
    private NavigatorPane mpnlNavigator;
    private PelberaBorderPane mpnlContent;
    private WorkflowListPane mpnlWorkflowList;
    private CorbitTransferImportCover mpnlDropCover;

    /**
     * These hold the selected item's visual and controller nodes; the content pane's center and
     * bottom are bound to them, and showContent rebinds them for each newly selected item.
     */
    private ObjectProperty<Node> mpropVisualNavigationNode = null;
    private ObjectProperty<Node> mpropControllerNavigationNode = null;

	private HBox mpnlManual;
	private Button mbtnManual;

    public CorbitClientPane() {
        super();

        // Four clicks with Alt held opens the debug view
        addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
            if(evt.getClickCount() == 4 && evt.isAltDown()) {
                CorbitClient.showDebug();
            }
        });
        getStyleClass().add("main-content");

        // Items built with a null loading node show no loading state; the others come from
        // createNavigatorItem, so their subtitle and progress follow the login counters.
        getItems().add(new NavigatorItem(TextUtil.get("overview"), new DashboardPane(), null));

        getItems().add(createNavigatorItem(LoginProgressPane.stationTotalCountProperty(), LoginProgressPane.stationLoadedCountProperty(),
                    TextUtil.get("workflows"), getPaneWorkflowList(), TransferType.WORKFLOW));
        getItems().add(createNavigatorItem(LoginProgressPane.sourceTotalCountProperty(), LoginProgressPane.sourceLoadedCountProperty(),
                TextUtil.get("sources"), CorbitClientUtil.getSourceList(), TransferType.SOURCE));
        getItems().add(createNavigatorItem(LoginProgressPane.filterTotalCountProperty(), LoginProgressPane.filterLoadedCountProperty(),
                TextUtil.get("filters"), CorbitClientUtil.getFilterList(), TransferType.FILTER));
        getItems().add(createNavigatorItem(LoginProgressPane.actionTotalCountProperty(), LoginProgressPane.actionLoadedCountProperty(),
                TextUtil.get("actions"), CorbitClientUtil.getActionList(), TransferType.ACTION));

        getItems().add(new NavigatorItem(TextUtil.get("systemBucket"), new SystemBucketListPane(), null));

        getItems().add(createNavigatorItem(LoginProgressPane.smtpTotalCountProperty(), LoginProgressPane.smtpLoadedCountProperty(),
                TextUtil.get("smtp"), new SMTPListPane(), TransferType.SMTP));

        getItems().add(createNavigatorItem(LoginProgressPane.customizedIPTCTotalCountProperty(), LoginProgressPane.customizedIPTCLoadedCountProperty(),
                TextUtil.get("customIPTC"), new CustomIPTCListPane(), TransferType.IPTC));
        getItems().add(createNavigatorItem(LoginProgressPane.customizedXMPTotalCountProperty(), LoginProgressPane.customizedXMPLoadedCountProperty(),
                TextUtil.get("customXMP"), new CustomXMPListPane(), TransferType.XMP));

        getItems().add(new NavigatorItem(TextUtil.get("integrations"), new IntegrationPane(), null));

        getItems().add(createNavigatorItem(LoginProgressPane.userTotalCountProperty(), LoginProgressPane.userLoadedCountProperty(),
                TextUtil.get("users"), new UserListPane(), TransferType.USER));

        // Adding the main content builds the navigator, which creates its buttons from the items
        // added above; an item added after this line would get no button.
        getChildren().add(getPaneMainContent());

        // The drag handlers are set on the Scene, not on this pane, so a drop anywhere in the
        // window is caught; they are installed again on each new scene this pane is attached to.
        sceneProperty().addListener((ChangeListener<Scene>) (observable, oldScene, newScene) -> {
			if(newScene != null) {
				initDnD(newScene);
			}
        });

        // Selects the first item, the dashboard, so the content area is filled and its button is
        // marked selected from the start.
        showContent(getItems().get(0));
    }

    private ObjectProperty<Node> controllerNavigationNodeProperty() {
        if(mpropControllerNavigationNode == null) {
            mpropControllerNavigationNode = new SimpleObjectProperty<>(this, "controller navigation node");
        }
        return mpropControllerNavigationNode;
    }

    /**
     * Creates a full-width, left-aligned button for one item; its action reads the item back from
     * the event source and passes it to showContent, which also updates the selected state of
     * every button.
     */
    private NavigatorButton createNavigatorButton(NavigatorItem item) {
        NavigatorButton btn = new CorbitNavigatorButton(item);
        btn.setMaxWidth(Double.MAX_VALUE);
        btn.setAlignment(Pos.CENTER_LEFT);
        btn.pseudoClassStateChanged(PseudoClass.getPseudoClass("left"), true);
        btn.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent evt) {
                showContent(((NavigatorButton)evt.getSource()).getItem());
            }
        });
        return btn;
    }

    /**
     * Wraps a content pane in a transferable item whose subtitle and loading value are computed
     * from the two counters and recomputed whenever either counter changes.
     */
    private CorbitTransferableNavigatorItem createNavigatorItem(IntegerProperty totalCountProperty, IntegerProperty loadedCountProperty, String strTitle, CorbitTransferNavigatorContent nodeRegularContent,
    		TransferType type) {
        Label lblLoading = new Label();
        CorbitTransferableNavigatorItem item = null;
        // The ternary's else branch is the whole concatenation: equal counts give an empty text;
        // otherwise the text is the loading word, then the counts when the total is positive, then
        // an ellipsis. With loaded 3 and total 10 it ends in " (3 / 10)…", and with total 0 and
        // loaded 2 it has no counts.
        lblLoading.textProperty().bind(Bindings.createStringBinding(() ->
                        loadedCountProperty.get() == totalCountProperty.get() ? "" : TextUtil.get("loading")
                        + (totalCountProperty.get() > 0 ? " (" + loadedCountProperty.get() + " / " + totalCountProperty.get() + ")" : "")
                        + "…", loadedCountProperty, totalCountProperty));
        item = new CorbitTransferableNavigatorItem(strTitle, nodeRegularContent, lblLoading, type);
        item.subTitleProperty().bind(lblLoading.textProperty());

        // A total of 0 gives 0, a positive total with nothing loaded gives -1, and otherwise the
        // value is the loaded fraction: 3 of 10 gives 0.3 and 10 of 10 gives 1.0.
        item.loadingProperty().bind(Bindings.createFloatBinding(() -> totalCountProperty.get() > 0 ? (loadedCountProperty.get() > 0 ? (loadedCountProperty.get() * 1.0F / totalCountProperty.get()) : -1F) : 0.0F,
                        loadedCountProperty, totalCountProperty));
        return item;
    }

    /**
     * Imports each dropped file on its own; if one file fails, a warning shows its name and the
     * exception message, and the loop moves on to the next file.
     */
    private void doImport(DragEvent evt) {
        for(File file : evt.getDragboard().getFiles()) {
            try {
            	CorbitClientUtil.doImport(file);
            } catch(Throwable e) {
            	AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextDnDError", file.getName(), e.getLocalizedMessage())).showWarning();
            }
        }
    }

	public Button getButtonManual() {
		if(mbtnManual == null) {
			mbtnManual = new Button();
			BTooltip.register(mbtnManual);
			mbtnManual.setTooltip(new Tooltip(TextUtil.get("userGuide")));
			mbtnManual.getStyleClass().add("borderless");
			mbtnManual.setGraphic(PelberaFXUtil.createCircleIconPane(16, "manual"));
			mbtnManual.setOnMouseClicked(e -> CorbitClientUtil.showManual());
		}
		return mbtnManual;
	}

	/**
	 * The cover starts fully transparent, so the first fade-in runs from 0 to 1; it sits in the
	 * children only while it is being shown.
	 */
	private CorbitTransferImportCover getDnDCover() {
        if(mpnlDropCover == null) {
        	mpnlDropCover = new CorbitTransferImportCover();
        	mpnlDropCover.setOpacity(0.);
        }
        return mpnlDropCover;
    }

    private FadeTransition getDnDFadeIn() {
        if(mfadeInDnD == null) {
        	mfadeInDnD = new FadeTransition(Duration.millis(500.));
        	mfadeInDnD.setCycleCount(1);
        	mfadeInDnD.setAutoReverse(false);
        	mfadeInDnD.setToValue(1.);
        }
        return mfadeInDnD;
    }

    /**
     * When the fade-out finishes, the cover is removed from the children so it no longer sits
     * above the content.
     */
    private FadeTransition getDnDFadeOut() {
        if(mfadeOutDnD == null) {
        	mfadeOutDnD = new FadeTransition(Duration.millis(200.));
        	mfadeOutDnD.setCycleCount(1);
        	mfadeOutDnD.setAutoReverse(false);
        	mfadeOutDnD.setToValue(0.);
        	mfadeOutDnD.setOnFinished(new EventHandler<ActionEvent>() {

        		@Override
				public void handle(ActionEvent event) {
					getChildren().remove(getDnDCover());
				}
			});
        }
        return mfadeOutDnD;
    }

    public List<NavigatorItem> getItems() {
        if(mlstItem == null) {
            mlstItem = new ArrayList<>();
        }
        return mlstItem;
    }

    /**
     * The content area's center and bottom follow the two navigation properties, so changing the
     * selection only needs a rebind of those properties.
     */
    private PelberaBorderPane getPaneContent() {
        if(mpnlContent == null) {
            mpnlContent = new PelberaBorderPane();
            mpnlContent.getStyleClass().add("data-container");
            mpnlContent.centerProperty().bind(visualNavigationNodeProperty());
            mpnlContent.bottomProperty().bind(controllerNavigationNodeProperty());
        }
        return mpnlContent;
    }

    protected Region getPaneLogo() {
		if (mpnlLogo == null) {
			mpnlLogo = new Region();
			mpnlLogo.getStyleClass().add("graphic");
		}
		return mpnlLogo;
	}

	protected StackPane getPaneLogoContainer() {
        if(mpnlLogoContainer == null) {
        	mpnlLogoContainer = new StackPane();
        	mpnlLogoContainer.setAlignment(Pos.CENTER);
        	mpnlLogoContainer.getStyleClass().add("navigator-logo-container");
        	mpnlLogoContainer.setMaxWidth(Double.MAX_VALUE);
        	mpnlLogoContainer.getChildren().add(getPaneLogo());
        }
        return mpnlLogoContainer;
    }

    private PelberaBorderPane getPaneMainContent() {
        if(mpnlMainContent == null) {
            mpnlMainContent = new PelberaBorderPane();
            mpnlMainContent.getStyleClass().add("main-container");
            mpnlMainContent.setLeft(getPaneNavigatorContainer());
            mpnlMainContent.setCenter(getPaneContent());
        }
        return mpnlMainContent;
    }

	/**
	 * Holds the user guide button at the bottom left; the grow priority is a constraint that a
	 * VBox parent reads.
	 */
	public HBox getPaneManual() {
		if(mpnlManual == null) {
			mpnlManual = new HBox();
			mpnlManual.setMaxHeight(Double.MAX_VALUE);
			mpnlManual.setAlignment(Pos.BOTTOM_LEFT);
			mpnlManual.getChildren().add(getButtonManual());
			VBox.setVgrow(mpnlManual, Priority.ALWAYS);
		}
		return mpnlManual;
	}

    /**
     * Buttons are created once, from the item list as it stands at the first call; later changes
     * to getItems() are not reflected here.
     */
    private NavigatorPane getPaneNavigator() {
        if(mpnlNavigator == null) {
            mpnlNavigator = new NavigatorPane();
            for(NavigatorItem item : getItems()) {
                mpnlNavigator.addButton(createNavigatorButton(item));
            }
        }
        return mpnlNavigator;
    }

    protected PelberaBorderPane getPaneNavigatorContainer() {
        if(mpnlNavigatorContainer == null) {
            mpnlNavigatorContainer = new PelberaBorderPane();
            mpnlNavigatorContainer.getStyleClass().add("navigator-container");
            mpnlNavigatorContainer.setTop(getPaneLogoContainer());
            mpnlNavigatorContainer.setCenter(getScrollNavigator());
            mpnlNavigatorContainer.setBottom(getPaneManual());
        }
        return mpnlNavigatorContainer;
    }

    private WorkflowListPane getPaneWorkflowList() {
        if(mpnlWorkflowList == null) {
            mpnlWorkflowList = new WorkflowListPane();
        }
        return mpnlWorkflowList;
    }

    protected ScrollPane getScrollNavigator() {
        if(mscrollNavigator == null) {
            mscrollNavigator = new ScrollPane();
            mscrollNavigator.getStyleClass().addAll("navigator-scroll");
            mscrollNavigator.setContent(getPaneNavigator());
            mscrollNavigator.setFitToWidth(true);
        }
        return mscrollNavigator;
    }

	private void initDnD(Scene nodeDrop) {
        nodeDrop.setOnDragEntered(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {
                // The cover and the drag-over pseudo-class are shown only when the drag carries
                // content that CorbitClientUtil accepts; the exit handler always clears them,
                // whether or not they were set.
                if(CorbitClientUtil.checkIfDnDContainsValidTransfer(evt)) {
                	pseudoClassStateChanged(CorbitClientConstants.PSEUDO_CLASS_DRAG_OVER, true);
                	setDropCoverVisible(true);
                }
                evt.consume();
			}
        });
        nodeDrop.setOnDragExited(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {
                pseudoClassStateChanged(CorbitClientConstants.PSEUDO_CLASS_DRAG_OVER, false);
                setDropCoverVisible(false);
                evt.consume();
			}
        });
        // Accepting a transfer mode only for valid content decides whether a drop can happen,
        // because JavaFX does not deliver DRAG_DROPPED for a drag with no accepted mode.
        nodeDrop.setOnDragOver(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {
				if(CorbitClientUtil.checkIfDnDContainsValidTransfer(evt)) {
        	    	CorbitClient.debug("Drag over with valid transfer type");
                    evt.acceptTransferModes(TransferMode.ANY);
        	    }
                evt.consume();
			}
        });
        nodeDrop.setOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {
        	    // Rechecks the content on drop, imports it and reports the result through
        	    // setDropCompleted; a valid drop counts as completed even when some files fail,
        	    // because doImport handles those failures itself.
        	    boolean success = false;

        	    if(CorbitClientUtil.checkIfDnDContainsValidTransfer(evt)) {
        	    	CorbitClient.debug("Drop had valid transfer");
        	    	doImport(evt);
        	        success = true;
        	    } else {
        	    	CorbitClient.debug("Drop did not find any valid transfer!");
        	    }
        	    evt.setDropCompleted(success);
        	    evt.consume();
			}
        });
	}

    /**
     * Fades the cover in or out from its current opacity, so reversing mid-animation continues
     * from where the cover is; the durations stay fixed at 500 and 200 ms whatever the start
     * value.
     */
    private void setDropCoverVisible(boolean fShow) {
        if(fShow) {
            // The fade-out is stopped first so its finish handler cannot remove the cover while it
            // is fading back in.
            getDnDFadeOut().stop();
            getDnDFadeIn().setNode(getDnDCover());
            getDnDFadeIn().setFromValue(getDnDCover().getOpacity());
        	// The cover is added last, so the StackPane draws it above the main content; the
        	// contains check stops it being added twice after an interrupted fade-out.
        	if(!getChildren().contains(getDnDCover())) {
        		getChildren().add(getDnDCover());
        	}
            getDnDFadeIn().playFromStart();
        } else {
            getDnDFadeOut().setNode(getDnDCover());
            getDnDFadeOut().setFromValue(getDnDCover().getOpacity());
            getDnDFadeOut().playFromStart();
        }
    }

    /**
     * Rebinds both navigation properties to the item's own node properties, so the content area
     * follows later changes of those nodes, and then marks as selected only the button whose item
     * equals the given one.
     */
    public void showContent(NavigatorItem item) {
        visualNavigationNodeProperty().unbind();
    	visualNavigationNodeProperty().bind(item.visualNodeProperty());
    	controllerNavigationNodeProperty().unbind();
    	controllerNavigationNodeProperty().bind(item.controllerNodeProperty());
        for(NavigatorButton node : getPaneNavigator().getButtons()) {
            node.setSelected(item != null && item.equals(node.getItem()));
        }
    }

    private ObjectProperty<Node> visualNavigationNodeProperty() {
        if(mpropVisualNavigationNode == null) {
            mpropVisualNavigationNode = new SimpleObjectProperty<>(this, "visual navigation node");
        }
        return mpropVisualNavigationNode;
    }
}
