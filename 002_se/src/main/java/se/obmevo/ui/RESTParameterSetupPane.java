/*
 * Hosts a dynamic list of parameter rows, built lazily with the row class from
 * getRestrictionClass, and delegates XML output and input to it. setXML also accepts input wrapped
 * in a parameterSetupXML element and unwraps it before passing it on.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

public abstract class RESTParameterSetupPane extends AChangePane {

    private static final long serialVersionUID = 1L;
    private LDynamicPane     mpnlParameters;

    public RESTParameterSetupPane() {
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

    public abstract Class<? extends RESTParameterRestriction> getRestrictionClass();

    public void setXML(String strXML) {
        try {
            // strip an enclosing <parameterSetupXML> wrapper element
            if ((strXML != null) && strXML.trim().startsWith("<parameterSetupXML>")) {
                // The trimmed text is cut after the opening tag and then shortened by the closing
                // tag's length, so the input must end with </parameterSetupXML>; for example
                // "<parameterSetupXML><a/></parameterSetupXML>" becomes "<a/>".
                strXML = strXML.trim().substring("<parameterSetupXML>".length());
                strXML = strXML.substring(0, strXML.length() - ("</parameterSetupXML>".length()));
            }
            getPaneParameters().setXML(strXML);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
