package se.obmevo.external.pdftoolbox.ui;

import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.obmevo.ui.LGUtil;

/**
 * Base for a panel that edits one result file's settings. It reads and writes those settings as
 * XML and reports edits as ChangeEvents.
 */
public abstract class AbstractResultFileSetupPane extends JPanel {
    private static final long serialVersionUID = 1L;

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    /**
     * One ChangeEvent is made on first use and reused. The listener list holds pairs of class and
     * listener, so the loop steps by two.
     */
    protected void fireStateChanged() {
        Object[] listeners;
        int i;

        listeners = listenerList.getListenerList();
        if (meventChange == null) {
            meventChange = new ChangeEvent(this);
        }
        for (i = 0; i < listeners.length - 1; i += 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener)listeners[i + 1]).stateChanged(meventChange);
            }
        }
        listeners = null;
    }

    /**
     * Get all information from within the panel and build an XML
     * structure based on that.
     * @return an xml string representing this setup
     */
    public abstract String getXML();

    public void handleBrowseFolder(final JTextField txtFolder) {
        Frame fraOwner;

        // Without an owning Frame a new one is made, so the dialog always has an owner.
        fraOwner = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, getParent());
        if(fraOwner == null) {
            LGUtil.browseFolder(txtFolder, new Frame(), "");
        } else {
            LGUtil.browseFolder(txtFolder, fraOwner, "");
        }

        fraOwner = null;
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * Take the provided xml argument and use this to setup values within the panel.
     * @param strXML XML containing information about the specific sub-panel
     */
    public abstract void setXML(String strXML);

    protected transient ChangeEvent meventChange;
}
