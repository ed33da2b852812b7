package com.pelbera.layout;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * Bridges models and views. It builds a view for a model or a default model for a view, and builds
 * a model from a layout XML element. The checked exceptions it declares cover reflective creation
 * and XPath reads.
 */
public interface ILayoutUtilDelegate
{
	/**
	 * Creates the component for model.
	 *
	 * @param <T>            the generic type
	 * @param layoutModel            the layout model
	 * @return the i layout component
	 */
	public <T extends ILayoutComponentModel> ILayoutComponent<T> createComponentForModel(T layoutModel);

	/**
	 * Creates the default model for component.
	 *
	 * @param <T>            the generic type
	 * @param cmp            the component
	 * @return the i layout component model
	 */
	public <T extends ILayoutComponentModel> T createDefaultModelForComponent(ILayoutComponent<T> cmp);
	
	/**
	 * Format layout component.
	 *
	 * @param elRoot the el root
	 * @return the i layout component model
	 * @throws InstantiationException the instantiation exception
	 * @throws IllegalAccessException the illegal access exception
	 * @throws XPathExpressionException the x path expression exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public ILayoutComponentModel formatLayoutComponent(Element elRoot) throws InstantiationException, IllegalAccessException, XPathExpressionException, IllegalArgumentException, IOException;

}
