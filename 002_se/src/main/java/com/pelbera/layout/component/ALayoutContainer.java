package com.pelbera.layout.component;

import com.pelbera.layout.ALayoutComponentModel;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.ILayoutContainerModel;
import com.pelbera.layout.LayoutUtil;
import com.pelbera.util.OSUtil;

import java.io.IOException;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;

import javax.xml.xpath.XPathExpressionException;

/**
 * Abstract implementation for any containers/layout-parent.
 */
public abstract class ALayoutContainer<T extends ILayoutContainerModel> extends ALayoutComponent<T> {
	//- NESTED
	/** PseudoClass for 'dnd-over' state. */
	private static final PseudoClass PSEUDO_CLASS_DRAG_OVER = PseudoClass.getPseudoClass("dragover");


	//- ATTRIBUTS
	private transient Pane mroot;

	/**
	 * The same instance must be kept so removeListener matches the addListener call on a model
	 * swap.
	 */
	private ListChangeListener<ILayoutComponentModel> mlistenerChildren;


	//- CONSTRUCTEUR
	public ALayoutContainer(T mod) {
		// The super constructor sets the model, so this class's layoutModelChanged runs before
		// this constructor's body and its fields are initialized; the lazy getters exist for this
		// reason.
		super(mod);

		//Set default CSS class
		this.getStyleClass().add("layout-container");

		//Add event-handler
		this.setOnMousePressed((MouseEvent evt) -> {
			//If clicked on the border-space (below mroot-pane) -> set this mod as selection for it's parent
			EventTarget target = evt.getPickResult().getIntersectedNode();
			// Handles only presses directly on the root pane or on no node; presses on children
			// are handled by their own components.
			if(target==null || target.equals(this.getNode())) {
				//This is a toggle action if combined with the OS's toggle-key (CMD for MAC, or CTRL for LIN/WIN)
				if(OSUtil.isToggleSelection(evt)) {
					//Set this layout-component selected -> else set parents selection
					if(this.getLayoutModel().equals(this.getLayoutModel().getCurrentSelection())) {
						this.getLayoutModel().setCurrentSelection(null);
					} else {
						this.getLayoutModel().setCurrentSelection(this.getLayoutModel());
					}
				} else {
					this.getLayoutModel().setCurrentSelection(this.getLayoutModel());
				}
			}
		});
	}


	//- METHODES
	/**
	 * This method is called on change (adding) of {@link com.pelbera.layout.ILayoutContainerModel#getLayoutChildren()}.
	 * @param lstData	the sub-list of layout-data for the children added
	 */
	protected void childrenAdded(List<? extends ILayoutComponentModel> lstData) {
		for (ILayoutComponentModel data : lstData) {
			// Inserts at the model's index, so the visual order follows the model order.
			int idx = getLayoutModel().getLayoutChildren().indexOf(data);
			if(idx<0 || idx>getNode().getChildren().size()) {
				idx = getNode().getChildren().size();
			}
			getNode().getChildren().add(idx, (Node) LayoutUtil.createComponentForModel(data));
		}
	}

