/*
 * Builds the Swing setup pane for a profile action and converts its state to and from string
 * properties. The pane has general options (page range and apply fixes), report, dynamic-input and
 * result-file panels. updateValues writes the GUI state into properties as XML fragments, and
 * valuesUpdated parses those properties back into the components. Result files are edited either
 * in one solo panel or in a multiple panel that switches between a simple view and an advanced
 * view. The simple view's success and error destination fields are kept in step with entries 0 and
 * 3 of the advanced pane's result-file list. Each direction of that sync runs through a listener
 * that can be disabled, so programmatic updates do not feed back into each other.
 */
package se.obmevo.external.pdftoolbox.ui.java7;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.DynamicRowMap;
import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasProfile;
import se.obmevo.external.pdftoolbox.CallasReport;
import se.obmevo.external.pdftoolbox.CallasResultFile;
import se.obmevo.external.pdftoolbox.CallasSetupModel;
import se.obmevo.external.pdftoolbox.ProfileModel;
import se.obmevo.external.pdftoolbox.ui.AbstractPDFToolboxPane;
import se.obmevo.external.pdftoolbox.ui.AbstractResultFileSetupPane;
import se.obmevo.ui.LGUtil;

public class ProfileSetupPane extends AbstractPDFToolboxPane
{
	private static final long serialVersionUID = 1L;
	/**
	 * Reacts to changes in the advanced result-file pane by refreshing the simple fields; disabled
	 * while this class pushes its own output into that pane.
	 */
	protected MyAdvanceListener mlistenerAdvanced;	
	/**
	 * Document listener on the success destination field; disabled while updateSimple writes the
	 * field.
	 */
	protected MySimpleListenerSuccess mlistenerSimpleSuccess;	
	/**
	 * Document listener on the error destination field; disabled while updateSimple writes the
	 * field.
	 */
	protected MySimpleListenerError mlistenerSimpleError;


	/**
	 * Constructs a new ProfileSetupPane.
	 *
	 * @param clsResultSetup	the Class that communicates with the ResultFileSetup dialog
	 * @param clsReportResultSetup	the result file setup Class used for reports
	 * @param strSetupVisibleOptions  the setup options that decide which panels are shown
	 */
	public ProfileSetupPane(Class<? extends AbstractResultFileSetupPane> clsResultSetup, Class<? extends AbstractResultFileSetupPane> clsReportResultSetup, String strSetupVisibleOptions)
		throws InstantiationException, IllegalAccessException
	{
		super(clsResultSetup, clsReportResultSetup, strSetupVisibleOptions);
	}


	/**
	 * Runs when the advanced pane changes: it rewrites the simple destination fields from the
	 * advanced list, then notifies this pane's change listeners.
	 */
	private void advancedChange()
	{
		updateSimple();
		fireStateChanged();
	}	


	/**
	 * Creates the default setup model.
	 */
	protected CallasSetupModel createDefaultModel()
	{
		// Supplies a ProfileModel as the default model for this pane.
		return new ProfileModel();
	}


	protected void createGUI(Class<? extends AbstractResultFileSetupPane> clsResultSetup, Class<? extends AbstractResultFileSetupPane> clsReportResultSetup, String strSetupVisibleOptions)
		throws InstantiationException, IllegalAccessException
	{
		// The three listeners must exist before createGUISimple and initGUIResult register them on
		// the text fields and the advanced pane.
		mlistenerAdvanced = new MyAdvanceListener();	
		mlistenerSimpleSuccess = new MySimpleListenerSuccess();		
		mlistenerSimpleError = new MySimpleListenerError();		

		// General options panel
		mpnlGeneralOptions = initGUIGeneral();
		mpnlGeneralOptions.setOpaque(false);
		mpnlGeneralOptions.setName(LUtil.getString("general"));

		// Report options
		mpnlReport = new ProfileReportPane(clsReportResultSetup, strSetupVisibleOptions);
		mpnlReport.setOpaque(false);
		mpnlReport.setName(LUtil.getString("reports"));
		// Changes made in the report panel are forwarded through the shared change listener
		// mlistener.
		mpnlReport.addChangeListener(mlistener);

		// Dynamic input options
		mpnlDynamicOptions = new ProfileDynamicInputPane();
		mpnlDynamicOptions.setOpaque(false);
		mpnlDynamicOptions.setName(LUtil.getString("dynamicValues"));
		mpnlDynamicOptions.addChangeListener(mlistener);

		// Result file panels
		initGUIResult(clsResultSetup, strSetupVisibleOptions);
	}	


