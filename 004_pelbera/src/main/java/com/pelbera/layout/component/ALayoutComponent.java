/*
 * Base view for one layout model. It places the subclass's content node and an optional cover pane
 * inside itself. It shows the model's edit, hover and selected flags as CSS pseudo classes, and
 * turns presses and hovering back into model state. The model lives in an observable property
 * whose listener runs layoutModelChanged, which moves the three flag listeners from the old model
 * to the new one and links the model back to this view. The constructor already sets the model, so
 * subclass overrides run before subclass field initializers, which is why their helpers create
 * objects lazily.
 */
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
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import javax.xml.xpath.XPathExpressionException;

public abstract class ALayoutComponent<T extends ILayoutComponentModel> extends AChangePane implements ILayoutComponent<T>{
	
	//
	//	PSEUDO CLASS
	//
	
	private static final PseudoClass PSEUDO_CLASS_EDIT_STATE	= PseudoClass.getPseudoClass("editing");
	private static final PseudoClass PSEUDO_CLASS_HOVER			= PseudoClass.getPseudoClass("hover");
	private static final PseudoClass PSEUDO_CLASS_SELECTED		= PseudoClass.getPseudoClass("selected");
	
	// ********************************************************************************************
	//
	//	STRUCTURE
	//	
	// ********************************************************************************************
	
	private transient	ObjectProperty<T>								mpropLayoutModel;
	
	/**
	 * Each is built once and kept, so removeListener in layoutModelChanged gets the very instance
	 * that addListener was given.
	 */
	private transient	ChangeListener<Boolean>							mlistenerModelEditChange;
	private transient	ChangeListener<Boolean>							mlistenerModelHoverChange;
	private transient	ChangeListener<Boolean>							mlistenerModelSelectionChange;


	
	public ALayoutComponent(final T mod) {
		super();
		
		// Content goes in before the cover, so the cover lies above it and, while visible, gets
		// presses and drags first.
		if (this.getNode()!=null)
			this.getChildren().add(this.getNode());
		if (this.getPaneCover()!=null)
			this.getChildren().add(this.getPaneCover());
		
		// Fires layoutModelChanged, including any subclass override, before the subclass
		// constructor body has run.
		this.setLayoutModel(mod);

		this.getStyleClass().add("layout-component");
		this.getStyleClass().add(this.getLayoutTypeID());
		
		// A toggle-selection press flips the model's selected flag; any other press sets it to
		// true.
		this.setOnMousePressed(evt->{
			
			if (OSUtil.isToggleSelection(evt))
				this.getLayoutModel().setSelectedState(!this.getLayoutModel().getSelectedState());
			else
				this.getLayoutModel().setSelectedState(true);
		});
		
		this.hoverProperty().addListener((observable, oldValue, newValue)->this.getLayoutModel().setHoverState(newValue)); 
		
		if (this.getPaneCover()!=null) {
			this.getPaneCover().hoverProperty().addListener((observable, oldValue, newValue)->this.getLayoutModel().setHoverState(newValue));		
			this.getPaneCover().setOnMousePressed(evt->{
				
				if (OSUtil.isToggleSelection(evt))
					this.getLayoutModel().setSelectedState(!this.getLayoutModel().getSelectedState());
				else
					this.getLayoutModel().setSelectedState(true);
				// The cover is a child of this pane, so an unconsumed press would bubble up and
				// run the handler above too; a toggle press would then flip the flag twice and end
				// where it began.
				evt.consume();
			});				
		}
	}

	@Override
	protected void clearImpl() {
	}
	
	/**
	 * Uses the first public constructor of the runtime class and hands it a copy of the model, so
	 * a subclass needs a public constructor whose one argument is the model.
	 */
	public ALayoutComponent<T> copyLayoutComponent() throws InstantiationException, IllegalAccessException, XPathExpressionException, IllegalArgumentException, IOException, NoSuchMethodException, SecurityException, InvocationTargetException {
		
		@SuppressWarnings("unchecked")
		Constructor<? extends ALayoutComponent<T>> c = (Constructor<? extends ALayoutComponent<T>>) this.getClass().getConstructors()[0];
		return c.newInstance(this.getLayoutModel().copyLayoutModel());
	}
		
    /**
     * The cover is visible only in edit mode; outside it, presses, hovering and drags reach the
     * content node instead.
     */
    protected void editStateChanged(boolean fEdit) {
    	
		this.pseudoClassStateChanged(ALayoutComponent.PSEUDO_CLASS_EDIT_STATE, fEdit);
    	if (this.getPaneCover()!=null)
    		this.getPaneCover().setVisible(fEdit);
    }
    
    public boolean getEditState() {
    	
    	return this.getLayoutModel().getEditState();
    }
    
	@Override
	public T getLayoutModel() {
		return this.layoutModelProperty().get();
	}
	
	private ChangeListener<Boolean> getListenerModelEditChange() {
		
		if (this.mlistenerModelEditChange==null) {
			this.mlistenerModelEditChange = new ChangeListener<Boolean>() {
				
				@Override
				public void changed(ObservableValue<? extends Boolean> o, Boolean oldV, Boolean newV) {

					ALayoutComponent.this.editStateChanged(newV);
				}
			};			
		}
		return this.mlistenerModelEditChange;
	}
	
