/*
 * Supplies a ProfileModel as its setup model and adds report and result handling around the
 * inherited execution. loadReportSetup turns the profile.reportXML property into CallasReport
 * objects. getReportSetup turns those objects into report arguments, gives each one a numbered
 * temporary path and saves the list in the FileTrain.reports temporary property. After a run,
 * postHandle reads resultSetup to choose the CallasResultFile for the response code and follows
 * copy links to the final setup. It then passes each visible file in the result folder, and each
 * report file that exists, to the per-file postHandle overload. postHandle handles only reports
 * that were stored before it runs.
 */
package se.obmevo.filetrain.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasException;
import se.obmevo.external.pdftoolbox.CallasPDFToolbox;
import se.obmevo.external.pdftoolbox.CallasReport;
import se.obmevo.external.pdftoolbox.CallasResponse;
import se.obmevo.external.pdftoolbox.CallasResultFile;
import se.obmevo.external.pdftoolbox.CallasSetupModel;
import se.obmevo.external.pdftoolbox.CallasUtil;
import se.obmevo.external.pdftoolbox.ProfileModel;

import unnamed.ActionModel;
import unnamed.HandlingModel;

public class CallasExeProfile extends CallasFileTrainExecutor {
	private String mstrPath;
	
	public CallasExeProfile(final String strPath) {
		mstrPath = strPath;
	}
	
	@Override
	public CallasSetupModel createModel() {
		return new ProfileModel();
	}

	@Override
	public CallasResponse execute(CallasPDFToolbox toolbox, IFileItem file,	ActionModel setupAction, HandlingModel setup) throws IOException, CallasException {
		throw new Error("Unresolved compilation problems: \n\tActionModel cannot be resolved to a type\n\tHandlingModel cannot be resolved to a type\n\tThe method executeC(CallasPDFToolbox, CallasExecutor, IFileItem, File, IMacroParser, LogListener) in the type CallasSetupModel is not applicable for the arguments (CallasPDFToolbox, CallasExeProfile, IFileItem, File, FileTrainMacroParser, CallasExeProfile)\n\tFileTrainMacroParser cannot be resolved to a type\n");
	}

	/**
	 * Create the report arguments and store the report data as
	 * mmod.getTempProp("FileTrain.reports")
	 * 
	 */
	private List<String> getReportSetup( IFileItem fileSource, File fileReportFolder, File fileInternalXMLReport) throws IOException {
		CallasReport report = null;
		List<CallasReport> vreport = new ArrayList<CallasReport>();
		List<String> vstrReportConfig = new ArrayList<String>();
		String strReportPath = null;

	// Each report's temporary file is named after its position in fileReportFolder, so the first
	// configured report writes to 0.report and the second to 1.report.
	vreport = loadReportSetup();

	for (int i = 0; i < vreport.size(); i++) {
		report = vreport.get(i);
		strReportPath = new File( fileReportFolder, i + ".report").getPath();

		report.setReportTempLocation(CallasUtil.getCLIPath(strReportPath));
		
		// Builds one argument per report from these parts: the type, the quoted template path
		// (only for TEMPLATE), the trigger, OVERVIEW when included, and the quoted temporary path.
		// For example, an XML report with trigger ALWAYS and the overview included gives
		// --report=XML,ALWAYS,OVERVIEW,PATH="path".
		vstrReportConfig.add( "--report=" + report.getType() +
				( report.getType().equals( "TEMPLATE")?( "=\"" + report.getTemplatePath() + "\""):"") +
		          "," + report.getTrigger() + ( report.isIncludingOverview() ? ",OVERVIEW" : "") +
		          ",PATH=" + "\"" + report.getReportTempLocation()+ "\"");
	}
     
	// The internal XML report is added after all configured reports. It is kept in the stored list
	// so that postHandle also looks for its file, and its argument uses the same format.
	if (fileInternalXMLReport != null) {
		report =  new CallasReport();
		report.setTrigger( "ALWAYS");
		report.setType( "XML");

		report.setReportTempLocation(CallasUtil.getCLIPath(fileInternalXMLReport.getPath()));
		vreport.add(report);
		vstrReportConfig.add( "--report=" + report.getType() +
				( report.getType().equals( "TEMPLATE")?( "=\"" + report.getTemplatePath() + "\""):"") +
		          "," + report.getTrigger() + ( report.isIncludingOverview() ? ",OVERVIEW" : "") +
		          ",PATH=" + "\"" + report.getReportTempLocation()+ "\"");
	}

		// postHandle reads this list back; without this call it finds no reports.
		mmod.setTempProp("FileTrain.reports", vreport);
	
		report = null;
		vreport = null;
		strReportPath = null;
		
		return vstrReportConfig;
	}

