package se.obmevo.corbit.stationcomponent.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import se.obmevo.corbit.common.ActionException;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.action.ActionQXPModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;
import se.obmevo.core.RESTConnectionListener;

/**
 * The QXP action.
 * The server side handling thread does not perform any work yet.
 */
public class ServerActionQXP extends ActionQXPModel implements ServerAction {
	private static final long serialVersionUID = 1L;
		
	/**
	 * Thread for a QXP handling run, with flags for the caller to poll. run() and the connection
	 * callbacks currently do nothing.
	 */
	public class HandleThread extends Thread implements RESTConnectionListener {
		private HandlingModel mobjWorkflow;
		private FTFile file;
		private ActionException mexception;
		
		private boolean mfHandling;
		private boolean mfTimeout;
		private ServerActionQXP maction;
		
		
		public HandleThread(final HandlingModel objWorkflow, final FTFile file, final ServerActionQXP action) {
			super((ThreadGroup) LUtil.get("App.mainThreadGroup") ,"QXP action "+action.getName());
			// A daemon thread, so it never keeps the JVM alive.
			setDaemon(true);
			mobjWorkflow = objWorkflow;
			this.file = file;
			mfHandling = true;
			maction = action;
		}
		
		/**
		 * Gets the exception that occurred during handling
		 * @return The exception
		 */
		public ActionException getException() {
			return mexception;
		}
		
		/**
		 * Checks if the action is still handling
		 * @return True if it is handling
		 */
		public boolean isHandling() {
			return mfHandling;
		}
		
		/**
		 * Checks if a timeout occurred
		 * @return True for a timeout
		 */
		public boolean isTimeout() {
			return mfTimeout;
		}
		
		@Override
		public void run() {
		
		}
		
		/**
		 * Marks the handling as timed out and interrupts the thread
		 */
		public void timeout() {
			// The flags are set before the interrupt so that the interrupted code sees the timeout
			// state. They are not volatile, so visibility across threads is not guaranteed.
			mfTimeout = true;
			mfHandling = false;
			this.interrupt();
		}

		@Override
		public void connectionError(String strError) {
			
		}

		@Override
		public void connectionOk(String strMessage) {
			
		}

		@Override
		public void connectionStarted() {
			
		}

		@Override
		public void progress(Object objSource, long lSent, long lTotal) {
			
		}

	}
	/**
	 * Meant to be used as a timer callback that calls timeout() on the given thread when it fires.
	 */
	public class TimeoutActionListener implements ActionListener {

		public HandleThread mthr;
		
		public TimeoutActionListener(HandleThread thr) {
			mthr = thr;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			mthr.timeout();
		}
	}

}
