package se.obmevo.corbit.common;

/**
 * The kind of task a {@link ScheduleModel} runs. The values are the task numbers of the old
 * schedule format ({@link Schedule}), so old setups keep their meaning.
 */
public enum ScheduleTask {
	NONE(Schedule.TASK_NONE),
	SECONDLY(Schedule.TASK_SECONDLY),
	HOURLY(Schedule.TASK_HOURLY),
	DAILY(Schedule.TASK_DAILY),
	WEEKLY(Schedule.TASK_WEEKLY),
	AUTOMATED(Schedule.TASK_MAX);

	/**
	 * @param iValue The stored task number
	 * @return The task with that number, or null for an unknown number
	 */
	public static ScheduleTask parseTask(int iValue) {
		for (ScheduleTask task : values()) {
			if (task.getValue() == iValue) {
				return task;
			}
		}
		return null;
	}

	private int miValue;

	ScheduleTask(int iValue) {
		miValue = iValue;
	}

	public int getValue() {
		return miValue;
	}
}
