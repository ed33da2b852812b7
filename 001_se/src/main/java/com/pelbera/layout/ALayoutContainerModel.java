/*
 * A container model that keeps an observable list of child layout models and tracks which
 * component in its subtree is currently selected and which is hovered. When a child is added, its
 * parent is set and its edit state is bound to this container's. Listeners are also attached: to
 * the current-selection and current-hover properties for nested containers, and to the selected
 * and hover flags for leaf components. Each change therefore moves up through every ancestor
 * container. Removing a child detaches the same listener instances, which are kept in per-child
 * maps. Hover also keeps a stack, so that clearing the hover falls back to the most recent entry
 * that is still hovered.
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
	/**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each map holds the listener attached to a child, keyed by that child, so removal can detach
	 * exactly that instance. Adding the same child twice keeps only the second listener in the
	 * map.
	 */
	private transient Map<ILayoutComponentModel, ChangeListener<Boolean>> mmapChildHoverListener;
	private transient Map<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>> mmapChildContainerHoverListener;
	private transient Map<ILayoutComponentModel, ChangeListener<Boolean>> mmapChildSelectedListener;
	private transient Map<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>> mmapChildContainerSelectedListener;
	
	/**
	 * All these fields are transient and created lazily in their getters, so after deserialization
	 * they start null and are rebuilt on first access. Always read them through the getters.
	 */
	private transient ObservableList<ILayoutComponentModel> mchildren;
	private transient ObservableList<ILayoutComponentModel> mstackHover;
	private transient ObjectProperty<ILayoutComponentModel> mpropCurrentSelection;
	private transient ObjectProperty<ILayoutComponentModel> mpropCurrentHover;

	/**
	 * Feeds this container's own selected and hover flags into its current-selection and
	 * current-hover properties. A false flag clears the property only while this container is
	 * still the current value, so another component's selection is not wiped.
	 */
	public ALayoutContainerModel() {
		this.selectedStateProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)->{
			if(newValue) {
				setCurrentSelection(this);
			} else if(newValue == false && this.equals(getCurrentSelection())) {
				setCurrentSelection(null);
			}
		});
		
		this.hoverStateProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)->{
			if(newValue) {
				setCurrentHover(this);
			} else if(newValue == false && this.equals(getCurrentHover())) {
				setCurrentHover(null);
			}
		});
	}

	@Override
	public void clearLayout() {
		// Clearing fires the list listener, which runs layoutChildrenRemoved for every child and
		// detaches their listeners.
		getLayoutChildren().clear();
	}

	@Override
	public ObjectProperty<ILayoutComponentModel> currentHoverProperty() {
		if(mpropCurrentHover == null) {
			// The listener is attached only once, when the property is first created.
			mpropCurrentHover = new SimpleObjectProperty<ILayoutComponentModel>(this, "current hover");
			mpropCurrentHover.addListener((ObservableValue<? extends ILayoutComponentModel> observable, ILayoutComponentModel oldValue, ILayoutComponentModel newValue)->{
				if(oldValue != null) {
					oldValue.setHoverState(false);
					// The old entry loses its hover flag but stays on the stack while its JavaFX
					// node still reports hover. It is dropped if it has no component or its node
					// is no longer hovered. The cast assumes the component is a Node.
					if(oldValue.getLayoutComponent() == null || (! ((Node)oldValue.getLayoutComponent()).isHover())) {
						hoverStack().remove(oldValue);
					}
				}
				if(newValue != null) {
					newValue.setHoverState(true);
					// Remove-then-add moves the entry to the top without duplicating it.
					hoverStack().remove(newValue);
					hoverStack().add(newValue);
				} else if(! hoverStack().isEmpty()) {
					setCurrentHover(hoverStack().get(hoverStack().size() - 1));
				}
			});
		}
		return mpropCurrentHover;
	}

	@Override
	public ObjectProperty<ILayoutComponentModel> currentSelectionProperty() {
		if(mpropCurrentSelection == null) {
			mpropCurrentSelection = new SimpleObjectProperty<ILayoutComponentModel>(this, "current selection");
			mpropCurrentSelection.addListener((ObservableValue<? extends ILayoutComponentModel> observable, ILayoutComponentModel oldValue, ILayoutComponentModel newValue)->{
				if(oldValue != null) {
					// Selection is exclusive: the previous component is deselected before the new
					// one is marked.
					oldValue.setSelectedState(false);
				}
				if(newValue != null) {
					newValue.setSelectedState(true);
				}
			});
		}
		return mpropCurrentSelection;
	}
	
	/**
	 * Lazily created, like the other listener maps below.
	 */
	private Map<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>> getChildContainerHoverListeners() {
		if(mmapChildContainerHoverListener == null) {
			mmapChildContainerHoverListener = new HashMap<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>>();
		}
		return mmapChildContainerHoverListener;
	}
	
	private Map<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>> getChildContainerSelectedListeners() {
		if(mmapChildContainerSelectedListener == null) {
			mmapChildContainerSelectedListener = new HashMap<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>>();
		}
		return mmapChildContainerSelectedListener;
	}
	
	private Map<ILayoutComponentModel, ChangeListener<Boolean>> getChildHoverListeners() {
		if(mmapChildHoverListener == null) {
			mmapChildHoverListener = new HashMap<ILayoutComponentModel, ChangeListener<Boolean>>();
		}
		return mmapChildHoverListener;
	}
	
	private Map<ILayoutComponentModel, ChangeListener<Boolean>> getChildSelectedListeners() {
		if(mmapChildSelectedListener == null) {
			mmapChildSelectedListener = new HashMap<ILayoutComponentModel, ChangeListener<Boolean>>();
		}
		return mmapChildSelectedListener;
	}

	@Override
	public ILayoutComponentModel getCurrentHover() {
		// Going through the property creates it and its listener on first read.
		return currentHoverProperty().get();
	}

	@Override
	public ILayoutComponentModel getCurrentSelection() {
		return currentSelectionProperty().get();
	}

	@Override
	public ObservableList<ILayoutComponentModel> getLayoutChildren() {
		if(mchildren == null) {
			mchildren = FXCollections.observableArrayList();
			mchildren.addListener(new ListChangeListener<ILayoutComponentModel>() {
				@SuppressWarnings("unchecked")
				@Override
				public void onChanged(Change<? extends ILayoutComponentModel> c) {
					// A single change can carry both removals and additions, as with a replace.
					// Removed children are handled first, so old listeners are detached before new
					// ones are attached. The unchecked casts are needed because Change exposes
					// wildcard-typed lists.
					while(c.next()) {
						if(! c.getRemoved().isEmpty()) {
							layoutChildrenRemoved((List<? extends ILayoutComponentModel>)c.getRemoved());
						}
						if(! c.getAddedSubList().isEmpty()) {
							layoutChildrenAdded((List<? extends ILayoutComponentModel>)c.getAddedSubList());
						}
					}
				}
			});
		}
		return mchildren;
	}
	
	/**
	 * Builds four spaces per ancestor, for example eight for a grandchild. Every ancestor must be
	 * an ALayoutContainerModel, or the cast throws.
	 */
	protected String getLogSpace() {
		String str = "";
		if(getLayoutParent() != null) {
			str += "    ";
			str += ((ALayoutContainerModel)getLayoutParent()).getLogSpace();
		}
		return str;
	}

	@Override
	public boolean hasContent() {
		boolean fComponentPresent = false;
		for(Object cmp : getLayoutChildren()) {
			if(cmp instanceof ILayoutContainerModel) {
				fComponentPresent = fComponentPresent || ((ILayoutContainerModel)cmp).hasContent();
			} else {
				fComponentPresent = true;
			}
			if(fComponentPresent) {
				break;
			}
		}
		return fComponentPresent;
	}

	@Override
	public boolean hasStaticContent() {
		// LayoutGridModel overrides this to return true.
		return false;
	}
	
	private void hoverAdded(List<? extends ILayoutComponentModel> lstData) {
	
	}
	
	private void hoverRemoved(List<? extends ILayoutComponentModel> lstData) {
		
	}

	@Override
	public ObservableList<ILayoutComponentModel> hoverStack() {
		if(mstackHover == null) {
			mstackHover = FXCollections.observableArrayList();
			mstackHover.addListener(new ListChangeListener<ILayoutComponentModel>() {
				@SuppressWarnings("unchecked")
				@Override
				public void onChanged(Change<? extends ILayoutComponentModel> c) {
					while(c.next()) {
						if(c.getRemoved().isEmpty()) {
							hoverRemoved((List<? extends ILayoutComponentModel>)c.getRemoved());
						}
						if(! c.getAddedSubList().isEmpty()) {
							hoverAdded((List<? extends ILayoutComponentModel>)c.getAddedSubList());
						}
					}
				}
			});
		}
		return mstackHover;
	}

	private void layoutChildrenAdded(List<? extends ILayoutComponentModel> lstData) {
		for(ILayoutComponentModel mod : lstData) {
			mod.setLayoutParent(this);
			// The unbind must come before setEditState, because JavaFX throws when setting a bound
			// property. The value is copied and then bound so it follows this container from then
			// on.
			mod.editStateProperty().unbind();
			mod.setEditState(getEditState());
			mod.editStateProperty().bind(this.editStateProperty());
			if(mod instanceof ILayoutContainerModel) {
				// A non-null selection inside a nested container becomes this container's
				// selection too. A null clears it here only while this container's selection
				// equals the child container itself.
				ChangeListener<ILayoutComponentModel> listenerSelection = new ChangeListener<ILayoutComponentModel>() {
					@Override
					public void changed(ObservableValue<? extends ILayoutComponentModel> observable, ILayoutComponentModel oldValue, ILayoutComponentModel newValue) {
						if(newValue != null) {
							setCurrentSelection(newValue);
						} else if(newValue == null && mod.equals(getCurrentSelection())) {
							setCurrentSelection(null);
						}
					}
				};
				getChildContainerSelectedListeners().put(mod, listenerSelection);
				((ILayoutContainerModel)mod).currentSelectionProperty().addListener(listenerSelection);
				// Forwards the nested hover value as is, including null, so clearing it also runs
				// the stack fallback here.
				ChangeListener<ILayoutComponentModel> listenerHover = new ChangeListener<ILayoutComponentModel>() {
					@Override
					public void changed(ObservableValue<? extends ILayoutComponentModel> observable, ILayoutComponentModel oldValue, ILayoutComponentModel newValue) {
						setCurrentHover(newValue);
					}
				};
				getChildContainerHoverListeners().put(mod, listenerHover);
				((ILayoutContainerModel)mod).currentHoverProperty().addListener(listenerHover);
			} else {
				// A leaf turning selected becomes current. Turning unselected clears the selection
				// only if that leaf is still current.
				ChangeListener<Boolean> listenerSelection = new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
						if(newValue) {
							setCurrentSelection(mod);
						} else if(newValue == false && mod.equals(getCurrentSelection())) {
							setCurrentSelection(null);
						}
					}
				};
				getChildSelectedListeners().put(mod, listenerSelection);
				mod.selectedStateProperty().addListener(listenerSelection);
				// Only gaining hover is forwarded. Losing it is handled by the current-hover
				// listener's stack logic.
				ChangeListener<Boolean> listenerHover = new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
						if(newValue) {
							setCurrentHover(mod);
						}
					}
				};
				getChildHoverListeners().put(mod, listenerHover);
				mod.hoverStateProperty().addListener(listenerHover);
			}
		}
	}
	
	/**
	 * Map.remove both forgets and returns the listener stored at add time, so exactly that
	 * instance is detached.
	 */
	private void layoutChildrenRemoved(List<? extends ILayoutComponentModel> lstData) {
		for(ILayoutComponentModel mod : lstData) {
			mod.editStateProperty().unbind();
			if(mod instanceof ILayoutContainerModel) {
				((ILayoutContainerModel)mod).currentSelectionProperty().removeListener(getChildContainerSelectedListeners().remove(mod));
				((ILayoutContainerModel)mod).currentHoverProperty().removeListener(getChildContainerHoverListeners().remove(mod));
			} else {
				mod.selectedStateProperty().removeListener(getChildSelectedListeners().remove(mod));
				mod.hoverStateProperty().removeListener(getChildHoverListeners().remove(mod));
			}
		}
	}

	@Override
	public void removeComponentWithID(String strComponentID) {
		// Matches are collected and removed after the loop, because changing the list during the
		// for-each would throw ConcurrentModificationException. Nested containers remove their own
		// matches recursively, and a container child is never matched by its own ID.
		List<ILayoutComponentModel> lstRemove = new ArrayList<ILayoutComponentModel>();
		for(ILayoutComponentModel cmp : getLayoutChildren()) {
			if(cmp instanceof ILayoutContainerModel) {
				((ILayoutContainerModel)cmp).removeComponentWithID(strComponentID);
			} else if(strComponentID.equals(cmp.getComponentID())){
				lstRemove.add(cmp);
			}
		}
		getLayoutChildren().removeAll(lstRemove);
		lstRemove = null;
	}

	@Override
	public void setCurrentHover(ILayoutComponentModel cmp) {
		// Setting the property runs its listener, which updates hover flags and the hover stack.
		currentHoverProperty().set(cmp);
	}

	@Override
	public void setCurrentSelection(ILayoutComponentModel cmp) {
		// Setting the property runs its listener, which updates the selected flags.
		currentSelectionProperty().set(cmp);
	}

}