	/**
	 * Initialize the simple setup GUI.
	 */
	private JPanel createGUISimple()
	{
		// Lays out one titled box for the success destination and one for the error destination, a
		// warning label, and a filler row.
		JPanel pnl = new JPanel(new GridBagLayout());
		pnl.setOpaque(false);

		// Success
		JPanel pnlSuccess = new JPanel(new GridBagLayout());
		pnlSuccess.setOpaque(false);
		pnlSuccess.setBorder(new TitledBorder(LUtil.getString("atSuccess")));

		mlblFolderSuccess = new JLabel(LUtil.getString("destination"));
		mtfDestinationSuccess = new JTextField(25);
		JButton btnBrowseSuccess = new JButton(LUtil.getString("browse"));
		// Browse writes the chosen folder into the text field; the document listener registered
		// below then carries the new text into the advanced setup.
		btnBrowseSuccess.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent evt){handleBrowseFolder(mtfDestinationSuccess);}});

		LGUtil.addComp(mlblFolderSuccess, pnlSuccess, 0, 0, 1, 1, GridBagConstraints.NONE, 0,0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0.0,0.0);		
		LGUtil.addComp(mtfDestinationSuccess, pnlSuccess, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0,0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 1.0,0.0);
		LGUtil.addComp(btnBrowseSuccess, pnlSuccess, 2, 0, 1, 1, GridBagConstraints.NONE, 0,0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 0.0,0.0);		

		// Error
		JPanel pnlError = new JPanel(new GridBagLayout());
		pnlError.setOpaque(false);
		pnlError.setBorder(new TitledBorder(LUtil.getString("atError")));

		mlblFolderError = new JLabel(LUtil.getString("destination"));
		mtfDestinationError = new JTextField(25);
		JButton btnBrowseError = new JButton(LUtil.getString("browse"));
		btnBrowseError.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent evt){handleBrowseFolder(mtfDestinationError);}});

		LGUtil.addComp(mlblFolderError, pnlError, 0, 0, 1, 1, GridBagConstraints.NONE, 0,0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0.0,0.0);		
		LGUtil.addComp(mtfDestinationError, pnlError, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0,0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 1.0,0.0);
		LGUtil.addComp(btnBrowseError, pnlError, 2, 0, 1, 1, GridBagConstraints.NONE, 0,0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 0.0,0.0);		

		mlblAdvancedWarning = new JLabel(LUtil.getString("htmlAdvancedResultFileSetupWarning"));
		mlblAdvancedWarning.setIcon(LGUtil.getIcon("App.icon.warning"));
		mlblAdvancedWarning.setVerticalTextPosition(JLabel.TOP);
		// The warning is shown only when the advanced setup cannot be shown as a simple one; see
		// updateSimple.
		mlblAdvancedWarning.setForeground(Color.gray);

		// Add subpanes
		LGUtil.addComp(pnlSuccess, pnl, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0,0, new Insets(0, 0, 0, 0), GridBagConstraints.PAGE_START, 1.0,0.0);
		LGUtil.addComp(pnlError, pnl, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, 0,0, new Insets(5, 0, 0, 0), GridBagConstraints.PAGE_START, 1.0,0.0);	
		LGUtil.addComp(mlblAdvancedWarning, pnl, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, 0,0, new Insets(5, 0, 0, 0), GridBagConstraints.PAGE_START, 1.0,0.0);	
		// This blank label takes all extra space (weights 1.0, 1.0), so the boxes above stay
		// pinned to the top.
		LGUtil.addComp(new JLabel(" "), pnl, 1, 3, 1, 1, GridBagConstraints.BOTH, 0,0, new Insets(0, 0, 0, 0), GridBagConstraints.PAGE_START, 1.0,1.0);

		// Destination textfield listeners	
		mtfDestinationSuccess.getDocument().addDocumentListener(mlistenerSimpleSuccess);		
		// Each field has its own listener, so an edit in the success field updates list entry 0
		// and an edit in the error field updates entry 3.
		mtfDestinationError.getDocument().addDocumentListener(mlistenerSimpleError);				

		return pnl;
	}


	/**
	 * Retrieves the current setting for the selected, dynamic replacement parameters.
	 */ 
	private Map<String,String> getDynamicParameterValues()
	{
		// Reads the values currently entered in the dynamic input panel.
		return mpnlDynamicOptions.getCurrentValues();
	}


	/**
	 * Adds the panels currently available for this setup to the given list.
	 *
	 * @param panels the list that receives the panels to show
	 */
	public void getInternalSettingPanels(List<JComponent> panels)
	{
		// For "lowresPDFAction" only the general and dynamic panels are offered. Any other value
		// also adds the report panel and one result-file panel, chosen by mfResultSolo.
		if("lowresPDFAction".equals(mstrSetupVisibleOptions))
		{
			panels.add(mpnlGeneralOptions);
			panels.add(mpnlDynamicOptions);
		}
		else
		{
			panels.add(mpnlGeneralOptions);
			panels.add(mpnlReport);
			panels.add(mpnlDynamicOptions);
			panels.add(mfResultSolo ? mpnlResultFileSolo : mpnlResultFileMultiple);
		}
	}	


	/**
	 * Returns the parameter replacement XML.
	 */ 
	public String getProfileInputXML()
	{
		// Builds one inputParam element per non-blank key, with key and value inside CDATA, and no
		// enclosing root. For example, key "job" with value "42" gives
		// <inputParam><inputParamKey><![CDATA[job]]></inputParamKey><inputParamValue><![CDATA[42]]></inputParamValue></inputParam>.
		StringBuffer	sb = new StringBuffer("");

		Iterator<String> enm = null;
		String strKey = null;

		// Update dynamic parameter replacements
		mhsDynamicVariableSetup = getDynamicParameterValues();		

		enm = mhsDynamicVariableSetup == null ? null : mhsDynamicVariableSetup.keySet().iterator();
		while(enm != null && enm.hasNext())
		{
			strKey = enm.next();
			// Keys that are empty or only whitespace are skipped; a null key would throw at
			// trim().
			if(strKey.trim().length() < 1)
				continue;		

			sb.append("<inputParam>");
			sb.append("<inputParamKey><![CDATA[");
			sb.append(strKey);
			sb.append("]]></inputParamKey>");
			sb.append("<inputParamValue><![CDATA[");
			// StringBuffer writes a null value as the text "null".
			sb.append(mhsDynamicVariableSetup.get(strKey));
			sb.append("]]></inputParamValue>");
			sb.append("</inputParam>");
		}
		enm = null;
		strKey = null;			

		return sb.toString();
	}


	/**
	 * Returns the report XML.
	 */ 
	public String getProfileReportXML()
	{
		// Writes one report element per report from the report panel, with trigger, type,
		// includeOverview and lowresPDF as attributes, and with location and templatePath as CDATA
		// children. An empty list gives an empty string.
		StringBuffer		sb 		= new StringBuffer("");
		List<CallasReport> 	vreport = mpnlReport.getReports();
		CallasReport 			report 	= null;

		int iM = vreport.size();
		for(int i=0;i<iM;i++)
		{
			report = vreport.get(i);
			sb.append("<report ");
			
			sb.append("trigger=\"");
			sb.append(report.getTrigger());
			sb.append("\" ");

			sb.append("type=\"");
			sb.append(report.getType());
			sb.append("\" ");

			sb.append("includeOverview=\"");
			// Booleans are written as "true" or "false"; setProfileReportXML reads them back by
			// exact comparison with "true".
			sb.append(report.isIncludingOverview() ? "true" : "false");
			sb.append("\" ");

			sb.append("lowresPDF=\"");
			sb.append(report.isLowresPDF() ? "true" : "false");
			sb.append("\" ");

			sb.append(">");

			// The location is written in CDATA, like the template path.
			sb.append("<location><![CDATA[").append(report.getReportLocation()).append("]]></location>");
			sb.append("<templatePath><![CDATA[").append(report.getTemplatePath()).append("]]></templatePath>");
				
			sb.append("</report>");
		}
		vreport = null;
		report = null;
		
		return sb.toString();
	}


	private JPanel initGUIGeneral()
	{
		// Builds the general options: a page-range checkbox with its text field on one row, and
		// the apply-fixes checkbox below.
		JPanel pnl = new JPanel(new GridBagLayout());
		// Ticking the page-range checkbox reruns updateState, which enables or disables the range
		// field.
		ActionListener malUpdate = new ActionListener(){public void actionPerformed(ActionEvent evt){updateState();}};

		mchbPageRange = new JCheckBox(LUtil.getString("limitToPageRange"));
		mchbPageRange.addActionListener(malUpdate);
		mtfPageRange = new JTextField(8);
		mchbApplyFixups = new JCheckBox(LUtil.getString("applyFixes"));

		// Add page range		

		JPanel pnlPR = new JPanel(new GridBagLayout());
		pnlPR.setOpaque(false);
		LGUtil.addComp(mchbPageRange, pnlPR, 0, 0, 1, 1, GridBagConstraints.NONE, 0,0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,0.0);
		LGUtil.addComp(mtfPageRange, pnlPR, 1, 0, 1, 1, GridBagConstraints.NONE, 0,0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 1.0,0.0);
		LGUtil.addComp(pnlPR, pnl, 0, 0, 1, 1, GridBagConstraints.NONE, 0,0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 1.0,0.0);

		// Weights of 1.0, 1.0 with FIRST_LINE_START keep both rows in the top-left corner as the
		// panel grows.
		LGUtil.addComp(mchbApplyFixups, pnl, 0, 1, 1, 1, GridBagConstraints.NONE, 0,0, new Insets(5, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0,1.0);

		// Listeners	
		mchbPageRange.addActionListener(mlistener);
		mtfPageRange.getDocument().addDocumentListener(mlistener);			
		mchbApplyFixups.addActionListener(mlistener);

		return pnl;
	}


	private void initGUIResult(Class<? extends AbstractResultFileSetupPane> clsResultSetup, String strSetupVisibleOptions)
		throws InstantiationException, IllegalAccessException
	{
		// Solo GUI
		mpnlResultFileSolo = new JPanel(new GridBagLayout());
		mpnlResultFileSolo.setOpaque(false);
		mpnlResultFileSolo.setName(LUtil.getString("resultFile"));
		if(mpnlResultFile != null)
			LGUtil.addComp(mpnlResultFile, mpnlResultFileSolo, 0, 0, 1, 1, GridBagConstraints.BOTH, 0,0, new Insets(0, 0, 0, 0), GridBagConstraints.CENTER, 1.0,1.0);

		// Multiple GUI: simple overview/advanced
		mpnlResultFileMultiple = new JPanel(new GridBagLayout());
		mpnlResultFileMultiple.setOpaque(false);
		mpnlResultFileMultiple.setName(LUtil.getString("resultFile"));
		mbtnAdvanced = new JToggleButton(LUtil.getString("advancedSetup"));
		// The toggle's selected state decides which view fills the multiple panel.
		mbtnAdvanced.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent evt){showAdvanced(mbtnAdvanced.isSelected());}});
		// These client properties are look-and-feel hints: a single segmented button on macOS and
		// a toolbar-style button elsewhere.
		if(LUtil.OSX)
		{
			mbtnAdvanced.putClientProperty("JButton.buttonType", "segmented");
			mbtnAdvanced.putClientProperty("JButton.segmentPosition", "only");
		}
		else
		{
			mbtnAdvanced.putClientProperty("JButton.buttonType", "toolbar");
		}
		mbtnAdvanced.setFocusable(false);

		mpnlSimpleSetup = createGUISimple();
		// With no setup class, no advanced pane exists. showAdvanced then adds no view above the
		// toggle, and the sync methods work on a null list.
		if(clsResultSetup != null)
		{
			mpnlAdvancedSetup = new AdvancedResultFilePane(clsResultSetup);
			mpnlAdvancedSetup.addChangeListener(mlistener);
			// The pane reports to both listeners: mlistener for the dialog, and mlistenerAdvanced
			// to refresh the simple fields.
			mpnlAdvancedSetup.addChangeListener(mlistenerAdvanced);
		}

		// Fills the multiple panel with the simple view at first. This calls updateState, which
		// reads the page-range controls, so initGUIGeneral must have run before this method.
		showAdvanced(false);

		// Only the exact value "Cargo-profile" selects the solo result-file panel; every other
		// value, null included, selects the multiple panel.
		if("Cargo-profile".equals(strSetupVisibleOptions))	
		{
			mfResultSolo = true;
			mpnlResultFileSolo.setVisible(true);
			mpnlResultFileMultiple.setVisible(false);
		}
		else
		{
			mfResultSolo = false;
			mpnlResultFileSolo.setVisible(false);
			mpnlResultFileMultiple.setVisible(true);
		}
	}


	/**
	 * Sets the report XML.
	 */ 
	public void setProfileReportXML(String strXML)
	{
		// Parses the report XML and passes the resulting list to the report panel. Null or empty
		// input gives an empty list. If parsing fails partway, the error is logged and the reports
		// read so far are still passed on.
		Document			doc = null;
		Element 			elRoot = null;
	
		NodeList 			lstParam = null;
		List<CallasReport> 	vreport = new ArrayList<CallasReport>();
		int 				iParam = 0, iParamM = 0;
	
		String		strTmp = null;
		
		try	
		{
			// Parse
			doc = (strXML != null && strXML.length() >= 1) ? LUtil.getXMLDocument(strXML, false) : null;
	
			elRoot = doc == null ? null : doc.getDocumentElement();
		
			// getElementsByTagName returns report elements at any depth below the root, in
			// document order.
			lstParam = elRoot == null ? null : elRoot.getElementsByTagName("report");
			iParamM = lstParam == null ? 0 : lstParam.getLength();

			for(iParam=0;iParam<iParamM;iParam++)	
			{
			
				// Add report
				vreport.add(new CallasReport());
			
				// Each attribute is copied as it stands; includeOverview and lowresPDF become true
				// only for the exact text "true".
				vreport.get(vreport.size()-1).setTrigger(LUtil.getNodeAttribute(lstParam.item(iParam),"trigger"));
				vreport.get(vreport.size()-1).setType(LUtil.getNodeAttribute(lstParam.item(iParam),"type"));
				vreport.get(vreport.size()-1).setIncludeOverview("true".equals(LUtil.getNodeAttribute(lstParam.item(iParam),"includeOverview")));
				vreport.get(vreport.size()-1).setLowresPDF("true".equals(LUtil.getNodeAttribute(lstParam.item(iParam),"lowresPDF")));		
				strTmp = "";
				// A failing XPath lookup is logged, and the template path stays "".
				try{strTmp = ((String)LUtil.getXPathResult((Element)lstParam.item(iParam), "./templatePath", null, XPathConstants.STRING));}catch(Exception e){e.printStackTrace();}
				vreport.get(vreport.size()-1).setTemplatePath(strTmp);
				// Uses the first location element below this report; if there is none, item(0)
				// gives null to getNodeValue.
				vreport.get(vreport.size()-1).setReportLocation(LUtil.getNodeValue(((Element)lstParam.item(iParam)).getElementsByTagName("location").item(0)));
			}
		}	
		catch(Throwable e)	
		{
			System.err.println("Error loading report XML: "+e.getMessage());
			e.printStackTrace();
		}	
	
		// Runs on both the success path and the error path, so the report panel is always reset
		// from this parse.
		mpnlReport.setReports(vreport);
		
		doc = null;
		elRoot = null;
		lstParam = null;	
		vreport = null;
		strTmp = null;	
	}


	protected void showAdvanced(boolean fAdvanced)
	{
		// Rebuilds the multiple panel from scratch: the chosen view in row 0 and the toggle in row
		// 1.
		mpnlResultFileMultiple.removeAll();

		if(mpnlAdvancedSetup != null)
			LGUtil.addComp(fAdvanced ? mpnlAdvancedSetup : mpnlSimpleSetup, mpnlResultFileMultiple, 0, 0, 1, 1, GridBagConstraints.BOTH, 0,0, new Insets(0, 0, 0, 0), GridBagConstraints.CENTER, 1.0,1.0);
		LGUtil.addComp(mbtnAdvanced, mpnlResultFileMultiple, 0, 1, 1, 1, GridBagConstraints.NONE, 0,0, new Insets(5, 0, 0, 0), GridBagConstraints.LAST_LINE_START, 1.0,0.0);

		updateState();		

		// Swing needs revalidate and repaint after removeAll and add, so that the new children are
		// laid out and drawn.
		mpnlResultFileMultiple.revalidate();
		mpnlResultFileMultiple.repaint();
	}


	
	/**
	 * Copies an edited simple destination into entry iIndex of the advanced list. If the text
	 * differs from the current destination, the routing is cleared and the file name and tag are
	 * reset to those of the first default entry.
	 */
	private void simpleChange(JTextField tfDestination, int iIndex)
	{
		List<CallasResultFile> 	vdata = CallasResultFile.createDefault();
		List<CallasResultFile> 	vdataCurrent = mpnlAdvancedSetup == null ? null : mpnlAdvancedSetup.getOutput();
		boolean	fChanged = false;


		// Update destination
		if(vdataCurrent != null && !vdataCurrent.get(iIndex).getRootDestination().equals(tfDestination.getText()))
		{
			vdataCurrent.get(iIndex).setRootDestination(tfDestination.getText());
			vdataCurrent.get(iIndex).setRouting("");
			vdataCurrent.get(iIndex).setFileName(vdata.get(0).getFileName());
			vdataCurrent.get(iIndex).setFileTag(vdata.get(0).getFileTag());
				
			fChanged = true;
		}


		if(fChanged)	
		{
			// mlistenerAdvanced is muted while the list is pushed back. Otherwise advancedChange
			// would call updateSimple, which calls setText on the very field whose document event
			// is still being delivered, and Swing forbids changing a document from inside its own
			// notification.
			mlistenerAdvanced.setEnabled(false);
			mpnlAdvancedSetup.setOutput(vdataCurrent);	
			mlistenerAdvanced.setEnabled(true);
			
			// The refresh is deferred until the current document event has finished, so rewriting
			// the text field is allowed by then.
			SwingUtilities.invokeLater(new Runnable(){public void run(){updateSimple();fireStateChanged();}});
		}

		vdata = null;
		vdataCurrent = null;
	}


	private void simpleChangeSuccess()
	{
		// The success destination maps to entry 0 of the result-file list.
		simpleChange(mtfDestinationSuccess, 0);
	}


	private void simpleChangeError()
	{
		// The error destination maps to entry 3 of the result-file list.
		simpleChange(mtfDestinationError, 3);
	}


	/**
	 * Updates the dynamic parameter replacement settings.
	 */ 
	public void updateDynamicParameters(CallasProfile profile) 
	{

		// Passes the profile's variable setup and the last restored values to the dynamic panel; a
		// null profile or a missing panel does nothing.
		if(mpnlDynamicOptions != null && profile != null)
			mpnlDynamicOptions.setDefaultValues(profile.getVariableSetup(), mhsDynamicVariableSetup);
	}


	/**
	 * Updates the simple setup GUI based on the current (advanced) settings.
	 */
	private void updateSimple()
	{
		// Shows the root destinations of entries 0 and 3 when the advanced list counts as a simple
		// setup. Otherwise both fields get gray placeholder text and the warning label is shown.
		String 				strTmp = null;
		List<CallasResultFile> 	vdataCurrent = mpnlAdvancedSetup == null ? null : mpnlAdvancedSetup.getOutput();
		boolean				fSimple = CallasResultFile.isSimpleSetup(vdataCurrent);		

		// Both simple listeners are muted so these setText calls do not run simpleChange, which
		// would write the text, or the placeholder, into the advanced list as a destination.
		mlistenerSimpleSuccess.setEnabled(false);
		mlistenerSimpleError.setEnabled(false);

		// Success
		strTmp = vdataCurrent == null ? "" : vdataCurrent.get(0).getRootDestination();
		// The normal color is restored first, so that gray left from an earlier advanced state
		// does not remain.
		mtfDestinationSuccess.setForeground(UIManager.getColor("TextField.foreground"));
		if(fSimple)
		{
			mtfDestinationSuccess.setText(strTmp);		
		}	
		else
		{
			mtfDestinationSuccess.setText(LUtil.getString("advancedSettingsAreUsed"));
			mtfDestinationSuccess.setForeground(Color.gray);
		}

		// Error
		strTmp = vdataCurrent == null ? "" : vdataCurrent.get(3).getRootDestination();
		mtfDestinationError.setForeground(UIManager.getColor("TextField.foreground"));
		if(fSimple)
		{
			mtfDestinationError.setText(strTmp);		
		}	
		else
		{
			mtfDestinationError.setText(LUtil.getString("advancedSettingsAreUsed"));
			mtfDestinationError.setForeground(Color.gray);
		}

		// Advanced settings warning
		mlblAdvancedWarning.setVisible(!fSimple);

		mlistenerSimpleSuccess.setEnabled(true);		
		mlistenerSimpleError.setEnabled(true);						

		strTmp =  null;
	}


	/**
	 * Updates the GUI based on dialog's state.
	 */
	protected void updateState()
	{
		// The range field can be edited only while its checkbox is ticked.
		mtfPageRange.setEnabled(mchbPageRange.isSelected());

		super.updateState();
	}


	/**
	 * Updates the values based on the component states.
	 */
	protected void updateValues() 
	{
		// Serializes the whole pane into properties. In multiple mode it writes one XML entry per
		// default result file, taking each entry from the advanced list when that list exists and
		// from the defaults otherwise. In solo mode it writes the single panel's XML.
		StringBuffer strResultXML = new StringBuffer("");
		String	strCopy = null;
		List<CallasResultFile> vdata = CallasResultFile.createDefault();
		List<CallasResultFile> vdataCurrent = mpnlAdvancedSetup == null ? null : mpnlAdvancedSetup.getOutput();

		// Result file
		strResultXML.append("<resultXML>");	

		if(!mfResultSolo)
		{
			// The loop follows the default list's length, so an advanced list must have at least
			// that many entries.
			int iM = vdata.size();
			for(int i=0;i<iM;i++)	
			{
				strResultXML.append("\n\t").append(vdataCurrent == null ? vdata.get(i).toXML() : vdataCurrent.get(i).toXML());
			
				// Copy
				strCopy = vdataCurrent == null ? "" : vdataCurrent.get(i).getCopySetup();
				vdata.get(i).setCopySetup(strCopy);
				if(strCopy.equals("-1"))		
					vdata.get(i).copyFrom(vdataCurrent.get(i));
			}
		}
		else
		{
			if(mpnlResultFile  != null)
				strResultXML.append("\n\t").append(mpnlResultFile .getXML());
		}

		strResultXML.append("</resultXML>");

		// Update data
		setProp("profile.applyFixes", mchbApplyFixups.isSelected() ? "true" : "false");
		// An empty pageRange property stands for an unticked box; valuesUpdated reads it back the
		// same way.
		setProp("profile.pageRange", mchbPageRange.isSelected() ? mtfPageRange.getText() : "");
		setProp("profile.inputXML", getProfileInputXML());
		setProp("profile.reportXML", getProfileReportXML());
		setProp("profile.reportLanguage", mpnlReport.getReportLanguage());

		setProp("resultSetup", strResultXML.toString());

		strResultXML = null;
		strCopy = null;
		vdata = null;
		vdataCurrent = null;
	}


	/**
	 * Updates the GUI based on current values.
	 */
	protected void valuesUpdated() 
	{
		// Restores the GUI from the properties: general options, reports, dynamic parameters, and
		// result files in solo or multiple form.
		String	strResultXML = getProp("resultSetup");	

		Document			doc = null;
		Element 			elRoot = null;
	

		NodeList 			lstParam = null;
		int 				iParam = 0, iParamM = 0;
		String				strKey = null, strValue = null;
		List<CallasResultFile> 	vdata = CallasResultFile.createDefault();
		CallasResultFile 		data = null;


		// applyFixes defaults to ticked when the property is missing or empty; otherwise only
		// "true" ticks it.
		mchbApplyFixups.setSelected(getProp("profile.applyFixes") == null || getProp("profile.applyFixes").length() < 1 ? true : getProp("profile.applyFixes").equals("true"));
		mchbPageRange.setSelected(getProp("profile.pageRange") != null && getProp("profile.pageRange").length() > 0);
		// With no stored range, the field shows 1-9999 while the checkbox is unticked.
		mtfPageRange.setText(mchbPageRange.isSelected() ? getProp("profile.pageRange") : "1-9999");

		// Reports
		setProfileReportXML(getProp("profile.reportXML"));	
		// The report language falls back to "en" when it is missing or empty.
		mpnlReport.setReportLanguage((getProp("profile.reportLanguage") == null || getProp("profile.reportLanguage").length() < 1) ? "en" : getProp("profile.reportLanguage"));

		// Muted for the whole restore, so setOutput below does not run advancedChange; it is
		// re-enabled only after updateSimple has run.
		mlistenerAdvanced.setEnabled(false);

		// Replacement parameters
		mhsDynamicVariableSetup.clear();
		try
		{
			// Grab xml
			doc = getProp("profile.inputXML").length() < 1 ? null : LUtil.getXMLDocument(getProp("profile.inputXML"), false);
			elRoot = doc.getDocumentElement();
			lstParam = elRoot.getElementsByTagName("inputParam");
			iParamM = lstParam.getLength();

			for(iParam=0;iParam<iParamM;iParam++)	
			{
				// Key and value come from the first inputParamKey and inputParamValue below each
				// inputParam.
				strKey = LUtil.getNodeValue(((Element)lstParam.item(iParam)).getElementsByTagName("inputParamKey").item(0));
				strValue = LUtil.getNodeValue(((Element)lstParam.item(iParam)).getElementsByTagName("inputParamValue").item(0));
				
				mhsDynamicVariableSetup.put(strKey,strValue);			
			}
		}	
		catch(Exception e)	
		{
			// Missing or invalid input XML leaves no replacement parameters
		}	


		if(mfResultSolo)
		{
			// Single result file
			if(mpnlResultFile  != null)
			{
				// In solo mode the stored result XML is handed to the single panel unchanged.
				mpnlResultFile.setXML(strResultXML);
			}
		}
		else
		{
			// Multiple result file
			try
			{
				// Grab xml
				doc = strResultXML == null ? null : LUtil.getXMLDocument(strResultXML, false);
				elRoot = doc.getDocumentElement();
				lstParam = elRoot.getElementsByTagName(CallasResultFile.getMainTagName());
				iParamM = lstParam.getLength();

				for(iParam=0;iParam<iParamM;iParam++)	
				{		
					strValue = LUtil.formatXML(lstParam.item(iParam));
					data = CallasResultFile.formatFromXML(strValue);				
	
					// Replace default setting
					if(data != null)	
					{
						int iM = vdata.size();
						for(int i=0;i<iM;i++)	
						{
							if(vdata.get(i).getID().equals(data.getID()))	
							{
								vdata.set(i, data);
								break;
							}	
						}	
					}
				}
			}	
			catch(Throwable e)	
			{
				// Missing or invalid result XML keeps the default settings
			}	

			// Result
			if(mpnlAdvancedSetup != null)
				mpnlAdvancedSetup.setOutput(vdata);	
		}

		// updateSimple runs after setOutput so the simple fields reflect the restored advanced
		// list.
		updateState();
		updateSimple();
		
		mlistenerAdvanced.setEnabled(true);
		
		strResultXML = null;
		doc = null;
		elRoot = null;
		lstParam = null;
		strKey = null;
		strValue = null;
		vdata = null;
		data = null;
	}


	/**********
	* Listeners
	**********/	
	public class MyAdvanceListener implements ActionListener, ChangeListener, DocumentListener, ItemListener
	{
		public void actionPerformed(ActionEvent evt){if(mfEnabled){advancedChange();}}
		public void changedUpdate(DocumentEvent evt){if(mfEnabled){advancedChange();}}
		public void insertUpdate(DocumentEvent evt){if(mfEnabled){advancedChange();}}
		public void itemStateChanged(ItemEvent evt){if(mfEnabled){advancedChange();}}
		public void removeUpdate(DocumentEvent evt){if(mfEnabled){advancedChange();}}
		public void setEnabled(boolean f){mfEnabled = f;}
		public void stateChanged(ChangeEvent evt){if(mfEnabled){advancedChange();}}

		boolean mfEnabled = true;
	}	

	/**
	 * Same pattern as MyAdvanceListener, but routes events to the success-destination sync.
	 */
	public class MySimpleListenerSuccess implements ActionListener, ChangeListener, DocumentListener, ItemListener
	{
		public void actionPerformed(ActionEvent evt){if(mfEnabledSimple){simpleChangeSuccess();}}
		public void changedUpdate(DocumentEvent evt){if(mfEnabledSimple){simpleChangeSuccess();}}
		public void insertUpdate(DocumentEvent evt){if(mfEnabledSimple){simpleChangeSuccess();}}
		public void itemStateChanged(ItemEvent evt){if(mfEnabledSimple){simpleChangeSuccess();}}
		public void removeUpdate(DocumentEvent evt){if(mfEnabledSimple){simpleChangeSuccess();}}
		public void setEnabled(boolean f){mfEnabledSimple = f;}
		public void stateChanged(ChangeEvent evt){if(mfEnabledSimple){simpleChangeSuccess();}}

		boolean mfEnabledSimple = true;
	}	


	/**
	 * Same pattern, but routes events to the error-destination sync on list entry 3.
	 */
	public class MySimpleListenerError implements ActionListener, ChangeListener, DocumentListener, ItemListener
	{
		public void actionPerformed(ActionEvent evt){if(mfEnabledSimple){simpleChangeError();}}
		public void changedUpdate(DocumentEvent evt){if(mfEnabledSimple){simpleChangeError();}}
		public void insertUpdate(DocumentEvent evt){if(mfEnabledSimple){simpleChangeError();}}
		public void itemStateChanged(ItemEvent evt){if(mfEnabledSimple){simpleChangeError();}}
		public void removeUpdate(DocumentEvent evt){if(mfEnabledSimple){simpleChangeError();}}
		public void setEnabled(boolean f){mfEnabledSimple = f;}
		public void stateChanged(ChangeEvent evt){if(mfEnabledSimple){simpleChangeError();}}

		boolean mfEnabledSimple = true;
	}	


	/****************
	* Member variables
	****************/
	private JPanel 					mpnlGeneralOptions;
	private JCheckBox 				mchbPageRange;
	private JTextField 				mtfPageRange;
	private JCheckBox 				mchbApplyFixups;

	private ProfileReportPane 		mpnlReport;
	private ProfileDynamicInputPane 	mpnlDynamicOptions;
	/**
	 * Holds the dynamic parameter values: valuesUpdated fills it, getProfileInputXML replaces it,
	 * and updateDynamicParameters passes it to the dynamic panel.
	 */
	private Map<String,String> 		mhsDynamicVariableSetup = new DynamicRowMap<String,String>();


	private JPanel 					mpnlResultFileSolo;


	private JPanel		 			mpnlResultFileMultiple;

	private JToggleButton			mbtnAdvanced;	
	private JPanel					mpnlSimpleSetup;	
	private JLabel					mlblFolderSuccess;	
	private JTextField				mtfDestinationSuccess;	
	private JLabel					mlblFolderError;	
	private JTextField				mtfDestinationError;

	private JLabel					mlblAdvancedWarning;	
	/**
	 * Null when no result setup class was given; every use checks for that.
	 */
	private AdvancedResultFilePane  mpnlAdvancedSetup;

	/**
	 * True only for "Cargo-profile"; it selects the result panel offered and how resultSetup is
	 * written and read.
	 */
	private boolean					mfResultSolo;
	
}
