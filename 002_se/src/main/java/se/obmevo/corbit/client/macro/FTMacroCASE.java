/*
 * Adds a JavaFX editor to the CASE macro. The constructor gives the base class localized
 * descriptions for the three parameters of variant 0, and parameter 0 is edited through the inner
 * CaseConditionInput pane. That pane splits a condition string into a left text field, an
 * evaluator combo box and a right text field. It keeps them in step with a shared StringProperty
 * in both directions: edits rebuild the string in fireChange, and any change to the string is
 * parsed back into the three controls.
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

import se.obmevo.fx.control.MacroParameterTextField;
import se.obmevo.fx.macro.IMacroUI;
import se.obmevo.macro.CaseCondition;
import se.obmevo.macro.CaseEvaluator;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroStrings;
import se.obmevo.macro.MacroUtil;
import se.obmevo.macro.impl.MacroCASE;

public class FTMacroCASE extends MacroCASE implements IMacroUI {

	/**********************************************************************************************
	 * 
	 * Inner classes
	 * 
	 *********************************************************************************************/
	
	public class CaseConditionInput extends AChangePane {
		
		private MacroParameterTextField mtfLeftCondition;
		private BComboBox<CaseEvaluator> mcmbCondition;
		private MacroParameterTextField mtfRightCondition;
		private StringProperty mstrValue;
		private List<IMacro> mlstAvailableMacros;
		
		/**
		 * Adds the controls in left, evaluator, right order, then parses the current value once,
		 * because the listener only reacts to later changes.
		 */
		public CaseConditionInput(StringProperty strValue, List<IMacro> lstAvailableMacros) {
			getStyleClass().add("macro-case-condition-view");

			mstrValue = strValue;
			mlstAvailableMacros = lstAvailableMacros;
			
			HBox box = new HBox();
			box.getStyleClass().add("macro-case-condition-input");
			box.getChildren().add(getLeftInput());
			box.getChildren().add(getConditionCombo());
			box.getChildren().add(getRightInput());
			
			getChildren().add(box);
			
			valueProperty().addListener((InvalidationListener)observable -> parseValue()); 
			// this will lead to that our controls will 
			// get updated automatically if the underlying
			// value entity will get changed - this 
			// control looks like a read-only control for
			// outside (non-UI) but on the other side it 
			// looks like a read-write control for inside
			// (UI) - changes to the inside controls will
			// result in changes outside
			parseValue();
		}
		
		/**
		 * Resets to an empty condition: both sides blank and EQUALS as the evaluator.
		 */
		protected void clearImpl() {
			getLeftInput().setText("");
			getConditionCombo().setValue(CaseEvaluator.EQUALS);
			getRightInput().setText("");
		}
				
		/**
		 * Used both for the drop-down rows and for the button cell, so the closed combo shows the
		 * same localized labels as the open list.
		 */
		private ListCell<CaseEvaluator> createConditionCell() {
			return new ListCell<CaseEvaluator>() {
	            @Override
	            protected void updateItem(CaseEvaluator item, boolean fEmpty) {
	                super.updateItem(item, fEmpty);
	                
	                Platform.runLater(() -> {
	                	// controls of the FX environment MUST NOT
	                	// be updated from the background as this
	                	// might lead to freezes
	                	if (fEmpty == false) {
	                		// Each listed evaluator maps to its own text key; an evaluator not
	                		// listed here leaves the cell text as it was.
	                		switch(item) {
		        				case EQUALS: 				
		        					setText(TextUtil.get("macro-CASE-condition-equals")); break;
		        				case NOT_EQUALS: 			
		        					setText(TextUtil.get("macro-CASE-condition-notEquals")); break;
		        				case LESS_THAN_OR_EQUALS: 	
		        					setText(TextUtil.get("macro-CASE-condition-lessThanOrEquals")); break;
		        				case MORE_THAN_OR_EQUALS: 	
		        					setText(TextUtil.get("macro-CASE-condition-moreThanOrEquals")); break;
		        				case LESS_THAN: 			
		        					setText(TextUtil.get("macro-CASE-condition-lessThan")); break;
		        				case MORE_THAN: 			
		        					setText(TextUtil.get("macro-CASE-condition-moreThan")); break;
	                		}
	                	}
	                });
	            }
			};
		}
		
		/**
		 * Both side fields come from here and share the pane's invalidation listener, so typing on
		 * either side is reported the same way as a combo selection. The macro list is copied in
		 * only when one was given.
		 */
		private MacroParameterTextField createInput() {
			MacroParameterTextField tf = new MacroParameterTextField(null);
			
			if (getAvailableMacros() != null) {
				tf.getAvailableMacros().setAll(getAvailableMacros());
			}
			tf.textProperty().addListener(getInvalidationListener());
			
			return tf;
		}
		
		/**
		 * Rebuilds the stored value by plain concatenation, with the evaluator's string form
		 * between the two texts. For example, left "A", EQUALS and right "B" give "A", then the
		 * string form of EQUALS, then "B". Setting the property triggers parseValue through the
		 * listener added in the constructor, which splits the string back into the controls.
		 */
		@Override
		public void fireChange() {
			super.fireChange();
			
			valueProperty().set(
					getLeftInput().getText() + 
					getConditionCombo().getValue() + 
					getRightInput().getText()
			);
		}
		
		private List<IMacro> getAvailableMacros() {
			return mlstAvailableMacros;
		}
		
		/**
		 * Created on first call. The listener watches the selected value, so choosing an evaluator
		 * counts as an edit just like typing in a side field.
		 */
		private BComboBox<CaseEvaluator> getConditionCombo() {
			if (mcmbCondition == null) {
				mcmbCondition = new BComboBox<CaseEvaluator>();
				
				mcmbCondition.setCellFactory(view -> createConditionCell());
				mcmbCondition.setButtonCell(createConditionCell());
				mcmbCondition.getItems().addAll(
						CaseEvaluator.EQUALS, 
						CaseEvaluator.NOT_EQUALS, 
						CaseEvaluator.LESS_THAN, 
						CaseEvaluator.LESS_THAN_OR_EQUALS, 
						CaseEvaluator.MORE_THAN, 
						CaseEvaluator.MORE_THAN_OR_EQUALS
				);
				
				mcmbCondition.valueProperty().addListener(getInvalidationListener());
			}
			return mcmbCondition;
		}
		
		/**
		 * The style class tells this field apart from the otherwise identical right-hand one.
		 */
		private MacroParameterTextField getLeftInput() {
			if (mtfLeftCondition == null) {
				mtfLeftCondition = createInput();
				mtfLeftCondition.getStyleClass().add("left-condition");
			}
			return mtfLeftCondition;
		}
		
		/**
		 * The style class tells this field apart from the otherwise identical left-hand one.
		 */
		private MacroParameterTextField getRightInput() {
			if (mtfRightCondition == null) {
				mtfRightCondition = createInput();
				mtfRightCondition.getStyleClass().add("right-condition");
			}
			return mtfRightCondition;
		}
		
		/**
		 * Splits the current string with MacroUtil.parseCaseCondition and writes the parts into
		 * the controls. The shared listener stays disabled until all three are set, so filling the
		 * controls from the value is not itself treated as an edit.
		 */
		private void parseValue() {
			CaseCondition cond = MacroUtil.parseCaseCondition(valueProperty().get());
			
			getInvalidationListener().setEnabled(false);
			
			getLeftInput().setText(cond.getLeftCondition());
			getConditionCombo().getSelectionModel().select(cond.getEvaluator());
			getRightInput().setText(cond.getRightCondition());
			
			getInvalidationListener().setEnabled(true);
			
			cond = null;
		}
		
		private StringProperty valueProperty() {
			return mstrValue;
		}
		
	}

	
	
	/**********************************************************************************************
	 * 
	 * Implementation
	 * 
	 *********************************************************************************************/
	
	public FTMacroCASE() {
		// Gives the base macro its localized descriptions, plus a name and an info text for each
		// of the three parameters of variant 0.
		super(
				new MacroStrings()
				.setShortDescription(TextUtil.get("macro-CASE-shortDescription"))
				.setLongDescription(TextUtil.get("macro-CASE-longDescription"))
				
				.setVariantParameterName(0, 0, TextUtil.get("macro-CASE-variant0-parameter0"))
				.setVariantParameterName(0, 1, TextUtil.get("macro-CASE-variant0-parameter1"))
				.setVariantParameterName(0, 2, TextUtil.get("macro-CASE-variant0-parameter2"))
				
				.setVariantParameterInfo(0, 0, TextUtil.get("macro-CASE-variant0-parameter0"), TextUtil.get("macro-CASE-variant0-parameter0-infoDescription"))
				.setVariantParameterInfo(0, 1, TextUtil.get("macro-CASE-variant0-parameter1"), TextUtil.get("macro-CASE-variant0-parameter1-infoDescription"))
				.setVariantParameterInfo(0, 2, TextUtil.get("macro-CASE-variant0-parameter2"), TextUtil.get("macro-CASE-variant0-parameter2-infoDescription"))
		);
	}

	/**
	 * Only parameter 0, the condition, gets the CaseConditionInput editor, whatever variant is
	 * asked for; every other parameter gets null. Each call builds a new pane bound to the given
	 * property.
	 */
	@Override
	public Region getVariantParameterInputNode(int iVariant, int iParameter, StringProperty strValue, List<IMacro> lstAvailableMacros) {
		if (iParameter == 0) {
			return new CaseConditionInput(strValue, lstAvailableMacros);
		} else {
			return null;
		}
	}
	
}
