package com.pelbera.layout.component;

import com.pelbera.fx.AChangePane;
import com.pelbera.layout.ALayoutComponentModel;
import com.pelbera.layout.ILayoutComponent;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.util.OSUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import javax.xml.xpath.XPathExpressionException;

/**
 * Base class for a layout-component: wraps a visual Node plus an optional cover pane and mirrors
 * the edit, hover and selected state of its layout-model as CSS pseudo-classes.
 */
public abstract class ALayoutComponent<T extends ILayoutComponentModel> extends AChangePane implements ILayoutComponent<T> {
	//- NESTED
	//-- PSEUDO_CLASSES_STATES
	/** PseudoClass for 'edit' state. */
	private static final PseudoClass PSEUDO_CLASS_EDIT_STATE = PseudoClass.getPseudoClass("editing");

	/** PseudoClass for 'hover' state. */
	private static final PseudoClass PSEUDO_CLASS_HOVER = PseudoClass.getPseudoClass("hover");

	/** PseudoClass for 'selected' state. */
	private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");


	//- ATTRIBUTS
	/** The layout model for this layout-component. */
	private transient ObjectProperty<T> mpropLayoutModel;

	/** The ChangeListener that listens to the model's 'edit' state. */
	private transient ChangeListener<Boolean> mlistenerModelEditChange;

	/** The ChangeListener that listens to the model's 'hover' state. */
	private transient ChangeListener<Boolean> mlistenerModelHoverChange;

	/** The ChangeListener that listens to the model's 'selected' state. */
	private transient ChangeListener<Boolean> mlistenerModelSelectionChange;

	/** The Pane that covers the Node. */
	private transient Pane mpnlCover;


	//- CONSTRUCTEUR
	public ALayoutComponent(T mod) {
		// getNode() and getPaneCover() are called here before any subclass field initializers have
		// run, so overrides must cope with uninitialized subclass state; a null result simply adds
		// nothing.
		if(getNode()!=null) {
			getChildren().add(getNode());
		}
		// The cover is added after the Node so it sits on top in z-order and receives mouse and
		// drag events first while visible.
		if(getPaneCover()!=null) {
			getChildren().add(getPaneCover());
		}
		// Setting the model fires layoutModelChanged, which registers the listeners and applies
		// the current edit, hover and selected states, so the cover's visibility is set from here
		// on.
		this.setLayoutModel(mod);


		//Set default CSS class(es)
		this.getStyleClass().add("layout-component");
		// getLayoutTypeID() is a virtual call made during construction, so it must not depend on
		// subclass fields.
		this.getStyleClass().add(this.getLayoutTypeID());


		//Add event-handler
		this.setOnMousePressed(evt -> {
			//De/Selects the layout-component
			if(OSUtil.isToggleSelection(evt)) {
				// The toggle key flips the selection; a plain press always selects and never
				// deselects.
				getLayoutModel().setSelectedState(!getLayoutModel().getSelectedState());
			} else {
				getLayoutModel().setSelectedState(true);
			}
		});
		//Watch the 'hover' state for this component and set it on the layout-model
		this.hoverProperty().addListener((ChangeListener<Boolean>)(o, oldV, newV) -> getLayoutModel().setHoverState(newV));

		// The cover has its own hover and press handling, because while it covers the Node it
		// takes the events the Node would otherwise receive.
		if(getPaneCover()!=null) {
			//Watch the 'hover' state for this component and set it on the layout-model
			getPaneCover().hoverProperty().addListener((ChangeListener<Boolean>)(o, oldV, newV) -> getLayoutModel().setHoverState(newV));
			//De/Selects the layout-component
			getPaneCover().setOnMousePressed(evt -> {
				if(OSUtil.isToggleSelection(evt)) {
					getLayoutModel().setSelectedState(!getLayoutModel().getSelectedState());
				} else {
					getLayoutModel().setSelectedState(true);
				}
				evt.consume();
			});
		}


	}


	//- METHODES
	@Override
	protected void clearImpl() { }

