/*
 * Edits one header entry as a key and a value in two labelled text fields, and converts it to and
 * from XML for a row-based container. getXMLImpl writes a RESTHeader element whose key and value
 * sit in CDATA sections. setXMLImpl takes the first child element of the given root, decodes it
 * with RESTUtil.decodeHeader into a map, and copies the "key" and "value" entries back into the
 * fields. Every text edit is reported through the inherited change listener.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

import se.obmevo.RESTUtil;
import se.obmevo.core.LUtil;

public abstract class RESTHeaderRestriction extends DynamicRowPane {

    private static final long serialVersionUID = 1L;
    private JLabel           mlblKey;
    private LMacroTextField  mtfKey;
    private JLabel           mlblValue;
    private LMacroTextField  mtfValue;

    public RESTHeaderRestriction() {
        super();
        setLayout(new GridBagLayout());
        LGUtil.addComp(getLabelKey(), this, 0, 0, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0d, 0d);
        LGUtil.addComp(getTextFieldKey(), this, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1d, 0d);
        // The 13-pixel bottom inset on the second grid row leaves a gap before whatever follows
        // this row.
        LGUtil.addComp(getLabelValue(), this, 0, 1, 1, 1, 0, 0, 0, new Insets(2, 0, 13, 0), GridBagConstraints.LINE_START, 0d, 0d);
        LGUtil.addComp(getTextFieldValue(), this, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(2, 5, 13, 0), GridBagConstraints.LINE_START, 1d, 0d);
    }

    protected String getXMLImpl() {
        StringBuffer sb = new StringBuffer();
        sb.append("<RESTHeader>");
        // Text goes raw inside CDATA, so characters like < and & need no escaping: key "Accept"
        // and value "a&b" give <key><![CDATA[Accept]]></key> and <value><![CDATA[a&b]]></value>.
        sb.append("\n\t<key><![CDATA[").append(getTextFieldKey().getText()).append("]]></key>");
        sb.append("\n\t<value><![CDATA[").append(getTextFieldValue().getText()).append("]]></value>");
        sb.append("\n</RESTHeader>");
        return sb.toString();
    }

    private JLabel getLabelKey() {
        if (mlblKey == null) {
            mlblKey = new JLabel(getTextKey());
        }
        return mlblKey;
    }

    private JLabel getLabelValue() {
        if (mlblValue == null) {
            mlblValue = new JLabel(getTextValue());
        }
        return mlblValue;
    }

    private LMacroTextField getTextFieldKey() {
        if (mtfKey == null) {
            mtfKey = new LMacroTextField();
            mtfKey.getDocument().addDocumentListener(getChangeListener());
        }
        return mtfKey;
    }

    private LMacroTextField getTextFieldValue() {
        if (mtfValue == null) {
            mtfValue = new LMacroTextField();
            mtfValue.getDocument().addDocumentListener(getChangeListener());
        }
        return mtfValue;
    }

    public abstract String getTextKey();

    public abstract String getTextValue();

    /**
     * Swing does not pass a container's enabled state to its children, so both labels and both
     * fields are switched explicitly.
     */
    public void setEnabled(boolean f) {
        super.setEnabled(f);
        getLabelKey().setEnabled(f);
        getTextFieldKey().setEnabled(f);
        getLabelValue().setEnabled(f);
        getTextFieldValue().setEnabled(f);
    }

    protected void setXMLImpl(Element elRoot) {
        Map<String, String> mapSetup = null;
        try {
            mapSetup = RESTUtil.decodeHeader((Element) LUtil.getXPathResult(elRoot, "./*[1]", null, XPathConstants.NODE));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The containsKey check turns a missing entry into an empty string, so the field never
        // shows null or keeps earlier text.
        getTextFieldKey().setText((mapSetup == null) ? "" : (mapSetup.containsKey("key") ? mapSetup.get("key") : ""));
        getTextFieldValue().setText((mapSetup == null) ? "" : (mapSetup.containsKey("value") ? mapSetup.get("value") : ""));

        mapSetup = null;
    }

}
