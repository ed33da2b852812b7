package se.obmevo.external.pitstop.ui.java7;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.external.pitstop.PitStopUtil;
import se.obmevo.ui.DynamicRowPane;
import se.obmevo.ui.LGUtil;

/**
 * Base class for creating a macro input pane for a PitStop preflight custom
 * PDF/X profile variable setup. This will have a name/value (must have a macro
 * field for value) and a dropdown for type (defined in concrete class)
 *
 * @see DynamicRowPane
 * @see JComboBox
 */
public abstract class APitStopVariableRestrictionPane
    extends DynamicRowPane
{
    private static final long serialVersionUID = 1L;

    private JLabel mlblName;
    private JTextField mtfName;

    private JLabel mlblType;
    private JComboBox mcmbType;

    private JLabel mlblValue;
    private JTextField mtfValue;

    /**
     * Default constructor
     *
     * @see GridBagLayout
     */
    public APitStopVariableRestrictionPane()
    {
        super();
        setLayout(new GridBagLayout());

        // Grid is two rows: name label and a name field spanning columns 1 to 3 on row 0, then
        // type label, type combo, value label and value field on row 1.
        LGUtil.addComp(getLabelName(), this, 0, 0, 1, 1, GridBagConstraints.NONE, 0,
                0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0.0,
                0.0);
        // Name and value fields carry a horizontal weight of 1.0 so they take the extra width
        // while labels and the combo keep their preferred size.
        LGUtil.addComp(getFieldName(), this, 1, 0, 3, 1, GridBagConstraints.HORIZONTAL,
                0, 0, new Insets(0, 8, 0, 0), GridBagConstraints.LINE_START,
                1.0, 0.0);

        // The top inset of 2 on every row 1 component separates the two rows; the left inset of 8
        // separates each label from its field.
        LGUtil.addComp(getLabelType(), this, 0, 1, 1, 1, GridBagConstraints.NONE, 0,
                0, new Insets(2, 0, 0, 0), GridBagConstraints.LINE_END, 0.0,
                0.0);
        LGUtil.addComp(getFieldType(), this, 1, 1, 1, 1, GridBagConstraints.NONE, 0,
                0, new Insets(2, 8, 0, 0), GridBagConstraints.LINE_START, 0.0,
                0.0);
        LGUtil.addComp(getLabelValue(), this, 2, 1, 1, 1, GridBagConstraints.NONE, 0,
                0, new Insets(2, 8, 0, 0), GridBagConstraints.LINE_END, 0.0,
                0.0);
        LGUtil.addComp(getFieldValue(), this, 3, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                0, 0, new Insets(2, 8, 0, 0), GridBagConstraints.LINE_START,
                1.0, 0.0);
    }

    /**
     * Creates a macro support text field with the specified number of columns
     *
     * @param pintColumns
     *            the number of columns to support
     */
    protected abstract JTextField createMacroTextField(int pintColumns);

    /**
     * Creates the combo box holding the available variable types
     *
     * @return a combo box to display entries
     */
    protected abstract JComboBox createTypeComboBox();

    /**
     * Returns the name text field and creates it if it doesn't exist
     *
     * @return the name text field
     */
    protected JTextField getFieldName()
    {
        if (mtfName == null)
        {
            // Each editor registers the shared change listener once, at lazy creation, so any edit
            // to name, type or value reaches the same listener.
            mtfName = new JTextField(10);
            mtfName.getDocument().addDocumentListener(getChangeListener());
        }
        return mtfName;
    }

    /**
     * Returns the type combo box field and creates it if it doesn't exist
     *
     * @return the type combo box field
     */
    protected JComboBox getFieldType()
    {
        if (mcmbType == null)
        {
            // The combo comes from the subclass, so createTypeComboBox must not return null or
            // adding the listener fails here.
            mcmbType = createTypeComboBox();
            mcmbType.addActionListener(getChangeListener());
        }
        return mcmbType;
    }

    /**
     * Returns the value macro text field and creates it if it doesn't exist
     *
     * @return the value macro text field
     * @see #createMacroTextField(int)
     */
    protected JTextField getFieldValue()
    {
        // Create value field if it doesn't exist
        if (mtfValue == null)
        {
            // The subclass supplies the macro-capable field; it is created on first access, which
            // during construction happens before any subclass field initializers run.
            mtfValue = createMacroTextField(10);
            mtfValue.getDocument().addDocumentListener(getChangeListener());
        }
        return mtfValue;
    }

    /**
     * Returns the name label and creates it if it doesn't exist
     *
     * @return the name label
     */
    protected JLabel getLabelName()
    {
        if (mlblName == null)
        {
            mlblName = new JLabel(getTextName());
        }
        return mlblName;
    }

    /**
     * Returns the type label and creates it if it doesn't exist
     *
     * @return the type label
     */
    protected JLabel getLabelType()
    {
        if (mlblType == null)
        {
            mlblType = new JLabel(getTextType());
        }
        return mlblType;
    }

    /**
     * Returns the value label and creates it if it doesn't exist
     *
     * @return the value label
     */
    protected JLabel getLabelValue()
    {
        if (mlblValue == null)
        {
            mlblValue = new JLabel(getTextValue());
        }
        return mlblValue;
    }

    /**
     * Define your label for the name field
     *
     * @return the text for label name
     */
    protected abstract String getTextName();

    /**
     * Define your label for the type field
     *
     * @return the text for label type
     */
    protected abstract String getTextType();

    /**
     * Define your label for the value field
     *
     * @return the text for label value
     */
    protected abstract String getTextValue();

    /**
     * Creates a setup well-formatted XML String for usage with PitStop flex
     * action settings
     *
     * @return {@inheritDoc}
     */
    @Override
    protected String getXMLImpl()
    {
        // Produces one element with name, type and value children, each wrapped in CDATA so markup
        // characters in the text pass through unchanged.
        StringBuffer str = new StringBuffer();
        str.append("<PitStopVariableSetup>");
        str.append("<name><![CDATA[").append(escapeCData(getFieldName().getText())).append(
            "]]></name>");
        // The selected item may be null when nothing is chosen; escapeCData turns it into the text
        // "null" rather than failing.
        str.append("<type><![CDATA[").append(escapeCData(getFieldType().getSelectedItem())).append(
            "]]></type>");
        str.append("<value><![CDATA[").append(escapeCData(getFieldValue().getText())).append(
            "]]></value>");
        str.append("</PitStopVariableSetup>");
        return str.toString();
    }

    /**
     * Splits any CDATA end marker in the value so it cannot close the section
     */
    private static String escapeCData(Object pobjValue)
    {
        // String.valueOf maps null to "null". Each "]]>" becomes "]]]]><![CDATA[>", so "a]]>b" is
        // written as "a]]]]><![CDATA[>b" and still reads back as "a]]>b".
        return String.valueOf(pobjValue).replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Sets the enabled status for this component and its children
     */
    @Override
    public void setEnabled(boolean pblnEnabled)
    {
        // Children are toggled alongside the pane so the labels and editors appear disabled
        // together with it.
        super.setEnabled(pblnEnabled);
        getLabelName().setEnabled(pblnEnabled);
        getFieldName().setEnabled(pblnEnabled);
        getLabelType().setEnabled(pblnEnabled);
        getFieldType().setEnabled(pblnEnabled);
        getLabelValue().setEnabled(pblnEnabled);
        getFieldValue().setEnabled(pblnEnabled);
    }

    /**
     * Populates the name, type and value fields from the supplied variable
     * setup element
     */
    @Override
    protected void setXMLImpl(Element pelRoot)
    {
        // A parse failure is only logged; the map stays null and every field is then cleared to an
        // empty string instead of keeping old values.
        Map<String, String> hsOutputSetup = null;
        try
        {
            hsOutputSetup = PitStopUtil.parseVariableRow(pelRoot);
        }
        catch (NullPointerException ex)
        {
            if (LUtil.isLogging(Level.SEVERE))
                LUtil.log(Level.SEVERE,
                    "Could not parse setup for variable row", ex);
        }
        catch (XPathExpressionException ex)
        {
            if (LUtil.isLogging(Level.SEVERE))
                LUtil.log(Level.SEVERE,
                    "Could not parse setup for variable row", ex);
        }

        // A missing key yields null from the map, which is passed on as-is to setText and
        // setSelectedItem.
        getFieldName().setText(
            hsOutputSetup == null ? "" : hsOutputSetup.get("name"));
        getFieldType().setSelectedItem(
            hsOutputSetup == null ? "" : hsOutputSetup.get("type"));
        getFieldValue().setText(
            hsOutputSetup == null ? "" : hsOutputSetup.get("value"));
        // Clearing the local reference has no effect beyond this method.
        hsOutputSetup = null;
    }
}
