/*
 * Lays out one variable restriction row, with a name field on the first line and a type combo box
 * and value field on the second, and converts the row to and from a small XML fragment. Each field
 * is created lazily by its getter, which also hooks it to the change listener, so the layout calls
 * in the constructor are what first create them. getXMLImpl writes name, type and value inside
 * CDATA sections under one root element, and setXMLImpl reads them back through
 * PitStopUtil.parseVariableRow. setEnabled switches labels and fields together.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.GridBagConstraints;

/**
 * <p>
 * Individual PitStop variable restriction panel. Rendered in each row of a
 * variable restriction panel with a dynamic set of rows. Layout as:
 * <table>
 * <tbody>
 * <tr>
 * <td>Name</td>
 * <td>[text field]</td>
 * </tr>
 * <tr>
 * <td>Type</td>
 * <td>[combo box]</td>
 * <td>Value</td>
 * <td>[text field]</td>
 * </tr>
 * </tbody>
 * </table>
 * </p>
 *
 */
public abstract class APitStopVariableRestrictionPane
	extends se.obmevo.ui.DynamicRowPane
{

	private static final long serialVersionUID = 1L;

	private javax.swing.JLabel mlblName;
	private javax.swing.JTextField mtfName;
	private javax.swing.JLabel mlblType;
	private javax.swing.JComboBox mcmbType;
	private javax.swing.JLabel mlblValue;
	private javax.swing.JTextField mtfValue;

	public APitStopVariableRestrictionPane()
	{
		super();

		/* Setup UI layout. */
		this.setLayout(new java.awt.GridBagLayout());
		se.obmevo.ui.LGUtil.addComp
		( this.getLabelName(), this
		, 0, 0, 1, 1, 0, 0
		, 0, new java.awt.Insets(0, 0, 0, 0), GridBagConstraints.LINE_END
		, 0.0, 0.0
		);
		se.obmevo.ui.LGUtil.addComp
		( this.getFieldName(), this
		, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0
		, 0, new java.awt.Insets(0, 8, 0, 0), GridBagConstraints.LINE_START
		, 1.0, 0.0
		);
		se.obmevo.ui.LGUtil.addComp
		( this.getLabelType(), this
		, 0, 1, 1, 1, 0, 0
		, 0, new java.awt.Insets(2, 0, 0, 0), GridBagConstraints.LINE_END
		, 0.0, 0.0
		);
		se.obmevo.ui.LGUtil.addComp
		( this.getFieldType(), this
		, 1, 1, 1, 1, 0, 0
		, 0, new java.awt.Insets(2, 8, 0, 0), GridBagConstraints.LINE_START
		, 0.0, 0.0
		);
		se.obmevo.ui.LGUtil.addComp
		( this.getLabelValue(), this
		, 2, 1, 1, 1, 0, 0
		, 0, new java.awt.Insets(2, 8, 0, 0), GridBagConstraints.LINE_END
		, 0.0, 0.0
		);
		se.obmevo.ui.LGUtil.addComp
		( this.getFieldValue(), this
		, 3, 1, 1, 1, GridBagConstraints.HORIZONTAL, 0
		, 0, new java.awt.Insets(2, 8, 0, 0), GridBagConstraints.LINE_START
		, 1.0, 0.0
		);
	}

	/**
	 * Called once, by getFieldValue, with 10 columns.
	 */
	protected abstract
		javax.swing.JTextField createMacroTextField(int columns);

	/**
	 * Called once, by getFieldType; its items decide which type strings setXMLImpl can select.
	 */
	protected abstract javax.swing.JComboBox createTypeComboBox();

	/**
	 * The change listener is attached to the document, so every insertion or removal of text
	 * counts as a change.
	 */
	protected javax.swing.JTextField getFieldName()
	{
		if (mtfName == null)
		{
			mtfName = new javax.swing.JTextField(10);
			mtfName.getDocument()
				.addDocumentListener(this.getChangeListener());
		}

		return mtfName;
	}

	protected javax.swing.JComboBox getFieldType()
	{
		if (mcmbType == null)
		{
			mcmbType = this.createTypeComboBox();
			mcmbType.addActionListener(this.getChangeListener());
		}

		return mcmbType;
	}

	protected javax.swing.JTextField getFieldValue()
	{
		if (mtfValue == null)
		{
			mtfValue = this.createMacroTextField(10);
			mtfValue.getDocument().addDocumentListener(this.getChangeListener());
		}

		return mtfValue;
	}

	protected javax.swing.JLabel getLabelName()
	{
		if (mlblName == null)
			mlblName = new javax.swing.JLabel(this.getTextName());

		return mlblName;
	}

	protected javax.swing.JLabel getLabelType()
	{
		if (mlblType == null)
			mlblType = new javax.swing.JLabel(this.getTextType());

		return mlblType;
	}

	protected javax.swing.JLabel getLabelValue()
	{
		if (mlblValue == null)
			mlblValue = new javax.swing.JLabel(this.getTextValue());

		return mlblValue;
	}

	/*
	 * Text dependencies.
	 */
	protected abstract String getTextName();

	protected abstract String getTextType();

	protected abstract String getTextValue();

	/**
	 * The type element holds the selected item as appended by StringBuffer, which writes "null"
	 * when nothing is selected. For example, name A, type T and value 5 give
	 * <PitStopVariableSetup><name><![CDATA[A]]></name><type><![CDATA[T]]></type><value><![CDATA[5]]></value></PitStopVariableSetup>.
	 */
	protected String getXMLImpl()
	{
		StringBuffer str = new StringBuffer();

		/* Root element. */
		str.append("<PitStopVariableSetup>");

		/* Variable name, type and value. */
		str.append("<name><![CDATA[")
			.append(this.getFieldName().getText())
			.append("]]></name>");
		str.append("<type><![CDATA[")
			.append(this.getFieldType().getSelectedItem())
			.append("]]></type>");
		str.append("<value><![CDATA[")
			.append(this.getFieldValue().getText())
			.append("]]></value>");

		/*
		 * Root element end & result.
		 */
		str.append("</PitStopVariableSetup>");
		return str.toString();
	}

	/**
	 * Overridden so that the child labels and fields follow this pane's enabled state, which
	 * JComponent.setEnabled alone does not pass on to children.
	 */
	public void setEnabled(boolean f)
	{
		super.setEnabled(f);

		this.getLabelName().setEnabled(f);
		this.getFieldName().setEnabled(f);
		this.getLabelType().setEnabled(f);
		this.getFieldType().setEnabled(f);
		this.getLabelValue().setEnabled(f);
		this.getFieldValue().setEnabled(f);
	}

	/**
	 * A NullPointerException or XPathExpressionException from parsing is logged at SEVERE when
	 * that level is enabled. In that case both text fields are set to empty text and the type
	 * combo is asked to select an empty string. A key missing from a parsed map passes null on to
	 * its field.
	 */
	protected void
		setXMLImpl(org.w3c.dom.Element elRoot)
	{
		java.util.Map < String, String > hsOutputSetup = null;

		/* Parse variable row setup. */
		try
		{
			hsOutputSetup = se.obmevo.external.pitstop.PitStopUtil
				.parseVariableRow(elRoot);
		}
		catch (java.lang.NullPointerException e)
		{
			if (se.obmevo.core.LUtil.isLogging(java.util.logging.Level.SEVERE))
				se.obmevo.core.LUtil
					.log(java.util.logging.Level.SEVERE
						, "Could not parse setup for variable row"
						, e);
		}
		catch (javax.xml.xpath.XPathExpressionException e)
		{
			if (se.obmevo.core.LUtil.isLogging(java.util.logging.Level.SEVERE))
				se.obmevo.core.LUtil
					.log(java.util.logging.Level.SEVERE
						, "Could not parse setup for variable row"
						, e);
		}

		this.getFieldName().setText(hsOutputSetup == null
				? ""
				: hsOutputSetup.get("name"));
		this.getFieldType().setSelectedItem(hsOutputSetup == null
				? ""
				: hsOutputSetup.get("type"));
		this.getFieldValue().setText(hsOutputSetup == null
				? ""
				: hsOutputSetup.get("value"));
		hsOutputSetup = null;
	}
}
