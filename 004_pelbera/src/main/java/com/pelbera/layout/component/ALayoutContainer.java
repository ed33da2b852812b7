/*
 * Base view for models that hold children. It keeps its content pane's children in step with the
 * model's child list. It builds a component through LayoutUtil for each added model and drops the
 * view whose model equals a removed one. In edit mode the content pane is also a drop target: it
 * adds a copy of the dragged model to this model's children. Containers have no cover, and a press
 * on their empty area sets the model's current selection rather than its selected flag.
 */
package com.pelbera.layout.component;

import com.pelbera.layout.ALayoutComponentModel;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.ILayoutContainerModel;
import com.pelbera.layout.LayoutUtil;
import com.pelbera.util.OSUtil;

import java.io.IOException;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;

import javax.xml.xpath.XPathExpressionException;

public abstract class ALayoutContainer<T extends ILayoutContainerModel> extends ALayoutComponent<T>{


	//
	//	PSEUDO CLASS
	//
	
	private static final PseudoClass PSEUDO_CLASS_DRAG_OVER	= PseudoClass.getPseudoClass("dragover");
	
	// ********************************************************************************************
	//
	//	STRUCTURE
	//	
	// ********************************************************************************************
	
	private transient	Pane																	mroot;	
	
	private ListChangeListener<ILayoutComponentModel>											mlistenerChildren;
	
	public ALayoutContainer(final T mod) {
		super(mod);
		
		this.getStyleClass().add("layout-container");

		// Replaces the base press handler; a press inside a child component that bubbles up here
		// hits neither null nor the content pane, so it changes nothing.
		this.setOnMousePressed(evt->{
			final Object obj = evt.getPickResult().getIntersectedNode();
			if (obj==null || obj.equals(this.getNode())) {
			
				if (OSUtil.isToggleSelection(evt)) {
					if (this.getLayoutModel().equals(this.getLayoutModel().getCurrentSelection()))
						this.getLayoutModel().setCurrentSelection(null);
					else
						this.getLayoutModel().setCurrentSelection(this.getLayoutModel());
				}
				else
					this.getLayoutModel().setCurrentSelection(this.getLayoutModel());
			}
		});
	}
	
	protected void childrenAdded(final List<? extends ILayoutComponentModel> lstData) {
		
		for (final ILayoutComponentModel data : lstData) {
			// Inserts at the model's index, so the visual order follows the model order.
			int iIndex = this.getLayoutModel().getLayoutChildren().indexOf(data);
			// Example: with model children [a, b, c] and only a's view shown, adding [b, c] puts b
			// at 1 (size 1), then c at 2 (size 2); an index past the end becomes an append.
			if (iIndex<0 || iIndex>this.getNode().getChildren().size())
				iIndex = this.getNode().getChildren().size();
			this.getNode().getChildren().add(iIndex, (Node) LayoutUtil.createComponentForModel(data));
		}
	}
	
	protected void childrenRemoved(final List<? extends ILayoutComponentModel> lstData) {
		
		for (ILayoutComponentModel data : lstData) {
			// Only the first view whose model equals each removed entry goes; the break also stops
			// iterating the list just changed.
			for (Node node : this.getNode().getChildren()) {
				if (node instanceof ALayoutComponent<?> && data.equals(((ALayoutComponent<?>) node).getLayoutModel())) {
					this.getNode().getChildren().remove(node);
					break;
				}
			}
		}
	}
	
	@Override
	public void clearImpl() {
		
		this.getLayoutModel().clearLayout();
	}
	
	protected abstract Pane createNode();
	
	private ListChangeListener<ILayoutComponentModel> getListenerChildren() {
		
		if (this.mlistenerChildren==null) {
			this.mlistenerChildren = new ListChangeListener<ILayoutComponentModel>() {
				
				@Override
				public void onChanged(final javafx.collections.ListChangeListener.Change<? extends ILayoutComponentModel> c) {

					// Removals come before additions in each step, so a replaced entry loses its
					// old view before the new one is inserted; fireChange runs once per
					// notification.
					while (c.next()) {
						if (!c.getRemoved().isEmpty())
							ALayoutContainer.this.childrenRemoved(c.getRemoved());
						if (!c.getAddedSubList().isEmpty())
							ALayoutContainer.this.childrenAdded(c.getAddedSubList());
					}
					ALayoutContainer.this.fireChange();
				}
			};
		}
		return this.mlistenerChildren;
	}

