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

/**
 * The Class ALayoutContainerModel.
 */
public abstract class ALayoutContainerModel extends ALayoutComponentModel implements ILayoutContainerModel
{
	/** The Constant serialVersionUID. */
	private static final long	serialVersionUID	= 1L;

	/** The map child hover listener. */
	private transient Map<ILayoutComponentModel, ChangeListener<Boolean>>															mmapChildHoverListener;

	/** The map child container hover listener. */
	private transient Map<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>>												mmapChildContainerHoverListener;

	/** The map child selected listener. */
	private transient Map<ILayoutComponentModel, ChangeListener<Boolean>>															mmapChildSelectedListener;

	/** The map child container selected listener. */
	private transient Map<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>>												mmapChildContainerSelectedListener;

	/** The m children. */
	private transient ObservableList<ILayoutComponentModel>																			mchildren;

	/** The m stack hover. */
	private transient ObservableList<ILayoutComponentModel>																			mstackHover;

	/** The m prop current selection. */
	private transient ObjectProperty<ILayoutComponentModel>																			mpropCurrentSelection;

	/** The m prop current hover. */
	private transient ObjectProperty<ILayoutComponentModel>																			mpropCurrentHover;

	/*
	 * ================================================================================
	 * Construction
	 * ================================================================================
	 */

	/**
	 * Instantiates a new layout container model.
	 */
	public ALayoutContainerModel()
	{
		// A container that selects itself becomes its own current selection. Deselecting clears
		// the selection only while this container is still the current one, so a late deselect
		// cannot wipe a selection another component has since taken.
		selectedStateProperty().addListener((p, ov, nv) ->
		{
			if(nv)
			{
				setCurrentSelection(this);
			}
			else if(!nv && this.equals(getCurrentSelection()))
			{
				setCurrentSelection(null);
			}
		});

		// Same rule as selection: hover on this container sets it as its own current hover, and
		// losing hover clears it only if it is still current.
		hoverStateProperty().addListener((p, ov, nv) ->
		{
			if(nv)
			{
				setCurrentHover(this);
			}
			else if(!nv && this.equals(getCurrentHover()))
			{
				setCurrentHover(null);
			}
		});
	}

	/*
	 * ================================================================================
	 * ILayoutContainerModel Interface
	 * ================================================================================
	 */

	/**
	 * @see com.pelbera.layout.ILayoutContainerModel#clearLayout()
	 */
	@Override
	public void clearLayout()
	{
		getLayoutChildren().clear();
	}

	/*
	 * ================================================================================
	 * Properties
	 * ================================================================================
	 */

	/**
	 * @see com.pelbera.layout.ILayoutContainerModel#currentHoverProperty()
	 */
	@Override
	public ObjectProperty<ILayoutComponentModel> currentHoverProperty()
	{
		if(mpropCurrentHover == null)
		{
			// Created lazily, with its listener, on first access, so every read and write must go
			// through this method rather than the field.
			mpropCurrentHover = new SimpleObjectProperty<ILayoutComponentModel>(this, "current hover"); //$NON-NLS-N$

			//Update the hover properties - the object that was the previous hover and the newly hovered object
			mpropCurrentHover.addListener((p, ov, nv) ->
			{
				// The previous hover always loses its hover flag. It stays in the stack while its
				// JavaFX Node is still under the pointer, so it can take hover back when the newer
				// entry goes. The layout component must be a Node, or the cast throws.
				if(ov != null)
				{
					ov.setHoverState(false);

					//remove from the stack, unless it is still hovered
					if(ov.getLayoutComponent() == null || !((Node) ov.getLayoutComponent()).isHover())
					{
						hoverStack().remove(ov);
					}
				}

				// On a null hover, the most recent remaining stack entry becomes current. That set
				// re-enters this listener, which moves that entry to the top again.
				if(nv != null)
				{
					nv.setHoverState(true);

					//reorder stack
					hoverStack().remove(nv);
					hoverStack().add(nv);
				}
				else if(!hoverStack().isEmpty())
				{
					//if no value is set
					setCurrentHover(hoverStack().get(hoverStack().size() - 1));
				}
			});
		}

		return mpropCurrentHover;
	}

