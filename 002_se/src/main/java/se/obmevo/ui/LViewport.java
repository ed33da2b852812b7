/*
 * Viewport that can paint two overlays above its view and scroll the view by mouse drag.
 * setProgress stores a percentage and label and redraws a ring image; while the percentage is
 * between 1 and 99, paint whitens the area and shows the ring, percentage and label, and otherwise
 * any non-empty status string is shown in a framed rounded box near the top.
 * setMouseDragScrollable enables panning from the point recorded in mousePressed, and
 * setAutoScrollOnDrag adds a listener that runs a ScrollThread while a drag is near the top or
 * bottom edge. The ring diameter is a static field, shared by every instance.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;

import se.obmevo.LThread;

public class LViewport extends JViewport implements MouseListener, MouseMotionListener
{
    public LViewport()
    {
        // Registered always; mouseDragged only pans when mfMouseDragScroll is set.
        addMouseMotionListener(this);
        addMouseListener(this);
        // UIManager.getInt yields 0 for a missing key, and negative values are clamped to 0.
        miStatusFrameSize = UIManager.getInt("LViewport.statusBorderSize");
        miStatusFrameSize = Math.max(miStatusFrameSize, 0);
        miStatusArc = UIManager.getInt("LViewport.statusBorderArc");
        miStatusArc = Math.max(miStatusArc, 0);
        // Missing look-and-feel keys fall back to 2 px margins, near-opaque white background and
        // black text, and a translucent black frame.
        minsStatusMargin = UIManager.getInsets("LViewport.statusMargin");
        if (minsStatusMargin == null)
        {
            minsStatusMargin = new Insets(2, 2, 2, 2);
        }
        mclrStatusBG = UIManager.getColor("LViewport.statusBackground");
        if (mclrStatusBG == null)
        {
            mclrStatusBG = new Color(255, 255, 255, 245);
        }
        mclrStatusFG = UIManager.getColor("LViewport.statusForeground");
        if (mclrStatusFG == null)
        {
            mclrStatusFG = new Color(0, 0, 0, 245);
        }
        mclrStatusFrame = UIManager.getColor("LViewport.statusFrameColor");
        if (mclrStatusFrame == null)
        {
            mclrStatusFrame = new Color(0, 0, 0, 160);
        }
    }


    private void initProgressImage()
    {
        //--
        //   If total width or height is less than progress meter, set diameter to smaller dimension.
        //
        PROGRESS_DIAMETER = Math.min(PROGRESS_DIAMETER_DEFAULT, 
            Math.min(getSize().width, getSize().height));
        // A new ARGB image starts fully transparent; updateProgressImage draws into it.
        mimgProgress = new BufferedImage(PROGRESS_DIAMETER, PROGRESS_DIAMETER, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = mimgProgress.createGraphics();
        g2.dispose();
    }


    public boolean isMouseDragScrollable()
    {
        return mfMouseDragScroll;
    }


    public void mouseClicked(MouseEvent evt)
    {
    }


    public void mouseDragged(MouseEvent evt)
    {
        Point pnt;
        if (isMouseDragScrollable())
        {
            // New position is the position at press minus the mouse travel; pressed at view y 100
            // with mouse y 50, dragging to mouse y 80 gives 70. Relies on mousePressed having
            // stored both points.
            pnt = new Point(Math.max(0, mpntDragView.x - (evt.getX() - mpntDragMouse.x)),
                Math.max(0, mpntDragView.y - (evt.getY() - mpntDragMouse.y)));
            // Clamps to 0 .. view size minus viewport size so panning stops at the view's edges.
            pnt.x = Math.max(0, Math.min(pnt.x, getView().getSize().width - getWidth()));
            pnt.y = Math.max(0, Math.min(pnt.y, getView().getSize().height - getHeight()));
            setViewPosition(pnt);
            pnt = null;
        }
    }


    public void mouseEntered(MouseEvent evt)
    {
    }


    public void mouseExited(MouseEvent evt)
    {
    }


    public void mouseMoved(MouseEvent evt)
    {
    }


    public void mousePressed(MouseEvent evt)
    {
        // Start points for mouseDragged.
        mpntDragView = getViewPosition();
        mpntDragMouse = evt.getPoint();
    }


    public void mouseReleased(MouseEvent evt)
    {
    }


    @Override
    public void paint(Graphics g)
    {
        // The overlay spans the scroll pane's viewport border area, or the parent's bounds
        // otherwise.
        Rectangle rect = (getParent() instanceof JScrollPane) ?
            ((JScrollPane)getParent()).getViewportBorderBounds() : getParent().getBounds();
        Rectangle rectG = g.getClipBounds();
        FontMetrics fm = g.getFontMetrics();
        // Ring width used for text placement, capped by the clip width.
        int iWProgress = Math.min(rectG.width, PROGRESS_DIAMETER);
        int iWString = 0;
        // Room left for status text inside the frame and margins.
        int iWStatus = rect.width - 2 * miStatusFrameSize - minsStatusMargin.left - minsStatusMargin.right;
        int iHStatus = 0;
        int iXStatus = 0;
        int iYStatus = 0;
        Color clr = g.getColor();
        Graphics2D g2 = (Graphics2D)g;
        String strTmp = null;

        super.paint(g);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Centres the ring in the clip area.
        int iX = (rectG.width - PROGRESS_DIAMETER) / 2;
        int iY = (rectG.height - PROGRESS_DIAMETER) / 2;
        // Progress overlay takes precedence; 0 and 100 or more show the status message instead, if
        // any.
        if (miProgress > 0 && miProgress < 100)
        {
            g2.setPaint(new Color(255, 255, 255, 200));
            g2.fillRect(0, 0, rect.width, rect.height);
            g2.setPaint(new Color(0, 0, 0, 255));
            g2.drawImage(mimgProgress, null, iX, iY);

            //--
            //   Paint percentage string.
            //
            g.setColor(new Color(0, 0, 0, miTransparency));
            strTmp = new StringBuilder(String.valueOf(miProgress)).append(" %").toString();
            iWString = fm.stringWidth(strTmp);
            // Baseline near the ring's vertical centre; with iY 75, diameter 50 and font height 16
            // it is 75 + 33 = 108.
            g.drawString(strTmp, (rectG.width - iWString) / 2, 
                iY + (iWProgress + fm.getHeight()) / 2);

            //--
            //   Paint progress label string.
            //
            if (mstrProgress != null)
            {
                g.setColor(new Color(0, 0, 0, miTransparency));
                iWString = (mstrProgress == null) ? 0 : fm.stringWidth(mstrProgress);
                // Baseline one font height below the ring.
                g.drawString(mstrProgress, (rectG.width - iWString) / 2, 
                    iY + iWProgress + fm.getHeight());
            }
            g2.dispose();
        }

        //-------------------------------------------------------------------------------------------------------
        //   STATUS MESSAGE
        //-------------------------------------------------------------------------------------------------------
        else if (mstrStatus != null && mstrStatus.length() > 0)
        {
            g2.setPaint(new Color(255, 255, 255, 200));
            g2.fillRect(0, 0, rect.width, rect.height);
            strTmp = mstrStatus;

            //--
            //   Remove characters from end of string as long as it's wider than the status width.
            //
            iWString = fm.stringWidth(strTmp);
            // Stops at an empty string, so text too wide for any width ends up blank.
            while (iWString > iWStatus && strTmp.length() > 0)
            {
                strTmp = strTmp.substring(0, strTmp.length() - 1);
                iWString = fm.stringWidth(strTmp);
            }

            // Box width is the larger of the available width and text plus padding; with a 300 px
            // area, 1 px frame and 2 px margins the available width is 294, so a 100 px text still
            // gets a 294 px box.
            iWStatus = Math.max(iWStatus, iWString + 2 * miStatusFrameSize + minsStatusMargin.left + 
                minsStatusMargin.right);
            iHStatus = 2 * miStatusFrameSize + minsStatusMargin.top + minsStatusMargin.bottom + 
                fm.getHeight();
            // Never taller than the visible area.
            iHStatus = Math.min(iHStatus, rect.height);
            iXStatus = (rect.width - iWStatus) / 2;
            // Centred vertically but at most 20 px from the top; a 200 px area and a 24 px box
            // give min(88, 20) = 20.
            iYStatus = Math.min((rect.height - iHStatus) / 2, 20);
            g2.setPaint(mclrStatusFrame);
            // Painted as a full rounded rectangle; the background drawn next is inset by the frame
            // size, leaving a frame-coloured ring.
            g2.fillRoundRect(iXStatus, iYStatus, iWStatus, iHStatus, miStatusArc, miStatusArc);

            //--
            //   Paint background.
            //
            g2.setPaint(mclrStatusBG);
            g2.fillRoundRect(iXStatus + miStatusFrameSize, iYStatus + miStatusFrameSize, 
                iWStatus - 2 * miStatusFrameSize, iHStatus - 2 * miStatusFrameSize,
                miStatusArc - miStatusFrameSize, miStatusArc - miStatusFrameSize);

            //--
            //   Paint string.
            //
            g2.setPaint(mclrStatusFG);
            // Baseline at top + frame + top margin + font height, text centred on the full width.
            g2.drawString(strTmp, (rect.width - iWString) / 2, iYStatus + miStatusFrameSize + 
                minsStatusMargin.top + fm.getHeight());
        }

        g.setColor(clr);
        rect = null;
        rectG = null;
        fm = null;
        clr = null;
        g2 = null;
    }


    public void setAutoScrollOnDrag(boolean f)
    {
        // Each true call creates and adds a new listener; false removes only the most recent one,
        // and with none created AWT ignores the null listener.
        if (f)
        {
            mlistener = new DragScrollListener(this);
            addMouseListener(mlistener);
            addMouseMotionListener(mlistener);
        }
        else
        {
            removeMouseListener(mlistener);
            removeMouseMotionListener(mlistener);
        }
    }


    public void setMouseDragScrollable(boolean f)
    {
        mfMouseDragScroll = f;
    }


    public void setProgress(int iPercent, String strProgress)
    {
        // The percentage is not range-checked; values outside 1 to 99 simply hide the ring.
        miProgress = iPercent;
        mstrProgress = strProgress;
        try
        {
            // Failures while rebuilding the image are ignored and the repaint still happens.
            updateProgressImage();
        }
        catch (Exception e)
        {
        }
        repaint();
    }


    public void setStatus(String str)
    {
        mstrStatus = str;
        repaint();
    }


    @Override
    public void setViewSize(Dimension dimNew)
    {
        //--
        //   Take the new width; height only grows.
        //
        Dimension dim = getSize();
        dim.width = dimNew.width;
        if (dimNew.height > dim.height)
        {
            dim.height = dimNew.height;
        }
        super.setViewSize(dim);
        dim = null;
    }


    /**
     * Rebuilds the ring: a gradient from translucent white at top left to transparent at bottom
     * right, clipped to a circle and outlined, plus a filled arc for the percentage.
     */
    public void updateProgressImage()
    {
        initProgressImage();
        Graphics2D g2 = (Graphics2D)mimgProgress.getGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        GradientPaint spot = new GradientPaint(0, 0, new Color(255, 255, 255, 200), 
            PROGRESS_DIAMETER, PROGRESS_DIAMETER, new Color(255, 255, 255, 0));
        Graphics2D gTmp = (Graphics2D)g2.create();
        gTmp.setPaint(spot);
        gTmp.setClip(new Ellipse2D.Double(0, 0, PROGRESS_DIAMETER - 1, PROGRESS_DIAMETER - 1));
        gTmp.fillRect(0, 0, PROGRESS_DIAMETER, PROGRESS_DIAMETER);
        gTmp.dispose();
        g2.setPaint(new Color(0, 0, 0, miTransparency));
        g2.drawOval(0, 0, PROGRESS_DIAMETER - 1, PROGRESS_DIAMETER - 1);

        if (miProgress > 0 && miProgress < 100)
        {
            // Colour moves from red towards green as progress grows; at 50 it is red 155, green
            // 127, blue 100.
            g2.setPaint(new Color(255 - 2 * miProgress, (int)(2.55 * miProgress), 100, miTransparency));
            // Starts at 12 o'clock (90 degrees) and runs clockwise because the extent is negative;
            // 50 gives -180, half the circle.
            g2.fillArc(1, 1, PROGRESS_DIAMETER - 3, PROGRESS_DIAMETER - 3, 90, (int)(-3.6 * miProgress));
        }
        g2.dispose();

    }

    /**
     * Drives edge auto-scrolling: while a drag is within 10 px of the top or bottom edge it keeps
     * a ScrollThread running with a signed step, and any other event interrupts that thread so it
     * ends.
     */
    public class DragScrollListener extends MouseAdapter implements MouseMotionListener
    {
        public DragScrollListener(JViewport view)
        {
            mview = view;
        }


        @Override
        public void mouseDragged(MouseEvent evt)
        {
            mfDrag = true;
            // Dragging and moving share one handler; mfDrag tells them apart.
            mouseMoved(evt);
        }


        @Override
        public void mouseMoved(MouseEvent evt)
        {
            boolean fInterrupt = true;
            if (mfDrag)
            {
                miDirection = 0;
                if (evt.getY() < 10)
                {
                    // Top zone gives -11 + y, so y 0 to 9 yields steps -11 to -2 and a pointer
                    // above the viewport yields -11.
                    miDirection = -11 + Math.max(0, evt.getY());
                }

                if (evt.getY() > (LViewport.this.getSize().height - 10))
                {
                    // Bottom zone mirrors the top; in a 200 px viewport y 195 gives 6, and a
                    // pointer below the viewport gives 11.
                    miDirection = 11 - Math.max(0, LViewport.this.getSize().height - evt.getY());
                }
                fInterrupt = (miDirection == 0);
            }

            // Outside the edge zones, or when not dragging, the scroll thread is interrupted here.
            if (fInterrupt)
            {
                //--
                //   Thread might be sleeping.
                //
                if (mthrScroll != null && mthrScroll.isAlive())
                {
                    try
                    {
                        // An interrupt during sleep makes runImpl return, ending the thread; one
                        // arriving between sleeps makes the next sleep throw at once.
                        mthrScroll.interrupt();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            else
            {
                // A finished thread cannot be restarted, so a new one is created whenever none is
                // alive.
                if (mthrScroll == null || !mthrScroll.isAlive())
                {
                    //--
                    //   First time.
                    //
                    mthrScroll = new ScrollThread();
                    mthrScroll.start();
                }

                //--
                //   Set direction.
                //
                mthrScroll.setDirection(miDirection, mview);
            }
        }


        @Override
        public void mouseReleased(MouseEvent evt)
        {
            mfDrag = false;
            // Runs with mfDrag false, which always reaches the interrupt branch and stops
            // scrolling.
            mouseMoved(evt);
        }

        private boolean mfDrag;
        private int miDirection;
        private JViewport mview;
        private ScrollThread mthrScroll;
    }

    /**
     * Scrolls a viewport vertically by a fixed step every 50 ms until interrupted.
     */
    public class ScrollThread extends LThread
    {
        public ScrollThread()
        {
            super("Auto drag scroll");
        }


        @Override
        public void runImpl()
        {
            Point pntTmp = null;
            try
            {
                // A 200 ms delay before the first step, so briefly touching an edge zone does not
                // scroll.
                Thread.sleep(200L);
                while (true)
                {
                    if (mview != null)
                    {
                        pntTmp = mview.getViewPosition();
                        // Negative steps scroll up and positive ones down; the step can change at
                        // any time through setDirection.
                        pntTmp.y += miDirection;
                        mview.setViewPosition(pntTmp);
                    }
                    Thread.sleep(50L);
                }
            }
            catch (Exception e)
            {
                pntTmp = null;
                return;
            }
        }


        /**
         * Called from the listener on each move in an edge zone, so the speed follows the
         * pointer's distance into the zone.
         */
        public void setDirection(int i, JViewport view)
        {
            miDirection = i;
            mview = view;
        }

        private int miDirection;
        private JViewport mview;
    }

    /**
     * Static and rewritten by initProgressImage, so the value computed last by any instance is
     * used by all of them.
     */
    private static int PROGRESS_DIAMETER = 50;
    private static final int PROGRESS_DIAMETER_DEFAULT = 50;
    /**
     * Alpha used for the ring outline, arc and progress text.
     */
    private int miTransparency = 120;
    private int miProgress;
    private int miStatusFrameSize;
    private int miStatusArc;
    private boolean mfMouseDragScroll;
    private Insets minsStatusMargin;
    private Color mclrStatusBG;
    private Color mclrStatusFG;
    private Color mclrStatusFrame;
    private String mstrProgress;
    private String mstrStatus;
    private BufferedImage mimgProgress;
    private Point mpntDragView;
    private Point mpntDragMouse;
    private DragScrollListener mlistener;
    private static final long serialVersionUID = -4579595939377488906L;
}


/* EOF */
