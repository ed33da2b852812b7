/*
 * Keeps a static list of tween managers and drives all of them from one background loop that ticks
 * roughly every 15 ms. The static initializer registers LAnimationComponentAccessor for both
 * animation pane classes and raises the tween engine's combined-attribute limit to 5.
 * createTweenManager adds a manager and starts the loop if it is not running; stop clears the flag
 * that the loop checks. Each tick passes the elapsed seconds to every manager on the Swing event
 * thread.
 */
package se.obmevo.ui.animation;

import aurelienribon.tweenengine.Tween;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class LAnimation {


	/**
	 * Created lazily by getTweenManagers and read on the event thread during each tick.
	 */
	private static List<LTweenManager>		mlstTween;
	private static boolean					mfRunning;



	static {
		Tween							.registerAccessor	(			LAnimationContainerPane.class,
																new LAnimationComponentAccessor()	);	
		Tween							.registerAccessor	(			LAnimationPane.class,
																new LAnimationComponentAccessor()	);	


		// Increase max animation complexity
		Tween     						.setCombinedAttributesLimit	(			5						); 	
	}

	public static LTweenManager createTweenManager			() {
		LTweenManager				tm							= 					new LTweenManager()			;
		
		getTweenManagers			()								.	add			(		tm					)	;
		
		if (!isRunning				()									) start		(							);
		
		return						tm																				;
	}

	
	
	static List<LTweenManager> getTweenManagers() {
		// ========== Lazy initialize list
		if (mlstTween == null)	mlstTween	=	new ArrayList<>(								);
			
		return														mlstTween										;
	}

	/**
	 * True only for the two pane classes registered with the tween engine; null gives false.
	 */
	public static boolean isAnimationComponent(		Component		c				) {
		if (				c == null												)	return					false			;
		return	c		instanceof LAnimationContainerPane 
				||
				c		instanceof LAnimationPane																			;
	}

	public static boolean isRunning() {
		return															mfRunning										;
	}

	/**
	 * Sets the running flag before starting the daemon, so the loop's first check passes.
	 */
	public static void start() {
		mfRunning														=			true											;
		
		Runnable runnable =new Runnable(){
		    public void run() {
		        /* You are in a different thread here. */
		        /* If you are modifying the UI, 
		         * be sure to do it on the EDT!
		         */
		        
				long lastMillis							= System	.currentTimeMillis( 						)	;
				long deltaLastMillis					= System	.currentTimeMillis( 						)	;
				long newMillis							= System	.currentTimeMillis( 						)	;
				long sleep								= 15 - (newMillis - lastMillis)  					;

		        
		        
				while (isRunning													()	)	{
					newMillis							= System	.currentTimeMillis( 						);
					// Sleeps 15 ms minus the time since the previous iteration began, which
					// includes that iteration's own sleep: 4 ms elapsed gives an 11 ms sleep, and
					// waits of 1 ms or less are skipped.
					sleep								= 15 - 		(newMillis - lastMillis)  																						;
					
					lastMillis							= newMillis										;
					
					if (sleep > 1					)	try {	Thread.sleep					(			sleep		);
					}
					catch (InterruptedException e)	{																						}
					
					long 	deltaNewMillis			= System	.currentTimeMillis				( 						)	;
					
					// Delta is measured between consecutive post-sleep timestamps and converted to
					// seconds, so 16 ms becomes 0.016f.
					final float delta						= (deltaNewMillis - deltaLastMillis) / 1000f							;


					try {
						// invokeAndWait runs every manager's update on the event dispatch thread
						// and blocks the loop until it finishes; interruptions and exceptions
						// thrown by an update are swallowed.
						SwingUtilities.invokeAndWait(											new Runnable() {

							@Override
							public void run() {
								int n = getTweenManagers().size(		)								;

								for (int i = 0; i < n; i++)
								 getTweenManagers().get(i).update(delta		);
							}
						});
					}
					catch (InterruptedException | InvocationTargetException ignore) {}

					deltaLastMillis 				= deltaNewMillis														;
				}
		    


		    }
		};
		
		
		
		new AnimationDaemon(runnable).start							();
	}

	/**
	 * Only clears the flag; the loop exits after its current tick.
	 */
	public static void stop() {
		mfRunning														=			false			;
		
	}
}
