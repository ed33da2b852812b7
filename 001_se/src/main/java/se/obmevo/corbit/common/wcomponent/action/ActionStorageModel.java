package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * A storage action data model.
 *
 */
public class ActionStorageModel extends AWorkflowActionModel {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The index macro. */
	public static final String INDEX_MACRO = "%INDEX%";

	/** The key of the property holding the count limit. */
	public static final String PROP_LIMIT_COUNT = ".limitCount";

	/** The key of the property holding the size limit. */
	public static final String PROP_LIMIT_SIZE = ".limitSize";

	/** The key of the property indicating whether the modification time should be set. */
	public static final String PROP_SET_MODIFICATION_TIME = "setModTime";

	/**
	 * The limit keys begin with a dot, and INDEX_MACRO is the literal token "%INDEX%".
	 */
	@Override
	public String getClassID() {
		return "system.action.storage";
	}

	/**
	 * This action leaves the original item in place.
	 */
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
