package com.pelbera.layout;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public abstract class LayoutToggleSwitchModel extends ALayoutComponentModel {
  private static final long serialVersionUID = 1L;
  private transient StringProperty mpropText;
  private transient BooleanProperty mpropSelected;

  @Override
  public String getLayoutTypeID() {
    return "toggleswitch";
  }

  @Override
  protected void getLayoutXMLImpl(Element elRoot) throws IOException {
    Element elTmp = null;

    // Selected state
    elRoot.setAttribute("selected", isSelected() ? "true" : "false");

    // Save the text
    elTmp = elRoot.getOwnerDocument().createElement("text");
    elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getText()));
    elRoot.appendChild(elTmp);

    // Clean up
    elTmp = null;
  }

  /**
   * The text of the switch.
   * @return The text of the switch
   */
  public String getText() {
    return textProperty().get();
  }

  /**
   * Whether the switch is toggled on or off.
   * @return Whether the switch is on or off
   */
  public boolean isSelected() {
    return selectedProperty().get();
  }

  /**
   * Whether the switch is on or off.
   * @return The property for whether the switch is on or off
   */
  public BooleanProperty selectedProperty() {
    if(mpropSelected == null)
      mpropSelected = new SimpleBooleanProperty(this, "selected", false);
    return mpropSelected;
  }

  @Override
  protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
    // Selected
    setSelected("true".equals(elRoot == null ? false : elRoot.getAttribute("selected")));
    // The text
    setText(elRoot == null ? "" : (String)StringUtil.getXPathResult(elRoot, "./text", null, XPathConstants.STRING));
  }

  /**
   * Set whether the switch is turned on.
   * @param fSelected Whether the switch is on or off
   * @return The component for the method-chaining pattern
   */
  public LayoutToggleSwitchModel setSelected(boolean fSelected) {
    // The binding is removed first so that set() does not throw on a bound property.
    selectedProperty().unbind();
    selectedProperty().set(fSelected);
    return this;
  }

  /**
   * Set the text of the switch.
   * @param str The text of the switch
   * @return The component for the method-chaining pattern
   */
  public LayoutToggleSwitchModel setText(String str) {
    // The binding is removed first so that set() does not throw on a bound property.
    textProperty().unbind();
    textProperty().set(str);
    return this;
  }

  /**
   * The text of the switch.
   * @return The switch text property
   */
  public StringProperty textProperty() {
    if(mpropText == null)
      mpropText = new SimpleStringProperty(this, "text", "");
    return mpropText;
  }
}
