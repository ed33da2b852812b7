package se.obmevo.corbit.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * A day's statistics as FTSession.getDayStatistics builds them from its rows and
 * CorbitServerUtil.getStatistics reads them (the day's last session).
 */
class DayStatisticModelTest
{
	@Test
	void dayWithOneSessionReportsIt()
	{
		Date dateStart = new Date();
		SessionStatisticModel modSession = new SessionStatisticModel(1);
		modSession.setProperty("startTime", dateStart);
		modSession.setProperty("handledOkCount", 3);
		modSession.setProperty("handledByteCount", 6L);
		DayStatisticModel modDay = new DayStatisticModel("2024-05-02");

		modDay.addSession(modSession);

		assertEquals(dateStart, modDay.getLastSession().getStartTime());
		assertEquals(3, modDay.getLastSession().getHandledOkCount());
		assertEquals(6L, modDay.getLastSession().getHandledByteCount());
	}
}
