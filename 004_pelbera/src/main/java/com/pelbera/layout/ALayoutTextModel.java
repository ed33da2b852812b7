package com.pelbera.layout;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * The Class ALayoutTextModel.
 */
public abstract class ALayoutTextModel extends ALayoutComponentModel
{
	/** The Constant serialVersionUID. */
	private static final long	serialVersionUID	= 1L;

	/** The m prop text and the m prop prompt text. */
	private transient StringProperty											mpropText, mpropPromptText;

	/*
	 * ================================================================================
	 * ALayoutComponent Abstract Methods
	 * ================================================================================
	 */

	/* (non-Javadoc)
	 * @see com.pelbera.layout.ALayoutComponent#getLayoutXMLImpl(org.w3c.dom.Element)
	 */
	@Override
	protected void getLayoutXMLImpl(Element elRoot) throws IOException
	{
		Element elTmp = null;

		//Prompt
		elTmp = elRoot.getOwnerDocument().createElement("prompt"); //$NON-NLS-1$
		// The prompt element is written before the text element. setLayoutXMLImpl finds both by
		// name, so the order does not matter when reading.
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getPromptText()));
		elRoot.appendChild(elTmp);

		//Text
		elTmp = elRoot.getOwnerDocument().createElement("text"); //$NON-NLS-1$
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getText()));
		elRoot.appendChild(elTmp);
	}

	/*
	 * ================================================================================
	 * Getters
	 * ================================================================================
	 */

	/**
	 * Gets the prompt text.
	 *
	 * @return the prompt text
	 */
	public String getPromptText()
	{
		return promptTextProperty().get();
	}

	/**
	 * Gets the text associated with this field.
	 *
	 * @return Text
	 */
	public String getText()
	{
		return textProperty().get();
	}

	/**
	 * Prompt text property.
	 *
	 * @return the string property
	 */
	public StringProperty promptTextProperty()
	{
		if(mpropPromptText == null)
		{
			// Defaults to an empty string rather than null, so a model that was never set still
			// writes a text node.
			mpropPromptText = new SimpleStringProperty(this, "prompt text", ""); //$NON-NLS-N$
		}
		return mpropPromptText;
	}

	/*
	 * ================================================================================
	 * ALayoutComponent Methods
	 * ================================================================================
	 */

	/* (non-Javadoc)
	 * @see com.pelbera.layout.ALayoutComponent#setLayoutXMLImpl(org.w3c.dom.Element)
	 */
	@Override
	protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException
	{
		// A null element resets both values to empty. The XPath STRING of a missing child is also
		// the empty string, so absent elements read as "".
		setText(elRoot == null ? "" : (String) StringUtil.getXPathResult(elRoot, "./text", null, XPathConstants.STRING)); //$NON-NLS-1$ //$NON-NLS-2$
		setPromptText(elRoot == null ? "" : (String) StringUtil.getXPathResult(elRoot, "./prompt", null, XPathConstants.STRING)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets the prompt to display in the text field.
	 *
	 * @param promptText
	 *            String
	 * @return ALayoutTextModel
	 */
	public ALayoutTextModel setPromptText(String promptText)
	{
		// Unbind first, since setting a bound property throws. Any earlier binding is dropped for
		// good.
		promptTextProperty().unbind();
		promptTextProperty().set(promptText);
		// Returns this so the setters can be chained.
		return this;
	}

	/**
	 * Sets the text to be displayed in this text field.
	 *
	 * @param text
	 *            Text
	 * @return ALayoutTextModel
	 */
	public ALayoutTextModel setText(String text)
	{
		textProperty().unbind();
		textProperty().set(text);
		return this;
	}

	/**
	 * Text property.
	 *
	 * @return the string property
	 */
	public StringProperty textProperty()
	{
		if(mpropText == null)
		{
			mpropText = new SimpleStringProperty(this, "text", ""); //$NON-NLS-N$
		}
		return mpropText;
	}

}
