/*
 * Runs a callas pdfToolbox profile on a source PDF by turning the string properties inherited from
 * CallasSetupModel into command-line options and passing them to CallasUtil.executeProfileCLI.
 * executeC builds fixed flags, the fix and page-range switches, the output folder, variables read
 * from the input XML by loadDynamicValues, and any final report options, then runs the profile.
 * After that, each report in the reports temp property that is marked low-res and exists on disk
 * goes through a second profile in createLowresPDF, configured from the lowresPDFSetup XML. The
 * executor's post-handling runs last, and only when the response is not an error.
 */
package se.obmevo.external.pdftoolbox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.IMacroParser;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

/**
 * The properties for the extended model,
 * controlling the logic and user interfaces used by the
 * external callas tool.
 *
 */
//////////////////////////////////////////////////////////////////////
public class ProfileModel extends CallasSetupModel
{
    //////////////////////////////////////////////////////////////////
    //	Properties
    //////////////////////////////////////////////////////////////////
    public static final String PROP_REPORT_XML			= "profile.reportXML";
    /**
     * XML holding a CCSProfilePath element and a CCSTypeXML element, which createLowresPDF reads
     * to set up a nested profile run.
     */
    public static final String PROP_LOWRES_PDF_SETUP 	= "lowresPDFSetup";
    public static final String PROP_PROFILE_PATH		= "profilePath";
    /**
     * Only the exact string "false" disables fixes; null or any other value leaves them on.
     */
    public static final String PROP_APPLY_FIXES			= "profile.applyFixes";
    /**
     * Must be present, possibly empty, because its length is read directly; a non-empty value is
     * passed verbatim as the page range.
     */
    public static final String PROP_PAGE_RANGE			= "profile.pageRange";
    /**
     * Holds inputParam elements, each with inputParamKey and inputParamValue children, which
     * loadDynamicValues reads; getXML stores it as XML, not CDATA.
     */
    public static final String PROP_INPUT_XML			= "profile.inputXML";
    public static final String PROP_REPORT_LANGUAGE		= "profile.reportLanguage";
    public static final String PROP_RESULT_SETUP		= "resultSetup";
    
    //////////////////////////////////////////////////////////////////
    //	Transient Properties
    //////////////////////////////////////////////////////////////////
    public static final String TEMP_PROP_REPORTS					= "reports";
    /**
     * Both temp properties are lists kept in the transient map: reports holds CallasReport objects
     * and reportFinalConfig holds ready-made CLI options.
     */
    public static final String TEMP_PROP_REPORT_FINAL_CONFIG	= "reportFinalConfig";

    /**
     * Make report low res
     */
    //////////////////////////////////////////////////////////////////    
	private void createLowresPDF(CallasUtil util, CallasReport report, 
								  IMacroParser mp, LogListener logger)throws CallasException, IOException, Exception
	{
		// The report's temp file is both the input PDF and the output target of the nested run.
		IFileItem					fileReport 			= new FileItem(report.getReportTempLocation());
		List<String> 				vParam 				= null;
		String[] 					rgstrOptions 		= null;
		String						strLowresPDF		= getProp(ProfileModel.PROP_LOWRES_PDF_SETUP);
		ProfileModel				profile				= null;
    	Map<String, String>			hsDynamicInput		= null;
    	Iterator<String>				enm					= null;
    	String						strKey				= null;
    	String						strValue			= null;
    	Document					doc					= null;
    	Element						elRoot				= null;
    	String						strProfilePath		= null;
    	String						strTypeXML			= null;
        
        // A missing or empty setup makes this method do nothing.
        if(strLowresPDF != null && strLowresPDF.length() > 0)
        {
        	doc = LUtil.getXMLDocument(strLowresPDF, false);
            elRoot = doc == null ? null : doc.getDocumentElement();
        	strProfilePath = LUtil.getNodeValue(elRoot.getElementsByTagName("CCSProfilePath").item(0));
            // The type XML is the nested profile's own param list, in the same format setXML
            // reads.
            strTypeXML = LUtil.formatXML(elRoot.getElementsByTagName("CCSTypeXML").item(0));

            profile = new ProfileModel();
            profile.setXML(strTypeXML);
            // Set after setXML, because setXML clears all properties first and would drop the
            // path.
            profile.setProp(ProfileModel.PROP_PROFILE_PATH, strProfilePath);

			//Options are, created a dynamic list of profile options
            vParam = new ArrayList<String>();
            // Same fixed flags as executeC, so both runs use the same options.
            vParam.add("--noprogress");
            vParam.add("--nohits");
            vParam.add("--nosummary");
            vParam.add("-w");

            //Check apply fixes
            if("false".equals(profile.getProp(ProfileModel.PROP_APPLY_FIXES)))
            {
                vParam.add("--nofixups");
            }
        	//Check page range
            if(profile.getProp(ProfileModel.PROP_PAGE_RANGE).length() > 0)
            {
                vParam.add("--pagerange="+profile.getProp(ProfileModel.PROP_PAGE_RANGE));
            }
            //Output file, override location
            vParam.add("--outputfile=\""+CallasUtil.getCLIPath(fileReport.getFilePath())+"\"");
            
			//Dynamic input
        	hsDynamicInput = profile.loadDynamicValues(mp, logger);
        	// Variables come from the nested profile's input XML, not from this model's.
        	enm = hsDynamicInput.keySet().iterator();
        	while(enm != null && enm.hasNext())
        	{
        		strKey = enm.next();
        		strValue = hsDynamicInput.get(strKey);
                // Each variable is one shell-quoted argument; for example key k and value a'b
                // become '--setvariable=k:a'\''b'.
                vParam.add(quoteArgument("--setvariable="+strKey+":"+strValue));
        	}
            
            //Add options and create array
            rgstrOptions = new String[vParam.size()];
            for(int iM=vParam.size(), i=0; i<iM; i++)
            {
            	rgstrOptions[i] = vParam.get(i);
            }
            
            //Execute
    		util.executeProfileCLI
    		(
    			profile.getProp(ProfileModel.PROP_PROFILE_PATH), 
    			fileReport, 
    			rgstrOptions, 
    			logger
    		);
        }
        
        //Clean
        fileReport = null;
        vParam = null;
        rgstrOptions = null;
        strLowresPDF = null;
        profile = null;
    	hsDynamicInput = null;
    	enm = null;
    	strKey = null;
    	strValue = null;
    	doc = null;
    	elRoot = null;
    	strProfilePath = null;
    	strTypeXML = null;
	}

