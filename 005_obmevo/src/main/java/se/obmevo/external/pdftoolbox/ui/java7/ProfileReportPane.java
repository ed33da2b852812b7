/*
 * Swing panel that edits a list of report settings (trigger, type, overview and low-res options,
 * template path, and an optional location subpanel) plus one report language. Choosing a list
 * entry calls showData, which loads the widgets while the shared MyChangeListener is switched off.
 * Edits to the widgets then go through that listener to saveValue, which builds a new CallasReport
 * from the widgets, puts it in place of the selected entry and notifies the ChangeListeners. Combo
 * indices map to stored strings through index-parallel NAME/VALUE arrays. When
 * strSetupVisibleOptions is "Cargo-profile", the list is hidden and setReports keeps exactly one
 * entry, always selected.
 */
package se.obmevo.external.pdftoolbox.ui.java7;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasReport;
import se.obmevo.external.pdftoolbox.CallasResultFile;
import se.obmevo.external.pdftoolbox.ui.AbstractResultFileSetupPane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LIconButton;
import se.obmevo.ui.LScrollPane;
import se.obmevo.ui.java7.LList;
import se.obmevo.ui.java7.LListRenderer;

/**
 * Panel for selecting profile report settings.
 */
public class ProfileReportPane extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public
	ProfileReportPane(final Class<? extends AbstractResultFileSetupPane> clsResultSetup, final String
		strSetupVisibleOptions
		) throws InstantiationException, IllegalAccessException
	{
		super(new GridBagLayout());
		setOpaque(false);

		JLabel lblReportLanguage = new JLabel(LUtil.getString("reportLanguage"));
		mcmbLanguage = new JComboBox(LANGUAGE_NAME);
		// The language is not stored per report, so this change skips saveValue and only notifies
		// outside ChangeListeners.
		mcmbLanguage.addActionListener(new ActionListener( )
		{	public void actionPerformed(final ActionEvent evt){fireStateChanged();}});
		JPanel pnlLanguage = new JPanel(new GridBagLayout());
		pnlLanguage.setOpaque(false);
		LGUtil.addComp(lblReportLanguage, pnlLanguage, 0,0,1,1, 0,0,0, new Insets(0,0,0,0),
			GridBagConstraints.LINE_END, 0.0,0.0);
		LGUtil.addComp(mcmbLanguage, pnlLanguage, 1,0,1,1, 0,0,0, new Insets(0,7,0,0),
			GridBagConstraints.LINE_START, 1.0,0.0);
		mlst = new LList( );
		// Each cell shows the file name taken from the report's location XML, not the report's
		// type.
		mlst.setCellRenderer(new CallasReportRenderer( ));
		LScrollPane scroll = new LScrollPane(mlst);
		scroll.setPreferredSize(new Dimension(150,100));
		mbtnAdd = new LIconButton(LGUtil.getIcon("App.icon.add"), "first");
		mbtnAdd.addActionListener(new ActionListener( )
		{	public void actionPerformed(final ActionEvent event){handleAdd( );}});
		mbtnDelete = new LIconButton(LGUtil.getIcon("App.icon.delete"), "last");
		mbtnDelete.addActionListener(new ActionListener( )
		{	public void actionPerformed(final ActionEvent event){handleDelete( );}});
		JPanel pnlList = new JPanel(new GridBagLayout( ));
		pnlList.setOpaque(false);
		LGUtil.addComp(scroll, pnlList, 0,0,3,1, GridBagConstraints.BOTH,0,0, new Insets(0,0,0,0),
			GridBagConstraints.LINE_START, 1.0,1.0);
		LGUtil.addComp(mbtnAdd, pnlList, 0,1,1,1, 0,0,0, new Insets(0,0,0,0),
			GridBagConstraints.LINE_START, 0.0,0.0);
		LGUtil.addComp(mbtnDelete, pnlList, 1,1,1,1, 0,0,0, new Insets(0,0,0,0),
			GridBagConstraints.LINE_START, 0.0,0.0);
		JPanel pnlSetup = new JPanel(new GridBagLayout( ));
		pnlSetup.setOpaque(false);
		JLabel lblTrigger = new JLabel(LUtil.getString("reportTrigger"));
		mcmbTrigger = new JComboBox(TRIGGER_NAME);
		mcmbTrigger.setToolTipText(LUtil.getString("htmlReportTriggerTooltip"));
		// Every widget that uses mlistenerChange ends in saveValue, which replaces the selected
		// list element with a report rebuilt from all widgets.
		mcmbTrigger.addActionListener(mlistenerChange);
		JLabel lblType = new JLabel(LUtil.getString("reportType"));
		mcmbType = new JComboBox(TYPE_NAME);
		mcmbType.addActionListener(mlistenerChange);
		// saveValue stores the overview, low-res and template values only if their widgets are
		// enabled, and updateState sets that state from the chosen type. An option the new type
		// does not support is therefore saved as false or as an empty path.
		mcmbType.addActionListener(new ActionListener( )
		{	public void actionPerformed(final ActionEvent evt){updateState( );}});
		mchbIncludeOverview = new JCheckBox(LUtil.getString("includeOverview"));
		mchbIncludeOverview.addActionListener(mlistenerChange);
		mchbLowresPDF = new JCheckBox(LUtil.getString("lowresPDF"));
		mchbLowresPDF.addActionListener(mlistenerChange);
		mlblTemplate = new JLabel(LUtil.getString("template"));
		mlblTemplate.setToolTipText(LUtil.getString("templateTooltip"));
		mtfTemplatePath = new JTextField(30);
		mtfTemplatePath.getDocument( ).addDocumentListener(mlistenerChange);
		mbtnBrowseTemplateFolder = new JButton(LUtil.getString("browseForFolder"));
		mbtnBrowseTemplateFolder.addActionListener(new ActionListener( )
		{	public void actionPerformed(final ActionEvent evt)
			{	Frame frm = (Frame)SwingUtilities.getAncestorOfClass(
					Frame.class, ProfileReportPane.this.getParent( ));
				if (frm == null)
				{	LGUtil.browseFolder(mtfTemplatePath, new Frame( ),
						LUtil.getString("openFolder"));
				}
				else
				{	LGUtil.browseFolder(mtfTemplatePath, frm, LUtil.getString("openFolder"));
				}
				frm = null;
			}
		});
		mbtnBrowseTemplateFile = new JButton(LUtil.getString("browseForFile"));
		mbtnBrowseTemplateFile.addActionListener(new ActionListener( )
		{	public void actionPerformed(final ActionEvent evt)
			{	Frame frm = (Frame)SwingUtilities.getAncestorOfClass(
					Frame.class, ProfileReportPane.this.getParent( ));
				File file = null;
				if (frm == null)
				{	file = LGUtil.browseForFile(new Frame( ), getParent( ), LUtil.getString("openFile"),
						mbtnBrowseTemplateFile.getText( ));
				}
				else
				{	file = LGUtil.browseForFile(frm, getParent( ), LUtil.getString("openFile"),
						mbtnBrowseTemplateFile.getText( ));
				}
				// Setting the text fires the document listener, so a chosen file is saved into the
				// selected report right away; a cancelled dialog changes nothing.
				if (file != null)
				{	mtfTemplatePath.setText(file.getPath( ));
				}
				frm = null;
				file = null;
			}
		});
		// The setup class needs an accessible no-argument constructor, and newInstance failures
		// leave this constructor through its throws clause. With a null class there is no location
		// panel, and saved reports get no location set.
		mpnlLocation = clsResultSetup == null ? null : clsResultSetup.newInstance( );
		if (mpnlLocation != null)
		{	mpnlLocation.addChangeListener(mlistenerChange);
		}
		// iRow moves down one row after each full row is placed, so the optional location panel
		// lands below the type options.
		int iRow = 0;
		LGUtil.addComp(lblTrigger, pnlSetup, 0,iRow, 1,1, 0,0,0, new Insets(0,0,0,0),
			GridBagConstraints.LINE_END, 0.0,0.0);
		LGUtil.addComp(mcmbTrigger, pnlSetup, 1,iRow++, 2,1, 0,0,0, new Insets(0,5,0,0),
			GridBagConstraints.LINE_START, 1.0,0.0);
		LGUtil.addComp(lblType, pnlSetup, 0,iRow, 1,1, 0,0,0, new Insets(5,0,0,0),
			GridBagConstraints.LINE_END, 0.0,0.0);
		LGUtil.addComp(mcmbType, pnlSetup, 1,iRow++, 2,1, 0,0,0, new Insets(5,5,0,0),
			GridBagConstraints.LINE_START, 1.0,0.0);
		JPanel pnlType = new JPanel(new GridBagLayout( ));
		pnlType.setOpaque(false);
		LGUtil.addComp(mchbIncludeOverview, pnlType, 0,0, 2,1, 0,0,0, new Insets(0,0,0,0),
			GridBagConstraints.LINE_START, 0.0,0.0);
		LGUtil.addComp(mchbLowresPDF, pnlType, 0,1, 2,1, 0,0,0, new Insets(5,0,0,0),
			GridBagConstraints.LINE_START, 0.0,0.0);
		LGUtil.addComp(mlblTemplate, pnlType, 0,2, 1,1, 0,0,0, new Insets(5,0,0,0),
			GridBagConstraints.LINE_END, 0.0,0.0);
		LGUtil.addComp(mtfTemplatePath, pnlType, 1,2, 1,1, GridBagConstraints.HORIZONTAL,0,0, new Insets(5,5,0,0),
			GridBagConstraints.LINE_START, 1.0,0.0);
		LGUtil.addComp(mbtnBrowseTemplateFolder, pnlType, 2,2, 1,1, 0,0,0, new Insets(5,5,0,0),
			GridBagConstraints.LINE_START, 0.0,0.0);
		LGUtil.addComp(mbtnBrowseTemplateFile, pnlType, 2,3, 1,1, 0,0,0, new Insets(5,5,0,0),
			GridBagConstraints.LINE_START, 0.0,0.0);
		LGUtil.addComp(pnlType, pnlSetup, 1,iRow++, 2,1, GridBagConstraints.HORIZONTAL,0,0, new Insets(5,0,0,0),
			GridBagConstraints.LINE_START, 1.0,0.0);
		// The location panel only exists when a setup class was given, which is why it gets a row
		// only in that case.
		if (mpnlLocation != null)
		{	LGUtil.addComp(mpnlLocation, pnlSetup, 0,iRow++, 2,1, 0,0,0, new Insets(5,0,0,0),
				GridBagConstraints.LINE_START, 0.0,0.0);
		}
		LGUtil.addComp(pnlLanguage, this, 0,0, 2,1, GridBagConstraints.HORIZONTAL,0,0, new Insets(0,0,13,0),
			GridBagConstraints.LINE_START, 1.0,0.0);
		LGUtil.addComp(pnlList, this, 0,1, 1,1, GridBagConstraints.BOTH,0,0, new Insets(0,0,0,0),
			GridBagConstraints.LINE_START, 1.0,1.0);
		LGUtil.addComp(pnlSetup, this, 1,1, 1,1, GridBagConstraints.BOTH,0,0, new Insets(0,13,0,0),
			GridBagConstraints.PAGE_START, 0.0,0.0);
		// Single-report mode: the list is hidden and only one report is edited
		if ("Cargo-profile".equals(strSetupVisibleOptions))
		{	mlst.setVisible(false);
			// The list panel is hidden as well, so the add and delete buttons disappear along with
			// the list.
			pnlList.setVisible(false);
		}
		else
		{	mlst.getSelectionModel( ).addListSelectionListener(new ListSelectionListener( )
			{	public void valueChanged(final ListSelectionEvent event)
				{	if (event.getValueIsAdjusting( )){return;}
					// Events with the adjusting flag set are skipped, so showData runs once per
					// finished selection change.
					CallasReport data = null;
					if (mlst.isVisible( ))
					{	data = (CallasReport)mlst.getSelectedValue( );
						showData(data);
					}
					data = null;
				}
			});
		}
		// With the list visible, showData(null) clears the widgets and disables them. With it
		// hidden, showData does nothing and setReports(null) then creates and shows one empty
		// report.
		showData(null);
		setReports(null);
	}

	/**
	 * Add a change listener.
	 */
	public void
	addChangeListener(final ChangeListener listener)
	{	listenerList.add(ChangeListener.class, listener);
	}

	/**
	 * Called when some change occurs.
	 */
	protected void
	fireStateChanged( )
	{	Object[] rglistener = listenerList.getListenerList( );
		// One event object is created lazily and reused for every notification; its source is this
		// panel.
		if (meventChange == null){meventChange = new ChangeEvent(this);}
		// EventListenerList stores pairs of listener class and listener, hence the step of two and
		// the type check on the even slot.
		for (int i = 0; i < rglistener.length - 1; i += 2)
		{	if (rglistener[i] == ChangeListener.class)
			{	((ChangeListener)rglistener[i + 1]).stateChanged(meventChange);
			}
		}
		rglistener = null;
	}

	/**
	 * Get the language of the report.
	 */
	public String
	getReportLanguage( )
	{	return(LANGUAGE_VALUE[mcmbLanguage.getSelectedIndex( )]);
	}

	/**
	 * Get the list of reports.
	 */
	public List<CallasReport>
	getReports( )
	{	List<CallasReport> v = new ArrayList<>( );
		// Returns a new list that holds the same report objects as the model, in display order; an
		// empty model gives an empty list.
		DefaultListModel mod = (DefaultListModel)mlst.getModel( );
		CallasReport data = null;
		int iM = mod.getSize( );
		for (int i = 0; i < iM; i++)
		{	data = (CallasReport)mod.get(i);
			v.add(data);
		}
		mod = null;
		data = null;
		return(v);
	}

	/**
	 * Add new report.
	 */
	public void
	handleAdd( )
	{	CallasReport report = new CallasReport( );
		DefaultListModel mod = (DefaultListModel)mlst.getModel( );
		// The new empty report is appended and selected. With the list visible, the selection
		// listener then shows it through showData.
		mod.addElement(report);
		mlst.setSelectedIndex(mod.getSize( ) - 1);
		fireStateChanged( );
		report = null;
		mod = null;
	}

	/**
	 * Browse for folder...
	 */
	public void
	handleBrowseFolder(final JTextField tf)
	{	Frame frm = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, getParent( ));
		if (frm == null)
		{	LGUtil.browseFolder(tf, new Frame( ), "");
		}
		else
		{	LGUtil.browseFolder(tf, frm, "");
		}
	}

	/**
	 * Delete selected reports.
	 */
	public void
	handleDelete( )
	{	int[] rgi = mlst.getSelectedIndices( );
		DefaultListModel mod = (DefaultListModel)mlst.getModel( );
		// getSelectedIndices returns ascending indices, so removal runs from the last one. For
		// selection [1,3], index 3 goes before index 1; removing 1 first would shift the old
		// element 3 down to index 2.
		for (int i = 0; i < rgi.length; i++)
		{	mod.removeElementAt(rgi[rgi.length - 1 - i]);
		}
		fireStateChanged( );
		rgi = null;
		mod = null;
	}

	/**
	 * Remove a change listener.
	 */
	public void
	removeChangeListener(final ChangeListener listener)
	{	listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * Save the current value shown in the panel.
	 */
	public void
	saveValue( )
	{	DefaultListModel mod = (DefaultListModel)mlst.getModel( );
		CallasReport data = null;
		int iIndex = mlst.getSelectedIndex( );
		// With no selection (-1) nothing is stored, but listeners are still notified below.
		if (iIndex != -1)
		{	data = new CallasReport( );
			data.setTrigger(TRIGGER_VALUE[mcmbTrigger.getSelectedIndex( )]);
			data.setType(TYPE_VALUE[mcmbType.getSelectedIndex( )]);
			// A type whose index is not in mrgiOverviewEnabled, such as 0 ("XSLT=compacthtml"),
			// saves false here even when the box is checked.
			data.setIncludeOverview(mchbIncludeOverview.isEnabled( ) &&
				mchbIncludeOverview.isSelected( ));
			data.setLowresPDF(mchbLowresPDF.isEnabled( ) && mchbLowresPDF.isSelected( ));
			data.setTemplatePath(mtfTemplatePath.isEnabled( ) ? mtfTemplatePath.getText( ) : "");
			if (mpnlLocation != null)
			{	data.setReportLocation(mpnlLocation.getXML( ));
			}
			// setElementAt replaces the model entry without changing the selection, so showData is
			// not run again by this save.
			mod.setElementAt(data, iIndex);
		}
		fireStateChanged( );
		mod = null;
		data = null;
	}

	/**
	 * Set the language of the report.
	 */
	public void
	setReportLanguage(String str)
	{	mlistenerChange.setEnabled(false);
		// Codes not in LANGUAGE_VALUE leave the combo as it is; a null str throws
		// NullPointerException on equals.
		int iM = LANGUAGE_VALUE.length;
		for (int i = 0; i < iM; i++)
		{	if (str.equals(LANGUAGE_VALUE[i]))
			{	mcmbLanguage.setSelectedIndex(i);
			}
		}
		mlistenerChange.setEnabled(true);
	}

	/**
	 * Set the list of reports.
	 */
	public void
	setReports(List<CallasReport> v)
	{	DefaultListModel mod = (DefaultListModel)mlst.getModel( );
		CallasReport data = null;
		// The model is cleared and refilled with the caller's report objects, not copies; a null
		// list gives an empty model.
		mod.clear( );
		int iM = v == null ? 0 : v.size( );
		for (int i = 0; i < iM; i++)
		{	data = v.get(i);
			mod.addElement(data);
		}
		// With the list hidden, keep exactly one report and show it
		if (!mlst.isVisible( ))
		{	if (mod.size( ) < 1)
			{	mod.addElement(new CallasReport( ));
			}
			while (mod.size( ) > 1)
			{	mod.removeElementAt(1);
			}
			mlst.setSelectedIndex(0);
			// The single entry is shown directly, because in this mode no selection listener was
			// registered to call showData.
			showData((CallasReport)mod.get(0));
		}
		revalidate( );
		repaint( );
		mod = null;
		data = null;
	}

	/**
	 * Show data.
	 */
	public void
	showData(final CallasReport data)
	{	String strTmp = null;
		// The only skipped case is a null report with the list hidden, so in single-report mode
		// the widgets are never cleared to defaults.
		if (!(data == null && !mlst.isVisible( ))){
			// The listener is off while widgets are set from code, so these updates do not call
			// saveValue and overwrite the report being shown.
			mlistenerChange.setEnabled(false);
			// A null report shows trigger "ALWAYS" (index 0) and type "COMMENT" (index 2). A
			// stored value missing from the value arrays leaves that combo on its previous choice.
			strTmp = data == null ? "ALWAYS" : data.getTrigger( );
			int iM = TRIGGER_VALUE.length;
			for (int i = 0; i < iM; i++)
			{	if (strTmp != null && strTmp.equals(TRIGGER_VALUE[i]))
				{	mcmbTrigger.setSelectedIndex(i);
				}
			}
			strTmp = data == null ? "COMMENT" : data.getType( );
			iM = TYPE_VALUE.length;
			for (int i = 0; i < iM; i++)
			{	if (strTmp != null && strTmp.equals(TYPE_VALUE[i]))
				{	mcmbType.setSelectedIndex(i);
				}
			}
			mchbIncludeOverview.setSelected(data == null ? false : data.isIncludingOverview( ));
			mchbLowresPDF.setSelected(data == null ? false : data.isLowresPDF( ));
			mtfTemplatePath.setText(data == null ? "" : data.getTemplatePath( ));
			if (mpnlLocation != null)
			{	mpnlLocation.setXML(data == null ? null : data.getReportLocation( ));
			}
			// With no report, type, trigger, location and delete are disabled; the option widgets
			// still follow the type through updateState.
			mcmbType.setEnabled(data != null);
			mcmbTrigger.setEnabled(data != null);
			if (mpnlLocation != null)
			{	mpnlLocation.setEnabled(data != null);
			}
			// The listener is switched back on before updateState, which only changes enabled
			// states and does not save.
			mlistenerChange.setEnabled(true);
			mbtnDelete.setEnabled(data != null);
			updateState( );
			strTmp = null;
		}
	}

	/**
	 * Update state based on selection.
	 */
	public void
	updateState( )
	{	int iSelectedType = mcmbType.getSelectedIndex( );
		boolean fSelected = false;
		int iM = mrgiOverviewEnabled.length;
		for (int i = 0; i < iM; i++)
		{	if (mrgiOverviewEnabled[i] == iSelectedType)
			{	fSelected = true;
				break;
			}
		}
		mchbIncludeOverview.setEnabled(fSelected);
		fSelected = false;
		int iM1 = mrgiLowresPDFEnabled.length;
		for (int i = 0; i < iM1; i++)
		{	if (mrgiLowresPDFEnabled[i] == iSelectedType)
			{	fSelected = true;
				break;
			}
		}
		mchbLowresPDF.setEnabled(fSelected);
		fSelected = false;
		int iM2 = mrgiTemplateEnabled.length;
		for (int i = 0; i < iM2; i++)
		{	if (mrgiTemplateEnabled[i] == iSelectedType)
			{	fSelected = true;
				break;
			}
		}
		// The label, path field and both browse buttons are switched together, so the template
		// path cannot be edited for a type that does not use it.
		mlblTemplate.setEnabled(fSelected);
		mtfTemplatePath.setEnabled(fSelected);
		mbtnBrowseTemplateFolder.setEnabled(fSelected);
		mbtnBrowseTemplateFile.setEnabled(fSelected);
	}

	//	I N N E R   C L A S S

	public class CallasReportRenderer extends LListRenderer
	{
		private static final long serialVersionUID = 1L;


		@Override
		public Component
		getListCellRendererComponent(final JList list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus
			)
		{	super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// "???" is shown for a value that is not a report, a location that gives no result, an
			// exception while parsing, or an empty file name.
			String strLabel = "???";
			CallasResultFile resfile = null;
			try
			{	if (value instanceof CallasReport)
				{	resfile = CallasResultFile.formatFromXML(((CallasReport)value).getReportLocation( ));
					if (resfile != null)
					{	strLabel = resfile.getFileName( );
					}
				}
			}
			catch (Exception e){}
			setText(strLabel.length( ) < 1 ? "???" : strLabel);
			return(this);
		}
	}

	/**
	 * One shared instance is registered on combos, check boxes, the text document and the location
	 * panel. Each event kind routes to saveValue only while mfEnabled is true.
	 */
	public class MyChangeListener implements ActionListener, ChangeListener, DocumentListener,
		ItemListener
	{
		public void
		actionPerformed(final ActionEvent evt)
		{	if (mfEnabled){saveValue( );}
		}

		public void
		changedUpdate(final DocumentEvent evt)
		{	if (mfEnabled){saveValue( );}
		}

		public void
		insertUpdate(final DocumentEvent evt)
		{	if (mfEnabled){saveValue( );}
		}

		public void
		itemStateChanged(final ItemEvent evt)
		{	if (mfEnabled){saveValue( );}
		}

		public void
		removeUpdate(final DocumentEvent evt)
		{	if (mfEnabled){saveValue( );}
		}

		public void
		setEnabled(final boolean f){mfEnabled = f;}

		public void
		stateChanged(final ChangeEvent evt)
		{	if (mfEnabled){saveValue( );}
		}

		/**
		 * Switched off by showData and setReportLanguage around changes made from code; the
		 * default is true.
		 */
		boolean mfEnabled = true;
	}

	/**
	 * Listener for changes.
	 */
	protected MyChangeListener mlistenerChange = new MyChangeListener( );

	/**
	 * Transient change event.
	 */
	protected transient ChangeEvent meventChange;

	/**
	 * Assortment of selectable report types.
	 */
	public static final String[] TYPE_NAME = new String[]{LUtil.getString("reportType-compactHTML"),
		LUtil.getString("reportType-inventory"), LUtil.getString("reportType-PDFComments"),
		LUtil.getString("reportType-PDFLayers"), LUtil.getString("reportType-PDFMasks"),
		LUtil.getString("reportType-compactText"), LUtil.getString("reportType-XML"),
		LUtil.getString("reportType-template"),LUtil.getString("reportType-compare"),
		LUtil.getString("reportType-summary")};

	/**
	 * Assortment of selectable report type values.
	 */
	public static final String[] TYPE_VALUE = new String[]{"XSLT=compacthtml", "INVENTORY",
		"COMMENT", "LAYER", "MASK", "XSLT=compacttext", "XML", "TEMPLATE","COMPARE","SUMMARY"};

	/**
	 * Default file extension for each report type.
	 */
	public static final String[] TYPE_DEFAULT_EXTENSION = new String[]{"html", "pdf", "pdf", "pdf",
		"pdf", "txt", "xml", "pdf","pdf","pdf"};

	/**
	 * Triggers used by report.
	 */
	public static final String[] TRIGGER_NAME = new String[]{LUtil.getString("reportTrigger-always"),
		LUtil.getString("reportTrigger-error"), LUtil.getString("reportTrigger-warning"),
		LUtil.getString("reportTrigger-info"), LUtil.getString("reportTrigger-hit"),
		LUtil.getString("reportTrigger-noHit")};

	/**
	 * Trigger values.
	 */
	public static final String[] TRIGGER_VALUE = new String[]{"ALWAYS", "ERROR", "WARNING", "INFO",
		"HIT", "NOHIT"};


	/**
	 * Assortment of selectable report languages.
	 */
	public static final String[] LANGUAGE_NAME = new String[]{LUtil.getString("reportLanguage-pt"),
		LUtil.getString("reportLanguage-cz"), LUtil.getString("reportLanguage-da"),
		LUtil.getString("reportLanguage-nl"),LUtil.getString("reportLanguage-en"),
		LUtil.getString("reportLanguage-fi"), LUtil.getString("reportLanguage-fr"),
		LUtil.getString("reportLanguage-de"),LUtil.getString("reportLanguage-it"),
		LUtil.getString("reportLanguage-ja"), LUtil.getString("reportLanguage-ko"),
		LUtil.getString("reportLanguage-no"),LUtil.getString("reportLanguage-pl"),
		LUtil.getString("reportLanguage-es"), LUtil.getString("reportLanguage-sv")};

	/**
	 * The value for all languages.
	 */
	public static final String[] LANGUAGE_VALUE = new String[]{"pt","cz","da","nl","en","fi","fr","de",
		"it","ja","ko","no","pl","es","sv"};

	/**
	 * Report type indices for which the respective options are enabled.
	 */
	private static final int[] mrgiOverviewEnabled = new int[]{1, 2, 3, 4, 7, 8, 9};

	/**
	 * Index 2 to 4 are the COMMENT, LAYER and MASK types.
	 */
	private static final int[] mrgiLowresPDFEnabled = new int[]{2, 3, 4};

	private static final int[] mrgiTemplateEnabled = new int[]{7};

	private JComboBox mcmbLanguage;
	/**
	 * The methods cast the model of this list to DefaultListModel to read and change entries.
	 */
	private JList mlst;
	private LIconButton mbtnAdd;
	private LIconButton mbtnDelete;
	private JComboBox mcmbTrigger;
	private JComboBox mcmbType;
	private JCheckBox mchbIncludeOverview;
	private JCheckBox mchbLowresPDF;
	private JLabel mlblTemplate;
	private JTextField mtfTemplatePath;
	private JButton mbtnBrowseTemplateFile;
	private JButton mbtnBrowseTemplateFolder;
	/**
	 * Null when no setup class was given; every use checks for null first.
	 */
	private AbstractResultFileSetupPane mpnlLocation;

}
