package se.obmevo.corbit.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The "when" restrictions of a schedule part as the client's schedule part pane writes them, and
 * how they limit the part's own schedule.
 */
public class SchedulePartModelTest {

	private static String when(String... rgstrRow) {
		StringBuilder str = new StringBuilder("<schedulePartWhenSetup>");
		for (int i = 0; i + 1 < rgstrRow.length; i += 2) {
			str.append("<restrictionRow id=\"").append(rgstrRow[i]).append("\"><value>").append(rgstrRow[i + 1]).append("</value></restrictionRow>");
		}
		return str.append("</schedulePartWhenSetup>").toString();
	}

	private static long time(int iYear, int iMonth, int iDay, int iHour, int iMinute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(iYear, iMonth - 1, iDay, iHour, iMinute);
		return cal.getTimeInMillis();
	}

	@Test
	public void restrictionsMustAllHold() {
		SchedulePartModel part = new SchedulePartModel();
		// Mondays and Wednesdays, 22:00 - 02:00 (over midnight), in December
		StringBuilder strDays = new StringBuilder("<dayOfWeek");
		for (int i = 1; i <= 7; i++)
			strDays.append(" weekday-").append(i).append("=\"").append(i == 1 || i == 3).append("\"");
		part.setWhenXML(when("dayOfWeek", strDays.append("/>").toString(), "hourOfDay", "<hourOfDay from=\"22:00\" to=\"02:00\"/>",
				"monthOfYear", "<monthOfYear month-12=\"true\"/>"));

		// 2026-12-14 is a Monday, 2026-12-15 a Tuesday
		assertTrue(part.isWhen(time(2026, 12, 14, 23, 30)));
		assertTrue(part.isWhen(time(2026, 12, 14, 1, 59)));
		assertFalse(part.isWhen(time(2026, 12, 14, 2, 0)), "the end is not inside");
		assertFalse(part.isWhen(time(2026, 12, 14, 12, 0)));
		assertFalse(part.isWhen(time(2026, 12, 15, 23, 30)), "Tuesday");
		assertFalse(part.isWhen(time(2027, 1, 4, 23, 30)), "January");
		assertTrue(new SchedulePartModel().isWhen(time(2026, 12, 15, 12, 0)), "no restriction always holds");
	}

	@Test
	public void runsOnlyInsideItsPeriod() {
		SchedulePartModel part = new SchedulePartModel();
		part.setScheduleTask(ScheduleTask.SECONDLY).setInterval(10);
		Calendar cal = Calendar.getInstance();
		int iHourNow = cal.get(Calendar.HOUR_OF_DAY);

		part.setWhenXML(when("hourOfDay", String.format("<hourOfDay from=\"%02d:00\" to=\"%02d:00\"/>", iHourNow, (iHourNow + 2) % 24)));
		long lNext = part.calculateNext(false);
		assertTrue(lNext - System.currentTimeMillis() <= 10000 && lNext - System.currentTimeMillis() > 0, "inside: its own schedule");

		int iHourLater = (iHourNow + 3) % 24;
		part.setWhenXML(when("hourOfDay", String.format("<hourOfDay from=\"%02d:00\" to=\"%02d:00\"/>", iHourLater, (iHourLater + 1) % 24)));
		cal.setTimeInMillis(part.calculateNext(false));
		assertEquals(iHourLater, cal.get(Calendar.HOUR_OF_DAY), "outside: the start of the next period");
		assertEquals(0, cal.get(Calendar.MINUTE));
	}

	@Test
	public void setupsReadAsTheClientShowsThem() {
		Map<String, String> map = SchedulePartModel.parseDayOfWeekSetup("<dayOfWeek weekday-1=\"true\" weekday-7=\"false\"/>");
		assertEquals("true", map.get("day0"), "Monday");
		assertEquals("false", map.get("day6"), "Sunday");
		assertEquals("true", SchedulePartModel.parseDayOfMonthSetup("<dayOfMonth date-31=\"true\"/>").get("date31"));
		assertEquals("true", SchedulePartModel.parseMonthOfYearSetup("<monthOfYear month-2=\"true\"/>").get("month2"));
		assertEquals("08:00", SchedulePartModel.parseHourOfDaySetup("<hourOfDay from=\"08:00\" to=\"09:00\"/>").get("from"));
	}

	@Test
	public void taskNumbersOfTheOldFormat() {
		assertEquals(ScheduleTask.NONE, ScheduleTask.parseTask(10));
		assertEquals(ScheduleTask.WEEKLY, ScheduleTask.parseTask(3));
		ScheduleModel schedule = new ScheduleModel();
		schedule.setModelProperty(ScheduleModel.P_SCHEDULE_TASK, "1");
		assertEquals(ScheduleTask.HOURLY, schedule.getScheduleTask());
	}
}
