/*
 * Draws an on/off switch as a rounded track with a knob that can be dragged, and shows an "on" or
 * "off" label in the same grid cell, only one visible at a time. State changes go through setOn:
 * with no delay, doSetOn applies the change at once; with a delay, a daemon ToggleOnThread moves
 * the knob step by step on the event thread and then calls doSetOn. doSetOn snaps the knob to an
 * end, swaps the labels and fires a ChangeEvent only when the state really changes. Pressing the
 * mouse arms dragging, dragging near the opposite end flips the state, releasing animates back to
 * the current state's end, and a double click toggles. Colours come from UIManager keys with
 * defaults, and the sizeVariant client property switches to a smaller geometry.
 */
package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.obmevo.core.LUtil;

/**
 * Simple on/off selection button.
 */
public class LOnOffButton extends JPanel {

	/**
	 * Null texts become empty labels. Both labels share cell (0,0), one anchored at the line start
	 * and one at the line end, so showing one or the other moves the text across the track.
	 */
	public LOnOffButton(String strOnText, String strOffText) {
		super();
		setLayout(new GridBagLayout());
		setOpaque(false);
		
		mlblOn = new JLabel(strOnText == null ? "" : strOnText);
		mlblOff = new JLabel(strOffText == null ? "" : strOffText);
		LGUtil.addComp(mlblOn, this, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), GridBagConstraints.LINE_START, 1.0, 0);
		LGUtil.addComp(mlblOff, this, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), GridBagConstraints.LINE_END, 1.0, 0);
		
		// Enabling these masks makes processMouseEvent and processMouseMotionEvent receive events
		// even though no listener is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);

		// mfOn is still false here, so doSetOn only places the knob at the start and returns
		// early; this is why label visibility is set by hand next.
		setOn(false);
		mlblOn.setVisible(false);
		mlblOff.setVisible(true);
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	/**
	 * Set on.
	 * 
	 * @param f
	 */
	public void doSetOn(boolean f) {
		// Set slider position
		setSliderPosition(f ? getSliderEndPosition() : getSliderStartPosition());
		// Clearing the press point ends any drag, so later drag and release events are ignored
		// until a new press, and clearing mfAutoSlide accepts mouse input again after an
		// animation.
		mpntPressStart = null;
		mfAutoSlide = false;
		
		// The knob is positioned before this check, so a call with an unchanged state still snaps
		// the knob back to its end; mouse release relies on this.
		if (mfOn == f)
			return;
		mfOn = f;

		mlblOn.setVisible(f);
		mlblOff.setVisible(!f);

		// Label visibility changed, so the layout must be redone
		revalidate();

		fireStateChanged();
	}

	/**
	 * The listener list holds class/listener pairs, so it is walked two entries at a time. One
	 * event object is created on first use and reused for every later notification.
	 */
	protected void fireStateChanged() {
		Object[] rglistener = listenerList.getListenerList();
		if (meventChange == null)
			meventChange = new ChangeEvent(this);
		for (int i = 0; i < rglistener.length - 1; i += 2)
			if (rglistener[i] == ChangeListener.class)
				((ChangeListener) rglistener[i + 1]).stateChanged(meventChange);
		rglistener = null;
	}
	
	@Override
	public Dimension getMinimumSize() {
		// Room for two knobs plus 5 px; with the default 21 px knob this gives 47 x 12.
		return new Dimension(miSliderSize * 2 + 5, 12);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension dimLabelOn = mlblOn.getPreferredSize();
		Dimension dimLabelOff = mlblOff.getPreferredSize();
		Dimension dim = super.getPreferredSize();
		Dimension dimMin = getMinimumSize();
		// Width is the wider label plus its 5 px left and right insets plus the knob, e.g. labels
		// of 30 and 40 px give 40 + 10 + 21 = 71. A fixed height is used only when miHeight is
		// set, as in mini mode.
		dim.width = Math.max(dimLabelOn.width, dimLabelOff.width) + 5 + 5 + miSliderSize;
		if (miHeight != -1)
			dim.height = miHeight;
		dim.width = Math.max(dim.width, dimMin.width);
		dim.height = Math.max(dim.height, dimMin.height);
		return dim;
	}
	
	public int getSliderEndPosition() {
		// Based on the preferred width, not the current width: a preferred width of 71 with a 21
		// px knob gives 49.
		return getPreferredSize().width - miSliderSize - 1;
	}

	public int getSliderPosition() {
		return miSliderPosition;
	}

	public int getSliderStartPosition() {
		return 0;
	}

	/**
	 * isOn.
	 * 
	 * @return true if on
	 */
	public boolean isOn() {
		return mfOn;
	}

	/**
	 * The labels are painted only while enabled, and the knob is drawn afterwards so it covers
	 * whichever label lies beneath it. When disabled, the knob is filled with the panel background
	 * and only the outer frame is drawn.
	 */
	@Override
	public void paintChildren(Graphics g) {
		// Draw slider
		Graphics2D g2 = (Graphics2D) g;
		int iX = 0;
		int iH = getHeight();
		if (isEnabled())
			super.paintChildren(g);
		iX = miSliderPosition;
		if (isEnabled())
			g2.setPaint(new GradientPaint(0, 0, mclrSlider1 == null ? mclrSlider1Default : mclrSlider1, 0, iH, mclrSlider2 == null ? mclrSlider2Default : mclrSlider2));
		else
			g2.setColor(mclrBGDefault);
		g2.fillRoundRect(iX, 0, miSliderSize, iH - 1, miArc, miArc);
		if (isEnabled()) {
			g2.setColor(mclrSliderFrameInner == null ? mclrSliderFrameInnerDefault : mclrSliderFrameInner);
			g2.drawRoundRect(iX + 1, 1, miSliderSize - 2, iH - 3, miArc, miArc);
		}
		g2.setColor(mclrSliderFrameOuter == null ? mclrSliderFrameOuterDefault : mclrSliderFrameOuter);
		g2.drawRoundRect(iX, 0, miSliderSize, iH - 1, miArc, miArc);

		iX = miSliderPosition + 3;
		iH = getHeight() - 10;
	}

	/**
	 * The track is filled with the on or off colour pair as a vertical gradient. While enabled, a
	 * black overlay fading from alpha 130 at the top to 10 at mid-height is laid over it, and the
	 * frame is drawn last.
	 */
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int iW = getWidth();
		int iH = getHeight();
		Color clr = null;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (isEnabled())
			g2.setPaint(new GradientPaint(0, 0, isOn() ? (mclrOn1 == null ? mclrOn1Default : mclrOn1) : (mclrOff1 == null ? mclrOff1Default : mclrOff1), 0, iH, isOn() ? (mclrOn2 == null ? mclrOn2Default
					: mclrOn2) : (mclrOff2 == null ? mclrOff2Default : mclrOff2)));
		else
			g2.setColor(mclrBGDefault);
		g2.fillRoundRect(0, 0, iW - 1, iH - 1, miArc, miArc);
		if (isEnabled()) {
			clr = new Color(0, 0, 0);
			((Graphics2D) g).setPaint(new GradientPaint(0, 0, new Color(clr.getRed(), clr.getGreen(), clr.getBlue(), 130), 0, iH / 2, new Color(clr.getRed(), clr.getGreen(), clr.getBlue(), 10)));
			g.fillRoundRect(0, 0, iW - 1, iH - 1, miArc, miArc);
		}
		g2.setColor(mclrFrame == null ? mclrFrameDefault : mclrFrame);
		g2.drawRoundRect(0, 0, iW - 1, iH - 1, miArc, miArc);
	}

	@Override
	public void processMouseEvent(MouseEvent evt) {
		// A press stores mpntPress, which follows the drag, and mpntPressStart, which only marks
		// that a drag is armed.
		if (isEnabled()) {
			// Press?
			if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
				mpntPress = evt.getPoint();
				mpntPressStart = new Point(evt.getX(), evt.getY());
			}
			// Release?
			if (evt.getID() == MouseEvent.MOUSE_RELEASED && mpntPressStart != null && !mfAutoSlide) {
				// The delay scales with width, e.g. width 72 gives 60 ms, which the thread runs as
				// six 10 ms steps back to the current state's end. It is skipped while an
				// animation is running.
				setOn(isOn(), (int) (getWidth() * 100.0 / 120.0));
			}
			// Click?
			if (evt.getID() == MouseEvent.MOUSE_CLICKED) {
				if (evt.getClickCount() == 2) {
					// A double click toggles with the same animated delay; its press and release
					// events have already been handled above.
					setOn(!isOn(), (int) (getWidth() * 100.0 / 120.0));
				}
			}
		}
		super.processMouseEvent(evt);
	}

	@Override
	public void processMouseMotionEvent(MouseEvent evt) {
		if (isEnabled()) {
			if (evt.getID() == MouseEvent.MOUSE_DRAGGED && mpntPressStart != null && !mfAutoSlide) {
				// The knob moves by the x distance since the previous drag event and is clamped to
				// the track.
				setSliderPosition(getSliderPosition() + evt.getX() - mpntPress.x);
				mpntPress = evt.getPoint();
				// Once the knob is within 2 px of the far end it flips the state with an
				// animation. That sets mfAutoSlide, which blocks further dragging until doSetOn
				// runs.
				if (isOn() && getSliderPosition() - getSliderStartPosition() < 2 ||
					!isOn() && getSliderEndPosition() - getSliderPosition() < 2)
					setOn(!isOn(), (int) (getWidth() * 100.0 / 120.0));
			}
		}
		super.processMouseMotionEvent(evt);
	}

	public void putClientProperty(String strKey, Object objValue) {
		super.putClientProperty(strKey, objValue);
		// The regular geometry is restored first and then overridden for "mini", so any other
		// value means regular size. The labels are removed and added again because their vertical
		// insets change between the two sizes.
		if ("JComponent.sizeVariant".equals(strKey)) {
			boolean fMini = "mini".equals(objValue);
			miArc = 8;
			miSliderSize = 21;
			setFont(UIManager.getFont("Label.font"));
			miHeight = -1;
			removeAll();
			if (fMini) {
				miArc = 6;
				miSliderSize = 12;
				setFont(UIManager.getFont("Label.font").deriveFont(8f));
				miHeight = 12;
				LGUtil.addComp(mlblOn, this, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), GridBagConstraints.LINE_START, 1.0, 0);
				LGUtil.addComp(mlblOff, this, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), GridBagConstraints.LINE_END, 1.0, 0);
			} else {
				LGUtil.addComp(mlblOn, this, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), GridBagConstraints.LINE_START, 1.0, 0);
				LGUtil.addComp(mlblOff, this, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), GridBagConstraints.LINE_END, 1.0, 0);
			}
		}
		revalidate();
	}
	
	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	@Override
	public void setEnabled(boolean f) {
		super.setEnabled(f);
		// mlblOn is still null while the superclass constructor runs, so forwarding to the labels
		// only starts after they exist.
		if (mlblOn != null) {
			mlblOn.setEnabled(f);
			mlblOff.setEnabled(f);
			repaint();
		}
	}

	@Override
	public void setFont(Font fnt) {
		super.setFont(fnt);
		if (mlblOn != null) {
			mlblOn.setFont(fnt);
			mlblOff.setFont(fnt);
		}
	}

	@Override
	public void setForeground(Color clr) {
		super.setForeground(clr);
		if (mlblOn != null) {
			mlblOn.setForeground(clr);
			mlblOff.setForeground(clr);
		}
	}

	/**
	 * Change status.
	 * 
	 * @param fOn
	 */
	public void setOn(boolean fOn) {
		// A delay of 0 applies the state at once with no animation.
		setOn(fOn, 0);
	}

	/**
	 * Change status.
	 * 
	 * @param fOn
	 * @param iSlideDelay
	 */
	public void setOn(boolean fOn, int iSlideDelay) {
		// Slide delay?
		if (iSlideDelay > 0) {
			// The new thread gets the previous one so it can wait for it before animating.
			// mfAutoSlide is set before the thread starts, so mouse dragging stops at once.
			mfAutoSlide = true;
			mthrToggle = new ToggleOnThread(mthrToggle, fOn, iSlideDelay);
			mthrToggle.start();
		} else {
			doSetOn(fOn);
		}
	}
	
	protected void setSliderPosition(int iX) {
		// Clamps to the range from the start position to the end position, and revalidates and
		// repaints only when the value actually changes.
		int iNew = Math.max(getSliderStartPosition(), Math.min(getSliderEndPosition(), iX));
		if (miSliderPosition != iNew) {
			miSliderPosition = iNew;
			revalidate();
			repaint();
		}
	}
	
	@Override
	public void updateUI() {
		// JPanel's constructor calls this before this class's field initializers run, so on that
		// first call the default fields are still null. The paint methods therefore fall back on
		// the defaults again when a colour is null.
		mclrFrame = UIManager.getColor("OnOffLabel.frameColor");
		if (mclrFrame == null) 
			mclrFrame = mclrFrameDefault;
		mclrOff1 = UIManager.getColor("OnOffLabel.colorOff1");
		if (mclrOff1 == null) 
			mclrOff1 = mclrOff1Default;
		mclrOff2 = UIManager.getColor("OnOffLabel.colorOff2");
		if (mclrOff2 == null) 
			mclrOff2 = mclrOff2Default;
		mclrOn1 = UIManager.getColor("OnOffLabel.colorOn1");
		if (mclrOn1 == null) 
			mclrOn1 = mclrOn1Default;
		mclrOn2 = UIManager.getColor("OnOffLabel.colorOn2");
		if (mclrOn2 == null) 
			mclrOn2 = mclrOn2Default;
		mclrSlider1 = UIManager.getColor("OnOffLabel.colorSlider1");
		if (mclrSlider1 == null) 
			mclrSlider1 = mclrSlider1Default;
		mclrSlider2 = UIManager.getColor("OnOffLabel.colorSlider2");
		if (mclrSlider2 == null) 
			mclrSlider2 = mclrSlider2Default;
		mclrSliderFrameInner = UIManager.getColor("OnOffLabel.colorSliderFrameInner");
		if (mclrSliderFrameInner == null) 
			mclrSliderFrameInner = mclrSliderFrameInnerDefault;
		mclrSliderFrameOuter = UIManager.getColor("OnOffLabel.colorSliderFrameOuter");
		if (mclrSliderFrameOuter == null) 
			mclrSliderFrameOuter = mclrSliderFrameOuterDefault;
		super.updateUI();
	}
	
	/**
	 * Animates the knob toward the target end over miDelay milliseconds, then applies the state
	 * through doSetOn. Every UI change is queued on the event thread with invokeLater.
	 */
	public class ToggleOnThread extends Thread {

		public ToggleOnThread(Thread thr, boolean fOn, int iDelay) {
			super(LUtil.getMainThreadGroup(), "On/Off slider");
			setDaemon(true);
			mfOn = fOn;
			miDelay = iDelay;
			mthrWait = thr;
		}

		public void run() {
			int iXStart = getSliderPosition();
			// Example: start 0, target on, width 72, knob 21, delay 60 gives end 51 and a step of
			// -0.85 px per ms, so after 10 ms x = 8 and after 60 ms x = 51.
			int iXEnd = !mfOn ? 0 : getWidth() - miSliderSize;
			double dStep = ((iXStart - iXEnd) * 1.0) / miDelay;
			int iSleepTime = 10;
			int iT = 0;
			try {
				// Wait for prev slide?
				LUtil.interruptAndWait(mthrWait);
				// Add delay
				sleep(5);
				SwingUtilities.invokeLater(() -> setSliderPosition(iXStart));

				while (miDelay > 0) {
					sleep(iSleepTime);
					iT += iSleepTime;
					miDelay -= iSleepTime;
					final int iX = (int) (iXStart - (dStep * iT));
					SwingUtilities.invokeLater(() -> setSliderPosition(iX));
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
			}
			// This runs even after an interruption or error, so the state is always applied once
			// the loop stops.
			SwingUtilities.invokeLater(() -> doSetOn(mfOn));
		}

		private Thread mthrWait;
		/**
		 * Hides the outer mfOn, so inside run() it holds the target state.
		 */
		private boolean mfOn;
		private int miDelay;
	}

	/**
	 * Not serialized; created again on the first notification.
	 */
	protected transient ChangeEvent meventChange;

	private static final long serialVersionUID = 1L;

	/**
	 * Colours read from UIManager in updateUI, or null before that.
	 */
	protected Color mclrFrame;
	protected Color mclrOff1;
	protected Color mclrOff2;
	protected Color mclrOn1;
	protected Color mclrOn2;
	protected Color mclrSlider1;
	protected Color mclrSlider2;
	protected Color mclrSliderFrameInner;
	protected Color mclrSliderFrameOuter;
	protected Color mclrFrameDefault = new Color(160, 160, 160);
	protected Color mclrOff1Default = new Color(253, 153, 153);
	protected Color mclrOff2Default = new Color(205, 103, 103);
	protected Color mclrOn1Default = new Color(153, 253, 153);
	protected Color mclrOn2Default = new Color(103, 205, 103);
	protected Color mclrSlider1Default = new Color(170, 170, 170);
	protected Color mclrSlider2Default = new Color(100, 100, 100);
	protected Color mclrSliderFrameInnerDefault = new Color(195, 195, 195);
	protected Color mclrSliderFrameOuterDefault = new Color(160, 160, 160);
	/**
	 * Fill used for the track and knob while disabled.
	 */
	protected Color mclrBGDefault = UIManager.getColor("Panel.background");
	
	protected int miArc = 8;
	protected int miSliderSize = 21;

	protected JLabel mlblOn;
	protected JLabel mlblOff;

	/**
	 * True from the start of an animated toggle until doSetOn runs; drag and release are ignored
	 * while it is true.
	 */
	protected boolean mfAutoSlide;

	/**
	 * -1 means the height comes from layout; mini mode fixes it at 12.
	 */
	protected int miHeight = -1;

	private Point mpntPress;
	private Point mpntPressStart;

	protected boolean mfOn;

	/**
	 * The knob's left x, kept between getSliderStartPosition and getSliderEndPosition.
	 */
	protected int miSliderPosition;

	private ToggleOnThread mthrToggle;
}
