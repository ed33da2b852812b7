/*
 * A Swing form with one labelled text field for a connection URI, laid out in a single
 * GridBagLayout row where the field takes all the extra width. Subclasses supply the label text,
 * and edits reach the inherited change listener through the field's document. getSetup and
 * setSetup move the value in and out of a caller's map under the key "uri".
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;

public abstract class RESTConnectionSetupPane extends AChangePane {

    private static final long serialVersionUID = 1L;
    private JLabel           mlblURI;
    private LMacroTextField  mtfURI;

    public RESTConnectionSetupPane() {
        super();
        setLayout(new GridBagLayout());
        int iRow = 0;
        LGUtil.addComp(getLabelURI(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0d, 0d);
        LGUtil.addComp(getTextFieldURI(), this, 1, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 5, 0, 0), GridBagConstraints.LINE_START, 1d, 0d);
    }

    private JLabel getLabelURI() {
        if (mlblURI == null) {
            // getTextURI is first called here while the constructor runs, so a subclass
            // implementation executes before that subclass's own fields are initialised.
            mlblURI = new JLabel(getTextURI());
        }
        return mlblURI;
    }

    private LMacroTextField getTextFieldURI() {
        if (mtfURI == null) {
            mtfURI = new LMacroTextField(35);
            mtfURI.getDocument().addDocumentListener(getChangeListener());
        }
        return mtfURI;
    }

    public void getSetup(Map<String, String> mapSetup) {
        mapSetup.put("uri", getURI());
    }

    protected abstract String getTextURI();

    public String getURI() {
        return getTextFieldURI().getText();
    }

    public void setSetup(Map<String, String> mapSetup) {
        // A null map or a missing key sets the field to an empty string, so it never keeps text
        // from an earlier load.
        getTextFieldURI().setText(((mapSetup != null) && mapSetup.containsKey("uri")) ? mapSetup.get("uri") : "");
    }

}
