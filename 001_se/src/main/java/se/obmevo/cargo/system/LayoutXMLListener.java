package se.obmevo.cargo.system;

import java.util.EventListener;

/**
 * Listener to layout XML changes.
 */
public interface LayoutXMLListener extends EventListener {
  /**
   * Layout XML has temporarily changed (such as when editing layout)
   */
  public void layoutXMLTemporaryChanged(ILayoutHolder layout, String strHolderTypeID,
                                          String strLayoutID);

  /**
   * Layout XML has permanently changed, and should affect future use of the
   * layout XML.
   */
  public void layoutXMLChanged(ILayoutHolder layout, String strHolderTypeID,
                                 String strLayoutID);
}
