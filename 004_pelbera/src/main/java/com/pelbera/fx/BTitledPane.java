package com.pelbera.fx;

import com.pelbera.fx.skin.BTitledPaneSkin;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.TitledPane;
import javafx.util.Duration;

/**
 * Shows one of two title/subtitle boxes as the header graphic, chosen by the expanded state.
 */
public class BTitledPane extends TitledPane {
	public Duration TRANSITION_DURATION = new Duration(350);

  // TITLES
  private TitleSubtitleHBox mpnlCollapsed;
  private TitleSubtitleHBox mpnlExpanded;
  // FLAGS
  private BooleanProperty mpropWindowSizeChanger;	// whether the pane is displayed as part of a window              
  private BooleanProperty mpropArrowVisible;			// whether to display the arrow                           
  // EVENT HANDLING
  private ChangeListener<? super Number> mlistenerChildSizeChange;	// triggered when size of child changes
  private EventHandler<ActionEvent> mhandlerOnCollapsed;       			// invoked when collapsed
  private EventHandler<ActionEvent> mhandlerOnExpanded;        			// invoked when expanded

  /** 
   * Basic constructor for the titled pane with no initially set contents 
   * and a default animation. 
   */
  public BTitledPane() {
    // UPDATE TITLE BASED ON EXPANDED STATUS
    this.expandedProperty().addListener(ob -> updateTitle());
    // UPDATE TITLE WHEN ANY TITLE OR SUBTITLE CHANGES
    expandedTitleProperty().addListener(ob -> updateTitle());
    expandedSubtitleProperty().addListener(ob -> updateTitle());
    collapsedTitleProperty().addListener(ob -> updateTitle());
    collapsedSubtitleProperty().addListener(ob -> updateTitle());
    // Any text change is copied into both titles, and their listeners then call updateTitle.
    this.textProperty().addListener(o -> textSet());
    // Removing a listener needs the same instance that was added, so the single cached listener
    // from getListenerSizeChange is used.
    this.contentProperty().addListener((ob,osOld,osNew) -> {
    	Node ndeOld = osOld;
    	Node ndeNew = osNew;
    	// Stop listening to the old child's size and start listening to the new child's size
    	if (ndeOld != null && ndeOld instanceof Control) {
    		((Control)ndeOld).widthProperty().removeListener(getListenerSizeChange());
    		((Control)ndeOld).heightProperty().removeListener(getListenerSizeChange());
    	}
    	// Only Control content is watched; other node types never trigger childSizeChanged.
    	if (ndeNew != null && ndeNew instanceof Control) {
    		((Control)ndeNew).widthProperty().addListener(getListenerSizeChange());
    		((Control)ndeNew).heightProperty().addListener(getListenerSizeChange());
    		// Notified at once because the new child already has a size before any change fires.
    		childSizeChanged();
    	}
    });
  }

  // PROPERTIES

  /** 
   * Whether the arrow is visible. 
   */
  public BooleanProperty arrowVisibleProperty() {
  	// Created on first access with a default of true.
  	if (mpropArrowVisible == null)
  		mpropArrowVisible = new SimpleBooleanProperty(this,"arrow visible",true);
  	return mpropArrowVisible;
  }

  /** 
   * Hook for when the child changes size.
   * Meant to notify the parent of the change.
   */
  protected void childSizeChanged() { }

  /** The collapsed subtitle graphic property. Defined at the {@code TitleSubtitleHBox} level. */
  public ObjectProperty<Node> collapsedSubtitleGraphicProperty() { return getPaneCollapsed().subtitleGraphicProperty(); }
  /** The collapsed subtitle property. Defined at the {@code TitleSubtitleHBox} level. */
  public StringProperty collapsedSubtitleProperty() { return getPaneCollapsed().subtitleProperty(); }
  /** The collapsed title graphic property. Defined at the {@code TitleSubtitleHBox} level. */
  public ObjectProperty<Node> collapsedTitleGraphicProperty() { return getPaneCollapsed().titleGraphicProperty(); }
  /** The collapsed title property. Defined at the {@code TitleSubtitleHBox} level. */
  public StringProperty collapsedTitleProperty() { return getPaneCollapsed().titleProperty(); }
  
  @Override protected Skin<?> createDefaultSkin() {
    return new BTitledPaneSkin(this);
  }

  /** The expanded subtitle graphic property. Defined at the {@code TitleSubtitleHBox} level. */
  public ObjectProperty<Node> expandedSubtitleGraphicProperty() { return getPaneExpanded().subtitleGraphicProperty(); }
  /** The expanded subtitle property. Defined at the {@code TitleSubtitleHBox} level. */
  public StringProperty expandedSubtitleProperty() { return getPaneExpanded().subtitleProperty(); }
  /** The expanded title graphic property. Defined at the {@code TitleSubtitleHBox} level. */
  public ObjectProperty<Node> expandedTitleGraphicProperty() { return getPaneExpanded().titleGraphicProperty(); }
  /** The expanded title property. Defined at the {@code TitleSubtitleHBox} level. */
  public StringProperty expandedTitleProperty() { return getPaneExpanded().titleProperty(); }