	/**
	 * Create ReportData List from xml string.
	 *
	 * @return List of report data.
	 */
	public List<CallasReport> loadReportSetup() throws IOException {
		String strXML = mmod.getProp("profile.reportXML");
		Document doc = null;
		Element elRoot = null;
		NodeList lstParam = null;
		CallasReport report = null;
		List<CallasReport> vreport = new ArrayList<CallasReport>();
		String strTmp = null;

		log(Level.FINER, "Loading report XML");

		// A null report XML leaves doc null and an empty list is returned.
		doc = (strXML == null ? null : LUtil.getXMLDocument(strXML, false));
		if (doc == null)
			return vreport;
		elRoot = doc.getDocumentElement();
		// getElementsByTagName matches report elements at any depth under the root, in document
		// order, not only direct children.
		lstParam = elRoot.getElementsByTagName( "report");

		for (int iParam = 0, iParamM = lstParam.getLength(); iParam < iParamM; iParam++) {
			report = new CallasReport();
			report.setTrigger( LUtil.getNodeAttribute( lstParam.item( iParam), "trigger"));
			report.setType( LUtil.getNodeAttribute( lstParam.item( iParam), "type"));
			// Only the exact string true turns the overview on; any other value, or no value,
			// leaves it off.
			report.setIncludeOverview(
				"true".equals( LUtil.getNodeAttribute( lstParam.item(iParam), "includeOverview")));

			// templatePath starts empty. If the XPath call fails, the error is printed and the
			// empty value is kept, so one bad entry does not stop the loop.
			strTmp = "";
			try {
				strTmp = (String)LUtil.getXPathResult( (Element)lstParam.item(iParam), "./templatePath", null, XPathConstants.STRING);
			}
			catch( Exception e) {
				e.printStackTrace();
			}
			report.setTemplatePath(strTmp);

			// The location comes from the first location element anywhere inside this report
			// element.
			report.setReportLocation(LUtil.getNodeValue(((Element)lstParam.item(iParam)).getElementsByTagName( "location").item(0)));
			
			vreport.add(report);
		}

		strXML = null;
		doc = null;
		elRoot = null;
		lstParam = null;
		report = null;
		strTmp = null;
		
		return vreport;
	}

