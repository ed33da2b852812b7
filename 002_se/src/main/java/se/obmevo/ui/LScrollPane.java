/*
 * A JScrollPane that takes its scroll bar unit increments from the UI manager and stops the UP and
 * DOWN keys from scrolling it while a descendant has focus. It hands wheel scrolling on to the
 * nearest enclosing JScrollPane once its own vertical bar sits at an end. It can also scroll the
 * view while the mouse is dragged near its top or bottom edge. Every constructor ends in init(),
 * which sets the increments, key bindings and wheel listener. setAutoScrollOnDrag attaches the
 * shared DragScrollListener, which starts a background ScrollThread and feeds it a speed; the
 * thread moves the viewport every 50 ms until it is interrupted.
 */
package se.obmevo.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import se.obmevo.ICopyable;
import se.obmevo.core.LUtil;

/**
 * Extends the normal behaviour of JScrollPane. The improvements are.
 * 
 *   - Allow parent scrolling if the enclosed component is already at its maximum/minimum scroll position.<p>
 *   - Make scroll unit increment configurable through the UI manager
 * 
 */
public class LScrollPane extends JScrollPane implements ICopyable {

  private static final long serialVersionUID = 1L;

  /*
   * PUBLIC
   */
  /**
   * Constructor
   */
  public LScrollPane() {
    super();
    init();
  }

  /**
   * Constructor
   */
  public LScrollPane(JComponent cmp) {
    super(cmp);
    init();
  }

  /**
   * Constructor
   */
  public LScrollPane(JComponent cmp, int iVerticalMode, int iHorizontalMode) {
    super(cmp, iVerticalMode, iHorizontalMode);
    init();
  }


  /**
   * Constructor
   */
  public LScrollPane(int iVerticalMode, int iHorizontalMode) {
    super(iVerticalMode, iHorizontalMode);
    init();
  }

  /**
   * {@inheritDoc}
   */
  public String getCopyValue() {
    // Returns null unless the viewport's view implements ICopyable, in which case the view
    // supplies the value.
    String str = null;
    if (getViewport().getView() instanceof ICopyable) {
      str = ((ICopyable)getViewport().getView()).getCopyValue();
    }

    return str;
  }

  public Dimension getPreferredSize() {
    // When binding is on, each side is clipped to the maximum size on its own, e.g. preferred
    // 500x300 with maximum 400x400 gives 400x300; when off, the superclass value is returned
    // unchanged.
    Dimension dim = super.getPreferredSize();
    if (mfBindPreferredToMax) {
      dim.width = Math.min(dim.width, getMaximumSize().width);
      dim.height = Math.min(dim.height, getMaximumSize().height);
    }
    return dim;
  }

  /*
   * PRIVATE
   */

  /**
   * Inits this component
   */
  private void init() {
    
    // An absent key falls back to 20 pixels per unit; UIManager.get is checked first because
    // getInt yields 0 for a missing key.
    int iHorizontal = (UIManager.get("LScrollPane.horizontalUnitIncrement") == null)?20:UIManager.getInt("LScrollPane.horizontalUnitIncrement");
    int iVertical = (UIManager.get("LScrollPane.verticalUnitIncrement") == null)?20:UIManager.getInt("LScrollPane.verticalUnitIncrement");
    
    getHorizontalScrollBar().setUnitIncrement(iHorizontal);
    getVerticalScrollBar().setUnitIncrement(iVertical);
    
    // Mapping UP and DOWN to "none" in the when-ancestor map means the pane's own arrow-key
    // scrolling no longer fires while a child has focus; VK_DOWN with no modifiers is the same
    // stroke as "DOWN".
    InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    im.put(KeyStroke.getKeyStroke("UP"), "none");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
    setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, im);
    
