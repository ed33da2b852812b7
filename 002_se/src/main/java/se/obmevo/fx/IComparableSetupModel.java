package se.obmevo.fx;

import java.io.Serializable;
import java.util.Map;

/**
 * Model interface that provides model difference check and comparison. 
 * 
 * 
 */
public interface IComparableSetupModel<T> extends Serializable
{
	/**
	 * Compare with the given model and return the difference using the given key
	 * @param strKey key defining which aspect of the pattern to compare and return
	 * @param mod model to compare with
	 * @return 0 if the model are identical, -1 if this model is not identical, 1 if the given model is not identical
	 */
	public int compare(String strKey, IComparableSetupModel<?> mod);

	/**
	 * @return an editable copy of the given model
	 */
	public T createEditableCopy();
	
	/**
	 * Return a copy of the object containing raw values flagged as edited since the last merge/creation
	 * @return a copy containing raw values of property flagged as edited
	 */
	public Map<String, Object> getEditedValues();

	/**
	 * @return an unique ID for the model
	 */
	public String getUID();
	
	/**
	 * Merge the given model to this existing model. Use this method to set the edit state of an existing model prior to firing event {@link ALFXChangePane#getEditingDoneEvent()}.
	 * Only the model properties that has been edited will be merged into this model
	 * @param mod model to merge to this object
	 */
	public void mergeEdited(IComparableSetupModel<?> mod);
	
	/**
	 * Reset all internal flag of edited properties.
	 */
	public void resetEditedValues();
}
