/*
 * A macro text field for a bucket row's value, offering the macros in the list it is given.
 */
package se.obmevo.corbit.client;

import javafx.collections.ObservableList;

import se.obmevo.fx.control.MacroTextField;
import se.obmevo.macro.IMacro;

public class BucketRowValueTextField extends MacroTextField {

	public BucketRowValueTextField( ObservableList<IMacro> lstAvailableMacro ) {
		super( lstAvailableMacro );
	}
}
