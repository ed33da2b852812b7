/*
 * Top container of a layout that uses "root" as its component ID, type name and layout type ID,
 * starts in edit state, and neither writes nor reads any XML of its own.
 */
package se.obmevo.corbit.client.layout.model;

import com.pelbera.layout.ALayoutContainerModel;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public class CorbitLayoutRootModel extends ALayoutContainerModel
{
	private static final long serialVersionUID = 1L;
	
	public CorbitLayoutRootModel()
		{
			this.setComponentID("root");
			
			// A newly constructed root is already in edit state, before any caller changes it.
			this.setEditState(true);
		}

	@Override
	public String createDefaultTypeName()
		{
			return "root";
		}

	@Override
	public String getLayoutTypeID()
	{
		return "root";
	}

	/**
	 * Adds no elements to the root element, so this level stores nothing beyond what inherited
	 * code writes.
	 */
	@Override
	protected void getLayoutXMLImpl(Element elRoot) throws IOException
		{			
			// nothing to do here (so far...)
		}

	@Override
	protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException
		{
			// nothing to do here (so far...)
		}
}
