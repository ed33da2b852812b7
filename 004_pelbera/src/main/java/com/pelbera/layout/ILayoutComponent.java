package com.pelbera.layout;

/**
 * The Interface ILayoutComponent.
 *
 * @param <T>
 *            the generic type
 */
public interface ILayoutComponent<T extends ILayoutComponentModel>
{
	/**
	 * Gets the layout model.
	 *
	 * @return the layout model
	 */
	public T getLayoutModel();

	/**
	 * Gets the type id.
	 *
	 * @return the type id
	 */
	public String getLayoutTypeID();

	/**
	 * Gets the setup pane.
	 *
	 * @return the setup pane
	 */
	public ILayoutComponentSetupPane getSetupPane();
}