	/**
	 * Evaluate result data for each result file and report file.
	 * 
	 */
	@Override
	public void postHandle( IFileItem fileSource, File fileResultFolder, CallasResponse response, LogListener logger) throws CallasException {
		String strResultXML = mmod.getProp( "resultSetup");
		String[] rgstrResult = null;
		List<File> vFileToHandle = new ArrayList<File>();
		File fileTmp = null;
		Document doc = null;
		Element elRoot = null;
		NodeList lstParam = null;
		String strValue = null;
		CallasResultFile dataTmp = null;
		
		CallasResultFile resultdata = null;
		// Starts from the default result setups. A parsed entry replaces the default that has the
		// same ID, and a parsed entry whose ID matches no default is dropped.
		List<CallasResultFile> vdata = CallasResultFile.createDefault();
		File fileReportFolder = null;
		List<CallasReport> vreport = null;
		List<String> vID = new ArrayList<String>();

		log( Level.FINER, "Post handle: " + fileResultFolder.getPath() + ", response: " + response.getProcessResponse());

		rgstrResult = fileResultFolder.list();
		
		try {
			// If resultSetup is missing or cannot be parsed, control reaches the catch below,
			// which swallows every Throwable, so the defaults stay in use.
			doc = ( strResultXML == null ? null : LUtil.getXMLDocument( strResultXML, false));
			elRoot = doc.getDocumentElement();
			lstParam = elRoot.getElementsByTagName( CallasResultFile.getMainTagName());

			for (int iParam = 0, iParamM = lstParam.getLength(); iParam < iParamM; iParam++) {
				strValue = LUtil.formatXML(lstParam.item(iParam));
				dataTmp = CallasResultFile.formatFromXML(strValue);
				if( dataTmp != null) {
					for( int i=0,iM1=vdata.size(); i<iM1; i++) {
						if( vdata.get(i).getID().equals( dataTmp.getID())) {
							vdata.set( i, dataTmp);
							break;
						}
					}
				}
			}
		}
		catch( Throwable t) {
		}

		// Find first result file...
		for( int i=0,iM1=vdata.size(); i<iM1; i++) {
			// The response is compared as a string, so a response of 2 matches the setup with ID
			// "2". With no match, resultdata stays null and the files are handled with null.
			if( vdata.get(i).getID().equals( response.getProcessResponse() + "")) {
				resultdata = vdata.get(i);
				break;
			}
		}

		// ...and search for related result files that is to be used to process the result.
		// Crack loops and infinite results...
		while( resultdata != null && (resultdata.getCopySetup()).equals( "-1") == false && vID.contains( resultdata.getCopySetup()) == false) {
			vID.add( resultdata.getCopySetup());

			for( int i=0,iM1=vdata.size(); i<iM1; i++) {
				if( vdata.get(i).getID().equals( resultdata.getCopySetup())) {
					resultdata = vdata.get(i);
					break;
				}
			}
		}

		// Add all result files but not those hidden files...
		for( int i=0,iM1=( rgstrResult == null ? 0 : rgstrResult.length); i<iM1; i++) {
			fileTmp = new File( fileResultFolder, rgstrResult[ i]);
			if( fileTmp.isHidden() == false)
				vFileToHandle.add( fileTmp);
		}
		
		log( Level.FINER, "Post handle with result file: " + resultdata);

		// Each call gets the file's position and the total count, so with three visible files the
		// calls receive indexes 0, 1 and 2, each with count 3.
		for( int iM2, i=0,iM1=(iM2=vFileToHandle.size()); i<iM1; i++)
			postHandle( fileSource, vFileToHandle.get(i), resultdata, i, iM2, response, false);

		// Then handle the report files that exist.
		fileReportFolder = new File( (String)mmod.getTempProp("FileTrain.reportFolder"));
		vreport = (List<CallasReport>)mmod.getTempProp("FileTrain.reports");
		
		log( Level.FINER, "Post handle reports: " + fileReportFolder.getPath() + ", # " + (vreport == null ? 0 : vreport.size()));

		// Skips reports whose temporary file was never written. Any exception is swallowed per
		// report, so later reports still run. Each report is handled alone, as index 0 of 1, with
		// the report flag set.
		for( int i=0,iM1=( vreport == null ? 0 : vreport.size()); i<iM1; i++) {
			try {
				fileTmp = new File( ((CallasReport)vreport.get(i)).getReportTempLocation());
				if( fileTmp.exists()) {
					// The report's location value is parsed as the result setup used for that
					// report file.
					resultdata = CallasResultFile.formatFromXML( ((CallasReport)vreport.get(i)).getReportLocation());
				log( Level.FINER, "Post handle report " + (i+1) + " with result file: " + resultdata);
					postHandle( fileSource, fileTmp, resultdata, 0, 1, response, true);
				}
			}
			catch( Exception e) {
			}
		}

		rgstrResult = null;
		vFileToHandle = null;
		fileTmp = null;
		doc = null;
		elRoot = null;
		lstParam = null;
		strValue = null;
		dataTmp = null;
		resultdata = null;
		vdata = null;
		fileReportFolder = null;
		vreport = null;
	}

	private void postHandle( IFileItem fileSource, File file, CallasResultFile resultFile, int index, int count, CallasResponse response, boolean isReport) throws CallasException {
		throw new Error("Unresolved compilation problems: \n\tActionSetupMap cannot be resolved to a type\n\tHandlingModel cannot be resolved to a type\n\tFTFile cannot be resolved to a type\n\tHandlingModel cannot be resolved to a type\n\tFTFile cannot be resolved to a type\n\tFTFile cannot be resolved to a type\n\tActionUtil cannot be resolved\n");
	}

}
