/*
 * Restriction pane keyed "fileExists" that reuses the macro-text pane but swaps its value field
 * for a MacroBrowseTextField built on the full macro list. Saving and loading come from
 * ARestrictionPaneMacroText, which reaches the field through getTextFieldValue.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import javafx.scene.control.TextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.fx.control.MacroBrowseTextField;

public class RestrictionPaneFileExists extends ARestrictionPaneMacroText 
	{

	private MacroBrowseTextField mtfValue;
	
	public RestrictionPaneFileExists()
		{
		super(CorbitClientUtil.getMacroListFull());
		}

	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionFileExists");
		}

	@Override
	public String getRestrictionID()
		{
		return "fileExists";
		}

	/**
	 * Overrides the superclass getter, so the superclass works with the browse field. The field is
	 * built once on first call, stretched to fill its cell, and wired so each text edit fires the
	 * shared invalidation listener.
	 */
	@Override
	protected TextField getTextFieldValue()
		{
		if(mtfValue == null)
			{
			mtfValue = new MacroBrowseTextField(CorbitClientUtil.getMacroListFull());
			mtfValue.setMaxWidth(Double.MAX_VALUE);
			mtfValue.textProperty().addListener(getInvalidationListener());
			}
		return mtfValue;
		}

	}
