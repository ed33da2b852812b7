/*
 * Builds an editing pane for a restriction on an image's X and Y resolution. Each axis gets a
 * comparison combo, a macro-capable value field and a unit label, laid out in one grid row. The
 * lazy getters create each control on first call and hook it to the inherited invalidation
 * listener, so the constructor's calls both build and place them. saveRestrictionModel writes both
 * comparisons and values as attributes of a "data" element with invert cleared.
 * setRestrictionModelImpl reads them back through FTCommonUtil, folding an inverted model into
 * inverted comparisons, and a per-axis property disables the value field and unit label while that
 * axis has no comparison.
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

public class RestrictionPaneImageResolution extends FilterRestrictionSetup {

	/**
	 * Each is true while its axis comparison is NONE; created and bound lazily by its accessor,
	 * then shared by that axis's value field and unit label.
	 */
	private BooleanProperty											xDisableProperty;
	private BooleanProperty											yDisableProperty;

	private Label												mlblX;
	private NumberCompareComboBox					mcmbCompareX;
	private MacroTextField										mtfValueX;
	private Label												mlblUnitX;

	private Label												mlblY;
	private NumberCompareComboBox					mcmbCompareY;
	private MacroTextField										mtfValueY;
	private Label												mlblUnitY;

	public RestrictionPaneImageResolution() {

		// Row 0 holds the X controls and row 1 the Y controls, in columns 0 to 3: axis label,
		// comparison, value, unit.
		getPaneContent().add(getLabelX(), 0, 0);
		getPaneContent().add(getComboCompareX(), 1, 0);
		getPaneContent().add(getInputValueX(), 2, 0);
		getPaneContent().add(getLabelUnitX(), 3, 0);
		getPaneContent().add(getLabelY(), 0, 1);
		getPaneContent().add(getComboCompareY(), 1, 1);
		getPaneContent().add(getInputValueY(), 2, 1);
		getPaneContent().add(getLabelUnitY(), 3, 1);

		// Only the value fields grow horizontally; with the unbounded max width set in their
		// getters, they take the spare width of the grid.
		GridPane.setFillWidth(getInputValueX(), true);
		GridPane.setHgrow(getInputValueX(), Priority.ALWAYS);

		GridPane.setFillWidth(getInputValueY(), true);
		GridPane.setHgrow(getInputValueY(), Priority.ALWAYS);

		// The accessor returns the same property on its second call, so the field and unit label
		// of one axis always share one disabled state.
		getInputValueX().disableProperty().bind(xDisableProperty());
		getLabelUnitX().disableProperty().bind(xDisableProperty());
		getInputValueY().disableProperty().bind(yDisableProperty());
		getLabelUnitY().disableProperty().bind(yDisableProperty());

	}

	@Override
	protected void clearImpl() {

		// Resetting to NONE also disables both value fields through the bindings; the texts are
		// emptied so no stale value is saved with the next model.
		getComboCompareX().setValue(NumberCompare.NONE);
		getComboCompareY().setValue(NumberCompare.NONE);

		getInputValueX().setText("");
		getInputValueY().setText("");

	}

	/**
	 * Offers NONE plus four comparisons and starts at NONE, so a new pane shows X disabled; the
	 * listener is added after that initial value, so only later selection changes fire it.
	 */
	protected NumberCompareComboBox getComboCompareX() {

		if (mcmbCompareX == null) {
			mcmbCompareX = new NumberCompareComboBox(Arrays.asList(NumberCompare.NONE,
					NumberCompare.EQUALS,
					NumberCompare.NOT_EQUALS,
					NumberCompare.LESS_THAN,
					NumberCompare.MORE_THAN));

			mcmbCompareX.setValue(NumberCompare.NONE);

			mcmbCompareX.valueProperty().addListener(getInvalidationListener());

		}

		return mcmbCompareX;

	}

	/**
	 * Same construction as getComboCompareX, for the Y axis.
	 */
	protected NumberCompareComboBox getComboCompareY() {

		if (mcmbCompareY == null) {
			mcmbCompareY = new NumberCompareComboBox(Arrays.asList(NumberCompare.NONE,
					NumberCompare.EQUALS,
					NumberCompare.NOT_EQUALS,
					NumberCompare.LESS_THAN,
					NumberCompare.MORE_THAN));

			mcmbCompareY.setValue(NumberCompare.NONE);

			mcmbCompareY.valueProperty().addListener(getInvalidationListener());

		}

		return mcmbCompareY;

	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionImageResolution");

	}

	/**
	 * Built with the full macro list; the unbounded max width lets the grid stretch it, and each
	 * text edit fires the invalidation listener.
	 */
	protected MacroTextField getInputValueX() {

		if (mtfValueX == null) {
			mtfValueX = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValueX.setMaxWidth(Double.MAX_VALUE);
			mtfValueX.textProperty().addListener(getInvalidationListener());

		}

		return mtfValueX;

	}

	/**
	 * Same construction as getInputValueX, for the Y axis.
	 */
	protected MacroTextField getInputValueY() {

		if (mtfValueY == null) {
			mtfValueY = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValueY.setMaxWidth(Double.MAX_VALUE);
			mtfValueY.textProperty().addListener(getInvalidationListener());

		}

		return mtfValueY;

	}

	protected Label getLabelX() {

		if (mlblX == null) {
			mlblX = new Label("X");

		}

		return mlblX;

	}

	protected Label getLabelY() {

		if (mlblY == null) {
			mlblY = new Label("Y");

		}

		return mlblY;

	}

	/**
	 * Both unit labels read the same text key but are separate instances, because a JavaFX node
	 * can have only one parent and each row needs its own.
	 */
	protected Label getLabelUnitX() {

		if (mlblUnitX == null) {
			mlblUnitX = new Label(TextUtil.get("unitPPI"));

		}

		return mlblUnitX;

	}

	protected Label getLabelUnitY() {

		if (mlblUnitY == null) {
			mlblUnitY = new Label(TextUtil.get("unitPPI"));

		}

		return mlblUnitY;

	}

	@Override
	public String getRestrictionID() {

		return "resolution";

	}

	/**
	 * Writes each axis as two attributes on a new "data" element: the value text as typed and the
	 * comparison's getValue() string. With X at EQUALS and text 300 and Y at NONE with empty text,
	 * the element carries valueX=300, an empty valueY and both comparison strings. Invert is
	 * always cleared, so loading an inverted model and saving it stores the flipped comparisons
	 * with invert false.
	 */
	@Override
	public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException {

		Document doc = StringUtil.getEmptyDocument("data");

		doc.getDocumentElement().setAttribute("valueX", getInputValueX().getText());
		doc.getDocumentElement().setAttribute("compareX", getComboCompareX().getValue().getValue());

		doc.getDocumentElement().setAttribute("valueY", getInputValueY().getText());
		doc.getDocumentElement().setAttribute("compareY", getComboCompareY().getValue().getValue());

		mod.setValue(doc.getDocumentElement());
		mod.setInvert(false);

		doc = null;

	}

	/**
	 * Sets comparison before value for each axis, and every control change fires the invalidation
	 * listener; an IOException raised in the block is caught and not passed on, leaving any
	 * control not yet reached as it was.
	 */
	@Override
	public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException {

		Map<String, String> mapSetup = null;

		try {
			mapSetup = FTCommonUtil.parseRestrictionImageResolutionSetup(mod);

			// an inverted model is shown as the inverted comparison
			getComboCompareX().setValue(mod.isInvert() ? NumberCompare.parse(mapSetup.get("compareX")).invert() : NumberCompare.parse(mapSetup.get("compareX")));
			getInputValueX().setText(mapSetup.get("valueX"));
			getComboCompareY().setValue(mod.isInvert() ? NumberCompare.parse(mapSetup.get("compareY")).invert() : NumberCompare.parse(mapSetup.get("compareY")));
			getInputValueY().setText(mapSetup.get("valueY"));
		}
		catch (IOException e) {

		}

		mapSetup = null;

	}

	// true while no X comparison is selected
	private BooleanProperty xDisableProperty() {

		// Bound to the X combo's value on first call, so the initial false is replaced at once,
		// giving true for a new pane whose combo starts at NONE.
		if (xDisableProperty == null) {

			xDisableProperty = new SimpleBooleanProperty(this, "x disable", false);
			xDisableProperty.bind(Bindings.createBooleanBinding(
					() -> {

						if (getComboCompareX().getValue() == NumberCompare.NONE) {
							return true;
						}

						return false;
					},
					getComboCompareX().valueProperty()));
		}

		return xDisableProperty;

	}

	// true while no Y comparison is selected
	private BooleanProperty yDisableProperty() {

		// Same lazy binding as xDisableProperty, tracking the Y combo.
		if (yDisableProperty == null) {

			yDisableProperty = new SimpleBooleanProperty(this, "y disable", false);
			yDisableProperty.bind(Bindings.createBooleanBinding(
					() -> {

						if (getComboCompareY().getValue() == NumberCompare.NONE) {
							return true;
						}

						return false;
					},
					getComboCompareY().valueProperty()));
		}

		return yDisableProperty;

	}

}
