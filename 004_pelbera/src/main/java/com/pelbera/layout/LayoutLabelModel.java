package com.pelbera.layout;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * A base class for text labels.
 */
public abstract class LayoutLabelModel extends ALayoutComponentModel {
  private static final long serialVersionUID = 1L;

  @Override
  public String getLayoutTypeID() {
    return "label";
  }

  @Override
  protected void getLayoutXMLImpl(Element elRoot) throws IOException {
    Element elTmp = null;

    // Save the label text
    elTmp = elRoot.getOwnerDocument().createElement("text");
    // The text is written as a text node, so the DOM escapes any markup characters in it.
    elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getText()));
    elRoot.appendChild(elTmp);

    // Clean up
    elTmp = null;
  }

  /**
   * The text of the label.
   * @return The text of the label
   */
  public String getText() {
    return textProperty().get();
  }

  @Override
  protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
    // The text of the label
    setText(elRoot == null ? "" : (String)StringUtil.getXPathResult(elRoot, "./text", null, XPathConstants.STRING));
  }

  /**
   * Set the text of the label.
   * @param str The text of the label
   * @return The component for the method-chaining pattern
   */
  public LayoutLabelModel setText(String str) {
    // Any binding is removed first, because setting a bound property throws an exception.
    textProperty().unbind();
    textProperty().set(str);
    return this;
  }

  /**
   * The text of the label.
   * @return The label text property
   */
  public StringProperty textProperty() {
    if(mpropText == null)
      mpropText = new SimpleStringProperty(this, "text", "");
    return mpropText;
  }
  /** The text of the label */
  private transient StringProperty mpropText;
}
