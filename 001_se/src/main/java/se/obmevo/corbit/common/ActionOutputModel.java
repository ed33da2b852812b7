/*
 * Named property model holding one output item; the item field is transient, so Java serialization
 * skips it.
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;

import se.obmevo.IItemWrapper;

public class ActionOutputModel extends APropertyModel {
	private static final long	serialVersionUID	= 1L;

	private transient IItemWrapper mitemOutput;

	public ActionOutputModel() {}

	/**
	 * The key becomes the model's name.
	 */
	public ActionOutputModel(String strKey) {
		this();

		setName(strKey);
	}

	public IItemWrapper getItem() {
		return mitemOutput;
	}

	public void setItem(IItemWrapper obj) {
		mitemOutput = obj;
	}
}
