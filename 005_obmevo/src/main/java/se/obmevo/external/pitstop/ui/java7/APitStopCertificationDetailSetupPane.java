/*
 * Shows one of two lazily created certification subpanes, chosen by a type string, and reads or
 * writes setup values through them. setType stores the type and rebuilds at once when the pane's
 * height is already 0; otherwise it asks for height 0 through setWantedHeight, and the rebuild
 * waits for a later setHeight(0) call. getData reads only from the subpane currently attached,
 * while setData and setEnabled reach both subpanes, creating them on first use.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.awt.BorderLayout;
import java.util.Map;

public abstract class APitStopCertificationDetailSetupPane extends APitStopChangePane {
    private static final long serialVersionUID = 1L;

    private String mstrType;

    private APitStopCertifiedMakeCertifiedPane mpnlMakeCertified;
    private APitStopCertifiedKeepUnchangedPane mpnlKeepUnchanged;

    /**
     * Creates a new APitStopCertificationDetailSetupPane object.
     */
    public APitStopCertificationDetailSetupPane() {
        setLayout(new BorderLayout());
        setMinimumHeight(0);
    }

    protected abstract APitStopCertifiedKeepUnchangedPane createKeepUnchangedPane();

    protected abstract APitStopCertifiedMakeCertifiedPane createMakeCertifiedPane();

    /**
     * A subpane has a non-null parent only while it is added here, so only the shown subpane
     * writes into the map; with neither attached, the map is left untouched.
     */
    public void getData(final Map<String, String> mapSetup) {
        if (getPaneKeepUnchanged().getParent() != null) {
            getPaneKeepUnchanged().getData(mapSetup);
        } else if (getPaneMakeCertified().getParent() != null) {
            getPaneMakeCertified().getData(mapSetup);
        }
    }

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

    public void setData(final Map<String, String> mapSetup) {
        getPaneKeepUnchanged().setData(mapSetup);
        getPaneMakeCertified().setData(mapSetup);
    }

    public void setEnabled(final boolean f) {
        super.setEnabled(f);
        getPaneKeepUnchanged().setEnabled(f);
        getPaneMakeCertified().setEnabled(f);
    }

    /**
     * Height 0 is where contents are swapped: removeAll detaches the current subpane, then
     * "MakeCertified" adds the make-certified pane and "KeepStatusUnchanged" the keep-unchanged
     * pane. Any other type, including "MakeUncertified" and null, leaves the pane empty and
     * requests no new height.
     */
    @Override
    public void setHeight(final int iHeight) {
        super.setHeight(iHeight);
        if (iHeight == 0) {
            boolean fShow = false;
            removeAll();
            if (!"MakeUncertified".equals(mstrType)) {
                if ("MakeCertified".equals(mstrType)) {
                    add(getPaneMakeCertified(), BorderLayout.PAGE_START);
                    fShow = true;
                } else if ("KeepStatusUnchanged".equals(mstrType)) {
                    add(getPaneKeepUnchanged(), BorderLayout.PAGE_START);
                    fShow = true;
                }
            }
            if (fShow) {
                // Waits 5 ms before asking for a new height; an interrupt is caught and the
                // request still follows.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {}
                setWantedHeight(-1, 250);
            }
        }
    }

    public void setType(final String strType) {
        mstrType = strType;
        if (getHeight() == 0) {
            setHeight(0);
        } else {
            setWantedHeight(0, 250);
        }
    }
}
