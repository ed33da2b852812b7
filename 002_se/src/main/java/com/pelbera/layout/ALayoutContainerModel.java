/*
 * Implements a layout container that holds an observable list of child models and merges their
 * selection and hover into two properties of its own. When a child is added, the container sets
 * itself as the child's parent and binds the child's edit state to its own. It also attaches
 * listeners that copy the child's selection and hover into this container. Nested containers pass
 * their current selection and hover up in the same way. Current hover keeps a hover stack, most
 * recent entry last, so that clearing the hover can fall back to an entry that is still hovered.
 * Every collection and property is created on its first access.
 */
package com.pelbera.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public abstract class ALayoutContainerModel extends ALayoutComponentModel implements ILayoutContainerModel {
	private static final long serialVersionUID = 1L;

	/**
	 * These maps are keyed by child and hold the exact listener object added in
	 * layoutChildrenAdded, because removeListener only detaches the identical instance.
	 */
	private transient Map<ILayoutComponentModel,ChangeListener<Boolean>> mmapChildHoverListener;
	private transient Map<ILayoutComponentModel,ChangeListener<ILayoutComponentModel>> mmapChildContainerHoverListener;
	private transient Map<ILayoutComponentModel,ChangeListener<Boolean>> mmapChildSelectedListener;
	private transient Map<ILayoutComponentModel,ChangeListener<ILayoutComponentModel>> mmapChildContainerSelectedListener;
	private transient ObservableList<ILayoutComponentModel> mchildren;
	private transient ObservableList<ILayoutComponentModel> mstackHover;
	private transient ObjectProperty<ILayoutComponentModel> mpropCurrentSelection;
	private transient ObjectProperty<ILayoutComponentModel> mpropCurrentHover;

	public ALayoutContainerModel() {
		super();

		// Turning this container's own selected flag off clears the current selection only while
		// it still points here, so a later selection made elsewhere survives.
		this.selectedStateProperty().addListener((observable, oldValue, newValue) -> {
			if(((Boolean)newValue).booleanValue()) {
				setCurrentSelection(this);
			}
			else if(!((Boolean)newValue).booleanValue() && this.equals(getCurrentSelection())) {
				setCurrentSelection(null);
			}
		});

		// Hover follows the same rule as selection: gaining hover claims the current hover, and
		// losing it clears the hover only if it is still this container.
		this.hoverStateProperty().addListener((observable, oldValue, newValue) -> {
			if(((Boolean)newValue).booleanValue()) {
				setCurrentHover(this);
			}
			else if(!((Boolean)newValue).booleanValue() && this.equals(getCurrentHover())) {
				setCurrentHover(null);
			}
		});
	}

	@Override
	public void clearLayout() {
		getLayoutChildren().clear();
	}

	@Override
	public ObjectProperty<ILayoutComponentModel> currentHoverProperty() {
		if(mpropCurrentHover == null) {
			// Runs on each change of the current hover and keeps the hover flags and the hover
			// stack in step with the new value.
			mpropCurrentHover = new SimpleObjectProperty<ILayoutComponentModel>(this, "current hover");
			mpropCurrentHover.addListener((observable, oldValue, newValue) -> {
				ILayoutComponentModel oldV = (ILayoutComponentModel)oldValue;
				ILayoutComponentModel newV = (ILayoutComponentModel)newValue;

				// Example: stack [A, B] with B current, then the hover is set to null; if B's node
				// is no longer hovered, B is dropped, and the fallback sets A, which re-runs this
				// listener and moves A back to the end.
				if(oldV != null) {
					oldV.setHoverState(false);
					// The old entry stays on the stack only while its JavaFX node still reports
					// hover, for example when the pointer moves from a container into a child
					// inside it.
					if(oldV.getLayoutComponent() == null || !((Node)oldV.getLayoutComponent()).isHover())
						hoverStack().remove(oldV);
				}
				if(newV != null) {
					newV.setHoverState(true);
					// Removing before adding moves the entry to the end, so the stack holds no
					// duplicates and its last element is always the newest hover.
					hoverStack().remove(newV);
					hoverStack().add(newV);
				}
				else if(!hoverStack().isEmpty()) {
					// fall back to the most recent entry still hovered
					setCurrentHover(hoverStack().get(hoverStack().size() - 1));
				}
			});
		}
		return(mpropCurrentHover);
	}

	@Override
	public ObjectProperty<ILayoutComponentModel> currentSelectionProperty() {
		if(mpropCurrentSelection == null) {
			mpropCurrentSelection = new SimpleObjectProperty<ILayoutComponentModel>(this, "current selection");
			// The old value is unflagged before the new one is flagged, so only the current value
			// of this property is marked selected.
			mpropCurrentSelection.addListener((observable, oldValue, newValue) -> {
				ILayoutComponentModel oldV = (ILayoutComponentModel)oldValue;
				ILayoutComponentModel newV = (ILayoutComponentModel)newValue;

				if(oldV != null)
					oldV.setSelectedState(false);
				if(newV != null)
					newV.setSelectedState(true);
			});
		}
		return(mpropCurrentSelection);
	}

	/**
	 * The four listener maps are each created on first use.
	 */
	private Map<ILayoutComponentModel,ChangeListener<ILayoutComponentModel>> getChildContainerHoverListeners() {
		if(mmapChildContainerHoverListener == null)
			mmapChildContainerHoverListener = new HashMap<>();
		return(mmapChildContainerHoverListener);
	}

	private Map<ILayoutComponentModel,ChangeListener<ILayoutComponentModel>> getChildContainerSelectedListeners() {
		if(mmapChildContainerSelectedListener == null)
			mmapChildContainerSelectedListener = new HashMap<>();
		return(mmapChildContainerSelectedListener);
	}

	private Map<ILayoutComponentModel,ChangeListener<Boolean>> getChildHoverListeners() {
		if(mmapChildHoverListener == null)
			mmapChildHoverListener = new HashMap<>();
		return(mmapChildHoverListener);
	}

	private Map<ILayoutComponentModel,ChangeListener<Boolean>> getChildSelectedListeners() {
		if(mmapChildSelectedListener == null)
			mmapChildSelectedListener = new HashMap<>();
		return(mmapChildSelectedListener);
	}

	@Override
	public ILayoutComponentModel getCurrentHover() {
		return(this.currentHoverProperty().get());
	}

	@Override
	public ILayoutComponentModel getCurrentSelection() {
		return(this.currentSelectionProperty().get());
	}

	@Override
	public ObservableList<ILayoutComponentModel> getLayoutChildren() {
		// A replace change reports both removed and added items, and removal is handled first, so
		// outgoing children are detached before incoming ones are wired.
		if(mchildren == null) {
			mchildren = FXCollections.observableArrayList();
			mchildren.addListener(new ListChangeListener<ILayoutComponentModel>() {
				@Override
				public void onChanged(Change<? extends ILayoutComponentModel> c) {
					while(c.next()) {
						if(!c.getRemoved().isEmpty())
							layoutChildrenRemoved(c.getRemoved());
						if(!c.getAddedSubList().isEmpty())
							layoutChildrenAdded(c.getAddedSubList());
					}
				}
			});
		}
		return(mchildren);
	}

	/**
	 * Adds four spaces for each ancestor, for example eight spaces for a container two levels
	 * below a container that has no parent.
	 */
	protected String getLogSpace() {
		String logSpace = "";

		if(this.getLayoutParent() != null) {
			logSpace += "    ";
			logSpace += ((ALayoutContainerModel)this.getLayoutParent()).getLogSpace();
		}
		return(logSpace);
	}

	@Override
	public boolean hasContent() {
		// A leaf child counts as content at once, while a child container counts only if its own
		// subtree holds a leaf, so a tree of empty containers reports false; the loop stops at the
		// first hit.
		boolean fComponentPresent = false;

		for(ILayoutComponentModel cmp:this.getLayoutChildren()) {
			if(cmp instanceof ILayoutContainerModel) {
				fComponentPresent = fComponentPresent || ((ILayoutContainerModel)cmp).hasContent();
			}
			else
				fComponentPresent = true;

			if(fComponentPresent)
				break;
		}
		return(fComponentPresent);
	}

	@Override
	public boolean hasStaticContent() {
		return(false);
	}

	private void hoverAdded(List<? extends ILayoutComponentModel> lstData) {
	}

	private void hoverRemoved(List<? extends ILayoutComponentModel> lstData) {
	}

	@Override
	public ObservableList<ILayoutComponentModel> hoverStack() {
		// Ordered from oldest to newest hover; the current-hover listener maintains it.
		if(mstackHover == null) {
			mstackHover = FXCollections.observableArrayList();
			mstackHover.addListener(new ListChangeListener<ILayoutComponentModel>() {
				@Override
				public void onChanged(Change<? extends ILayoutComponentModel> c) {
					while(c.next()) {
						if(c.getRemoved().isEmpty())
							hoverRemoved(c.getRemoved());
						if(!c.getAddedSubList().isEmpty())
							hoverAdded(c.getAddedSubList());

					}
				}
			});
		}
		return(mstackHover);
	}

	/**
	 * The edit state is unbound first because setting a bound property throws; its value is then
	 * copied and the property rebound so it follows this container.
	 */
	private void layoutChildrenAdded(List<? extends ILayoutComponentModel> lstData) {
		for(ILayoutComponentModel mod:lstData) {
			mod.setLayoutParent(this);
			mod.editStateProperty().unbind();
			mod.setEditState(this.getEditState());
			mod.editStateProperty().bind(this.editStateProperty());

			// Child containers are watched through their merged selection and hover, so a change
			// anywhere in their subtree reaches this container; leaves are watched through their
			// own boolean flags.
			if(mod instanceof ILayoutContainerModel) {
				ChangeListener<ILayoutComponentModel> listenerSelection = new ChangeListener<ILayoutComponentModel>() {
					@Override
					public void changed(ObservableValue<? extends ILayoutComponentModel> observable, ILayoutComponentModel oldValue, ILayoutComponentModel newValue) {
						// A non-null selection inside the child is adopted here; a null one clears
						// this container's selection only when that selection is the child
						// container itself.
						if(newValue != null)
							setCurrentSelection(newValue);
						else if(newValue == null && mod.equals(getCurrentSelection())) {
							setCurrentSelection(null);
						}
					}
				};
				getChildContainerSelectedListeners().put(mod, listenerSelection);
				((ILayoutContainerModel)mod).currentSelectionProperty().addListener(listenerSelection);

				ChangeListener<ILayoutComponentModel> listenerHover = new ChangeListener<ILayoutComponentModel>() {
					@Override
					public void changed(ObservableValue<? extends ILayoutComponentModel> observable, ILayoutComponentModel oldValue, ILayoutComponentModel newValue) {
						// The child's hover is copied as is, null included, and a null hover makes
						// this container fall back through its own stack.
						setCurrentHover(newValue);
					}
				};
				getChildContainerHoverListeners().put(mod, listenerHover);
				((ILayoutContainerModel)mod).currentHoverProperty().addListener(listenerHover);
			}
			else {
				ChangeListener<Boolean> listenerSelection = new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
						// A leaf turning selected takes the selection; turning unselected clears
						// it only if that leaf is still the current selection.
						if(newValue)
							setCurrentSelection(mod);
						else if(!newValue && mod.equals(getCurrentSelection())) {
							setCurrentSelection(null);
						}
					}
				};
				getChildSelectedListeners().put(mod, listenerSelection);
				mod.selectedStateProperty().addListener(listenerSelection);

				ChangeListener<Boolean> listenerHover = new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
						// Only gaining hover is passed up, so a leaf losing hover does not clear
						// the current hover from this listener.
						if(newValue)
							setCurrentHover(mod);
					}
				};
				getChildHoverListeners().put(mod, listenerHover);
				mod.hoverStateProperty().addListener(listenerHover);
			}
		}
	}

	private void layoutChildrenRemoved(List<? extends ILayoutComponentModel> lstData) {
		// Undoes the wiring from layoutChildrenAdded and drops the map entries; the child's layout
		// parent is left unchanged.
		for(ILayoutComponentModel mod:lstData) {
			mod.editStateProperty().unbind();

			if(mod instanceof ILayoutContainerModel) {
				((ILayoutContainerModel)mod).currentSelectionProperty().removeListener(getChildContainerSelectedListeners().remove(mod));
				((ILayoutContainerModel)mod).currentHoverProperty().removeListener(getChildContainerHoverListeners().remove(mod));
			}
			else {
				mod.selectedStateProperty().removeListener(getChildSelectedListeners().remove(mod));
				mod.hoverStateProperty().removeListener(getChildHoverListeners().remove(mod));
			}
		}
	}

	@Override
	public void removeComponentWithID(String strComponentID) {
		// Child containers are searched recursively among their own children, and only leaf
		// children are compared by ID here; matches are removed after the loop so the list is not
		// changed while it is being iterated.
		List<ILayoutComponentModel> lstRemove = new ArrayList<>();

		for(ILayoutComponentModel cmp:getLayoutChildren()) {
			if(cmp instanceof ILayoutContainerModel)
				((ILayoutContainerModel)cmp).removeComponentWithID(strComponentID);
			else if(strComponentID.equals(cmp.getComponentID()))
				lstRemove.add(cmp);
		}

		getLayoutChildren().removeAll(lstRemove);
		lstRemove = null;
	}

	@Override
	public void setCurrentHover(ILayoutComponentModel cmp) {
		// Setting goes through the property so its listener updates the hover flags and the hover
		// stack.
		this.currentHoverProperty().set(cmp);
	}

	@Override
	public void setCurrentSelection(ILayoutComponentModel cmp) {
		this.currentSelectionProperty().set(cmp);
	}
}