	@Override
	public Pane getNode() {
		
		if (this.mroot==null) {
			this.mroot = this.createNode();
			if (this.mroot!=null) {
				this.mroot.getStyleClass().add("root");					
				this.mroot.hoverProperty().addListener((observable, oldValue, newValue)->this.getLayoutModel().setHoverState(newValue));
				this.initDnD(this.mroot);
			}
		}
		return this.mroot;
	}

	@Override
	protected Pane getPaneCover() {
		// Without a cover, the base constructor adds only the content pane, so presses and drags
		// land on it directly.
		return null;
	}
	
	private void initDnD(final Pane pnlDnd) {
		
		pnlDnd.setOnDragEntered(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {

				if (ALayoutContainer.this.isDnDEnabled(evt))
					ALayoutContainer.this.pseudoClassStateChanged(ALayoutContainer.PSEUDO_CLASS_DRAG_OVER, true);
				// Consuming each drag event keeps an enclosing container from reacting to a drag
				// over a nested one.
				evt.consume();
			}
		});

		pnlDnd.setOnDragExited(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {

				ALayoutContainer.this.pseudoClassStateChanged(ALayoutContainer.PSEUDO_CLASS_DRAG_OVER, false);
				evt.consume();
			}
		});
		
		pnlDnd.setOnDragOver(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {

				if (ALayoutContainer.this.isDnDEnabled(evt))
					evt.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				evt.consume();
			}
		});

		pnlDnd.setOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {

				Dragboard db = evt.getDragboard();
				boolean success = false;

				if (ALayoutContainer.this.isDnDEnabled(evt)) {
					ILayoutComponentModel mod = (ILayoutComponentModel) db.getContent(ALayoutComponentModel.DATAFORMAT_LAYOUT_COMPONENT);
					
					try {
						// A copy is added, not the dragged model; on a move, the source's
						// drag-done handler then removes the original from its old parent.
						ALayoutContainer.this.getLayoutModel().getLayoutChildren().add(mod.copyLayoutModel());
						success = true;
					} catch (InstantiationException | IllegalAccessException
							| XPathExpressionException
							| IllegalArgumentException | IOException e1) {

						e1.printStackTrace();
					}
					// Reported as completed only if the copy was added, so a move keeps the
					// source otherwise.
				}
				evt.setDropCompleted(success);
				evt.consume();
			}
		});
	}

	/**
	 * A drag is accepted only with a model in edit mode, content that is not static, and the
	 * layout-component format on the dragboard.
	 */
	protected boolean isDnDEnabled(DragEvent evt) {
		
		if (this.getLayoutModel()!=null && this.getLayoutModel().getEditState() && !this.getLayoutModel().hasStaticContent() && evt.getDragboard().getContentTypes().contains(ALayoutComponentModel.DATAFORMAT_LAYOUT_COMPONENT))
			return true;
		return false;
	}

	@Override
	protected void layoutModelChanged(T oldV, T newV) {
		
		// Old views are removed while the old list is known, then the base rewires flag listeners,
		// and only then are the new children attached and built.
		if (oldV!=null) {
			oldV.getLayoutChildren().removeListener(this.getListenerChildren());
			if (!oldV.getLayoutChildren().isEmpty())
				this.childrenRemoved(oldV.getLayoutChildren());
		}

		super.layoutModelChanged(oldV, newV);
		
		if (newV!=null) {
			newV.getLayoutChildren().addListener(this.getListenerChildren());
			if (!newV.getLayoutChildren().isEmpty())
				this.childrenAdded(newV.getLayoutChildren());
		}
	}
}