	private ChangeListener<Boolean> getListenerModelHoverChange() {
		
		if (this.mlistenerModelHoverChange==null) {
			this.mlistenerModelHoverChange = new ChangeListener<Boolean>() {
				
				@Override
				public void changed(ObservableValue<? extends Boolean> o, Boolean oldV, Boolean newV) {

					ALayoutComponent.this.hoverStateChanged(newV);
				}
			};			
		}
		return this.mlistenerModelHoverChange;
	}

	private ChangeListener<Boolean> getListenerModelSelectionChange() {
		
		if (this.mlistenerModelSelectionChange==null) {
			this.mlistenerModelSelectionChange = new ChangeListener<Boolean>() {
				
				@Override
				public void changed(ObservableValue<? extends Boolean> o, Boolean oldV, Boolean newV) {

					ALayoutComponent.this.selectedStateChanged(newV);
				}
			};			
		}
		return this.mlistenerModelSelectionChange;
	}

	protected abstract Node getNode();
	
	private transient Pane mpnlCover;
	
	/**
	 * Containers return null here; this version builds one StackPane, styled cover, which serves
	 * as the drag source.
	 */
	protected Pane getPaneCover() {
		
		if (this.mpnlCover==null) {
			this.mpnlCover = new StackPane();
			this.mpnlCover.getStyleClass().add("cover");
			
			// Starts a move drag carrying the model itself under the layout-component format,
			// which ALayoutContainer drop targets check for.
			this.mpnlCover.setOnDragDetected(evt->{
				Dragboard db = this.mpnlCover.startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				
				content.put(ALayoutComponentModel.DATAFORMAT_LAYOUT_COMPONENT, this.getLayoutModel());

				db.setContent(content);
				evt.consume();
			});
			
			this.mpnlCover.setOnDragDone(new EventHandler<DragEvent>() {

				@Override
				public void handle(DragEvent evt) {

					// a moved component leaves its old parent, the target holds a copy
					if (evt.getTransferMode()==TransferMode.MOVE)
						ALayoutComponent.this.getLayoutModel().getLayoutParent().getLayoutChildren().remove(ALayoutComponent.this.getLayoutModel());
					evt.consume();
				}
			});
		}
		return this.mpnlCover;
	}

    /**
     * The hover and selected pseudo classes are only switched while the model is in edit mode.
     */
    protected void hoverStateChanged(boolean fHover) {
    	
    	if (this.getLayoutModel()!=null && this.getEditState())
    		this.pseudoClassStateChanged(ALayoutComponent.PSEUDO_CLASS_HOVER, fHover);
    }

    protected void layoutModelChanged(T oldV, T newV) {
    	
    	if (oldV!=null) {
    		oldV.editStateProperty().removeListener(this.getListenerModelEditChange());
    		oldV.hoverStateProperty().removeListener(this.getListenerModelHoverChange());
    		oldV.selectedStateProperty().removeListener(this.getListenerModelSelectionChange());
    		// Cleared only if the link still points here, so a model already taken by another view
    		// keeps that link.
    		if (this.equals(oldV.getLayoutComponent()))
    			oldV.setLayoutComponent(null);
    	}
    	if (newV!=null) {
    		newV.editStateProperty().addListener(this.getListenerModelEditChange());
    		newV.hoverStateProperty().addListener(this.getListenerModelHoverChange());
    		newV.selectedStateProperty().addListener(this.getListenerModelSelectionChange());
    	
    		newV.setLayoutComponent(this);
    	}
    	
    	// Re-applies all three flags from the new model; with no model each is false.
    	this.editStateChanged(newV==null?false:newV.getEditState());
    	this.hoverStateChanged(newV==null?false:newV.getHoverState());
    	this.selectedStateChanged(newV==null?false:newV.getSelectedState());
    }
    
    public ObjectProperty<T> layoutModelProperty() {
    	
    	if (this.mpropLayoutModel==null) {
    		// A ChangeListener here fires only when the new value differs from the old by equals,
    		// so setting an equal model skips layoutModelChanged.
    		this.mpropLayoutModel = new SimpleObjectProperty<>(this, "layout model");
    		this.mpropLayoutModel.addListener((observable, oldValue, newValue)->this.layoutModelChanged(oldValue, newValue));
    	}
    	return this.mpropLayoutModel;
    }
    
    protected void selectedStateChanged(boolean fSelection) {
    	
    	if (this.getLayoutModel()!=null && this.getEditState())
    		this.pseudoClassStateChanged(ALayoutComponent.PSEUDO_CLASS_SELECTED, fSelection);
    }
    
	/**
	 * The model must not be null, since its human-readable text is bound to a fresh tooltip
	 * installed on this pane.
	 */
	public ALayoutComponent<T> setLayoutModel(final T mod) {
		
		this.layoutModelProperty().set(mod);
		
		Tooltip tt = new Tooltip();
		tt.textProperty().bind(mod.componentHumanTextProperty());
		Tooltip.install(this, tt);
		
		return this;
	}
	
	@Override
	public String toString() {
		
		return this.getLayoutModel()==null?this.getLayoutTypeID():this.getLayoutModel().toString();
	}
}
