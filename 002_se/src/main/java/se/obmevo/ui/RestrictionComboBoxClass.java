/*
 * A combo-box restriction whose choice is identified by the runtime class of the selected item.
 * The items and their renderer come from abstract methods called in the constructor, so subclass
 * overrides run before that subclass's own fields are set. getInputXML writes the selected item's
 * class name into a data element, and setInputXML reads it back and selects the matching item.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import se.obmevo.core.LUtil;

public abstract class RestrictionComboBoxClass extends AbstractRestrictionComponent {

    private static final long serialVersionUID = 1L;
    protected JComboBox mcmbType;

    public RestrictionComboBoxClass() {
        super();
        setLayout(new GridBagLayout());
        setOpaque(false);

        mcmbType = new JComboBox<Object>();
        List<? extends Object> lst = getComboBoxValues();
        int iM = lst == null ? 0 : lst.size();
        for (int i = 0; i < iM; i++) {
            mcmbType.addItem(lst.get(i));
        }
        mcmbType.setRenderer(getListCellRenderer());
        mcmbType.addActionListener(this);
        LGUtil.addComp(mcmbType, this, 0, 0, 1, 1, 0, 0, 0, new Insets(0, 2, 0, 0), GridBagConstraints.LINE_START, 1.0, 0);
    }

    public void clear() {
    }

    public abstract List<? extends Object> getComboBoxValues();

    public String getInputXML() {
        // Example: a selected item of class a.B gives <data class="a.B" />.
        return new StringBuilder("<data class=\"").append(getSelectedClass().getName()).append("\" />").toString();
    }

    public abstract ListCellRenderer getListCellRenderer();

    public Class<?> getSelectedClass() {
        return mcmbType.getSelectedItem().getClass();
    }

    public Map<String, Object> parseSetup(String strXML) {
        Map<String, Object> hs = new HashMap<String, Object>();
        Document doc = null;
        Node elRoot = null;
        try {
            doc = LUtil.getXMLDocument(strXML);
            elRoot = doc.getDocumentElement();
            // A parse failure is printed and leaves the map empty, so the caller finds no "class"
            // entry.
            hs.put("class", LUtil.getNodeAttribute(elRoot, "class"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        doc = null;
        elRoot = null;
        return hs;
    }

    public void setInputXML(String strXML) {
        Map<String, Object> hs = parseSetup(strXML);
        // A missing class entry becomes the text "null" here, which matches no class name, so the
        // selection is kept; otherwise the first item whose class name matches is selected.
        String strClass = hs == null ? "" : ("" + hs.get("class"));
        for (int i = 0; i < mcmbType.getItemCount(); i++) {
            if (mcmbType.getItemAt(i).getClass().getName().equals(strClass)) {
                mcmbType.setSelectedIndex(i);
                break;
            }
        }

        hs = null;
        strClass = null;
    }

}
