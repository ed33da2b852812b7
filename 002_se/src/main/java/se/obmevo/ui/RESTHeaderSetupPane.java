/*
 * Hosts a dynamic list of header rows and passes XML straight through to it. The row type comes
 * from the abstract getRestrictionClass, which the lazily built LDynamicPane receives when the
 * constructor first adds it. An IOException while loading is printed and not rethrown, so callers
 * do not learn that loading failed.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

public abstract class RESTHeaderSetupPane extends AChangePane {

    private static final long serialVersionUID = 1L;
    private LDynamicPane     mpnlParameters;

    public RESTHeaderSetupPane() {
        super();
        setLayout(new GridBagLayout());
        LGUtil.addComp(getPaneParameters(), this, 0, 0, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1d, 1d);
    }

    private LDynamicPane getPaneParameters() {
        if (mpnlParameters == null) {
            mpnlParameters = new LDynamicPane(getRestrictionClass());
        }
        return mpnlParameters;
    }

    public String getXML() {
        return getPaneParameters().getXML();
    }

    public abstract Class<? extends RESTHeaderRestriction> getRestrictionClass();

    public void setXML(String strXML) {
        try {
            getPaneParameters().setXML(strXML);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
