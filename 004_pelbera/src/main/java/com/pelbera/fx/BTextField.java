package com.pelbera.fx;

import javafx.scene.control.TextField;

/**
 * Binds the ToolTip to the PromptText.
 */
public class BTextField extends TextField {
	/** Constructor for a Textfield with empty String as content. */
	public BTextField() { this(""); }
	
	/** Constructor for a Textfield with the given String as content. */
	public BTextField(String sText) {
		super(sText);
		// Bound to the prompt text; setting the tooltip directly throws while this binding holds.
		tooltipProperty().bind(new TooltipBinding(promptTextProperty())); 
	}

}