	/**
	 * @see com.pelbera.layout.ILayoutContainerModel#currentSelectionProperty()
	 */
	@Override
	public ObjectProperty<ILayoutComponentModel> currentSelectionProperty()
	{
		if(mpropCurrentSelection == null)
		{
			mpropCurrentSelection = new SimpleObjectProperty<ILayoutComponentModel>(this, "current selection"); //$NON-NLS-1$

			//Update the selection properties - the object that was the previous selection and the newly selected object
			mpropCurrentSelection.addListener((p, ov, nv) ->
			{
				// Keeps the selected flags in step with the property. Setting true on the new
				// value fires its own listener back into setCurrentSelection with the same value,
				// which raises no change, so the loop stops.
				if(ov != null)
				{
					ov.setSelectedState(false);
				}

				if(nv != null)
				{
					nv.setSelectedState(true);
				}
			});
		}

		return mpropCurrentSelection;
	}

	/*
	 * ================================================================================
	 * Getters
	 * ================================================================================
	 */

	/**
	 * Gets the map child container hover listeners.
	 *
	 * @return the map child container hover listeners
	 */
	private Map<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>> getChildContainerHoverListeners()
	{
		if(mmapChildContainerHoverListener == null)
		{
			mmapChildContainerHoverListener = new HashMap<>();
		}

		return mmapChildContainerHoverListener;
	}

	/**
	 * Gets the map child container selected listeners.
	 *
	 * @return the map child container selected listeners
	 */
	private Map<ILayoutComponentModel, ChangeListener<ILayoutComponentModel>> getChildContainerSelectedListeners()
	{
		if(mmapChildContainerSelectedListener == null)
		{
			mmapChildContainerSelectedListener = new HashMap<>();
		}

		return mmapChildContainerSelectedListener;
	}

	/**
	 * Gets the map child hover listeners.
	 *
	 * @return the map child hover listeners
	 */
	private Map<ILayoutComponentModel, ChangeListener<Boolean>> getChildHoverListeners()
	{
		if(mmapChildHoverListener == null)
		{
			mmapChildHoverListener = new HashMap<>();
		}

		return mmapChildHoverListener;
	}

	/**
	 * Gets the map child selected listeners.
	 *
	 * @return the map child selected listeners
	 */
	private Map<ILayoutComponentModel, ChangeListener<Boolean>> getChildSelectedListeners()
	{
		if(mmapChildSelectedListener == null)
		{
			mmapChildSelectedListener = new HashMap<>();
		}

		return mmapChildSelectedListener;
	}

	/**
	 * @see com.pelbera.layout.ILayoutContainerModel#getCurrentHover()
	 */
	@Override
	public ILayoutComponentModel getCurrentHover()
	{
		return currentHoverProperty().get();
	}

	/**
	 * @see com.pelbera.layout.ILayoutContainerModel#getCurrentSelection()
	 */
	@Override
	public ILayoutComponentModel getCurrentSelection()
	{
		return currentSelectionProperty().get();
	}

	/* (non-Javadoc)
	 * @see com.pelbera.layout.ILayoutContainerModel#getLayoutChildren()
	 */
	@Override
	public ObservableList<ILayoutComponentModel> getLayoutChildren()
	{
		if(mchildren == null)
		{
			mchildren = FXCollections.observableArrayList();
			mchildren.addListener(new ListChangeListener<ILayoutComponentModel>()
			{
				@Override
				public void onChanged(Change<? extends ILayoutComponentModel> c)
				{
					// One Change can hold several sub-changes. Removals are handled before
					// additions, so a child replaced by itself is unhooked before it is hooked
					// again and no listener is left twice.
					while(c.next())
					{
						if(!c.getRemoved().isEmpty())
						{
							layoutChildrenRemoved(c.getRemoved());
						}

						if(!c.getAddedSubList().isEmpty())
						{
							layoutChildrenAdded(c.getAddedSubList());
						}
					}
				}
			});
		}

		return mchildren;
	}