	/**
	 * Duplicates this layout-component, using a copy of its {@link com.pelbera.layout.ILayoutComponentModel}.
	 * @return the new instance
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws XPathExpressionException
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws InvocationTargetException
	 */
	@SuppressWarnings("unchecked")
	public ALayoutComponent<T> copyLayoutComponent() throws InstantiationException, IllegalAccessException, XPathExpressionException, IllegalArgumentException, IOException, NoSuchMethodException, SecurityException, InvocationTargetException {
		//Create new instance of the layout-component by the constructor accepting the model as argument
		Constructor<? extends ALayoutComponent<T>> c = (Constructor<? extends ALayoutComponent<T>>) this.getClass().getConstructors()[0];
		// Uses the first public constructor, so a subclass must expose exactly one public
		// constructor taking the model; otherwise newInstance may fail with
		// IllegalArgumentException.
		ALayoutComponent<T> cmp = c.newInstance(this.getLayoutModel().copyLayoutModel());
		//Return new instance
		return cmp;
	}

	/**
	 * Called if {@link com.pelbera.layout.ILayoutComponentModel#editStateProperty()} changes.
	 * </p>
	 * Default impl.
	 * @param fEdit	<code>true</code> if the layout-component is in the 'edit-state', <code>false</code> else.
	 */
	protected void editStateChanged(boolean fEdit) {
		// The cover is shown only in edit state, so dragging and cover selection only work while
		// editing.
		this.pseudoClassStateChanged(PSEUDO_CLASS_EDIT_STATE, fEdit);
		if(getPaneCover()!=null) {
			getPaneCover().setVisible(fEdit);
		}
	}

	/**
	 * Throws NullPointerException if no model is set.
	 */
	public boolean getEditState() { return this.getLayoutModel().getEditState(); }

	@Override
	@SuppressWarnings("unchecked")
	public T getLayoutModel() { return (T)this.layoutModelProperty().get(); }

