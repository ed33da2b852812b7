package com.pelbera;

import java.io.Serializable;
import java.util.Map;

/**
 * A model that can be compared by property, copied for editing and merged back using its edited
 * values.
 */
public interface IComparableSetupModel<T> extends Serializable
{
	/**
	 * @param strProperty
	 *            The property key which sensitive for comparison
	 * @param mod
	 *            The model to compare to
	 * @return The comparison result of the two models.
	 */
	int compare(String strProperty, IComparableSetupModel<?> mod);

	/**
	 * A copy that can be edited and later merged back with mergeEdited.
	 */
	T createEditableCopy();

	Map<String, Object> getEditedValues();

	/**
	 * @return The UID of the model.
	 */
	String getUID();

	/**
	 * Merge the edited values into the model's inner properties
	 */
	void mergeEdited(IComparableSetupModel<?> mod);

	void resetEditedValues();
}
