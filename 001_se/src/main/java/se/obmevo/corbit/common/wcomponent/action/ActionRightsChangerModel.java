package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * A rights action data model.
 *
 */
public class ActionRightsChangerModel extends AWorkflowActionModel {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The field index of the OWNER field. */
	public static final int OWNER = 0;

	/** The field index of the GROUP field. */
	public static final int GROUP = 1;

	/** The field index of the OTHER field. */
	public static final int OTHER = 2;

	/** The key in the property bag that holds the rights as fields. */
	public static final String PROP_RIGHTS = ".rights";

	/**
	 * OWNER, GROUP and OTHER are the field indexes 0 to 2 within the rights property.
	 */
	@Override
	public String getClassID() {
		return "system.action.rightsChanger";
	}

	/**
	 * This action leaves the original item in place.
	 */
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
