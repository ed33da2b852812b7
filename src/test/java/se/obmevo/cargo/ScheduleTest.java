package se.obmevo.cargo;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ScheduleTest {

	@Test
	void weeklyTaskWithNoDayHasNoNextTime() {
		Schedule schd = Schedule.createDefaultSchedule(1);
		schd.setTask(Schedule.TASK_WEEKLY);
		schd.setDays(new boolean[7]);
		assertNull(schd.calculateNext());
	}
}
