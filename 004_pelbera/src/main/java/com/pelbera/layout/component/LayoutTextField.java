package com.pelbera.layout.component;

import com.pelbera.layout.LayoutTextFieldModel;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * Keeps a CustomTextField and its layout model in two-way sync. Subclasses can supply their own
 * field through createTextField().
 */
public abstract class LayoutTextField extends ALayoutComponent<LayoutTextFieldModel> {
	
	/**
	 * The text field.
	 */
	private transient CustomTextField mtf;

	/**
	 * The event listener for change of text.
	 */
	private transient ChangeListener<? super String> mlistenerText;

	/**
	 * The event listener for change of prompt text.
	 */
	private transient ChangeListener<? super String> mlistenerPrompt;
			
	/**
	 * Constructor with layout model.
	 * 
	 * @param mod The layout model for the component.
	 */
	public LayoutTextField(LayoutTextFieldModel mod) {
		super(mod);
	}

	/**
	 * @return The text field for this component.
	 */
	protected CustomTextField createTextField() {
		return new CustomTextField();
	}
	
	/**
	 * @return "textfield"
	 */
	@Override
	public String getLayoutTypeID() {
		return "textfield";
	}

	/**
	 * Gets the change listener for prompt text property of this component.
	 * @return The change listener for prompt text property of this component.
	 */
	private ChangeListener<? super String> getListenerPrompt() {
		// Cached so the identical listener instance can be removed from the old model when the
		// model is replaced.
		if ( mlistenerPrompt==null ) {
			mlistenerPrompt = new ChangeListener<String>() {
				/**
				 * Changed event of prompt text property.
				 * When source prompt text property changes, target text field prompt text property is set to the new value.
				 */
				@Override
				public void changed(ObservableValue<? extends String> o, String oldV, String newV) {
					getNode().setPromptText(newV);
				}
			};
		}
		return mlistenerPrompt;
	}

	/**
	 * Gets the change listener for text property of this component.
	 * @return The change listener for text property of this component.
	 */
	private ChangeListener<? super String> getListenerText() {
		if ( mlistenerText==null ) {
			mlistenerText = new ChangeListener<String>() {
				/**
				 * Changed event of text property.
				 * When source text property changes, target text field text property is set to the new value.
				 */				@Override
				public void changed(ObservableValue<? extends String> o, String oldV, String newV) {
					getNode().setText(newV);
				}
			};
		}
		return mlistenerText;
	}

	/**
	 * @return The text field for this component.
	 */
	@Override
	public CustomTextField getNode() {
		// Created lazily through createTextField(), so an overriding subclass decides the field
		// type; listeners are attached only on first creation.
		if ( mtf==null ){			
			mtf = createTextField();
			mtf.textProperty().addListener(getInvalidationListener());
			// The model is looked up at event time, so edits always reach the model currently
			// attached.
			mtf.textProperty().addListener(( o,oldV,newV ) -> { getLayoutModel().setText(newV); });
			mtf.promptTextProperty().addListener(getInvalidationListener());
			mtf.promptTextProperty().addListener(( o,oldV,newV ) -> { getLayoutModel().setPromptText(newV); });
		}
		return mtf;
	}

	/**
	 * Listeners come off the old model before the superclass switches, so an old model no longer
	 * drives this field. The new model's text and prompt are copied in before listening, and that
	 * copy also writes them back to the model through the field listeners.
	 */
	@Override
	protected void layoutModelChanged(LayoutTextFieldModel oldV, LayoutTextFieldModel newV) {
		if ( oldV!=null ) {
			oldV.promptTextProperty().removeListener(getListenerPrompt());
			oldV.textProperty().removeListener(getListenerText());
		}
		super.layoutModelChanged(oldV, newV);
		if ( newV!=null ) {
			getNode().setText(newV.getText());
			getNode().setPromptText(newV.getPromptText());
			newV.textProperty().addListener(getListenerText());
			newV.promptTextProperty().addListener(getListenerPrompt());
		}
	}
}
