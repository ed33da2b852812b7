/*
 * Debounces saving an object to the backend. Each reset replaces the target object and starts a
 * new timer that fires the update task after 200 ms. The task waits a further 50 ms and then saves
 * the object, but only if no later reset has interrupted it. So a burst of resets closer together
 * than the delay ends in one save of the last object.
 */
package se.obmevo.corbit.client;

import java.util.Timer;
import java.util.TimerTask;

import se.obmevo.external.IExternalTool;

public class UpdateToBackend {
	public class UpdateTask extends TimerTask {
		/**
		 * Checked after the 50 ms sleep, so a task that is already running when reset is called
		 * still skips its save.
		 */
		private boolean mfRun;
		
		public UpdateTask() {
			mfRun = true;
		}
		
		public void setInterrupted() {
			mfRun = false;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			if (mfRun) {
				doUpdate();
			}
		}
	}

	public static final long DELAY = 200;

	private UpdateTask mtask;
	private Object mobj;
	private Timer mtimer;

	public UpdateToBackend(Object obj) {
		this.reset(obj);
	}

	/**
	 * Only IExternalTool objects are saved; any other object is ignored, and the two checked
	 * exceptions are printed without being rethrown.
	 */
	public void doUpdate() {
		if (getObject() instanceof IExternalTool) {
			try {
				CorbitClientUtil.saveExternalToolSetupToBackend((IExternalTool) getObject());
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public Object getObject() {
		return mobj;
	}
	
	private UpdateTask getTimerTask() {
		if (mtask == null) {
			mtask = new UpdateTask();
		}
		return mtask;
	}

	public void reset(Object obj) {
		mobj = obj;
		
		if (mtask != null) {
			mtask.setInterrupted();
			mtask = null;
		}
		// Each reset starts a new daemon Timer thread and cancels the previous one.
		if (mtimer != null) {
			mtimer.cancel();
		}
		mtimer = new Timer(true);
		mtimer.schedule(this.getTimerTask(), DELAY);
	}
}
