/*
 * Password field whose tooltip property is bound to a TooltipBinding over its prompt text, so the
 * tooltip cannot be set directly.
 */
package com.pelbera.fx;

import javafx.scene.control.PasswordField;

public class BPasswordField extends PasswordField {

	public BPasswordField() {
		super();
		tooltipProperty().bind(new TooltipBinding(promptTextProperty()));
	}

}
