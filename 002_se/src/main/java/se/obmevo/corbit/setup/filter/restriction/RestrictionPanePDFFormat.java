/*
 * Builds an editing pane for a restriction on a PDF page format: a box-type combo plus, for width
 * and height, a comparison combo, a macro-capable value field and a unit label. The lazy getters
 * create each control once and hook it to the inherited invalidation listener, so the
 * constructor's calls both build and place them. saveRestrictionModel writes the box type,
 * comparisons and values as attributes of a "data" element with invert cleared.
 * setRestrictionModelImpl reads them back through FTCommonUtil, folding an inverted model into
 * inverted comparisons but never the box type. A per-dimension property disables the value field
 * and unit label while that comparison is NONE.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.PDFBox;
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
import se.obmevo.corbit.client.PDFBoxComboBox;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.fx.control.MacroTextField;

public class RestrictionPanePDFFormat extends FilterRestrictionSetup {

	/**
	 * Each is true while its dimension's comparison is NONE; created and bound lazily by its
	 * accessor and shared by that dimension's value field and unit label.
	 */
	private BooleanProperty	widthDisableProperty;
	private BooleanProperty	heightDisableProperty;

	/**
	 * Its getter sets no value, so the starting box is whatever PDFBoxComboBox selects itself;
	 * clearImpl sets TRIM_BOX explicitly.
	 */
	private PDFBoxComboBox							mcmbBox;

	private Label																	mlblWidth;
	private NumberCompareComboBox					mcmbCompareWidth;
	private MacroTextField										mtfValueWidth;
	private Label																	mlblUnitWidth;

	private Label																	mlblHeight;
	private NumberCompareComboBox					mcmbCompareHeight;
	private MacroTextField										mtfValueHeight;
	private Label																	mlblUnitHeight;

	public RestrictionPanePDFFormat() {

		// The box combo takes column 0 of row 0 only; the width controls fill columns 1 to 4 of
		// row 0 and the height controls the same columns of row 1, so both value fields line up in
		// column 3.
		getPaneContent().add(getComboPDFBox(), 0, 0);
		getPaneContent().add(getLabelWidth(), 1, 0);
		getPaneContent().add(getComboCompareWidth(), 2, 0);
		getPaneContent().add(getInputValueWidth(), 3, 0);
		getPaneContent().add(getLabelUnitWidth(), 4, 0);
		getPaneContent().add(getLabelHeight(), 1, 1);
		getPaneContent().add(getComboCompareHeight(), 2, 1);
		getPaneContent().add(getInputValueHeight(), 3, 1);
		getPaneContent().add(getLabelUnitHeight(), 4, 1);

		// Only the value fields grow horizontally; with the unbounded max width set in their
		// getters they take the spare width.
		GridPane.setFillWidth(getInputValueWidth(), true);
		GridPane.setHgrow(getInputValueWidth(), Priority.ALWAYS);

		GridPane.setFillWidth(getInputValueHeight(), true);
		GridPane.setHgrow(getInputValueHeight(), Priority.ALWAYS);

		// The accessors return the same property on each call, so a dimension's field and unit
		// label always share one disabled state.
		getInputValueWidth().disableProperty().bind(widthDisableProperty());
		getLabelUnitWidth().disableProperty().bind(widthDisableProperty());
		getInputValueHeight().disableProperty().bind(heightDisableProperty());
		getLabelUnitHeight().disableProperty().bind(heightDisableProperty());

	}

	@Override
	protected void clearImpl() {

		// NONE disables both value fields through the bindings, the box returns to TRIM_BOX, and
		// both texts are emptied so no stale value is saved next.
		getComboCompareWidth().setValue(NumberCompare.NONE);
		getComboCompareHeight().setValue(NumberCompare.NONE);

		getComboPDFBox().setValue(PDFBox.TRIM_BOX);

		getInputValueHeight().setText("");
		getInputValueWidth().setText("");

	}

	/**
	 * Offers NONE plus four comparisons and starts at NONE; the listener is added after that
	 * initial value, so only later selection changes fire it.
	 */
	protected NumberCompareComboBox getComboCompareHeight() {

		if (mcmbCompareHeight == null) {
			mcmbCompareHeight = new NumberCompareComboBox(Arrays.asList(NumberCompare.NONE,
					NumberCompare.EQUALS,
					NumberCompare.NOT_EQUALS,
					NumberCompare.LESS_THAN,
					NumberCompare.MORE_THAN));

			mcmbCompareHeight.setValue(NumberCompare.NONE);

			mcmbCompareHeight.valueProperty().addListener(getInvalidationListener());

		}

		return mcmbCompareHeight;

	}

	/**
	 * Same construction as getComboCompareHeight, for width.
	 */
	protected NumberCompareComboBox getComboCompareWidth() {

		if (mcmbCompareWidth == null) {
			mcmbCompareWidth = new NumberCompareComboBox(Arrays.asList(NumberCompare.NONE,
					NumberCompare.EQUALS,
					NumberCompare.NOT_EQUALS,
					NumberCompare.LESS_THAN,
					NumberCompare.MORE_THAN));

			mcmbCompareWidth.setValue(NumberCompare.NONE);

			mcmbCompareWidth.valueProperty().addListener(getInvalidationListener());

		}

		return mcmbCompareWidth;

	}

	/**
	 * Unlike the comparison combos, no value is set before the listener is attached.
	 */
	protected PDFBoxComboBox getComboPDFBox() {

		if (mcmbBox == null) {

			mcmbBox = new PDFBoxComboBox();
			mcmbBox.valueProperty().addListener(getInvalidationListener());

		}

		return mcmbBox;

	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionPDFFormat");

	}

	/**
	 * Built with the full macro list; the unbounded max width lets the grid stretch it, and each
	 * text edit fires the invalidation listener.
	 */
	protected MacroTextField getInputValueHeight() {

		if (mtfValueHeight == null) {
			mtfValueHeight = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValueHeight.setMaxWidth(Double.MAX_VALUE);
			mtfValueHeight.textProperty().addListener(getInvalidationListener());

		}

		return mtfValueHeight;

	}

	/**
	 * Same construction as getInputValueHeight, for width.
	 */
	protected MacroTextField getInputValueWidth() {

		if (mtfValueWidth == null) {
			mtfValueWidth = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValueWidth.setMaxWidth(Double.MAX_VALUE);
			mtfValueWidth.textProperty().addListener(getInvalidationListener());

		}

		return mtfValueWidth;

	}

	protected Label getLabelHeight() {

		if (mlblHeight == null) {
			mlblHeight = new Label(TextUtil.get("height"));

		}

		return mlblHeight;

	}

	protected Label getLabelWidth() {

		if (mlblWidth == null) {
			mlblWidth = new Label(TextUtil.get("width"));

		}

		return mlblWidth;

	}

	/**
	 * Both unit labels read the same text key but are separate instances, because a JavaFX node
	 * can have only one parent.
	 */
	protected Label getLabelUnitHeight() {

		if (mlblUnitHeight == null) {
			mlblUnitHeight = new Label(TextUtil.get("unitMillimeter"));

		}

		return mlblUnitHeight;

	}

	protected Label getLabelUnitWidth() {

		if (mlblUnitWidth == null) {
			mlblUnitWidth = new Label(TextUtil.get("unitMillimeter"));

		}

		return mlblUnitWidth;

	}

	@Override
	public String getRestrictionID() {

		return "PDFFormat";

	}

	// true while no height comparison is selected
	private BooleanProperty heightDisableProperty() {

		// Bound to the height combo's value on first call, so the initial false is replaced at
		// once, giving true while the combo is at NONE.
		if (heightDisableProperty == null) {

			heightDisableProperty = new SimpleBooleanProperty(this, "height disable", false);
			heightDisableProperty.bind(Bindings.createBooleanBinding(
					() -> {

						if (getComboCompareHeight().getValue() == NumberCompare.NONE) {
							return true;
						}

						return false;
					},
					getComboCompareHeight().valueProperty()));
		}

		return heightDisableProperty;

	}

	/**
	 * Writes the box type's getValue() string and, per dimension, the typed value text and
	 * comparison string as attributes of a new "data" element. With width at LESS_THAN and text
	 * 210 and height at NONE with empty text, the element gets boxType, valueWidth=210,
	 * compareWidth, an empty valueHeight and compareHeight. Invert is always cleared, so loading
	 * an inverted model and saving it stores the flipped comparisons with invert false.
	 */
	@Override
	public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException {

		Document doc = StringUtil.getEmptyDocument("data");

		doc.getDocumentElement().setAttribute("boxType", getComboPDFBox().getValue().getValue());
		doc.getDocumentElement().setAttribute("valueWidth", getInputValueWidth().getText());
		doc.getDocumentElement().setAttribute("compareWidth", getComboCompareWidth().getValue().getValue());

		doc.getDocumentElement().setAttribute("valueHeight", getInputValueHeight().getText());
		doc.getDocumentElement().setAttribute("compareHeight", getComboCompareHeight().getValue().getValue());

		mod.setValue(doc.getDocumentElement());
		mod.setInvert(false);

		doc = null;

	}

	/**
	 * Sets the box first, then comparison before value for each dimension; an IOException raised
	 * in the block is caught and not passed on, leaving any control not yet reached as it was.
	 */
	@Override
	public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException {

		Map<String, String> mapSetup = null;

		try {
			mapSetup = FTCommonUtil.parseRestrictionPDFFormatSetup(mod);

			// The box type is taken as stored; only the two comparisons react to the invert flag.
			getComboPDFBox().setValue(PDFBox.parse(mapSetup.get("boxType")));
			// an inverted model is shown as the inverted comparison
			getComboCompareWidth().setValue(mod.isInvert() ? NumberCompare.parse(mapSetup.get("compareWidth")).invert() : NumberCompare.parse(mapSetup.get("compareWidth")));
			getInputValueWidth().setText(mapSetup.get("valueWidth"));
			getComboCompareHeight().setValue(mod.isInvert() ? NumberCompare.parse(mapSetup.get("compareHeight")).invert() : NumberCompare.parse(mapSetup.get("compareHeight")));
			getInputValueHeight().setText(mapSetup.get("valueHeight"));
		}
		catch (IOException e) {

		}

		mapSetup = null;

	}

	// true while no width comparison is selected
	private BooleanProperty widthDisableProperty() {

		// Same lazy binding as heightDisableProperty, tracking the width combo.
		if (widthDisableProperty == null) {

			widthDisableProperty = new SimpleBooleanProperty(this, "width disable", false);
			widthDisableProperty.bind(Bindings.createBooleanBinding(
					() -> {

						if (getComboCompareWidth().getValue() == NumberCompare.NONE) {
							return true;
						}

						return false;
					},
					getComboCompareWidth().valueProperty()));
		}

		return widthDisableProperty;

	}

}
