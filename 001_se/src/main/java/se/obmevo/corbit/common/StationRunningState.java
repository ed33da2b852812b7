package se.obmevo.corbit.common;

import com.pelbera.IComparableSetupModel;

import java.util.Map;

public enum StationRunningState implements IComparableSetupModel<StationRunningState> {

	// members

	STOPPED("stopped"), STARTING("starting"), RUNNING("running"), STOPPING("stopping");

	/**
	 * Returns the constant whose string value equals the given text exactly, case-sensitive; null
	 * when nothing matches, including for null input.
	 */
	public static StationRunningState getRunningState(String strValue) {
		for (StationRunningState state : StationRunningState.values()) {
			if (state.getValue().equals(strValue))
				return state;
		}

		return null;
	}

	// constructors

	private StationRunningState(String strValue) {

		this.mstrValue = strValue;
	}

	// abstract implementations

	/*
	 * @see com.pelbera.IComparableSetupModel#compare(java.lang.String,
	 * com.pelbera.IComparableSetupModel)
	 */
	@Override
	public int compare(String strCompareUID, IComparableSetupModel<?> mod) {
		// Equal states compare as 0; this cast throws ClassCastException if the other model is not
		// a StationRunningState.
		if (((StationRunningState) mod).getValue().equals(this.getValue()))
			return 0;

		// Resulting order, smallest first: running, starting, stopping, stopped.
		switch (this) {
		// state is always different

		case STOPPED:
			// everything else comes in front
			return 1;

		case STARTING:
			// always compare greater than 'running'
			return ((StationRunningState) mod) == StationRunningState.RUNNING ? 1 : -1;

		case RUNNING:
			// always compare smaller than the other states
			return -1;

		case STOPPING:
			// everything except 'stopped' comes first
			return ((StationRunningState) mod) == StationRunningState.STOPPED ? -1 : 1;
		}

		// shall actually not happen...
		return 0;
	}

	/*
	 * @see com.pelbera.IComparableSetupModel#createEditableCopy()
	 */
	@Override
	public StationRunningState createEditableCopy() {
		return null;
	}

	/*
	 * @see com.pelbera.IComparableSetupModel#getEditedValues()
	 */
	@Override
	public Map<String, Object> getEditedValues() {
		return null;
	}

	/*
	 * @see com.pelbera.IComparableSetupModel#getUID()
	 */
	@Override
	public String getUID() {
		return null;
	}

	/**
	 * @return the mstrValue
	 */
	public String getValue() {
		return mstrValue;
	}

	/*
	 * @see
	 * com.pelbera.IComparableSetupModel#mergeEdited(com.pelbera.IComparableSetupModel)
	 */
	@Override
	public void mergeEdited(IComparableSetupModel<?> mod) {

	}

	/*
	 * @see com.pelbera.IComparableSetupModel#resetEditedValues()
	 */
	@Override
	public void resetEditedValues() {

	}

	// properties

	private String mstrValue;

}
