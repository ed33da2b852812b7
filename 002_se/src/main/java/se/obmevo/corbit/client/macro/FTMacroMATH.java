/*
 * Supplies the localized texts for a math macro and builds the JavaFX editor for its operator
 * parameter. The constructor hands the base class descriptions, two variant names, and parameter
 * names and help texts keyed by (variant, parameter). getVariantParameterInputNode gives the
 * editor only for parameter 0. MathOperatorInput keeps a combo box and the caller's string
 * property in step both ways: property changes are parsed into a selection with the pane's
 * listener switched off, and fireChange writes the chosen operator back as a string.
 */
package se.obmevo.corbit.client.macro;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BComboBox;
import com.pelbera.util.TextUtil;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.StringProperty;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import se.obmevo.fx.macro.IMacroUI;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroStrings;
import se.obmevo.macro.MathOperator;
import se.obmevo.macro.impl.MacroMATH;

public class FTMacroMATH extends MacroMATH implements IMacroUI {
	public FTMacroMATH() {
		// Variant 1 reuses variant 0's keys for parameters 0 to 2, so both variants show the same
		// labels and help for those; only parameter 3 has its own variant-1 text.
		super(new MacroStrings().setShortDescription(TextUtil.get("macro-MATH-shortDescription"))
				.setLongDescription(TextUtil.get("macro-MATH-longDescription"))
				.setVariantName(0, TextUtil.get("macro-MATH-variant0"))
				.setVariantName(1, TextUtil.get("macro-MATH-variant1"))
				.setVariantParameterName(0, 0, TextUtil.get("macro-MATH-variant0-parameter0"))
				.setVariantParameterName(0, 1, TextUtil.get("macro-MATH-variant0-parameter1"))
				.setVariantParameterName(0, 2, TextUtil.get("macro-MATH-variant0-parameter2"))
				.setVariantParameterName(1, 0, TextUtil.get("macro-MATH-variant0-parameter0"))
				.setVariantParameterName(1, 1, TextUtil.get("macro-MATH-variant0-parameter1"))
				.setVariantParameterName(1, 2, TextUtil.get("macro-MATH-variant0-parameter2"))
				.setVariantParameterName(1, 3, TextUtil.get("macro-MATH-variant1-parameter3"))
				.setVariantParameterInfo(0, 0, TextUtil.get("macro-MATH-variant0-parameter0"),
						TextUtil.get("macro-MATH-variant0-parameter0-infoDescription"))
				.setVariantParameterInfo(0, 1, TextUtil.get("macro-MATH-variant0-parameter1"),
						TextUtil.get("macro-MATH-variant0-parameter1-infoDescription"))
				.setVariantParameterInfo(0, 2, TextUtil.get("macro-MATH-variant0-parameter2"),
						TextUtil.get("macro-MATH-variant0-parameter2-infoDescription"))
				.setVariantParameterInfo(1, 0, TextUtil.get("macro-MATH-variant0-parameter0"),
						TextUtil.get("macro-MATH-variant0-parameter0-infoDescription"))
				.setVariantParameterInfo(1, 1, TextUtil.get("macro-MATH-variant0-parameter1"),
						TextUtil.get("macro-MATH-variant0-parameter1-infoDescription"))
				.setVariantParameterInfo(1, 2, TextUtil.get("macro-MATH-variant0-parameter2"),
						TextUtil.get("macro-MATH-variant0-parameter2-infoDescription"))
				.setVariantParameterInfo(1, 3, TextUtil.get("macro-MATH-variant1-parameter3"),
						TextUtil.get("macro-MATH-variant1-parameter3-infoDescription")));

	}

	@Override
	public Region getVariantParameterInputNode(int iVariant, int iParameter, StringProperty strValue,
			List<IMacro> lstAvailableMacros) {
		// The variant index is not checked, so both variants get the operator editor at parameter
		// 0; every other parameter gets null.
		switch (iParameter) {
		case 0:
			return new MathOperatorInput(strValue, lstAvailableMacros);
		}
		return null;
	}

	/**
	 * Editor that binds one operator combo box to the macro's stored string value.
	 */
	public class MathOperatorInput extends AChangePane {
		/**
		 * The property passed in by the caller; the editor both reads and writes it.
		 */
		private StringProperty mstrValue;
		private BComboBox<MathOperator> mcmbOperator;

		public MathOperatorInput(StringProperty strValue, List<IMacro> lstAvailableMacros) {
			getStyleClass().add("macro-math-operator-view");

			mstrValue = strValue;

			HBox box = new HBox();
			box.getStyleClass().add("macro-math-operator-input");
			box.getChildren().add(getOperatorCombo());
			getChildren().add(box);

			// Any outside change to the stored value is re-parsed so the combo shows it.
			valueProperty().addListener((InvalidationListener) observable -> {
				parseValue();
			});

			// Initial parse so the combo starts on the value already stored.
			parseValue();
		}

		@Override
		protected void clearImpl() {
			getOperatorCombo().setValue(MathOperator.ADDITION);
		}

		private ListCell<MathOperator> createOperatorCell() {
			return new ListCell<MathOperator>() {
				@Override
				protected void updateItem(MathOperator item, boolean empty) {
					super.updateItem(item, empty);
					// The text is set later on the FX thread, using the item and empty flag
					// captured from this call.
					Platform.runLater(() -> {
						if (!empty) {
							switch (item) {
							case ADDITION:
								setText(new StringBuilder("+ (")
										.append(TextUtil.get("macro-MATH-operator-addition")).append(")").toString());
								break;
							case SUBTRACTION:
								setText(new StringBuilder("- (")
										.append(TextUtil.get("macro-MATH-operator-subtraction")).append(")")
										.toString());
								break;
							case MULTIPLICATION:
								setText(new StringBuilder("× (")
										.append(TextUtil.get("macro-MATH-operator-multiplication")).append(")")
										.toString());
								break;
							case DIVISION:
								setText(new StringBuilder("÷ (")
										.append(TextUtil.get("macro-MATH-operator-division")).append(")")
										.toString());
								break;
							default:
								break;
							}
						}
					});
				}
			};
		}

		@Override
		public void fireChange() {
			super.fireChange();
			// Setting the property fires the listener above, so parseValue runs again and selects
			// the same operator with the pane's listener off, which stops the round trip from
			// looping.
			valueProperty().set(getOperatorCombo().getValue().getValue());
		}

		/**
		 * Created lazily on first use, which is the constructor, so later calls all get the same
		 * combo.
		 */
		private BComboBox<MathOperator> getOperatorCombo() {
			if (mcmbOperator == null) {
				mcmbOperator = new BComboBox<MathOperator>();
				// The popup cells and the button cell share one renderer, so the closed combo
				// shows the same symbol and name, for example "+ (addition text)".
				mcmbOperator.setCellFactory(listView -> {
					return createOperatorCell();
				});
				mcmbOperator.setButtonCell(createOperatorCell());
				mcmbOperator.getItems().addAll(MathOperator.ADDITION, MathOperator.SUBTRACTION,
						MathOperator.MULTIPLICATION, MathOperator.DIVISION);

				mcmbOperator.valueProperty().addListener(getInvalidationListener());
			}
			return mcmbOperator;
		}

		private void parseValue() {
			MathOperator operator = MathOperator.parse(valueProperty().get());
			// Muting the pane's listener keeps this programmatic selection from being treated as a
			// user change.
			getInvalidationListener().setEnabled(false);
			getOperatorCombo().getSelectionModel().select(operator);
			getInvalidationListener().setEnabled(true);
			operator = null;
		}

		private StringProperty valueProperty() {
			return mstrValue;
		}
	}
}
