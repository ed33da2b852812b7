/*
 * Combobox filled with every FacebookHandlingType value in declaration order, given a CSS style
 * class, a localized prompt, and a localized label set into its cellLeft property.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.FacebookHandlingType;

/**
 * Common combobox for Facebook handling types.
 */
public class FacebookHandlingTypeComboBox extends BComboBox<FacebookHandlingType> {

	/**
	 * Constructor.
	 */
	public FacebookHandlingTypeComboBox()
	{
		getStyleClass().add("facebook-handlingtype-combo");
		setPromptText( TextUtil.get("prompt-facebook-handlingType"));
		cellLeftProperty().set( TextUtil.get("facebook-handlingType"));
		for (FacebookHandlingType data:FacebookHandlingType.values())
			getItems().add( data);
	}
}