    /**
     * Execute the profile on the source file
     */
    //////////////////////////////////////////////////////////////////
    @Override
    public CallasResponse executeC(CallasPDFToolbox pdfToolbox, CallasExecutor executor, IFileItem fileSource, File fileResultFolder, IMacroParser mp, LogListener logger)throws CallasException
	{
		// Takes the executable and profile paths from pdfToolbox on every call.
		CallasUtil	util	= new CallasUtil(pdfToolbox);

		//Options
		List<String> 			vParam 				= null;
		String[]				rgstrOptions		= null;
		
    	// Loaded first, so any macros in the keys and values are already resolved.
    	Map<String, String>		hsDynamicInput		= loadDynamicValues(mp, logger);
    	Iterator<String>			enm					= null;
    	String					strKey				= null;
    	String					strValue			= null;
    	CallasResponse			response			= null; 
    	// The reports temp property must be a List of CallasReport or unset; unset leads to zero
    	// loop passes below.
    	@SuppressWarnings("unchecked")
		List<CallasReport> 		vReport 			= (List<CallasReport>)getTempProp(ProfileModel.TEMP_PROP_REPORTS); 
    	int						iMRep				= 0;
    	File					fileReport			= null;
    	
		//Options are, created a dynamic list of profile options
        vParam = new ArrayList<String>();
        // Fixed flags added to every profile run.
        vParam.add("--noprogress");
        vParam.add("--nohits");
        vParam.add("--nosummary");
        vParam.add("-w");
        
        //Check apply fixes
        if("false".equals(getProp(ProfileModel.PROP_APPLY_FIXES)))
        {
            vParam.add("--nofixups");
        }
    	//Check page range
        if(getProp(ProfileModel.PROP_PAGE_RANGE).length() > 0)
        {
            // With page range "1-3" this adds --pagerange=1-3.
            vParam.add("--pagerange="+getProp(ProfileModel.PROP_PAGE_RANGE));
        }
        //Output folder
        vParam.add("--outputfolder=\""+CallasUtil.getCLIPath(fileResultFolder.getPath())+"\"");

    	//Dynamic input
    	enm = hsDynamicInput.keySet().iterator();
    	// Variables are appended in HashMap order, which has no fixed sequence.
    	while(enm != null && enm.hasNext())
    	{
    		strKey = enm.next();
    		strValue = hsDynamicInput.get(strKey);
            vParam.add(quoteArgument("--setvariable="+strKey+":"+strValue));
    	}
    	
        //Final report configs
        if(getTempProp(ProfileModel.TEMP_PROP_REPORT_FINAL_CONFIG) != null && ((List<String>)getTempProp(ProfileModel.TEMP_PROP_REPORT_FINAL_CONFIG)).size() > 0)
        {
            // Final report options are added verbatim, without quoting, after the variables.
            for(int iM=((List<String>)getTempProp(ProfileModel.TEMP_PROP_REPORT_FINAL_CONFIG)).size(), i=0; i<iM; i++)
            {
            	vParam.add(((List<String>)getTempProp(ProfileModel.TEMP_PROP_REPORT_FINAL_CONFIG)).get(i));
            }
            // The report language is passed only when at least one final report option exists.
            vParam.add("--language="+getProp(ProfileModel.PROP_REPORT_LANGUAGE));
        }
                
        //Add options and create array
        rgstrOptions = new String[vParam.size()];
        for(int iM=vParam.size(), i=0; i<iM; i++)
        {
        	rgstrOptions[i] = vParam.get(i);
        }        	
        
        //Execute
        response = util.executeProfileCLI(getProp(ProfileModel.PROP_PROFILE_PATH), fileSource, rgstrOptions, logger);
        
        //If low res, make report
        iMRep = vReport == null ? 0 : vReport.size();
        // Runs after the main profile run, so it only sees report files that exist at this point.
        for(int i=0; i<iMRep; i++)
        {
        	if(vReport.get(i).isLowresPDF())
        	{
        		fileReport = new File(vReport.get(i).getReportTempLocation());
        		if(fileReport.exists())
            	{
        			// A failure on one report is printed and skipped, so the other reports and the
        			// post-handling still run.
        			try
        			{
        				createLowresPDF(util, vReport.get(i), mp, logger);
        			}
        			catch(Exception e)
        			{
        				//Log
        				e.printStackTrace();
        			}
            	}
        	}
        }
        
        //If everything went ok, perform post handling
        if(!CallasResponse.isErrorResponse(response.getProcessResponse()))
        {
	        // A null executor skips post-handling.
	        if(executor != null)
	        {
		    	//Post handling
		        executor.postHandle(fileSource, fileResultFolder, response, null);
	        }
        }

        util = null;
        rgstrOptions = null;
        vParam = null;
    	hsDynamicInput = null;
    	enm = null;
    	strKey = null;
    	strValue = null;
    	vReport = null;
    	fileReport = null;
    	
        // Returns the main run's response; the low-res runs do not change it.
        return(response);
	}
	
