package se.obmevo.corbit.service;

import java.util.List;
import java.util.logging.Level;

import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;

/**
 * Entry point for the Corbit service: starts the server, then keeps the process alive through a
 * non-daemon thread.
 */
public class CorbitService {

	private static CorbitServer mserver = null;

	private static void loadLocale() {
	}

	public static void main(String[] args) {

		try {
			LUtil.init("Corbit Service");
			CorbitServer.systemLog("---------------------------------- Server starting...");

			// The hook is registered before the server is built, so a shutdown during startup
			// still runs the closer.
			Runtime.getRuntime().addShutdownHook(new Closer()); // Register a shutdown hook that will shutdown the server cleanly

			loadLocale();
			updateAppOpened();

			CorbitServer.systemLog("Initiates server");
			mserver = new CorbitServer();

			CorbitServer.systemLog("Server is created, log folder: " + LUtil.getLogFolder());
			LUtil.log(Level.INFO, "Starts server, system environment: " + CorbitServerUtil.getSystemEnvironment());
			// Marks the server as running; the closer reverses this with the same call and false.
			CorbitServerUtil.setServerRun(true, 0);

			CorbitServer.systemLog("Server is running");

			// Non-daemon keep-alive thread; without it the JVM could exit once main returns.
			Thread thr = new ServiceThread();
			thr.start();

		} catch (Exception e) {
			CorbitServer.systemLog("Failed starting server", e);
		}
	}

	/**
	 * Counts starts in a system property: a missing, blank-after-trim or below-one value becomes
	 * 1, otherwise it is incremented. A non-numeric value throws inside the try, so the property
	 * is left unchanged and nothing is logged.
	 */
	private static void updateAppOpened() {
		String strCount = System.getProperty("Corbit.openAppCount");
		strCount = strCount == null ? null : strCount.trim();
		try {
			if (strCount == null || Integer.parseInt(strCount) < 1) {
				strCount = "1";
			} else {
				strCount = "" + (Integer.parseInt(strCount) + 1);
			}
			System.setProperty("Corbit.openAppCount", strCount);
			CorbitServer.systemLog("Server has now started " + strCount + " times");
		} catch (Exception e) {}
		strCount = null;
	}

	public static class ServiceThread extends Thread {

		public ServiceThread() {
			super((ThreadGroup) LUtil.get("App.mainThreadGroup"), "Corbit service");
			setDaemon(false);
			LUtil.log(Level.INFO, "Corbit main service thread started");
		}

		/**
		 * Sleeps forever in 5-second steps; only an interruption ends the loop, and it is logged.
		 */
		public void run() {
			try {
				while (true) {
					sleep(5000L);
				}
			} catch (Exception e) {
				LUtil.log(Level.INFO, "Service thread interrupted", e);
			}
		}

	}

	/**
	 * Shutdown hook. The order matters: stop the DB handler session before the server (stopping
	 * the server stops its database), stop the server and dispose resources before waiting on
	 * workflows, and shut the log manager down last so the earlier steps can still log.
	 */
	public static class Closer extends Thread {

		public Closer() {
			super((ThreadGroup) LUtil.get("App.mainThreadGroup"), "service closer");
			setDaemon(false);
		}

		public void run() {

			// Shutdown service

			System.out.println("Closing down Corbit service...");

			//1. Stop the DB handler session, while the server still runs its database
			CorbitServer.getDBServer().getHandlerSession().setRunning(false);

			//2. Close
			CorbitServerUtil.setServerRun(false, 0);
			System.out.println("Corbit server is stopped");

			//3. Dispose
			CorbitServerUtil.disposeResources();

			//4. Wait for workflows to stop
			int iRunningCount, iM;
			List<ServerWorkflowModel> lstWorkflow = CorbitServer.getWorkflowManager().getWorkflows();
			int iTime = 0;
			try {
				// Polls every 25 ms until no workflow is running or 5000 ms have passed (at most
				// 200 polls). A null list counts as zero running.
				do{
					sleep(25L);
					iRunningCount = 0;
					iM = lstWorkflow == null ? 0 : lstWorkflow.size();
					for (int i = 0; i < iM; i++) {
						if (lstWorkflow.get(i).isRunning()) {
							iRunningCount++;
						}
					}
					iTime += 25;
				}while(iRunningCount > 0 && iTime < 5000);
			} catch (Exception e) {
				LUtil.log(Level.INFO, "Corbit service had errors while closing", e);
			}

			//5. Allow the logger to stop
			LUtil.log(Level.INFO, "Corbit server has stopped running");
			LUtil.getLogManager().shutdown();
		}

	}

}
