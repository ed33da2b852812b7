package com.pelbera.layout.component;

import com.pelbera.layout.LayoutTextAreaModel;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextArea;

/**
 * Keeps a TextArea and its layout model in two-way sync: edits in the area are written to the
 * model, and model changes are pushed back to the area.
 */
public abstract class LayoutTextArea extends ALayoutComponent<LayoutTextAreaModel> {

	/**
	 * The text area.
	 */
	private transient TextArea mta;
	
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
	public LayoutTextArea(LayoutTextAreaModel mod) {
		super(mod);
	}

	/**
	 * @return "textarea"
	 */
	@Override
	public String getLayoutTypeID() {
		return "textarea";
	}

	/**
	 * Gets the change listener for prompt text property of this component.
	 * @return The change listener for prompt text property of this component.
	 */
	private ChangeListener<? super String> getListenerPrompt() {
		// The listener is created once and cached so that the same instance added to one model can
		// later be removed from it; a fresh instance would not match in removeListener.
		if ( mlistenerPrompt==null ) {
			mlistenerPrompt = new ChangeListener<String>() {
				/**
				 * Changed event of prompt text property.
				 * When source prompt text property changes, target text area prompt text property is set to the new value.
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
				 * When source text property changes, target text area text property is set to the new value.
				 */
				@Override
				public void changed(ObservableValue<? extends String> o, String oldV, String newV) {
					getNode().setText(newV);
				}
			};
		}
		return mlistenerText;
	}

	/**
	 * @return The text area for this component.
	 */
	@Override
	protected TextArea getNode() {
		// The area is built lazily on first access, so the view-to-model listeners below are
		// attached exactly once.
		if ( mta==null ) {
			mta = new TextArea();
			mta.setWrapText(true); 
			mta.setPrefColumnCount(25);
			mta.setPrefRowCount(4);
			mta.textProperty().addListener(getInvalidationListener());
			// Writes edits back to the current model; getLayoutModel() is read at event time, so
			// after a model swap edits go to the new model.
			mta.textProperty().addListener(( o,oldV,newV ) -> { getLayoutModel().setText(newV); });
			mta.promptTextProperty().addListener(getInvalidationListener());
			mta.promptTextProperty().addListener(( o,oldV,newV ) -> { getLayoutModel().setPromptText(newV); });
		}
		return mta;
	}

	/**
	 * Detaches from the old model before the superclass switches models, then copies the new
	 * model's values into the area before listening, so the area starts in the model's state and
	 * later changes keep it there.
	 */
	@Override
	protected void layoutModelChanged(LayoutTextAreaModel oldV, LayoutTextAreaModel newV) {
		if ( oldV!=null ) {
			oldV.promptTextProperty().removeListener(getListenerPrompt());
			oldV.textProperty().removeListener(getListenerText());
		}
		super.layoutModelChanged(oldV, newV);
		if ( newV!=null ) {
			// Setting the text here also fires the area's own listener, which writes the same
			// value back to the new model.
			getNode().setText(newV.getText());
			newV.textProperty().addListener(getListenerText());
			getNode().setPromptText(newV.getPromptText());
			newV.promptTextProperty().addListener(getListenerPrompt());
		}
	}

}