  /** 
   * Fires a ActionEvent.
   * Manually fires if there is an event handler attached.
   */
  public void fireCollapsed() {
    // Calls the handler directly instead of dispatching the event, so nothing else sees it.
    if (mhandlerOnCollapsed!=null) mhandlerOnCollapsed.handle(new ActionEvent());
  }

  /** 
   * Fires a ActionEvent. 
   * Manually fires if there is an event handler attached. 
   */
  public void fireExpanded() {
    if (mhandlerOnExpanded!=null) mhandlerOnExpanded.handle(new ActionEvent());
  }

  /**
   * Retrieves the ChangeListener to be triggered on a child resize.
   */
	private ChangeListener<? super Number> getListenerSizeChange() { 
		// One cached instance, so the content listener can remove exactly the listener it added.
		if (mlistenerChildSizeChange == null) {
			mlistenerChildSizeChange = new ChangeListener<Number>() {
				@Override public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					childSizeChanged();
				}				
			};
		}
		return mlistenerChildSizeChange;
	}

  /** 
   * Retrieves the collapsed pane instance. 
   * Lazily-created on demand.
   */
  private TitleSubtitleHBox getPaneCollapsed() {
    if (mpnlCollapsed == null) { 
      mpnlCollapsed = new TitleSubtitleHBox();
      // Unbounded max width lets the box stretch across the header.
      mpnlCollapsed.setMaxWidth(Double.MAX_VALUE);
    }
    return mpnlCollapsed;
  }

  /**
   * Retrieves the expanded pane instance.
   * Lazily-created on demand.
   */
	private TitleSubtitleHBox getPaneExpanded() {
    if (mpnlExpanded == null) {
      mpnlExpanded = new TitleSubtitleHBox();
      mpnlExpanded.setMaxWidth(Double.MAX_VALUE);
    }
    return mpnlExpanded;
  }

  /** 
   * Whether the arrow is visible. 
   */
  public boolean isArrowVisible() { return arrowVisibleProperty().get(); }
  
  /**
   * Whether the pane is a part of a resizable window.
   */
	public boolean isWindowSizeChanger() { return windowSizeChangerProperty().get(); }

	/** 
	 * Sets the arrow visibility to the given value. 
	 */
	public void setArrowVisible(boolean flg) { arrowVisibleProperty().set(flg); }

	/**
   * Sets the handler invoked on collapse. Calls it right away if the pane is collapsed.
	 */
	public void setOnCollapsed(EventHandler<ActionEvent> handler) {
  	mhandlerOnCollapsed = handler;
		// The handler runs immediately if the pane is already collapsed, so a handler set while
		// collapsed runs once on assignment.
		if (!isExpanded()) { // IF WE'RE COLLAPSED
  		fireCollapsed(); // FIRE AN EVENT
  	}
	}

  /** 
   * Determines what happens when the Pane is expanded.
   * Calls the handler right away if the pane is expanded.
   */
  public void setOnExpanded(EventHandler<ActionEvent> handler) {
  	mhandlerOnExpanded = handler;
		// The handler runs immediately if the pane is already expanded.
		if (isExpanded()) { // IF WE'RE EXPANDED
  		fireExpanded(); // FIRE AN EVENT
  	}
	}

	/**
	 * Sets whether we are part of a sizable window to the given value.
	 */
  public void setWindowSizeChanger(boolean flg) { windowSizeChangerProperty().set(flg); }

  /** 
   * Called when text is set. 
   * Sets the title.
   */
	private void textSet() {
    // Writing the text into both titles switches the header to the title boxes.
    expandedTitleProperty().set(getText());
    collapsedTitleProperty().set(getText());
	}

	/**
	 * Updates the graphic property based on whether we are collapsed or expanded.
	 */
  private void updateTitle() {
    // If the box for the current state is empty, the graphic and content display are left
    // unchanged and may still show the other state's box.
    if (isExpanded()) {
      if (!getPaneExpanded().isEmpty()) {
        setGraphic(getPaneExpanded());
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      }
    } else { // COLLAPSED
      if (!getPaneCollapsed().isEmpty()) {
        setGraphic(getPaneCollapsed());
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      }
    }
  }

  public BooleanProperty windowSizeChangerProperty() {
  	if (mpropWindowSizeChanger == null)
  		mpropWindowSizeChanger = new SimpleBooleanProperty(this,"window size changer",false);
  	return mpropWindowSizeChanger;
	}
};
