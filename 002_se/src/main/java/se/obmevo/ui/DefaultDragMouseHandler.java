/*
 * Turns a mouse drag on a Swing component into a copy drag through the given TransferHandler:
 * mousePressed records the press point, and mouseDragged starts the export once the pointer has
 * moved far enough from it.
 */
package se.obmevo.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

public class DefaultDragMouseHandler extends MouseInputAdapter {
  private Point mpntStart = null;
  private TransferHandler mhandler;
  
  public DefaultDragMouseHandler(TransferHandler handler) {
    this.mhandler = handler;
  }
  
  public TransferHandler getTransferHandler() {
    return mhandler;
  }

  public void mouseDragged(MouseEvent evt) {
    Point curr = evt.getPoint(); 
    // Starts only beyond 5 pixels from the press point, so moving from (10,10) to (14,13) is
    // exactly 5.0 and does not start a drag; the event source must be a JComponent.
    if (curr.distance(mpntStart) > 5.0) {
      getTransferHandler().exportAsDrag((JComponent)evt.getSource(), evt, TransferHandler.COPY);
      return;
    }
  }
  
  public void mousePressed(MouseEvent evt) {
    mpntStart = evt.getPoint();
  }
}
