/*
 * A Swing panel that can animate its bounds or its preferred size with an eased ZoomThread. It
 * also paints an alert text over its children, passes its colours and enabled state on to its
 * direct children, and queues LThreads by ID so that only the head of each queue is started. A
 * preferred size held in mdimPreferred overrides the layout's own value until it is cleared. Each
 * zoom request increments THREAD_ID_ZOOM, and getCurrentThreadID reports that value for the same
 * key the ZoomThread is given.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;

public class LPanel extends JPanel implements ThreadIDHolder {

	/**
	 * Fired by ZoomThread: "resizing" when an animation begins moving the panel, "sizeSet" after
	 * the final value has been applied.
	 */
	public static final String PROPERTY_SIZE_SET = "sizeSet";
	public static final String PROPERTY_RESIZING = "resizing";

	private static final long serialVersionUID = 1L;

	public LPanel() {
		super();
	}

	public LPanel(final LayoutManager lay) {
		super(lay);
	}

	@Override
	protected void addImpl(final Component comp, final Object constraints,
			final int index) {
		super.addImpl(comp, constraints, index);
		// With transfer on, which is the default, each added child takes the panel's current
		// background.
		if (isTransferringBackground()) {
			comp.setBackground(getBackground());
		}
	}

	/**
	 * Queues thr under strID and starts it only if it is the first in that queue; later threads
	 * wait until removeSingleRunner advances the queue.
	 */
	protected void addSingleRunner(final String strID, final LThread thr) {
		synchronized (getSingleRunners()) {
			List<LThread> lst = getSingleRunners().get(strID);
			if (lst == null) {
				lst = new ArrayList<LThread>();
				getSingleRunners().put(strID, lst);
			}
			lst.add(thr);
			// When the thread closes it removes itself, which starts the next queued thread for
			// the same ID.
			thr.addClosingHook(new Runnable() {
				@Override
				public void run() {
					removeSingleRunner(strID, thr);
				}
			});
			if (lst.size() == 1) {
				thr.start();
			}
		}
	}

	/**
	 * A null rectangle only clears the preferred-size override; otherwise the override follows the
	 * new width and height so layouts keep that size.
	 */
	private void doSetBounds(final Rectangle rectSet) {
		if (rectSet != null) {
			mdimPreferred = new Dimension(rectSet.width, rectSet.height);
			super.setBounds(rectSet.x, rectSet.y, rectSet.width, rectSet.height);
		} else {
			mdimPreferred = null;
		}
		((JComponent)getParent()).revalidate();
		revalidate();
		repaint();
	}

	private void doSetDimension(final int iW, final int iH) {
		// A negative width or height clears the override, so getPreferredSize falls back to
		// getRealPreferredSize.
		mdimPreferred = iW >= 0 && iH >= 0
				? new Dimension(iW, iH)
				: null;
		revalidate();
		repaint();
	}

	public String getAlert() {
		return mstrAlert;
	}

	@Override
	public int getCurrentThreadID(final String strThreadClass) {
		if (THREAD_ID_ZOOM_KEY.equals(strThreadClass)) {
			return THREAD_ID_ZOOM;
		}
		return 0;
	}

	protected EventListenerList getListenerList() {
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		return mlistenerList;
	}

	@Override
	public Dimension getPreferredSize() {
		if (mdimPreferred != null) {
			return mdimPreferred;
		}
		return getRealPreferredSize();
	}

	protected Dimension getRealPreferredSize(){ 
		return super.getPreferredSize(); 
	}

	private Map<String, List<LThread>> getSingleRunners() {
		if (mmapSingleRunners == null) {
			mmapSingleRunners = new HashMap<String, List<LThread>>();
		}
		return mmapSingleRunners;
	}

	public boolean isTransferringBackground() {
		return mfTransferBackground;
	}

	@Override
	public void paintChildren(final Graphics g) {
		super.paintChildren(g);
		if (getAlert() != null && getAlert().length() > 0) {
			LGUtil.paintAlert(this, (Graphics2D)g, getAlert());
		}
	}

	protected void removeSingleRunner(final String strID, final LThread thr) {
		synchronized (getSingleRunners()) {
			List<LThread> lst = getSingleRunners().get(strID);
			if (lst != null) {
				int iIndex = lst.indexOf(thr);
				if (iIndex >= 0) {
					lst.remove(iIndex);
				}
				// Only removing the running head advances the queue. Example: with A and B queued
				// under "x", closing A starts B, and closing B removes the "x" entry.
				if (iIndex == 0) {
					if (lst.size() > 0) {
						lst.get(0).start();
					} else {
						getSingleRunners().remove(strID);
					}
				}
			}
		}
	}

	public void setAlert(final String strAlert) {
		// An unchanged alert, including null to null, causes no repaint.
		if ((strAlert == null && getAlert() == null)
				|| (strAlert != null && strAlert.equals(getAlert()))) {
			return;
		}
		mstrAlert = strAlert;

		(new RepaintThread(this)).start();
	}

	@Override
	public void setBackground(final Color clr) {
		super.setBackground(clr);
		if (isTransferringBackground()) {
			for (Component cmp : getComponents()) {
				cmp.setBackground(clr);
			}
		}
	}

	@Override
	public void setEnabled(final boolean fEnabled) {
		super.setEnabled(fEnabled);
		// Unlike colours, enabled state goes to the direct children whatever the transfer flag
		// says.
		for (Component cmp : getComponents()) {
			cmp.setEnabled(fEnabled);
		}
	}

	@Override
	public void setForeground(final Color clr) {
		super.setForeground(clr);
		if (isTransferringBackground()) {
			for (Component cmp : getComponents()) {
				cmp.setForeground(clr);
			}
		}
		revalidate();
	}

	public void setWantedBounds(final int iX, final int iY, final int iW,
			final int iH, final long lDuration, final long lInitialDelay) {
		// A new ID is taken even for an immediate set, so any ZoomThread started earlier no longer
		// matches the current ID.
		THREAD_ID_ZOOM++;
		if (lDuration > 0) {
			(new ZoomThread(THREAD_ID_ZOOM, this, THREAD_ID_ZOOM_KEY,
					lDuration, new Rectangle(iX, iY, iW, iH), lInitialDelay)).start();
		} else {
			// Without animation only the bounds change; the preferred-size override is left as it
			// is.
			super.setBounds(iX, iY, iW, iH);
		}
	}

	public void setWantedDimension(final int iW, final int iH,
			final long lDuration, final long lInitialDelay) {
		THREAD_ID_ZOOM++;
		// x and y of -1 tell ZoomThread to animate only the preferred size.
		if (lDuration > 0) {
			(new ZoomThread(THREAD_ID_ZOOM, this, THREAD_ID_ZOOM_KEY,
					lDuration, new Rectangle(-1, -1, iW, iH), lInitialDelay)).start();
		} else {
			doSetDimension(iW, iH);
		}
	}

	public void setResizeSticker(final int iSticker) {
		mlResizeSticker = iSticker;
	}

	public void setTransferBackground(final boolean fTransfer) {
		mfTransferBackground = fTransfer;
	}

	public void slideVisible(final boolean fVisible, final int iAxis,
	    final long lDuration, final long lInitialDelay) {
		// The target comes from the layout's own preferred size, not from any override. Example: a
		// real size of 200x50 hidden on axis 1 gives 200x0.
		Dimension dimSet = getRealPreferredSize();

		// Axis 0 slides the width, any other axis the height
		if (iAxis == 0) {
			if (!fVisible) {
				dimSet.width = 0;
			}
		} else {
			if (!fVisible) {
				dimSet.height = 0;
			}
		}
		setWantedDimension(dimSet.width, dimSet.height, lDuration, lInitialDelay);
		dimSet = null;
	}

	private class ZoomThread extends LThread {

		public ZoomThread(final int iThreadID, final LPanel pnl,
				final String strThreadClass, final long lDuration,
				final Rectangle rect, final long lInitialDelay) {
			super(iThreadID, pnl, strThreadClass, "Zoom panel");
			mpnl = pnl;
			mlDuration = lDuration;
			mrectWanted2 = rect;
			mlInitialDelay = lInitialDelay;
		}

		/**
		 * This is a cosine ease. With begin 100, change 200 and duration 400, t=0 gives 100, t=200
		 * gives 200 and t=400 gives 300.
		 */
		private double easeInOut(final double fTime, final double fBegin,
				final double fChange, final double fDuration) {
			return -fChange / 2
					* (Math.cos(Math.PI * fTime / fDuration) - 1) + fBegin;
		}

		@Override
		public void runImpl() throws InterruptedException {
			long lTime;
			long lDelay = 5;
			Rectangle rectCurrent = null;

			try {
				// The start rectangle is captured here, before the initial delay, and the loop
				// below eases from that value.
				updateData(mrectWanted2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sleepAndCheck(mlInitialDelay);
			rectCurrent = mpnl.getBounds();
			mlStart = System.currentTimeMillis();
			mpnl.firePropertyChange("resizing", false, true);
			// The loop runs at least once, stepping about every 5 ms until the elapsed time
			// reaches the duration. Because each step truncates to int, the exact target is
			// applied afterwards.
			do {
				lTime = System.currentTimeMillis() - mlStart;

				rectCurrent.x = (int) easeInOut(lTime, mrectStart.x,
						mrectWanted2.x - mrectStart.x, mlDuration);
				rectCurrent.y = (int) easeInOut(lTime, mrectStart.y,
						mrectWanted2.y - mrectStart.y, mlDuration);
				rectCurrent.width = (int) easeInOut(lTime, mrectStart.width,
						mrectWanted2.width - mrectStart.width, mlDuration);
				rectCurrent.height = (int) easeInOut(lTime, mrectStart.height,
						mrectWanted2.height - mrectStart.height, mlDuration);
				// A target with non-negative x and y moves the bounds; otherwise only the
				// preferred size is animated.
				if (mrectWanted2.x >= 0 && mrectWanted2.y >= 0) {
					mpnl.doSetBounds(rectCurrent);
				} else {
					mpnl.doSetDimension(rectCurrent.width, rectCurrent.height);
				}

				sleepAndCheck(lDelay);
			} while (lTime < mlDuration);
			// Set component to finished values
			if (mrectWanted2.x >= 0 && mrectWanted2.y >= 0) {
				mpnl.doSetBounds(mrectWanted2);
			} else {
				mpnl.doSetDimension(mrectWanted2.width, mrectWanted2.height);
			}
			mpnl.firePropertyChange("sizeSet", false, true);
		}

		/**
		 * Modifies rect in place, resolving its x and y against the sticker flags and the current
		 * bounds.
		 */
		public void updateData(final Rectangle rect) {
			mrectWanted2 = rect;
			mrectStart = mpnl.getBounds();
			// LEFT keeps the left edge, and RIGHT keeps the right edge. Example: start x=100,
			// width 200 and target width 50 give x=250, so the edge stays at 300. LEFT wins over
			// RIGHT, and TOP wins over BOTTOM.
			mrectWanted2.x = mrectWanted2.x < 0
					? mrectWanted2.x
					: (mlResizeSticker & LEFT) == LEFT
							? mrectStart.x
							: (mlResizeSticker & RIGHT) == RIGHT
									? mrectStart.x + mrectStart.width - mrectWanted2.width
									: mrectWanted2.x;
			mrectWanted2.y = mrectWanted2.y < 0
					? mrectWanted2.y
					: (mlResizeSticker & TOP) == TOP
							? mrectStart.y
							: (mlResizeSticker & BOTTOM) == BOTTOM
									? mrectStart.y + mrectStart.height - mrectWanted2.height
									: mrectWanted2.y;
			mrectWanted2.width = mrectWanted2.width;
			mrectWanted2.height = mrectWanted2.height;
		}

		private LPanel mpnl;
		private long mlInitialDelay;
		private long mlStart;
		private long mlDuration;
		private Rectangle mrectWanted2 = new Rectangle(0, 0, 0, 0);
		private Rectangle mrectStart = new Rectangle(0, 0, 0, 0);
	}

	private int THREAD_ID_ZOOM = 0;
	private String THREAD_ID_ZOOM_KEY = "zoom";

	/**
	 * Bit flags for setResizeSticker: TOP=1, LEFT=2, BOTTOM=4, RIGHT=8. They can be combined with
	 * OR.
	 */
	public final static int NONE = 0x0;
	public final static int TOP = 0x1;
	public final static int LEFT = 0x2;
	public final static int BOTTOM = LEFT << 1;
	public final static int RIGHT = BOTTOM << 1;

	private transient EventListenerList mlistenerList;
	private int mlResizeSticker = NONE;
	private Dimension mdimPreferred;
	private boolean mfTransferBackground = true;
	private Map<String, List<LThread>> mmapSingleRunners;
	private String mstrAlert;
}
