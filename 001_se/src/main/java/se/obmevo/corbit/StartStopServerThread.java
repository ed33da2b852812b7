package se.obmevo.corbit;

import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.core.LUtil;

/**
 * Tråd som startar eller stoppar servern efter en fördröjning.
 * 
 */

public class StartStopServerThread extends Thread {

    public StartStopServerThread(CorbitServer server, boolean fRun, int iDelay) {

	super((ThreadGroup) LUtil.get("App.mainThreadGroup"), (fRun ? "Start server" : "Stop server"));

	setDaemon(true);

	mfRun = fRun;
	mserver = server;

	miDelay = iDelay;
    }

    /**
     * @return Starta (true) eller stoppa (false)
     */
    public boolean getRunState() {

	return (mfRun);
    }

    /**
     * @return Tid kvar innan tråden kör.
     */
    public int getTimeoutInSecond() {

	// Rounds up, so 1 to 1000 ms left shows as 1 second and nothing is shown as 0 until the delay
	// has run out.
	return ((int) Math.ceil(miDelayLeft / 1000.0));
    }

    @Override
    public void run() {

	miDelayLeft = miDelay;

	try {

	    // Pausa under delaytiden
	    while (miDelayLeft > 0) {
		sleep(50);
		miDelayLeft -= 50;
	    }

	    // Starta (true) eller stoppa (false)
	    if (mfRun)
		mserver.startServer();
	    else
		mserver.stopServer();
	} catch (Exception e) {
	}
    }

    private boolean               mfRun;
    /**
     * These fields are static, so a second thread overwrites the delay and countdown shown for the
     * first.
     */
    static int                    miDelay;
    static int                    miDelayLeft;
    private CorbitServer mserver;
}
