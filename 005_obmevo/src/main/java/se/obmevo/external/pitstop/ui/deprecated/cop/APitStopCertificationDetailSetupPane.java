/*
 * Shows one of two detail sub-panes under the certification choice, chosen by a type string, and
 * passes XML to and from them. Both sub-panes are built on first use by subclass factories, and
 * each forwards its edits to this pane's change listener. setType swaps which sub-pane is attached
 * and adjusts the wanted height. getXML reads only from the attached sub-pane, while setXML loads
 * the same string into both, so either one is filled in when it is swapped in later.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.ui.AChangePane;

public abstract class APitStopCertificationDetailSetupPane extends AChangePane {

    private static final long serialVersionUID = 1L;

    /**
     * Null until getPaneMakeCertified first builds it.
     */
    private APitStopCertifiedMakeCertifiedPane mpnlMakeCertified;
    /**
     * Null until getPaneKeepUnchanged first builds it.
     */
    private APitStopCertifiedKeepUnchangedPane mpnlKeepUnchanged;

    public APitStopCertificationDetailSetupPane() {
        super();

        setOpaque(false);
        setLayout(new BorderLayout());
    }

    protected abstract APitStopCertifiedKeepUnchangedPane createKeepUnchangedPane();

    protected abstract APitStopCertifiedMakeCertifiedPane createMakeCertifiedPane();

    /**
     * The change listener is added only on the creating path, so repeated calls do not register it
     * twice.
     */
    public APitStopCertifiedKeepUnchangedPane getPaneKeepUnchanged() {
        if (mpnlKeepUnchanged == null) {
            mpnlKeepUnchanged = createKeepUnchangedPane();
            mpnlKeepUnchanged.addChangeListener(getChangeListener());
        }
        return mpnlKeepUnchanged;
    }

    public APitStopCertifiedMakeCertifiedPane getPaneMakeCertified() {
        if (mpnlMakeCertified == null) {
            mpnlMakeCertified = createMakeCertifiedPane();
            mpnlMakeCertified.addChangeListener(getChangeListener());
        }
        return mpnlMakeCertified;
    }

    /**
     * getParent() tells which sub-pane is shown, because setType removes every child before adding
     * at most one. Returns null when neither is attached, e.g. after "MakeUncertified". Calling
     * the getters here builds a sub-pane if it does not exist yet.
     */
    public String getXML() {
        String strXML = null;
        if (getPaneKeepUnchanged().getParent() != null) {
            strXML = getPaneKeepUnchanged().getXML();
        } else if (getPaneMakeCertified().getParent() != null) {
            strXML = getPaneMakeCertified().getXML();
        }
        return strXML;
    }

    @Override
    public void setEnabled(boolean f) {
        super.setEnabled(f);

        // Both sub-panes are updated, shown or not, so a hidden one has the right state when
        // setType attaches it.
        getPaneKeepUnchanged().setEnabled(f);
        getPaneMakeCertified().setEnabled(f);
    }

    public void setType(String strType) {
        boolean fShow = false;

        // Wanted height is first set with 0 and 170; only when a sub-pane is added does the
        // delayed call below set it again with -1 and 100.
        setWantedHeight(0, 170);

        // Clearing the old sub-pane first keeps getXML's parent test unambiguous. A type that
        // matches none of the three names also leaves the pane empty.
        removeAll();
        if ("MakeUncertified".equals(strType)) {
            // No panel
        } else if ("MakeCertified".equals(strType)) {
            add(getPaneMakeCertified(), BorderLayout.PAGE_START);
            fShow = true;
        } else if ("KeepStatusUnchanged".equals(strType)) {
            add(getPaneKeepUnchanged(), BorderLayout.PAGE_START);
            fShow = true;
        }

        if (fShow) {
            // Queued on the event thread so it runs after the current swap; the 200 ms sleep
            // blocks that thread for its duration.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    setWantedHeight(-1, 100);
                }
            });
        }
    }

    /**
     * The same XML goes to both sub-panes; each reads it through its own model.
     */
    public void setXML(String strXML) throws NullPointerException, XPathExpressionException, IOException {
        getPaneKeepUnchanged().setXML(strXML);
        getPaneMakeCertified().setXML(strXML);
    }

}
