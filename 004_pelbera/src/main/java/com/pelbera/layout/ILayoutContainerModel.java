package com.pelbera.layout;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

/**
 * The Interface ILayoutContainerModel.
 */
public interface ILayoutContainerModel extends ILayoutComponentModel
{
	/**
	 * Clear layout.
	 */
	public void clearLayout();

	/**
	 * Current hover property.
	 *
	 * @return the object property
	 */
	public ObjectProperty<ILayoutComponentModel> currentHoverProperty();

	/**
	 * Current selection property.
	 *
	 * @return the object property
	 */
	public ObjectProperty<ILayoutComponentModel> currentSelectionProperty();

	/**
	 * Gets the current hover.
	 *
	 * @return the current hover
	 */
	public ILayoutComponentModel getCurrentHover();

	/**
	 * Gets the current selection.
	 *
	 * @return the current selection
	 */
	public ILayoutComponentModel getCurrentSelection();

	/**
	 * Gets the layout children.
	 *
	 * @return the layout children
	 */
	public ObservableList<ILayoutComponentModel> getLayoutChildren();

	/**
	 * Checks for content.
	 *
	 * @return true, if successful
	 */
	public boolean hasContent();

	/**
	 * Checks for static content.
	 *
	 * @return true, if successful
	 */
	public boolean hasStaticContent();

	/**
	 * Hover stack.
	 *
	 * @return the observable list
	 */
	public ObservableList<ILayoutComponentModel> hoverStack();

	/**
	 * Removes the component with id.
	 *
	 * @param strComponentID
	 *            the str component id
	 */
	public void removeComponentWithID(String strComponentID);

	/**
	 * Sets the current hover.
	 *
	 * @param cmp
	 *            the new current hover
	 */
	public void setCurrentHover(ILayoutComponentModel cmp);

	/**
	 * Sets the current selection.
	 *
	 * @param cmp
	 *            the new current selection
	 */
	public void setCurrentSelection(ILayoutComponentModel cmp);
}
