/*
 * Thread named "Main Animation Daemon" whose runImpl runs the given Runnable; LAnimation.start
 * uses it to drive the tween loop.
 */
package se.obmevo.ui.animation;

import se.obmevo.LThread;

@SuppressWarnings("javadoc")
public class AnimationDaemon extends LThread {

	private Runnable					mrunner;


	/**	@category Initialization							*/
	public AnimationDaemon				(	Runnable runner						) {
	    super								(	0,				null, null,
	    									"Main Animation Daemon"				);

	    mrunner								=								runner;
	}


	protected void runImpl				(										) throws InterruptedException {
		mrunner.run							(										);
	}
}
