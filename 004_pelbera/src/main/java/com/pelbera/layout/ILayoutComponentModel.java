package com.pelbera.layout;

import java.io.IOException;
import java.io.Serializable;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * Model side of a layout component, kept apart from its JavaFX view, which is reached through
 * getLayoutComponent. Setters that return the model allow chaining. getLayoutXML and setLayoutXML
 * carry the persisted state. Once the model is added to an ALayoutContainerModel, its edit state
 * is bound to the parent, so setEditState throws until it is removed or unbound. Its selected and
 * hover flags are watched by the parent to drive the parent's current selection and hover. Models
 * are Serializable, yet container state such as children and listeners is transient and rebuilt
 * lazily after deserialization.
 */
public interface ILayoutComponentModel extends Serializable
{
	/**
	 * Component id property.
	 *
	 * @return the string property
	 */
	StringProperty componentIDProperty();

	/**
	 * Component human text property
	 * @return the string property
	 */
	StringProperty componentHumanTextProperty();
	
	/**
	 * Copy layout.
	 *
	 * @return the i layout
	 * @throws InstantiationException the instantiation exception
	 * @throws IllegalAccessException the illegal access exception
	 * @throws XPathExpressionException the x path expression exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	ILayoutComponentModel copyLayoutModel() throws InstantiationException, IllegalAccessException, XPathExpressionException, IllegalArgumentException, IOException;

	/**
	 * Edit state property.
	 *
	 * @return the boolean property
	 */
	BooleanProperty editStateProperty();

	/**
	 * Gets the component id.
	 *
	 * @return the component id
	 */
	String getComponentID();

	/**
	 * Gets the data model VIID.
	 *
	 * @return the data model VIID
	 */
	String getDataModelVIID();

	/**
	 * Gets the edits the state.
	 *
	 * @return the edits the state
	 */
	boolean getEditState();

	/**
	 * Gets the hover state.
	 *
	 * @return the hover state
	 */
	boolean getHoverState();

	/**
	 * Gets the input pane uid.
	 *
	 * @return the input pane uid
	 */
	String getInputPaneUID();

	/**
	 * Gets the input reference uid.
	 *
	 * @return the input reference uid
	 */
	String getInputReferenceUID();

	/**
	 * Gets the layout component.
	 *
	 * @return the layout component
	 */
	ILayoutComponent<? extends ILayoutComponentModel> getLayoutComponent();

	/**
	 * Gets the layout parent.
	 *
	 * @return the layout parent
	 */
	ILayoutContainerModel getLayoutParent();

	/**
	 * Gets the layout type id.
	 *
	 * @return the layout type id
	 */
	String getLayoutTypeID();

	/**
	 * Gets the layout XML.
	 *
	 * @return the layout XML
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	Element getLayoutXML() throws IOException;

	/**
	 * Gets the selected state.
	 *
	 * @return the selected state
	 */
	boolean getSelectedState();

	/**
	 * Gets the type name.
	 *
	 * @return the type name
	 */
	String getTypeName();

	/**
	 * Layout component property.
	 *
	 * @return the object property
	 */
	ObjectProperty<ILayoutComponent<? extends ILayoutComponentModel>> layoutComponentProperty();

	/**
	 * Hover state property.
	 *
	 * @return the boolean property
	 */
	BooleanProperty hoverStateProperty();

	/**
	 * Input reference uid property.
	 *
	 * @return the string property
	 */
	StringProperty inputReferenceUIDProperty();

	/**
	 * Selected state property.
	 *
	 * @return the boolean property
	 */
	BooleanProperty selectedStateProperty();

	/**
	 * Sets the component id.
	 *
	 * @param strComponentID the str component id
	 * @return the i layout component
	 */
	ILayoutComponentModel setComponentID(String strComponentID);

	/**
	 * Sets the data model VIID.
	 *
	 * @param viid the new data model VIID
	 */
	void setDataModelVIID(String viid);

	/**
	 * Sets the edits the state.
	 *
	 * @param fEditState the f edit state
	 * @return the i layout component
	 */
	ILayoutComponentModel setEditState(boolean fEditState);

	/**
	 * Sets the hover state.
	 *
	 * @param fHoverState the f hover state
	 * @return the i layout component
	 */
	ILayoutComponentModel setHoverState(boolean fHoverState);

	/**
	 * Sets the input pane uid.
	 *
	 * @param strUID the new input pane uid
	 */
	void setInputPaneUID(String strUID);

	/**
	 * Sets the input reference uid.
	 *
	 * @param inputReferenceUID the new input reference uid
	 */
	void setInputReferenceUID(String inputReferenceUID);

	/**
	 * Sets the layout component.
	 *
	 * @param cmp the new layout component
	 */
	void setLayoutComponent(ILayoutComponent<? extends ILayoutComponentModel> cmp);

	/**
	 * Sets the layout parent.
	 *
	 * @param modLayout the new layout parent
	 */
	void setLayoutParent(ILayoutContainerModel modLayout);

	/**
	 * Sets the layout XML.
	 *
	 * @param elRoot the new layout XML
	 * @throws XPathExpressionException the x path expression exception
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	void setLayoutXML(Element elRoot) throws XPathExpressionException, IllegalArgumentException;

	/**
	 * Sets the selected state.
	 *
	 * @param fSelectedState the f selected state
	 * @return the i layout component
	 */
	ILayoutComponentModel setSelectedState(boolean fSelectedState);

	/**
	 * type name property
	 * @return the string property
	 */
	StringProperty typeNameProperty();

}