	/**
	 * This method is called on change (removing) of {@link com.pelbera.layout.ILayoutContainerModel#getLayoutChildren()}.
	 * @param lstData	the sub-list of layout-data for the children removed
	 */
	protected void childrenRemoved(List<? extends ILayoutComponentModel> lstData) {
		for (ILayoutComponentModel data : lstData) {
			// Removes only the first match per model and breaks at once, so the list is not
			// modified while it is still being iterated.
			for (Node node : getNode().getChildren()) {
				if(node instanceof ALayoutComponent) {
					if(data.equals(((ALayoutComponent<?>)node).getLayoutModel())) {
						getNode().getChildren().remove(node);
						break;
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * </p>
	 * Removes all children.
	 */
	@Override
	public void clearImpl() {
		// Clears the model; the children listener then removes the matching nodes.
		this.getLayoutModel().clearLayout();
	}

	/**
	 * Creates the Node to be returned by {@link #getNode()}.
	 * @return the node
	 */
	protected abstract Pane createNode();

	/**
	 * Getter-method for <code>listener-children</code>.
	 * @return the ListChangeListener
	 */
	private ListChangeListener<ILayoutComponentModel> getListenerChildren() {
		if(this.mlistenerChildren==null) {
			this.mlistenerChildren = new ListChangeListener<ILayoutComponentModel>() {
				@Override
				public void onChanged(Change<? extends ILayoutComponentModel> c) {
					// Removals are applied before additions within each change, so a replacement
					// leaves the new node in place.
					while(c.next()) {
						if(!c.getRemoved().isEmpty()) {
							childrenRemoved(c.getRemoved());
						}
						if(!c.getAddedSubList().isEmpty()) {
							childrenAdded(c.getAddedSubList());
						}
					}
					// Fired once per batch of changes, not once per sub-change.
					fireChange();
				}
			};
		}
		return this.mlistenerChildren;
	}

	@Override
	public Pane getNode() {
		if(this.mroot==null) {
			this.mroot = this.createNode();
			if(this.mroot!=null) {
				this.mroot.getStyleClass().add("root");
				//Watch the 'hover' state for this component and set it on the layout-model
				this.mroot.hoverProperty().addListener((ChangeListener<Boolean>)(o, oldV, newV) -> getLayoutModel().setHoverState(newV));
				//Add drag'n'drop-control
				this.initDnD(this.mroot);
			}
		}
		return this.mroot;
	}

	@Override
	protected Pane getPaneCover() {
		// Containers use no cover; their root pane handles hover and drag-and-drop itself.
		return null;
	}

	/**
	 * Initializes drag'n'drop functionality on the Node parameter.
	 * @param pnlDnd	the Node to set DnD-functionality to
	 */
	private void initDnD(Pane pnlDnd) {
		pnlDnd.setOnDragEntered(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent evt) {
				if(isDnDEnabled(evt)) {
					//Set 'drag-over' styleClass
					ALayoutContainer.this.pseudoClassStateChanged(PSEUDO_CLASS_DRAG_OVER, true);
				}
				evt.consume();
			}
		});
		pnlDnd.setOnDragExited(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent evt) {
				//Remove 'drag-over' styleClass
				ALayoutContainer.this.pseudoClassStateChanged(PSEUDO_CLASS_DRAG_OVER, false);
				evt.consume();
			}
		});
		pnlDnd.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent evt) {
				if(isDnDEnabled(evt)) {
					// Accepts both COPY and MOVE; on MOVE the source component removes the
					// original after the drop.
					evt.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}
				evt.consume();
			}
		});
		pnlDnd.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent evt) {
				Dragboard db = evt.getDragboard();
				boolean fSuccess = false;
				if(isDnDEnabled(evt)) {
					//Retrieve layout-model from drag-content
					ILayoutComponentModel mod = (ILayoutComponentModel)db.getContent(ALayoutComponentModel.DATAFORMAT_LAYOUT_COMPONENT);
					try {
						//Add a copy of retrieved model
						getLayoutModel().getLayoutChildren().add(mod.copyLayoutModel());
						fSuccess = true;
					} catch (InstantiationException | IllegalAccessException | XPathExpressionException
							| IllegalArgumentException | IOException e) {
						e.printStackTrace();
					}
					// Reports success only if the copy was added, so a MOVE source keeps its
					// original otherwise.
				}

				evt.setDropCompleted(fSuccess);
				evt.consume();
			}
		});
	}

	/**
	 * Decides, if drag'n'drop is enabled for the current events context.
	 * </p>
	 * Default impl:
	 * DnD is enabled if
	 * <ul>
	 * <li>current <code>layout-model</code> is not <code>null</code></li>
	 * <li>current <code>layout-model</code> is in <code>edit-mode</code></li>
	 * <li><code>layout-model</code> does not have static content</li>
	 * <li>the <code>DragBoard</code> contains the layout-model <code>data-format</code></li>
	 * </ul>
	 * @param evt	the DragEvent to investigate
	 * @return <code>true</code> if drag'n'drop is enabled for the current DragEvent, <code>false</code> else
	 */
	protected boolean isDnDEnabled(DragEvent evt) {
		//Filter for 'not-null'
		if(this.getLayoutModel()!=null &&
				//Only if in 'editing'-mode
				this.getLayoutModel().getEditState() &&
				//Only if layout-container does NOT have static content
				!this.getLayoutModel().hasStaticContent() &&
				//Check for accepted data-types of drag-content:
				//-> Layout data only !
				evt.getDragboard().getContentTypes().contains(ALayoutComponentModel.DATAFORMAT_LAYOUT_COMPONENT)) {

			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void layoutModelChanged(T oldV, T newV) {
		//Remove listeners
		if(oldV!=null) {
			oldV.getLayoutChildren().removeListener(this.getListenerChildren());
			// Removes the old model's nodes before super clears its states, so no stale children
			// remain shown.
			if(!oldV.getLayoutChildren().isEmpty()) {
				this.childrenRemoved(oldV.getLayoutChildren());
			}
		}
		super.layoutModelChanged(oldV, newV);
		//Add listeners
		if(newV!=null) {
			// Adds the listener before populating, so later changes are tracked; the existing
			// children are added once here.
			newV.getLayoutChildren().addListener(this.getListenerChildren());
			if(!newV.getLayoutChildren().isEmpty()) {
				this.childrenAdded(newV.getLayoutChildren());
			}
		}
	}

}
