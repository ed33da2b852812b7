/*
 * Copies a layout component's text into the model's name or description, chosen by the component's
 * input reference UID.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;
import com.pelbera.layout.ILayoutComponent;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.LayoutTextAreaModel;
import com.pelbera.layout.LayoutTextFieldModel;

/**
 * Bas-modell för komponenter som vill överföra data simpelt ilayout-modellerna.
 * 
 */
public class AGeneralTransferModel extends AVersionModel implements TransferContainer {

	public static final String INPUT_KEY_NAME = "general.name";
	public static final String INPUT_KEY_DESCRIPTION = "general.description";

	@Override
	public void applyTransferChange(ILayoutComponent<? extends ILayoutComponentModel> cmp) {

		// A String switch throws NullPointerException on a null UID; unknown UIDs are ignored, and
		// the two cases assume a text field and a text area model respectively.
		switch (cmp.getLayoutModel().getInputReferenceUID()) {
			case INPUT_KEY_NAME:
				setName(((LayoutTextFieldModel) cmp.getLayoutModel()).getText());
				break;
			case INPUT_KEY_DESCRIPTION:
				setDescription(((LayoutTextAreaModel) cmp.getLayoutModel()).getText());
				break;
		}

	}

	private static final long serialVersionUID = 1L;
}
