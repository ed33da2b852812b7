/*
 * Count-style restriction pane that adds a toggle for counting invisible items beside the
 * inherited compare box and value field. Saving writes value, countInvisible and compare as
 * attributes of a "data" element and resets the model's invert flag. Loading parses those
 * attributes back through FTCommonUtil, folding a set invert flag into the compare operator.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

import se.obmevo.NumberCompare;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;

public class RestrictionPaneFolderSize extends ARestrictionPaneCount
	{

	private BToggleSwitch mswitchCountInvisible;
	
	public RestrictionPaneFolderSize()
		{
		super();
		// The toggle goes into column 2 of row 0 of the inherited content grid.
		getPaneContent().add(getSwitchCountInvisible(),2,0);
		}
	
	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionFolderSize");
		}

	@Override
	public String getRestrictionID()
		{
		return "folderSize";
		}

	/**
	 * Created on first call. Its selection changes fire the invalidation listener like the other
	 * inputs do.
	 */
	protected BToggleSwitch getSwitchCountInvisible()
		{
		if (mswitchCountInvisible == null)
			{
			mswitchCountInvisible = new BToggleSwitch();
			mswitchCountInvisible.setText(TextUtil.get("countInvisibleItems"));
			mswitchCountInvisible.selectedProperty().addListener(getInvalidationListener());
			}
		return mswitchCountInvisible;
		}

	@Override
	public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException
		{
		Document doc = StringUtil.getEmptyDocument("data");
		doc.getDocumentElement().setAttribute("value",getInputValue().getText()+"");
		// Stored as the literal strings "true" or "false", which is the form the load step
		// compares against.
		doc.getDocumentElement().setAttribute("countInvisible",getSwitchCountInvisible().isSelected() ? "true" : "false");
		doc.getDocumentElement().setAttribute("compare",getComboCompare().getValue().getValue());
		mod.setValue(doc.getDocumentElement());
		// Invert is written as false because loading already turns a set invert flag into the
		// inverted operator, so negation lives in the compare value alone.
		mod.setInvert(false);
		doc = null;
		}

	@Override
	public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException
		{
		Map<String, String> mapSetup = null;
		
		try {
			mapSetup = FTCommonUtil.parseRestrictionSizeSetup(mod);
			// Invert compare
			getComboCompare().setValue(mod.isInvert() ? NumberCompare.parse(mapSetup.get("compare")).invert() : NumberCompare.parse(mapSetup.get("compare")));
			// Any value other than "true", including a missing one, leaves the toggle off.
			getSwitchCountInvisible().setSelected("true".equals(mapSetup.get("countInvisible")));
			getInputValue().setText(mapSetup.get("value"));
			} 
		catch (IOException e) {}
		
		mapSetup = null;
		}

	}
