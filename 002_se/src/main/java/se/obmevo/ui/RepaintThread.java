/*
 * A daemon thread that, after an optional delay, revalidates and repaints a component and, when
 * iteration is on, climbs its parents doing the same. The climb stops at the first parent that is
 * an AChangePane with dynamic height, which is asked to recompute through setWantedHeight(-1, 0)
 * instead. The finish listener is then called on this thread, not on the Swing event thread.
 */
package se.obmevo.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RepaintThread extends Thread {

    public RepaintThread(Component cmp) {
        this(cmp, 0);
    }

    public RepaintThread(Component cmp, long lInitialDelay) {
        this(cmp, lInitialDelay, false, null);
    }

    public RepaintThread(Component cmp, long lInitialDelay, boolean fIterate, ActionListener listenerFinish) {
        super("Repaint");
        setDaemon(true);
        mcmp = cmp;
        mlInitialDelay = lInitialDelay;
        mfIterate = fIterate;
        mlistenerFinish = listenerFinish;
    }

    private final Component getComponent() {
        return mcmp;
    }

    private void invoke() {
        if (getComponent() != null) {
            getComponent().revalidate();
            // repaint(1) asks for a repaint within one millisecond.
            getComponent().repaint(1);
            if (isIterating() && (getComponent().getParent() != null) && getComponent().getParent() instanceof Component) {
                invoke(getComponent().getParent());
            }
        }
    }

    private void invoke(Component cmp) {
        if (cmp != null) {
            if (cmp instanceof AChangePane && ((AChangePane) cmp).isDynamicHeight()) {
                ((AChangePane) cmp).setWantedHeight(-1, 0);
            } else {
                cmp.revalidate();
                cmp.repaint(1);
                if (isIterating() && (cmp.getParent() != null) && cmp.getParent() instanceof Component) {
                    invoke(cmp.getParent());
                }
            }
        }
    }

    public boolean isIterating() {
        return mfIterate;
    }

    public void run() {
        // With a null component the thread ends at once and the finish listener is not called.
        if (getComponent() != null) {
            try {
                Thread.sleep(mlInitialDelay);
            } catch (Exception ex) {
            }
            invoke();
            if (mlistenerFinish != null) {
                mlistenerFinish.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "repaint finished"));
            }
        }
    }

    private Component    mcmp;
    private long         mlInitialDelay;
    private boolean      mfIterate;
    private ActionListener mlistenerFinish;

}
