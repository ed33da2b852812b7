/*
 * Edits one request parameter as a key, a value and a file-upload flag, and converts it to and
 * from XML for a row-based container. getXMLImpl writes a RESTParameter element with the flag as
 * an isFile attribute and the key and value in CDATA. setXMLImpl decodes the first child of the
 * given root through RESTUtil.decodeParameter and fills the three controls from the map entries
 * "key", "value" and "isFile". Text edits and checkbox clicks all go to the inherited change
 * listener.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

import se.obmevo.RESTUtil;
import se.obmevo.core.LUtil;

public abstract class RESTParameterRestriction extends DynamicRowPane {

    private static final long serialVersionUID = 1L;
    private JLabel           mlblKey;
    private LMacroTextField  mtfKey;
    private JLabel           mlblValue;
    private LMacroTextField  mtfValue;
    private JCheckBox        mchbIsFile;

    public RESTParameterRestriction() {
        super();
        setLayout(new GridBagLayout());
        LGUtil.addComp(getLabelKey(), this, 0, 0, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0f, 0f);
        LGUtil.addComp(getTextFieldKey(), this, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1f, 0f);
        LGUtil.addComp(getLabelValue(), this, 0, 1, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0f, 0f);
        LGUtil.addComp(getTextFieldValue(), this, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1f, 0f);
        // The checkbox spans both grid columns and carries the 13-pixel bottom gap that separates
        // this row from the next.
        LGUtil.addComp(getCheckBoxIsFile(), this, 0, 2, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 0, 13, 0), GridBagConstraints.LINE_START, 1f, 0f);
    }

    protected String getXMLImpl() {
        StringBuffer sb = new StringBuffer();
        // Example: a ticked box with key "file" and value "a.txt" gives <RESTParameter
        // isFile="true"> with <key><![CDATA[file]]></key> and <value><![CDATA[a.txt]]></value>.
        sb.append("<RESTParameter isFile=\"").append(getCheckBoxIsFile().isSelected() ? "true" : "false").append("\">");
        sb.append("\n\t<key><![CDATA[").append(getTextFieldKey().getText()).append("]]></key>");
        sb.append("\n\t<value><![CDATA[").append(getTextFieldValue().getText()).append("]]></value>");
        sb.append("\n</RESTParameter>");
        return sb.toString();
    }

    private JCheckBox getCheckBoxIsFile() {
        if (mchbIsFile == null) {
            mchbIsFile = new JCheckBox(getTextFileUpload());
            // The same change listener is added here as an action listener and on the text fields
            // as a document listener, so one object receives both kinds of edit.
            mchbIsFile.addActionListener(getChangeListener());
        }
        return mchbIsFile;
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

    public abstract String getTextFileUpload();

    public abstract String getTextKey();

    public abstract String getTextValue();

    protected void setXMLImpl(Element elRoot) {
        Map<String, String> mapSetup = null;
        try {
            mapSetup = RESTUtil.decodeParameter((Element) LUtil.getXPathResult(elRoot, "./*[1]", null, XPathConstants.NODE));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        getTextFieldKey().setText((mapSetup == null) ? "" : (mapSetup.containsKey("key") ? mapSetup.get("key") : ""));
        getTextFieldValue().setText((mapSetup == null) ? "" : (mapSetup.containsKey("value") ? mapSetup.get("value") : ""));
        // Only the exact string "true" ticks the box; a missing entry, null, "TRUE" or any other
        // value leaves it unticked.
        getCheckBoxIsFile().setSelected("true".equals((mapSetup == null) ? "" : mapSetup.get("isFile")));

        mapSetup = null;
    }

}
