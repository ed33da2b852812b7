/*
 * Restriction pane comparing image width and height in pixels, with one grid row per dimension: a
 * label, a number-compare chooser, a macro text field and a pixel-unit label. A row's value field
 * and unit label are disabled while its operator is NONE, through a private boolean property bound
 * to that combo's value. Saving writes valueW, compareW, valueH and compareH to a "data" element
 * and resets the invert flag. Loading reads them back and, for an inverted model, inverts both
 * operators instead.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

import se.obmevo.NumberCompare;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.client.NumberCompareComboBox;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.fx.control.MacroTextField;

public class RestrictionPaneImageDimension extends FilterRestrictionSetup
	{

	/**
	 * Derived flags, created on first use, that are true while the matching compare box shows
	 * NONE. They drive the disabled state of that row's value field and unit label.
	 */
	private BooleanProperty widthDisableProperty;
	private BooleanProperty heightDisableProperty;
	
	private Label mlblWidth;
	private NumberCompareComboBox mcmbCompareWidth;
	private MacroTextField mtfValueWidth;
	private Label mlblPixelsWidth;
	
	private Label mlblHeight;
	private NumberCompareComboBox mcmbCompareHeight;
	private MacroTextField mtfValueHeight;
	private Label mlblPixelsHeight;
	
	public RestrictionPaneImageDimension()
		{
		// Columns per row are 0 label, 1 operator, 2 value and 3 unit. Row 0 holds width and row 1
		// holds height.
		getPaneContent().add(getLabelWidth(),0,0);
		getPaneContent().add(getComboCompareWidth(),1, 0);
		getPaneContent().add(getInputValueWidth(), 2, 0);
		getPaneContent().add(getLabelUnitWidth(), 3,0);
		
		getPaneContent().add(getLabelHeight(),0,1);
		getPaneContent().add(getComboCompareHeight(),1, 1);
		getPaneContent().add(getInputValueHeight(), 2, 1);
		getPaneContent().add(getLabelUnitHeight(), 3,1);
		
		// Only the value fields grow, so extra width goes to the text rather than to the labels or
		// combos.
		GridPane.setFillWidth(getInputValueWidth(), true);
		GridPane.setHgrow(getInputValueWidth(), Priority.ALWAYS);
		
		GridPane.setFillWidth(getInputValueHeight(), true);
		GridPane.setHgrow(getInputValueHeight(), Priority.ALWAYS);
		
		// Binding keeps the disabled state in step with the operator every time it changes,
		// whether from the user, clearImpl or a load.
		getInputValueWidth().disableProperty().bind(widthDisableProperty());
		getLabelUnitWidth().disableProperty().bind(widthDisableProperty());
		
		getInputValueHeight().disableProperty().bind(heightDisableProperty());
		getLabelUnitHeight().disableProperty().bind(heightDisableProperty());
		}
	
	@Override
	protected void clearImpl()
		{
		// Setting both operators to NONE also disables both value fields through the bindings, so
		// a cleared pane has no active dimension test.
		getComboCompareHeight().setValue(NumberCompare.NONE);
		getComboCompareWidth().setValue(NumberCompare.NONE);
		getInputValueHeight().setText("");
		getInputValueWidth().setText("");
		}
	
	protected NumberCompareComboBox getComboCompareHeight()
		{
		if(mcmbCompareHeight == null)
			{
			// Only five operators are offered. The box is set to NONE before the listener is
			// attached, so this first value does not fire an invalidation.
			mcmbCompareHeight = new NumberCompareComboBox(Arrays.asList(NumberCompare.NONE, NumberCompare.EQUALS, NumberCompare.NOT_EQUALS, NumberCompare.LESS_THAN, NumberCompare.MORE_THAN));
			mcmbCompareHeight.setValue(NumberCompare.NONE);
			mcmbCompareHeight.valueProperty().addListener(getInvalidationListener());
			}
		return mcmbCompareHeight;
		}
	
	protected NumberCompareComboBox getComboCompareWidth()
		{
		if(mcmbCompareWidth == null)
			{
			// Same operator list and NONE start value as the height box.
			mcmbCompareWidth = new NumberCompareComboBox(Arrays.asList(NumberCompare.NONE, NumberCompare.EQUALS, NumberCompare.NOT_EQUALS, NumberCompare.LESS_THAN, NumberCompare.MORE_THAN));
			mcmbCompareWidth.setValue(NumberCompare.NONE);
			mcmbCompareWidth.valueProperty().addListener(getInvalidationListener());
			}
		return mcmbCompareWidth;
		}
	
	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionImageDimensions");
		}
	
	protected MacroTextField getInputValueHeight()
		{
		if(mtfValueHeight == null)
			{
			// Value fields accept macros, so what gets saved is the raw text, not a checked
			// number.
			mtfValueHeight = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValueHeight.setMaxWidth(Double.MAX_VALUE);
			mtfValueHeight.textProperty().addListener(getInvalidationListener());
			}
		return mtfValueHeight;
		}
	
	protected MacroTextField getInputValueWidth()
		{
		if(mtfValueWidth == null)
			{
			mtfValueWidth = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValueWidth.setMaxWidth(Double.MAX_VALUE);
			mtfValueWidth.textProperty().addListener(getInvalidationListener());
			}
		return mtfValueWidth;
		}
	
	protected Label getLabelHeight()
		{
		if(mlblHeight == null)
			{
			mlblHeight = new Label(TextUtil.get("height"));
			}
		return mlblHeight;
		}

	protected Label getLabelWidth()
		{
		if(mlblWidth == null)
			{
			mlblWidth = new Label(TextUtil.get("width"));
			}
		return mlblWidth;
		}

	protected Label getLabelUnitHeight()
		{
		if(mlblPixelsHeight == null)
			{
			// Each row gets its own unit label because a JavaFX node can sit in only one place in
			// the scene graph.
			mlblPixelsHeight = new Label(TextUtil.get("unitPixels"));
			}
		return mlblPixelsHeight;
		}

	protected Label getLabelUnitWidth()
		{
		if(mlblPixelsWidth == null)
			{
			mlblPixelsWidth = new Label(TextUtil.get("unitPixels"));
			}
		return mlblPixelsWidth;
		}
	
	@Override
	public String getRestrictionID()
		{
		return "imageDimensions";
		}
	
	private BooleanProperty heightDisableProperty()
		{
		if(heightDisableProperty == null)
			{
			// Bound, so it cannot be set directly, and the lambda reruns whenever the height
			// combo's value changes. For example, choosing LESS_THAN makes it false and enables
			// the height field; choosing NONE makes it true again.
			heightDisableProperty = new SimpleBooleanProperty(this, "height disable",false);
			heightDisableProperty.bind(Bindings.createBooleanBinding(() -> {
				if(getComboCompareHeight().getValue() == NumberCompare.NONE) return true; 
				return false;
				},getComboCompareHeight().valueProperty()));
			}
		return heightDisableProperty;
		}

	@Override
	public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException
		{
		Document doc = StringUtil.getEmptyDocument("data");
		// Text is stored as typed, even when the row is disabled; after clearImpl it is "".
		// Operators are stored as their NumberCompare getValue() strings.
		doc.getDocumentElement().setAttribute("valueW",getInputValueWidth().getText());
		doc.getDocumentElement().setAttribute("compareW",getComboCompareWidth().getValue().getValue());
		doc.getDocumentElement().setAttribute("valueH",getInputValueHeight().getText());
		doc.getDocumentElement().setAttribute("compareH",getComboCompareHeight().getValue().getValue());
		
		mod.setValue(doc.getDocumentElement());
		// Invert is written as false because loading expresses a set invert flag through the two
		// operators.
		mod.setInvert(false);
		doc = null;
		}

	@Override
	public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException
		{
		Map<String, String> mapSetup = null;
		
		try {
			mapSetup = FTCommonUtil.parseRestrictionImageDimensionSetup(mod);
			
			// With invert set, each stored operator is replaced by its invert(), so the flag ends
			// up carried by the combos of both rows.
			getComboCompareWidth().setValue(mod.isInvert() ? NumberCompare.parse(mapSetup.get("compareW")).invert() : NumberCompare.parse(mapSetup.get("compareW")));
			getInputValueWidth().setText(mapSetup.get("valueW"));
			
			getComboCompareHeight().setValue(mod.isInvert() ? NumberCompare.parse(mapSetup.get("compareH")).invert() : NumberCompare.parse(mapSetup.get("compareH")));
			getInputValueHeight().setText(mapSetup.get("valueH"));
			} 
		catch (IOException e) {}
		
		mapSetup = null;
		}

	/**
	 * Same as heightDisableProperty, for the width row: true exactly while the width combo shows
	 * NONE.
	 */
	private BooleanProperty widthDisableProperty()
		{
		if(widthDisableProperty == null)
			{
			widthDisableProperty = new SimpleBooleanProperty(this, "width disable",false);
			widthDisableProperty.bind(Bindings.createBooleanBinding(() -> {
				if(getComboCompareWidth().getValue() == NumberCompare.NONE) return true; 
				return false;
				},getComboCompareWidth().valueProperty()));
			}
		return widthDisableProperty;
		}
	
	}