	/**
	 * Gets the log space.
	 *
	 * @return the log space
	 */
	protected String getLogSpace()
	{
		String strReturn = ""; //$NON-NLS-1$

		if(getLayoutParent() != null)
		{
			strReturn += "    "; //$NON-NLS-1$
			// Expects the parent to be an ALayoutContainerModel. Each ancestor adds four spaces,
			// so a depth of 2 gives 8 spaces.
			strReturn += ((ALayoutContainerModel) getLayoutParent()).getLogSpace();
		}

		return strReturn;
	}

	/* (non-Javadoc)
	 * @see com.pelbera.layout.ILayoutContainerModel#hasContent()
	 */
	@Override
	public boolean hasContent()
	{
		// False for an empty list. A leaf child counts at once; a child container counts only if
		// it has content, checked recursively. The loop stops at the first hit.
		boolean fComponentPresent = false;

		for(ILayoutComponentModel cmp : getLayoutChildren())
		{
			if(cmp instanceof ILayoutContainerModel)
			{
				fComponentPresent = fComponentPresent || ((ILayoutContainerModel) cmp).hasContent();
			}
			else
			{
				fComponentPresent = true;
			}

			if(fComponentPresent)
			{
				break;
			}
		}

		return fComponentPresent;
	}

	/**
	 * @see com.pelbera.layout.ILayoutContainerModel#hasStaticContent()
	 */
	@Override
	public boolean hasStaticContent()
	{
		return false;
	}

	/**
	 * Hover added.
	 *
	 * @param lstData
	 *            the lst data
	 */
	private void hoverAdded(List<? extends ILayoutComponentModel> lstData)
	{
	}

	/**
	 * Hover removed.
	 *
	 * @param lstData
	 *            the lst data
	 */
	private void hoverRemoved(List<? extends ILayoutComponentModel> lstData)
	{
	}

	/**
	 * @see com.pelbera.layout.ILayoutContainerModel#hoverStack()
	 */
	@Override
	public ObservableList<ILayoutComponentModel> hoverStack()
	{
		if(mstackHover == null)
		{
			mstackHover = FXCollections.observableArrayList();
			mstackHover.addListener(new ListChangeListener<ILayoutComponentModel>()
			{
				@Override
				public void onChanged(Change<? extends ILayoutComponentModel> c)
				{
					while(c.next())
					{
						if(!c.getRemoved().isEmpty())
						{
							hoverRemoved(c.getRemoved());
						}

						if(!c.getAddedSubList().isEmpty())
						{
							hoverAdded(c.getAddedSubList());
						}
					}
				}
			});
		}

		return mstackHover;
	}