	/**
	 * Getter-method for the inner and private ValueChangeListener 'mlistenerModelEditChange'.
	 * @return the change-listener
	 */
	private ChangeListener<Boolean> getListenerModelEditChange() {
		// Created lazily once, so the same instance is passed to removeListener as was passed to
		// addListener; a new instance each time would never be removed.
		if(this.mlistenerModelEditChange==null) {
			this.mlistenerModelEditChange = new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> o, Boolean oldV, Boolean newV) {
					editStateChanged(newV);
				}
			};
		}
		return this.mlistenerModelEditChange;
	}

	/**
	 * Getter-method for the inner and private ValueChangeListener 'mlistenerModelHoverChange'.
	 * @return the change-listener
	 */
	private ChangeListener<Boolean> getListenerModelHoverChange() {
		if(this.mlistenerModelHoverChange==null) {
			this.mlistenerModelHoverChange = new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> o, Boolean oldV, Boolean newV) {
					hoverStateChanged(newV);
				}
			};
		}
		return this.mlistenerModelHoverChange;
	}

	/**
	 * Getter-method for the inner and private ValueChangeListener 'mlistenerModelSelectionChange'.
	 * @return the change-listener
	 */
	private ChangeListener<Boolean> getListenerModelSelectionChange() {
		if(this.mlistenerModelSelectionChange==null) {
			this.mlistenerModelSelectionChange = new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> o, Boolean oldV, Boolean newV) {
					selectedStateChanged(newV);
				}
			};
		}
		return this.mlistenerModelSelectionChange;
	}

	/**
	 * Returns the Node that represents this layout-component visually.
	 * </p>
	 * @return the Node, or mostly a {@link Pane}
	 */
	protected abstract Node getNode();

	/**
	 * Returns the Pane covering the Node, lazily created, which handles drag'n'drop of this layout-component.
	 * @return the cover pane
	 */
	protected Pane getPaneCover() {
		// Created on first call; the same instance is returned afterwards, so the handlers are
		// attached once.
		if(this.mpnlCover==null) {
			this.mpnlCover = new StackPane();
			this.mpnlCover.getStyleClass().add("cover");
			//If layout-component is drag'ed -> start moving its layout-model
			this.mpnlCover.setOnDragDetected((MouseEvent evt) -> {
				Dragboard db = mpnlCover.startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				//put layout-model as data
				content.put(ALayoutComponentModel.DATAFORMAT_LAYOUT_COMPONENT, getLayoutModel());	//the layout-model as data
				db.setContent(content);
				evt.consume();
			});
			this.mpnlCover.setOnDragDone(new EventHandler<DragEvent>() {
				@Override
				public void handle(DragEvent evt) {
					//If visual representation is 'moved' -> delete from model
					if(evt.getTransferMode() == TransferMode.MOVE) {
						// A MOVE drop removes the model from its parent's children; this assumes
						// getLayoutParent() is non-null for a dragged component.
						getLayoutModel().getLayoutParent().getLayoutChildren().remove(getLayoutModel());
					}
					evt.consume();
				}
			});
		}
		return this.mpnlCover;
	}

	/**
	 * Called if {@link com.pelbera.layout.ALayoutComponentModel#hoverStateProperty()} changes.
	 * </p>
	 * Default impl.
	 * @param fHover	<code>true</code> if the layout-component is in the 'hover-state', <code>false</code> else.
	 */
	protected void hoverStateChanged(boolean fHover) {
		// Hover styling only applies in edit state; leaving edit state does not clear a hover
		// pseudo-class set earlier.
		if(this.getLayoutModel()!=null && this.getEditState()) {
			this.pseudoClassStateChanged(PSEUDO_CLASS_HOVER, fHover);
		}
	}

	/**
	 * Called on change of {@link #layoutModelProperty()}.
	 * </p>
	 * Default impl.
	 * @param oldV	the old/previous value
	 * @param newV	the new/current value
	 */
	protected void layoutModelChanged(T oldV, T newV) {
		//Remove listeners
		if(oldV!=null) {
			oldV.editStateProperty().removeListener(this.getListenerModelEditChange());
			oldV.hoverStateProperty().removeListener(this.getListenerModelHoverChange());
			oldV.selectedStateProperty().removeListener(this.getListenerModelSelectionChange());
			// Clears the back-reference only if it still points to this component, so another
			// component that has taken over the model is left untouched.
			if(this.equals(oldV.getLayoutComponent())) {
				oldV.setLayoutComponent(null);
			}
		}
		//Add listeners
		if(newV!=null) {
			newV.editStateProperty().addListener(this.getListenerModelEditChange());
			newV.hoverStateProperty().addListener(this.getListenerModelHoverChange());
			newV.selectedStateProperty().addListener(this.getListenerModelSelectionChange());
			newV.setLayoutComponent(this);
		}
		//Reset current states
		this.editStateChanged(newV==null ? false : newV.getEditState());
		this.hoverStateChanged(newV==null ? false : newV.getHoverState());
		this.selectedStateChanged(newV==null ? false : newV.getSelectedState());
	}

	public ObjectProperty<T> layoutModelProperty() {
		if(this.mpropLayoutModel==null) {
			this.mpropLayoutModel = new SimpleObjectProperty<T>(this, "layout model");
			// Every later set() with a different value goes through layoutModelChanged; setting
			// the same instance again fires nothing.
			this.mpropLayoutModel.addListener((ChangeListener<T>)(o, oldV, newV) -> {
				layoutModelChanged(oldV, newV);
			});
		}
		return this.mpropLayoutModel;
	}

	/**
	 * Called if {@link com.pelbera.layout.ILayoutComponentModel#selectedStateProperty()} changes.
	 * </p>
	 * Default impl.
	 * @param fSelection	<code>true</code> if the layout-component is in the 'selected-state', <code>false</code> else.
	 */
	protected void selectedStateChanged(boolean fSelection) {
		if(this.getLayoutModel()!=null && this.getEditState()) {
			this.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, fSelection);
		}
	}

	public ALayoutComponent<T> setLayoutModel(T mod) {
		this.layoutModelProperty().set(mod);
		//Add tooltip
		Tooltip tt = new Tooltip();
		// mod must be non-null here; a new Tooltip is installed on each call, replacing the
		// previous one.
		tt.textProperty().bind(mod.componentHumanTextProperty());
		Tooltip.install(this, tt);
		return this;
	}

	@Override
	public String toString() {
		// Falls back to the type ID while no model is set.
		return this.getLayoutModel()==null ? this.getLayoutTypeID() : this.getLayoutModel().toString();
	}

}