    /**
     * Get the resulting file suffix
     * 
     * @return the String pdf
     */
    //////////////////////////////////////////////////////////////////
	public String getResultFileSuffix()
	{
		// The suffix includes its leading dot.
		return(".pdf");
	}

    /**
     * Quote a single argument for the shell script
     */
    //////////////////////////////////////////////////////////////////
	private static String quoteArgument(String str)
	{
		// Wraps the value in single quotes and writes each embedded quote as '\'' (close, escaped
		// quote, reopen), so "it's" becomes 'it'\''s'.
		return("'"+str.replace("'", "'\\''")+"'");
	}

    /**
     * Get if property is XML or String based
     * 
     * @param strKey	the key to check
     * @return true if XML, false if String
     */
    //////////////////////////////////////////////////////////////////
	protected boolean isXMLProperty(String strKey)
	{
    	boolean	fXML	= false;
    	
    	// Exactly three keys are stored as XML: report XML, input XML and result setup.
    	if(ProfileModel.PROP_REPORT_XML.equals(strKey))
		{
			fXML = true;
		}
		else if(ProfileModel.PROP_INPUT_XML.equals(strKey))
		{
			fXML = true;
		}
		else if(ProfileModel.PROP_RESULT_SETUP.equals(strKey))
		{
			fXML = true;
		}
    	
    	return(fXML);
	}
	
	/**
     * Load the dynamic values as stored per call
     * 
     * @return Map with dynamic values as key and value
     */
    //////////////////////////////////////////////////////////////////
	protected Map<String, String> loadDynamicValues(IMacroParser parser, LogListener logger)
    {
        String				strXML				= getProp(ProfileModel.PROP_INPUT_XML); 
        Document 			doc					= null;
        Element				elRoot				= null;
        NodeList 			lstParam			= null;
        String				strKey				= null;
        String				strValue			= null;

        // Always returns a map, which is empty when nothing could be read.
        Map<String, String>	hsInput 			= new HashMap<String, String>();
        
    	try
        {
			if(logger != null && logger.isLogging(Level.FINER))
			{
				logger.log(Level.FINER, "Getting dynamic values from XML: <br />"+LUtil.string2safeXMLLog(strXML));
			}
	        
	        //Parse XML		
	        doc = strXML == null ? null : LUtil.getXMLDocument("<root>"+strXML+"</root>", false);
	        // With no input XML, doc is null, so this throws inside the try and the empty catch
	        // returns the map as it stands; a parse failure behaves the same way, but entries
	        // added before a later failure are kept.
	        elRoot = doc.getDocumentElement();
	
	        //Find all input parameters
	        lstParam = (NodeList)LUtil.getXPathResult(elRoot, "//"+"inputParam", null, XPathConstants.NODESET);
	        // "//inputParam" matches inputParam elements at any depth under the wrapping root.
	        for(int iParamM=lstParam.getLength(), iParam=0; iParam<iParamM; iParam++)
	        {
	        	// A STRING XPath result is an empty string when the child element is missing, so a
	        	// key or value can be empty but never null here.
	        	strKey = (String)LUtil.getXPathResult((Element)lstParam.item(iParam), "./inputParamKey", null, XPathConstants.STRING);
	        	strValue = (String)LUtil.getXPathResult((Element)lstParam.item(iParam), "./inputParamValue", null, XPathConstants.STRING);            	

        		// Macros are resolved in both the key and the value.
        		if(parser != null)
    			{
	        		//Add macro info
        			strKey = parser.parseMacro(strKey);
        			strValue = parser.parseMacro(strValue);
    			}
        		// If two params resolve to the same key, the later one overwrites the earlier.
        		hsInput.put(strKey, strValue);
	        }
    	}
        catch(Exception e)
        {
        }
        strXML = null;
        doc = null;
        elRoot = null;
        lstParam = null;
        strKey = null;
        strValue = null;
    	
        return(hsInput);
    }

}
