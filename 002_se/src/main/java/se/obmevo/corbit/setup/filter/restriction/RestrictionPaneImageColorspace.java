/*
 * Restriction pane with a single colour-space chooser and the inherited invert toggle. Saving
 * stores the selected colour space's value under a valueID attribute of a "data" element and
 * leaves the model's invert flag alone. Loading parses the model through FTCommonUtil and selects
 * the matching Colorspace.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

import se.obmevo.Colorspace;
import se.obmevo.corbit.client.ColorspaceComboBox;
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;

public class RestrictionPaneImageColorspace extends FilterRestrictionSetup
	{

	private ColorspaceComboBox mcmbColorspace;
	
	public RestrictionPaneImageColorspace()
		{
		getPaneContent().add(getComboColorspace(), 0,0);
		// The invert toggle comes from FilterRestrictionSetup, so negation here is a separate
		// setting rather than a change of operator.
		getPaneContent().add(getToggleInvert(),1, 0);
		}
	
	@Override
	protected void clearImpl()
		{
		// Clearing only drops the selection; the invert toggle is left to the superclass.
		getComboColorspace().getSelectionModel().clearSelection();
		}
	
	protected ColorspaceComboBox getComboColorspace()
		{
		if(mcmbColorspace == null)
			{
			mcmbColorspace = new ColorspaceComboBox();
			mcmbColorspace.valueProperty().addListener(getInvalidationListener());
			}
		return mcmbColorspace;
		}
	
	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionImageColorspace");
		}

	@Override
	public String getRestrictionID()
		{
		return "colorspace";
		}

	@Override
	public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException
		{
		Document doc = StringUtil.getEmptyDocument("data");
		// Expects a colour space to be selected, because getValue() is dereferenced directly.
		doc.getDocumentElement().setAttribute("valueID",getComboColorspace().getValue().getValue());
		mod.setValue(doc.getDocumentElement());
		doc = null;
		}

	@Override
	public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException
		{
		Map<String, String> mapSetup = null;
		
		try {
			mapSetup = FTCommonUtil.parseRestrictionColorSpaceSetup(mod);
			getComboColorspace().setValue(Colorspace.parse(mapSetup.get("valueID")));
			} 
		catch (IOException e) {}
		
		mapSetup = null;
		}

	}
