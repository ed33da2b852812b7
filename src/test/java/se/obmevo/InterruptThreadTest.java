package se.obmevo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Level;

import org.junit.jupiter.api.Test;

/**
 * The watchdog that the SMTP send starts beside its thread.
 */
class InterruptThreadTest {

	@Test
	void waitsTheWholeTimeoutBeforeItStopsTheThread() throws Exception {
		long[] rglTimeout = new long[1];
		InterruptableThread thr = new InterruptableThread() {
			public boolean isAlive() {
				return true;
			}

			public void log(Level level, String strMessage) {
			}

			public void threadTimeout() {
				rglTimeout[0] = System.nanoTime();
			}
		};
		long lStart = System.nanoTime();
		InterruptThread watchdog = new InterruptThread(thr, 500);
		watchdog.start();
		watchdog.join(5000);
		assertTrue((rglTimeout[0] - lStart) / 1000000L >= 500, "timeout after " + (rglTimeout[0] - lStart) / 1000000L + " ms");
	}
}