    // Added once per pane, since init runs only from the constructors.
    addMouseWheelListener(new TransferMouseWheelListener());
  }

  /**
   * @param f
   *          value of autoscroll
   */
  public void setAutoScrollOnDrag(boolean f) {
    // Both listener roles use the one mlistener object, so switching off removes exactly what
    // switching on added.
    if (f) {
      addMouseListener(mlistener);
      addMouseMotionListener(mlistener);
    } else {
      removeMouseListener(mlistener);
      removeMouseMotionListener(mlistener);
    }
  }

  /**
   * Sets the scrollpane preferred size binded to the maximum size
   */
  public void setPreferredSizeBindToMaximumSize(boolean b) {
    // revalidate makes the layout ask getPreferredSize again under the new setting.
    mfBindPreferredToMax = b;
    revalidate();
  }

  
  /**
   * Implemented to provide auto dragscrolling in viewport
   * (Activated with setAutoScrollOnDrag())
   */
  public class DragScrollListener
          extends MouseAdapter
          implements MouseMotionListener {
    /**
     * mfDrag is true from a drag event until the next release, and miDirection is the last speed
     * in pixels per tick, negative for upward.
     */
    private boolean mfDrag;
    private int miDirection;
    private ScrollThread mthrScroll;

    /**
     * {@inheritDoc}
     */
    public void mouseDragged(MouseEvent evt) {
      mfDrag = true;
      mouseMoved(evt);
    }

    /**
     * {@inheritDoc}
     */
    public void mouseMoved(MouseEvent evt) {
      boolean fInterrupt = true;

      if (mfDrag) {
        miDirection = 0;
        // Within 10 pixels of an edge, speed grows toward it: y = 9 gives -2 and y = 0 or above
        // the pane gives -11; with height 200, y = 191 gives 2, y = 195 gives 6 and y below the
        // pane gives 11.
        if (evt.getY() < 10) {
          miDirection = -11 + Math.max(0, evt.getY());
        }
        if (evt.getY() > getSize().height - 10) {
          miDirection = 11 - Math.max(0, getSize().height - evt.getY());
        }
        // A drag away from both edges yields 0 and stops scrolling, as a plain move or a release
        // does.
        fInterrupt = (miDirection == 0);
      }

      // fInterrupt stays true unless a drag is near an edge, in which case the thread is started
      // or given the new speed.
      if (fInterrupt) {
        // Interrupting wakes the thread from sleep, and its catch ends run, so a later edge drag
        // needs a new thread.
        if (mthrScroll != null && mthrScroll.isAlive()) {
          try {
            mthrScroll.interrupt();
          } catch (Exception e) {
          }
        }

      } else {
        // An ended thread cannot be restarted, so a new one is made; a live one only receives the
        // new speed.
        if (mthrScroll == null || !mthrScroll.isAlive()) {
          mthrScroll = new ScrollThread();
          mthrScroll.start();
        }

        // run sleeps 200 ms before its first step, so the speed set here is in place before any
        // scrolling.
        mthrScroll.setDirection(miDirection, getViewport());
      }
    }

    /**
     * {@inheritDoc}
     */
    public void mouseReleased(MouseEvent evt) {
      // Clearing mfDrag first sends mouseMoved down the interrupt path.
      mfDrag = false;
      mouseMoved(evt);
    }
  }

  /*
   * IMPLEMENTED TO PROVIDE THREADED SCROLLING
   */
  public class ScrollThread
          extends Thread {
    private int miDirection;
    private JViewport mview;

    /**
     * Constructor
     */
    public ScrollThread() {
      // As a daemon this thread does not keep the JVM running.
      super(LUtil.getMainThreadGroup(), "Auto drag scroll");
      setDaemon(true);
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
      Point pntTmp = null;

      try {
        Thread.sleep(200);

        while (true) {
          if (mview != null) {
            // Each tick adds the speed to y only, so scrolling is vertical; run skips steps until
            // setDirection has supplied a viewport.
            pntTmp = mview.getViewPosition();
            pntTmp.y += miDirection;

            mview.setViewPosition(pntTmp);
          }

          Thread.sleep(50);
        }
      } catch (Exception ex) {
        pntTmp = null;
      }
    }

    /**
     * @param i
     *          scrollspeed
     * @param view
     *          the view
     */
    public void setDirection(int i, JViewport view) {
      miDirection = i;
      mview = view;
    }
  }
  
  private class TransferMouseWheelListener implements MouseWheelListener {

    /**
     * previousValue is the bar value seen at the previous wheel event; forwarding needs both it
     * and the current value at the same end, so at least one wheel event is seen at an end before
     * the parent receives any.
     */
    private int previousValue = 0;
    private JScrollBar bar;
    private JScrollPane parentScrollPane;

    public TransferMouseWheelListener() {
        bar = LScrollPane.this.getVerticalScrollBar();
    }

    /**
     * Climbs from this pane's parent to the first JScrollPane and caches it; when none is found
     * null is stored and the search repeats on the next call.
     */
    private JScrollPane getParentScrollPane() {
        if (parentScrollPane == null) {
            Component parent = LScrollPane.this.getParent();
            while (!(parent instanceof JScrollPane)) {
                if(parent==null)
                    break;
                parent = parent.getParent();
            }
            this.parentScrollPane = (JScrollPane)parent;
            parent = null;
        }
        return this.parentScrollPane;
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        JScrollPane parent = this.getParentScrollPane();
        if(parent!=null) {
            // Negative rotation is wheel up and is forwarded only at value 0; other rotations are
            // checked against the bottom end.
            if(e.getWheelRotation()<0) {
                if(bar.getValue()==0 && previousValue==0)
                    parent.dispatchEvent(this.cloneEvent(e));
            } else {
                if(bar.getValue()==getMax() && previousValue==getMax())
                    parent.dispatchEvent(this.cloneEvent(e));
            }
            previousValue = bar.getValue();
        }
        else
            bar.removeMouseWheelListener(this);
    }

    private int getMax() {
        // The largest value the bar can reach is maximum minus visible extent, e.g. maximum 1000
        // with 200 visible gives 800.
        return bar.getMaximum()-bar.getVisibleAmount();
    }

    private MouseWheelEvent cloneEvent(MouseWheelEvent e) {
        // The copy is sourced at the parent scroll pane, at point (1,1), and keeps the original
        // time, modifiers, scroll type, amount and rotation, so the parent scrolls as if the wheel
        // had turned over it.
        return new MouseWheelEvent(this.getParentScrollPane(),e.getID(), e.getWhen(), e.getModifiers(), 1, 1, e.getClickCount(), false, e.getScrollType(), e.getScrollAmount(), e.getWheelRotation());
    }
} 

  /**
   * Created with the pane so setAutoScrollOnDrag adds and removes the same object.
   */
  private DragScrollListener mlistener = new DragScrollListener();
  
  /**
   * Read by getPreferredSize; false until setPreferredSizeBindToMaximumSize changes it.
   */
  private boolean mfBindPreferredToMax;
}