	/**
	 * Layout children added.
	 *
	 * @param lstData
	 *            the lst data
	 */
	private void layoutChildrenAdded(List<? extends ILayoutComponentModel> lstData)
	{
		for(ILayoutComponentModel mod : lstData)
		{
			//Set the parent and the edit property
			mod.setLayoutParent(this);

			// Setting a bound property throws, so the child is unbound first, given this
			// container's value, then bound so it follows later edit-state changes.
			mod.editStateProperty().unbind();
			mod.setEditState(getEditState());
			mod.editStateProperty().bind(editStateProperty());

			//Register current selection handler on this child
			if(mod instanceof ILayoutContainerModel)
			{
				//forward the child container's selection to this container
				ChangeListener<ILayoutComponentModel> listenerSelection = new ChangeListener<ILayoutComponentModel>()
				{
					@Override
					public void changed(ObservableValue<? extends ILayoutComponentModel> observable, ILayoutComponentModel oldValue,
							ILayoutComponentModel newValue)
					{
						// A non-null selection in a child container is forwarded upward, so every
						// ancestor holds the same selected component. Null clears here only when
						// this container's selection is the child container itself.
						if(newValue != null)
						{
							setCurrentSelection(newValue);
						}
						else if(newValue == null && mod.equals(getCurrentSelection()))
						{
							setCurrentSelection(null);
						}
					}
				};
				// Listeners are kept per child so removal can detach the same instance. The map
				// uses equals and hashCode, so two equal children share one entry.
				getChildContainerSelectedListeners().put(mod, listenerSelection);
				((ILayoutContainerModel) mod).currentSelectionProperty().addListener(listenerSelection);

				//Register hover handler
				ChangeListener<ILayoutComponentModel> listenerHover = new ChangeListener<ILayoutComponentModel>()
				{
					@Override
					public void changed(ObservableValue<? extends ILayoutComponentModel> observable, ILayoutComponentModel oldValue,
							ILayoutComponentModel newValue)
					{
						// Null is forwarded as well, so when hover ends in a child container this
						// container falls back to its own hover stack.
						setCurrentHover(newValue);
					}
				};
				getChildContainerHoverListeners().put(mod, listenerHover);
				((ILayoutContainerModel) mod).currentHoverProperty().addListener(listenerHover);
			}
			else
			{
				ChangeListener<Boolean> listenerSelection = new ChangeListener<Boolean>()
				{
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
					{
						if(newValue)
						{
							setCurrentSelection(mod);
						}
						else if(!newValue && mod.equals(getCurrentSelection()))
						{
							setCurrentSelection(null);
						}

					}
				};
				getChildSelectedListeners().put(mod, listenerSelection);
				mod.selectedStateProperty().addListener(listenerSelection);

				//Register hover handler
				ChangeListener<Boolean> listenerHover = new ChangeListener<Boolean>()
				{
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
					{
						// Only hover gained is acted on. Clearing is left to the hover property's
						// listener and the hover stack.
						if(newValue)
						{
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
	 * Layout children removed.
	 *
	 * @param lstData
	 *            the lst data
	 */
	private void layoutChildrenRemoved(List<? extends ILayoutComponentModel> lstData)
	{
		for(ILayoutComponentModel mod : lstData)
		{
			// The removed child stops following this container's edit state and keeps its last
			// value. Its layout parent is not reset here.
			mod.editStateProperty().unbind();

			if(mod instanceof ILayoutContainerModel)
			{
				//Unregister handler for current selection on the child
				((ILayoutContainerModel) mod).currentSelectionProperty().removeListener(getChildContainerSelectedListeners().remove(mod));
				((ILayoutContainerModel) mod).currentHoverProperty().removeListener(getChildContainerHoverListeners().remove(mod));
			}
			else
			{
				mod.selectedStateProperty().removeListener(getChildSelectedListeners().remove(mod));
				mod.hoverStateProperty().removeListener(getChildHoverListeners().remove(mod));
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.pelbera.layout.ILayoutContainerModel#removeComponentWithID(java.lang.String)
	 */
	@Override
	public void removeComponentWithID(String strComponentID)
	{
		List<ILayoutComponentModel> lstRemove = new ArrayList<>();

		for(ILayoutComponentModel cmp : getLayoutChildren())
		{
			// Recurses into child containers, but a container is never removed itself even when
			// its ID matches.
			if(cmp instanceof ILayoutContainerModel)
			{
				((ILayoutContainerModel) cmp).removeComponentWithID(strComponentID);
			}
			else
			{
				if(strComponentID.equals(cmp.getComponentID()))
				{
					lstRemove.add(cmp);
				}
			}
		}

		// Matches are collected first and removed after the loop, because removing from the list
		// while iterating it throws ConcurrentModificationException.
		getLayoutChildren().removeAll(lstRemove);
		lstRemove = null;
	}

	/**
	 * @see com.pelbera.layout.ILayoutContainerModel#setCurrentHover(com.pelbera.layout.ILayoutComponentModel)
	 */
	@Override
	public void setCurrentHover(ILayoutComponentModel cmp)
	{
		currentHoverProperty().set(cmp);
	}

	/**
	 * @see com.pelbera.layout.ILayoutContainerModel#setCurrentSelection(com.pelbera.layout.ILayoutComponentModel)
	 */
	@Override
	public void setCurrentSelection(ILayoutComponentModel cmp)
	{
		currentSelectionProperty().set(cmp);
	}
}
