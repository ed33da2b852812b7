/*
 * A plain TextField subclass used for the key column of a bucket row.
 */
package se.obmevo.corbit.client;

import javafx.scene.control.TextField;

public class BucketRowKeyTextField extends TextField {

	public BucketRowKeyTextField() {
		super();
	}

	public BucketRowKeyTextField( String str ) {
		super( str );
	}
}
