package com.pelbera.layout;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.input.DataFormat;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ALayoutComponentModel implements ILayoutComponentModel {

	/**
	 * For serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Flavor of the layout component.
	 */
	public static final DataFormat DATAFORMAT_LAYOUT_COMPONENT =  new DataFormat("object/layoutcomponent");
	
	/** The layout component that this model is based upon. */
	private transient ObjectProperty<ILayoutComponent<? extends ILayoutComponentModel>> mpropLayoutComponent;
				
	/** The layout model this model depends. */
	private transient ObjectProperty<ILayoutContainerModel> mpropLayoutParent;

	/** The data model view identifier. */
	private transient StringProperty mpropDataModelVIID;
	
	/** The artifact input ref identifier. */
	private transient StringProperty mpropInputReferenceUID;
	
	/** The artifact input pane identifier. */
	private transient StringProperty mpropInputPaneUID;

	/** The ID of the layout component. */
	private transient StringProperty mpropComponentID;
	
	/** <code>true</code> when the component id has been set by the user, <code>false</code> otherwise */
	private transient boolean mfComponentIDSet;
	
	/**
	 * Human text label for the target element.  Used to display something nicer to people than the ID.  This is derived from the ID
	 * and the typeName from the layout component.
	 */
	private transient StringProperty mpropComponentHumanText;
	
	/** The type name of the component. */
	private transient StringProperty mpropTypeName;
	
	/** True if in edit state, false otherwise. */
	private transient BooleanProperty mpropEditState;
	
	/** True if the item is in a "hover" state, false otherwise. */
	private transient BooleanProperty mpropHoverState;
	
	/** The selected state. */
	private transient BooleanProperty mpropSelectedState;

	@Override
	public StringProperty componentIDProperty() {

		// Created lazily with a random UUID, so every model has an ID even before one is assigned
		// or read from XML.
		if (mpropComponentID == null)
			mpropComponentID = new SimpleStringProperty(this, "component ID", UUID.randomUUID().toString());
		return mpropComponentID;
	}

	@Override
	public StringProperty componentHumanTextProperty() {

		if (mpropComponentHumanText == null) {
			
			mpropComponentHumanText = new SimpleStringProperty(this, "component human text");
			
			// Bind to our component ID and our base name.
			mpropComponentHumanText.bind(Bindings.createStringBinding(() -> !mfComponentIDSet ? getTypeName() : getComponentID(), 
								componentIDProperty(), typeNameProperty()));
		}
		return mpropComponentHumanText;
	}
	
	@Override
	public ALayoutComponentModel copyLayoutModel() throws InstantiationException, IllegalAccessException, XPathExpressionException, IllegalArgumentException, IOException {

		// Needs a public no-argument constructor in the subclass; the copy is rebuilt from the XML
		// form, so transient state such as parent, component, edit, hover and selection is not
		// carried over.
		ALayoutComponentModel cmp = getClass().newInstance();
		cmp.setLayoutXML(getLayoutXML());
		return cmp;
	}

	/**
	 * Return a string representing the default type name for a component.
	 *
	 * @return the default type name
	 */
	protected abstract String createDefaultTypeName();
			
	/**
	 * Getter/setter/property for data model view ID.
	 * 
	 * @return the data model VIID property.
	 */
	private StringProperty dataModelVIIDProperty() {
		
		if (mpropDataModelVIID == null) 
			mpropDataModelVIID = new SimpleStringProperty(this, "data model VIID", "");
		return mpropDataModelVIID;
	}
	
	@Override
	public BooleanProperty editStateProperty() {

		if (mpropEditState == null) 
			mpropEditState = new SimpleBooleanProperty(this, "edit state", false);
		return mpropEditState;
	}
	
	@Override
	public String getComponentID() {

		return componentIDProperty().get();
	}
	
	@Override
	public String getDataModelVIID() {
		
		return dataModelVIIDProperty().get();
	}
	
	@Override
	public boolean getEditState() {
		
		return editStateProperty().get();
	}
	
	@Override
	public boolean getHoverState() {

		return hoverStateProperty().get();
	}
	
	@Override
	public String getInputPaneUID() {
		
		return inputPaneUIDProperty().get();
	}
	
	@Override
	public String getInputReferenceUID() {
		
		return inputReferenceUIDProperty().get();
	}
	
	@Override
	public ILayoutComponent<? extends ILayoutComponentModel> getLayoutComponent() {
		
		return layoutComponentProperty().get();
	}
	
	@Override
	public ILayoutContainerModel getLayoutParent() {
		
		return layoutParentProperty().get();
	}
	
	@Override
	public final Element getLayoutXML() throws IOException {

		// Create doc with layout type
		Document doc = StringUtil.getEmptyDocument(this.getLayoutTypeID());
		Element elRoot = doc.getDocumentElement();
		
		// Root element defines the layout component type
		elRoot.setAttribute("layout-type-id", getLayoutTypeID());
		elRoot.setAttribute("layout-component-id", getComponentID());
		// Empty strings stand in for null so the attribute is always written and reads back as an
		// empty string.
		elRoot.setAttribute("input-reference-id", getInputReferenceUID() == null ? "" : getInputReferenceUID());
		elRoot.setAttribute("input-pane-id", getInputPaneUID() == null ? "" : getInputPaneUID());
		elRoot.setAttribute("data-model-viid", getDataModelVIID() == null ? "" : getDataModelVIID());
		
		// Common attributes are written before subclass data, so subclasses can rely on them being
		// present.
		getLayoutXMLImpl(elRoot);

		return elRoot;
	}
	
	/**
	 * Method that will fill in the <code>elRoot</code> generic XML element of the model.
	 *
	 * @param elRoot the element to put the data into
	 */
	protected abstract void getLayoutXMLImpl(Element elRoot) throws IOException;

	@Override
	public boolean getSelectedState() {

		return selectedStateProperty().get();
	}

	@Override
	public final String getTypeName() { return typeNameProperty().get(); }

	@Override
	public BooleanProperty hoverStateProperty() {
							
		if (mpropHoverState == null) 
			mpropHoverState = new SimpleBooleanProperty(this, "hover state", false);
		return mpropHoverState;
	}
	
	/**
	 * Getter/setter/property for input pane UID.
	 * 
	 * @return the input pane UID property.
	 */
	private StringProperty inputPaneUIDProperty() {
		
		if (mpropInputPaneUID == null) 
			mpropInputPaneUID = new SimpleStringProperty(this, "input pane UID", "");
		return mpropInputPaneUID;
	}
	
	@Override
	public StringProperty inputReferenceUIDProperty() {
		
		if (mpropInputReferenceUID == null) 
			mpropInputReferenceUID = new SimpleStringProperty(this, "input reference UID", "");
		return mpropInputReferenceUID;
	}
	
	@Override
	public ObjectProperty<ILayoutComponent<? extends ILayoutComponentModel>> layoutComponentProperty() {
		
		// Make sure to initialize if invalid
		if (mpropLayoutComponent == null) 
			mpropLayoutComponent = new SimpleObjectProperty(this, "layout component");
		
		return mpropLayoutComponent;
	}
	
	public ObjectProperty<ILayoutContainerModel> layoutParentProperty() {
		
		if (mpropLayoutParent == null) 
			mpropLayoutParent = new SimpleObjectProperty(this, "layout parent");
		
		return mpropLayoutParent;
	}
	
	/**
	 * Read the object.
	 * 
	 * @param in the input stream to read from.
	 * @throws IOException if there was a problem reading from stream.
	 * @throws ClassNotFoundException there was a casting problem.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		
		try {
			
			// The whole model is stored as one UTF string of XML; writeUTF/readUTF limit the
			// encoded text to 65535 bytes.
			setLayoutXML(StringUtil.getXMLRootElement(in.readUTF()));
		} 
		catch (XPathExpressionException | IllegalArgumentException e) {
		
			// Parse failures are only printed, leaving the object with its default ID and empty
			// values.
			e.printStackTrace();
		}
	}

	@Override
	public BooleanProperty selectedStateProperty() {
							
		if (mpropSelectedState == null) 
			mpropSelectedState = new SimpleBooleanProperty(this, "selected state", false);
		return mpropSelectedState;
	}
	
	@Override
	public ALayoutComponentModel setComponentID(final String strID) {

		// The component ID has been set by the user if we're not null and we're not empty or 36 characters.
		mfComponentIDSet = strID != null && !strID.isEmpty() && 36 != strID.length();
		
		componentIDProperty().set(strID);
		
		return this;
	}
	
	@Override
	public void setDataModelVIID(String strVIID) {

		dataModelVIIDProperty().set(strVIID);
	}
	
	@Override
	public ALayoutComponentModel setEditState(final boolean fEdit) {

		// Unbinding first lets a direct set work even if the property had been bound elsewhere.
		editStateProperty().unbind();
		editStateProperty().set(fEdit);
		return this;
	}

	@Override
	public ALayoutComponentModel setHoverState(final boolean fHover) {

		hoverStateProperty().set(fHover);
		return this;
	}
	
	@Override
	public void setInputPaneUID(String strInputPaneUID) {
		
		inputPaneUIDProperty().set(strInputPaneUID);
	}

	@Override
	public void setInputReferenceUID(String strInputReferenceUID) {
		
		inputReferenceUIDProperty().set(strInputReferenceUID);
	}

	@Override
	public void setLayoutComponent(ILayoutComponent<? extends ILayoutComponentModel> cmp) {
		
		layoutComponentProperty().unbind();
		layoutComponentProperty().set(cmp);
	}

	@Override
	public void setLayoutParent(ILayoutContainerModel mod) {
		
		layoutParentProperty().set(mod);
	}
	
	@Override
	public final void setLayoutXML(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		
		// Get own values
		setComponentID(elRoot.getAttribute("layout-component-id"));	
		setInputReferenceUID(elRoot.getAttribute("input-reference-id"));
		setInputPaneUID(elRoot.getAttribute("input-pane-id"));
		setDataModelVIID(elRoot.getAttribute("data-model-viid"));
		
		// Subclass data is read after the common fields, matching the write order in getLayoutXML.
		setLayoutXMLImpl(elRoot);		
	}
	
	/**
	 * Method that will read the subclass specific data from the <code>elRoot</code> generic XML element of the model.
	 *
	 * @param elRoot the element to read the data from
	 */
	protected abstract void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException;
	
	@Override
	public ALayoutComponentModel setSelectedState(final boolean fSelected) {

		selectedStateProperty().set(fSelected);
		return this;
	}
	
	@Override
	public String toString() { return getLayoutTypeID() + " [" + getComponentID() + "]"; }
	
	/**
	 * Getter/setter/property for type name
	 *
	 * @return the name.
	 */
	@Override
	public StringProperty typeNameProperty() {

		if (mpropTypeName == null)
			mpropTypeName = new SimpleStringProperty(this, "type name", createDefaultTypeName());
		return mpropTypeName;
	}

	/**
	 * Setter for the type name.
	 * 
	 * @param str the type name.
	 */
	protected void setTypeName(final String str) { typeNameProperty().set(str); }

	/**
	 * Write the object.
	 * 
	 * @param out the output stream to write to.
	 * @throws IOException if there was a problem writing to stream.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {		
		
		try {
			// The same XML produced by getLayoutXML is what readObject parses back; a formatting
			// failure is only printed and then no string is written, so reading that stream fails.
			out.writeUTF(StringUtil.formatXML(getLayoutXML()));
		} 
		catch (TransformerException e) {
			e.printStackTrace();
		}
	}
}
