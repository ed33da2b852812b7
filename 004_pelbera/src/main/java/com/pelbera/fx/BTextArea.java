package com.pelbera.fx;

import javafx.scene.control.TextArea;

public class BTextArea extends TextArea {
	/** 
	 * Constructor for a TextArea with empty String as content. 
	 */
	public BTextArea() { this(""); }
	/** 
	 * Constructor for a TextArea with the given String as content. 
	 */
	public BTextArea(String sText) {
		super(sText);
		// The tooltip is bound to the prompt text, so calling setTooltip directly throws while
		// bound.
		tooltipProperty().bind(new TooltipBinding(promptTextProperty())); 
  }
}
