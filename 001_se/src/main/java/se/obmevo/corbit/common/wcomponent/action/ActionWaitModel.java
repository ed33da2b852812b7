package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * A wait action data model.
 *
 */
public class ActionWaitModel extends AWorkflowActionModel {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** Stores the first value. */
	public static final String PROP_VALUE1 = "value1";

	/** Stores the second value. */
	public static final String PROP_VALUE2 = "value2";

	/** Stores the comparison method. */
	public static final String PROP_COMPARISON = "comparison";

	/** Stores the date format. */
	public static final String PROP_DATE_FORMAT = "dateFormat";

	/** Stores the timeout value. */
	public static final String PROP_TIMEOUT = "timeout";

	/** The default timeout value. */
	public static final int DEFAULT_TIMEOUT = 10;

	/** Stores the timeout action setting. */
	public static final String PROP_TIMEOUT_ACTION = "timeoutAction";

	/** Indicates the setting value for error on timeout. */
	public static final int TIMEOUT_ACTION_ERROR = -1;

	/** Indicates the setting value for successful timeout pass. */
	public static final int TIMEOUT_ACTION_OK = 0;

	/** Indicates the setting value for timeout fail. */
	public static final int TIMEOUT_ACTION_NOT_OK = 1;

	/** Indicates the setting value for timeout value evaluation. */
	public static final int TIMEOUT_ACTION_CONDITION_VALUE = 2;

	/** Stores the condition OK action setting. */
	public static final String PROP_CONDITION_OK_ACTION = "conditionOkAction";

	/** Stores the condition NOT OK action setting. */
	public static final String PROP_CONDITION_NOT_OK_ACTION = "conditionNotOkAction";

	/** Indicates the setting value for continuation. */
	public static final int ACTION_CONTINUE_HANDLING = 0;

	/** Indicates the setting value for cancellation of the handling. */
	public static final int ACTION_CANCEL_HANDLING = 1;

	/** Defines the test as one value is less than another. Both values need to be
	 * listed in the settings for this test to resolve. */
	public static final String COMPARISON_LESS_THAN = "lessThan";

	/** Defines the test as one value is less than or equals another. */
	public static final String COMPARISON_LESS_THAN_OR_EQUALS = "lessThanOrEquals";

	/** Defines the test as one value is more than another. */
	public static final String COMPARISON_MORE_THAN = "moreThan";

	/** Defines the test as one value is more than or equals another. */
	public static final String COMPARISON_MORE_THAN_OR_EQUALS = "moreThanOrEquals";

	/** Defines the test as one date is less than another. */
	public static final String COMPARISON_DATE_LESS_THAN = "dateLessThan";

	/** Defines the test as one date is less than or equals another. */
	public static final String COMPARISON_DATE_LESS_THAN_OR_EQUALS = "dateLessThanOrEquals";

	/** Defines the test as one date is more than another. */
	public static final String COMPARISON_DATE_MORE_THAN = "dateMoreThan";

	/** Defines the test as one date is more than or equals another. */
	public static final String COMPARISON_DATE_MORE_THAN_OR_EQUALS = "dateMoreThanOrEquals";

	/** Defines the test as one value equals another. Both values need to be
	 * listed in the settings for this test to resolve. */
	public static final String COMPARISON_EQUALS = "equals";

	/** Defines the test as one value not equals another. */
	public static final String COMPARISON_NOT_EQUALS = "notEquals";

	/** Defines the test as one value has a value. */
	public static final String COMPARISON_HAS_VALUE = "hasValue";

	/** All comparison values. */
	public static final String[] COMPARISON_VALUES = new String[] {
		COMPARISON_LESS_THAN, COMPARISON_LESS_THAN_OR_EQUALS,
		COMPARISON_MORE_THAN, COMPARISON_MORE_THAN_OR_EQUALS, COMPARISON_DATE_LESS_THAN,
		COMPARISON_DATE_LESS_THAN_OR_EQUALS, COMPARISON_DATE_MORE_THAN,
		COMPARISON_DATE_MORE_THAN_OR_EQUALS, COMPARISON_EQUALS,
		COMPARISON_NOT_EQUALS, COMPARISON_HAS_VALUE,
	};

	/** Holds a list with comparison methods that require two values from which
	 * to resolve the comparison.  */
	public static final boolean[] COMPARISON_REQUIRES_TWO_FIELDS = new boolean[] {
		true, true, true, true, true, true, true, true, true, true, false,
	};

	/** Holds a list with comparison methods that require a date format. */
	public static final boolean[] COMPARISON_REQUIRES_DATE_FORMAT = new boolean[] {
		false, false, false, false, true, true, true, true, false, false, false,
	};

	/**
	 * COMPARISON_REQUIRES_TWO_FIELDS and COMPARISON_REQUIRES_DATE_FORMAT are indexed in parallel
	 * with COMPARISON_VALUES, and each holds eleven entries. For example, index 10 is hasValue,
	 * which needs one field and no date format. Indexes 4 to 7 are the date comparisons, the only
	 * ones that need a date format. If a comparison is added or moved, all three arrays must be
	 * changed together.
	 */
	@Override
	public String getClassID() {
		return "system.action.wait";
	}

	/**
	 * This action leaves the original item in place.
	 */
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
