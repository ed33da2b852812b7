/*
 * Tracks whether a pane's inputs were edited and animates the pane's own height. Subclasses attach
 * the single MyChangeListener to their controls, and it turns control events into
 * setChanged(true), which fires a "changed" property change on each transition and notifies
 * registered ChangeListeners. setWantedHeight resolves a target and either applies it on the event
 * thread or starts an AnimationThread that steps setHeight toward it until the deadline in mlEnd.
 * Each changed step overrides getHeight and getPreferredSize and starts a RepaintThread. Every new
 * target bumps ANIMATION_THREAD_ID, so getCurrentThreadID then reports a newer id than any running
 * animator was given.
 */
package se.obmevo.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.obmevo.LThread;

public abstract class AChangePane extends LPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Generation number for animations, passed to each AnimationThread at creation and returned by
	 * getCurrentThreadID for the animationThread class.
	 */
	private int ANIMATION_THREAD_ID = 0;

	private static final String ANIMATION_THREAD_CLASS = "animationThread";

	private transient ChangeEvent meventChange;
	private MyChangeListener mlistenerChange;

	private boolean mfChanged;

	/**
	 * -1 means unset: a negative miHeight leaves getHeight and getPreferredSize to the superclass,
	 * and a minimum of -1 never raises a height.
	 */
	private int miHeight = -1;
	private int miMinHeight = -1;

	private int miWantedHeight = -1;
	private long mlEnd;

	private AnimationThread mthrAnimate;

	private boolean mfAutoHide;

	private Integer miWantedHeightSet = null;

	/**
	 * One instance serves every control of the pane. Action, item and state events from a disabled
	 * component are ignored, list selections count only once adjusting ends, and document and
	 * property events always count.
	 */
	public class MyChangeListener implements ActionListener, ChangeListener,
			DocumentListener, ItemListener, ListSelectionListener,
			PropertyChangeListener {

		public void actionPerformed(ActionEvent evt) {
			if (!(evt.getSource() instanceof Component)
					|| ((Component) evt.getSource()).isEnabled()) {
				invoke();
			}
		}

		public void changedUpdate(DocumentEvent evt) {
			invoke();
		}

		public void insertUpdate(DocumentEvent evt) {
			invoke();
		}

		public void invoke() {
			if (isEnabled()) {
				setChanged(true);
			}
		}

		/**
		 * Suppression depth. Each setEnabled(false) adds one and each setEnabled(true) removes
		 * one, so calls must come in pairs: after two nested disables, the listener reacts again
		 * only after the second enable.
		 */
		private int miDisableCount = 0;

		public boolean isEnabled() {
			if (miDisableCount == 0) {
				return true;
			} else {
				return false;
			}
		}

		public void itemStateChanged(ItemEvent evt) {
			if (!(evt.getSource() instanceof Component)
					|| ((Component) evt.getSource()).isEnabled()) {
				invoke();
			}
		}

		public void propertyChange(PropertyChangeEvent evt) {
			invoke();
		}

		public void removeUpdate(DocumentEvent evt) {
			invoke();
		}

		public void setEnabled(boolean fEnabled) {
			if (fEnabled) {
				miDisableCount--;
			} else {
				miDisableCount++;
			}
		}

		public void stateChanged(ChangeEvent evt) {
			if (!(evt.getSource() instanceof Component)
					|| ((Component) evt.getSource()).isEnabled()) {
				invoke();
			}
		}

		public void valueChanged(ListSelectionEvent evt) {
			if (!evt.getValueIsAdjusting()) {
				invoke();
			}
		}
	}

	public void addChangeListener(ChangeListener listener) {

		listenerList.add(ChangeListener.class, listener);

	}

	protected void fireStateChanged() {

		// listenerList holds pairs of listener class and listener, which is why the loop steps by
		// two and reads the listener at i + 1.
		Object[] rglistener = listenerList.getListenerList();

		if (meventChange == null) {
			meventChange = new ChangeEvent(this);
		}

		// Process the listeners first to last, notifying
		// those that are interested in this event
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ChangeListener.class) {
				((ChangeListener) rglistener[i + 1])
						.stateChanged(meventChange);
			}
		}
		rglistener = null;
	}

	public int getCurrentThreadID(String strThreadClass) {

		if (ANIMATION_THREAD_CLASS.equals(strThreadClass)) {
			return ANIMATION_THREAD_ID;
		} else {
			return super.getCurrentThreadID(strThreadClass);
		}

	}

	protected MyChangeListener getChangeListener() {

		if (mlistenerChange == null) {
			mlistenerChange = new MyChangeListener();
		}

		return mlistenerChange;
	}

	public int getHeight() {
		return miHeight < 0 ? super.getHeight() : miHeight;
	}

	public Dimension getPreferredSize() {

		Dimension dim = super.getPreferredSize();

		if (miHeight != -1) {
			dim.height = miHeight;
		}

		dim.height = Math.max(miMinHeight, dim.height);

		return dim;
	}

	protected ActionListener getRepaintFinishListener() {
		return null;
	}

	public boolean isAutoHide() {
		return mfAutoHide;
	}

	public boolean isChanged() {
		return mfChanged;
	}

	public boolean isDynamicHeight() {
		if (miWantedHeightSet != null && miWantedHeightSet.intValue() < 0) {
			return true;
		} else {
			return false;
		}
	}

	public void removeChangeListener(ChangeListener listener) {

		listenerList.remove(ChangeListener.class, listener);

	}

	public void setAutoHide(boolean fAutoHide) {
		mfAutoHide = fAutoHide;
	}

	public void setChanged(boolean fChanged) {

		// The property change fires only on a real transition, but every setChanged(true) notifies
		// the ChangeListeners, even when the pane was already changed; setChanged(false) notifies
		// none of them.
		if (mfChanged != fChanged) {
			mfChanged = fChanged;
			firePropertyChange("changed", !mfChanged, mfChanged);
		}

		if (fChanged) {
			fireStateChanged();
		}

	}

	public void setHeight(int iHeight) {

		if (miHeight == iHeight) {
			return;
		}

		miHeight = iHeight;

		// With auto hide, reaching the minimum height hides the pane; showing it again happens
		// when a target above the minimum is set.
		if (isAutoHide()) {
			if (miHeight == miMinHeight) {
				setVisible(false);
			}
		}

		(new RepaintThread(this, 2, miHeight == miWantedHeight,
				getRepaintFinishListener())).start();

	}

	public void setMinimumHeight(int iHeight) {
		miMinHeight = iHeight;
	}

	public void setWantedHeight(int iNewHeight, long lDelay) {

		// Translate negative values to the preferred height
		final int iRealNewHeight = iNewHeight < 0 ? super.getPreferredSize().height
				: Math.max(miMinHeight, iNewHeight);

		// Stored before the equal-target check, so isDynamicHeight reflects the latest call even
		// when no new animation starts.
		miWantedHeightSet = new Integer(iNewHeight);

		// If identical new height, keep the earliest finish time
		if (iRealNewHeight == miWantedHeight) {
			mlEnd = Math.min(mlEnd, System.currentTimeMillis() + lDelay);
			return;
		}

		// Kill current animator, if any
		ANIMATION_THREAD_ID++;

		// Save goal height
		miWantedHeight = iRealNewHeight;

		// Save timeout of animation
		mlEnd = System.currentTimeMillis() + lDelay;

		// Set new wanted height
		if (lDelay > 0) {

			// Start animation thread, if duration is positive
			mthrAnimate = new AnimationThread(ANIMATION_THREAD_ID, this,
					ANIMATION_THREAD_CLASS);
			mthrAnimate.start();
		} else {

			// If no animation, simply set the pane to the wanted height
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (isAutoHide() && miWantedHeight > miMinHeight) {
						setVisible(true);
					}
					setHeight(miWantedHeight);
				}
			});
		}
	}

	private class AnimationThread extends LThread {

		public AnimationThread(int iID, AChangePane pnl, String strThreadClass) {
			super(iID, pnl, strThreadClass, "Animator");
		}

		/**
		 * Example: height 100, target 200 and 500 ms left give a rate of 0.2 pixels per
		 * millisecond, so each 5 ms slice adds about one pixel.
		 */
		public void runImpl() throws InterruptedException {

			// Time slice
			long lSleep = 5;

			// Sliding values
			double dHeightStart = -1;
			// The running height is a double so fractions below one pixel add up across slices
			// instead of being lost to the int cast passed to setHeight.
			int iHeightEnd = -1;
			double dDelta = 0;
			long lStart = 0;

			// Show pane if hidden, before animating
			if (isAutoHide()) {
				if (miWantedHeight > miMinHeight) {
					setVisible(true);
				}
			}

			// Get start and end heights
			dHeightStart = getHeight();
			// The loop rereads mlEnd on each pass, so a later call that shortens the deadline ends
			// the animation early while the rate stays as first computed. The final setHeight then
			// moves straight to miWantedHeight, which also corrects rounding.
			iHeightEnd = miWantedHeight;

			// Set start time
			lStart = System.currentTimeMillis();

			// Compute difference per milisecond
			dDelta = (iHeightEnd - getHeight() * 1.0) / (mlEnd - lStart);

			// Animate
			do {

				// Sleep for a while
				sleepAndCheck(lSleep);

				// Get current time
				long lNow = System.currentTimeMillis();

				// Adjust height
				dHeightStart += dDelta * (lNow - lStart);

				// Set new start time
				lStart = lNow;

				// Set new height
				setHeight((int) dHeightStart);

			} while (mlEnd >= System.currentTimeMillis());

			// Give RepaintThread a small chance to finish before setting final
			// height
			sleepAndCheck(2);

			// Set final height
			setHeight(miWantedHeight);

		}
	}
}
