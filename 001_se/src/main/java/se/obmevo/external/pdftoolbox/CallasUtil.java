package se.obmevo.external.pdftoolbox;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.ProcessResponse;
import se.obmevo.core.LUtil;

/**
* The class controlling the execution from callas
*
*/
//////////////////////////////////////////////////////////////////////
public class CallasUtil 
{
    /**
     * Constructor, taking the pdfToolbox tool,
     * containing the path variables for callas
     * 
     * @param plugin The tool, containing
     * 						the callas variable paths
     */
    //////////////////////////////////////////////////////////////////
	public CallasUtil(CallasPDFToolbox plugin)
	{
		String				strCallasExecutable 		= null;
		String				strCallasProfilesFolder 	= null;
		
		//Get the paths
        strCallasProfilesFolder = plugin.getProfilePath();
        strCallasExecutable = plugin.getExecutablePath();
        
        //Store
		if(strCallasExecutable != null)
		{
			// Each field stays null when the plugin returns null for it.
			this.CALLAS_EXECUTABLE = strCallasExecutable;
		}
		if(strCallasProfilesFolder != null)
		{
			this.CALLAS_PROFILES_FOLDER = strCallasProfilesFolder;
		}
	}
    
    /**
     * Check if the callas executable exists and collect the profiles
     * 
     * @return null if the executable doesn't exist or on error,
     * 			otherwise the list of profile paths
     */
    //////////////////////////////////////////////////////////////////
    public final List<String> checkCallas()
    {
    	List<String>		vProfile 			= null;
    	File 				fileExe 			= null;
    	File 				fileProfiles 		= null;
    	
    	try
    	{
			// A null path makes the File constructor throw, and the catch turns that into a null
			// result.
			fileExe = new File(this.CALLAS_EXECUTABLE);
			fileProfiles = new File(this.CALLAS_PROFILES_FOLDER);

    		//If the executable exists, read all profiles
    		if(fileExe.exists())
    		{
    			// The list is created only when the executable exists. Null means not found or an
    			// error, and an empty list means no profiles were found.
    			vProfile = new ArrayList<String>();
    			getProfiles(vProfile, fileProfiles);
    		}
    	}
    	catch(Exception e)
    	{
    	}
    	
    	fileExe = null;
    	fileProfiles = null;

    	return(vProfile);
    }
    
    /**
     * Check how the callas profile works
     * 
     * @param strProfilePath				The profile to check
     * @return null if error, 			
     * 			otherwise map with input parameters
     */
    //////////////////////////////////////////////////////////////////
    public final Map<String, String> checkCallasProfile(String strProfilePath, LogListener logger)
    {
    	Map<String, String>		hsInput 			= null;
    	String[]				rgstrParam 			= new String[1];
    	CallasResponse			response 			= null;
    	String 					strOut 				= null;
    	String 					strTmp 				= null;
    	StringTokenizer 		tokenRow 			= null;
    	StringTokenizer 		token 				= null;
    	String 					strKey 				= null;
    	String 					strValue 			= null;
    	int 					iIndex 				= -1;
    	
    	// The command becomes the executable, --listvariables, and then the quoted profile path.
    	rgstrParam[0] = "--listvariables"; 
    	try
    	{
    		response = runCommand(false, rgstrParam, logger, quoteArgument(strProfilePath));

    		// The map is created only after the command returns. If runCommand throws, null is
    		// returned; otherwise the map is non-null and may be empty.
    		hsInput = new HashMap<String, String>();    		
    		strOut = response != null ? response.getProcessOutput() : null;

    		if(logger != null && logger.isLogging(Level.FINER))
    		{
        		logger.log(Level.FINER, "Loading callas pdfToolbox profile <b>"+strProfilePath+"</b>");
    		}
	        if(strOut != null)
	        {
	        	//Rows are tab separated, a row starting with "Variable"
	        	//is followed by the key and the value
		        iIndex = strOut.indexOf("Variable");
		    	// Parsing starts at the first occurrence of "Variable", so any earlier output is
		    	// ignored.
		    	if(iIndex != -1)
		    	{
		    		strTmp = strOut.substring(iIndex);
		    		tokenRow = new StringTokenizer(strTmp, "\n");
		    		while(tokenRow.hasMoreTokens())
		    		{
		    			// Each line is split on tabs. A "Variable" cell takes the next two cells
		    			// as key and value, so "Variable\tname\tx" stores name -> x.
		    			token = new StringTokenizer(tokenRow.nextToken(), "\t");
		    			while(token.hasMoreTokens())
		    			{
		    				//Try read next token in try catch block
		    				//if no more tokens the exception is caught
		    				try
		    				{
		    					strTmp = token.nextToken();
		    					if(strTmp.equals("Variable"))
		    					{
		    						// A row that ends early throws NoSuchElementException, which
		    						// is caught below. That row then stores nothing, and the loop
		    						// ends because no tokens remain.
		    						strKey = token.nextToken();
			        				strValue = token.nextToken();
					        		if(logger != null && logger.isLogging(Level.FINER))
					        		{
					            		logger.log(Level.FINER, "Found dynamic value in callas pdfToolbox profile, <b>"+strKey+": "+strValue+"</b>");
					        		}
					        		//Store
			        				hsInput.put(strKey, strValue);
		    					}
		    				}
		    				catch(Exception e)
		    				{
		    				}
		    			}
		    		}
		    	}
	        }
    	}
    	catch(Exception e)
        {
    		if(logger != null && logger.isLogging(Level.SEVERE))
    		{
        		logger.log(Level.SEVERE, "Could not load callas pdfToolbox profile", e);
    		}
        }
    	rgstrParam = null;
    	response = null;
    	strOut = null;
    	strTmp = null;
    	token = null;
    	strKey = null;
    	strValue = null;
    	
		return(hsInput);
    }
    
    /**
     * Execute the callas CLI on the given file.
     * 
     * @param filePDF	The file
     * @param rgstrParam	Additional CLI parameters
     * @param logger		The logger
     * @return The response, null if the file has no local file
     * @throws CallasException		If any exception is caught,
     * 								an exception is thrown with an message describing the fault
     */
    //////////////////////////////////////////////////////////////////
    public final CallasResponse executeCLI(IFileItem filePDF, String[] rgstrParam, LogListener logger) throws CallasException
    {
    	CallasResponse 	response 			= null;
   
    	//No events needed
		filePDF.addLocalFileListener(null);
		// The local file is checked while the listener is registered. The listener is removed
		// again after the command runs.
		if(filePDF.hasLocalFile())
		{
    		//Last option contains the input PDF path
    		response = runCommand(false, rgstrParam, logger, quoteArgument(filePDF.getLocalFile().getPath()));
		}
		filePDF.removeLocalFileListener(null);
	
		// Null when the item has no local file.
		return(response);
    }

    /**
     * Execute the callas CLI on the given file using the given profile.
     * 
     * @param strProfilePath	The absolute path to the profile
     * @param filePDF	The file
     * @param rgstrParam 	Additional parameters, null if no parameters are used
     * @param logger		The logger
     * @return The response, null if the file has no local file
     * @throws CallasException		If any exception is caught,
     * 								an exception is thrown with an message describing the fault
     */
    //////////////////////////////////////////////////////////////////
    public final CallasResponse executeProfileCLI(String strProfilePath, IFileItem filePDF, String[] rgstrParam, LogListener logger) throws CallasException
    {
    	CallasResponse 		response 			= null;
    	
    	if(logger != null && logger.isLogging(Level.FINER))
		{
    		logger.log(Level.FINER, "Executing calls profile CLI with profile path: <b>"+strProfilePath+"</b> --> <b>"+getCLIPath(strProfilePath)+"</b>");
		}
    	
    	//No events needed
		filePDF.addLocalFileListener(null);
		if(filePDF.hasLocalFile())
		{
    		//Profile path followed by the input PDF path
    		response = runCommand(true, rgstrParam, logger, quoteArgument(getCLIPath(strProfilePath)), quoteArgument(filePDF.getLocalFile().getPath()));
		}
		filePDF.removeLocalFileListener(null);
		
		return(response);
    }

	/**
	 * Get path to be used in callas CLI, currently
	 * the path is returned unchanged
	 * @param str	the path
	 * @return the path for the CLI
	 */
    //////////////////////////////////////////////////////////////////
	public static final String getCLIPath(String str)
	{
    	// Identity mapping. Profile, output file and output folder paths pass through here, but
    	// the input PDF path does not.
    	return(str);
	}

    /**
     * Quote a single argument for the shell script
     */
    //////////////////////////////////////////////////////////////////
	private static String quoteArgument(String str)
	{
		// Wraps the string in single quotes and turns each embedded quote into '\'' (close,
		// escaped quote, reopen). For example, it's becomes 'it'\''s'.
		return("'"+str.replace("'", "'\\''")+"'");
	}
    
    /**
     * Collect the paths of all profiles (.kfpx)
     * below the given folder
     */
    //////////////////////////////////////////////////////////////////
    private final void getProfiles(List<String> vProfile, File file)
    {
        // File.list returns null for a missing folder, a plain file or an I/O error, and that is
        // treated as empty.
        String[] 	rgstr 			= file.list();
        File 		fileTmp 		= null;
        int 		iM 				= rgstr == null ? 0 : rgstr.length;

        for(int i=0; i<iM; i++)
        {
        	fileTmp = new File(file, rgstr[i]);
        	//If directory, recursively collect profiles
            if(fileTmp.isDirectory())
        	{
        		// Subfolders are searched at any depth.
        		getProfiles(vProfile, fileTmp);
        	}
        	else
        	{
        		// The match is case-sensitive, so ".KFPX" files are not collected.
        		if(rgstr[i].endsWith(".kfpx"))
        		{
		       		vProfile.add(fileTmp.getPath());
        		}
        	}
        }
        rgstr = null;
        fileTmp = null;
    }
    
    /**
     * Returns the state of the calls server
     */
    //////////////////////////////////////////////////////////////////
    public final CallasResponse getStatus()throws CallasException
    {
    	CallasResponse response = null;
    	
    	// Runs without extra options or logging; "--status" is the only argument.
    	response = runCommand(false, null, null, "--status");
    	
    	return(response);
    }
    
    /**
     * Run the commands
     * 
     * @param fProfileRun	If a profile is run (not used)
     * @param rgstrParamExtra The additional parameters
     * @param logger	The log listener
     * @param rgstr The parameters added after the additional parameters
     * @return The response
     */
    //////////////////////////////////////////////////////////////////
    private final CallasResponse runCommand(boolean fProfileRun, String[] rgstrParamExtra, LogListener logger, String ... rgstr)throws CallasException
    {
		String[] 		rgstrCommand		= null;
		ProcessResponse	processResponse		= null;
		String 			strRes 				= null;
		int				iProcessOutput		= -1;
		String 			strErr 				= null;
		String 			strCommand 			= "";
		List<String> 	vCmd 				= new ArrayList<String>();
		CallasResponse	response			= null; 

		try
    	{		
			// The executable is double quoted because everything is joined into one script line.
			// Every other argument must arrive already quoted.
			vCmd.add("\""+new File(this.CALLAS_EXECUTABLE).getPath()+"\"");

			//Add additional parameters, to run
			for(int i=0; i<(rgstrParamExtra == null ? 0 : rgstrParamExtra.length); i++)
        	{
    			// Null and empty entries are dropped, so callers can pass optional slots without
    			// filtering them first.
    			if(rgstrParamExtra[i] != null && rgstrParamExtra[i].length() > 0)
    			{
            		vCmd.add(rgstrParamExtra[i]);
    			}
        	}
			//Add additional parameters, to run
			for(int i=0; i<(rgstr == null ? 0 : rgstr.length); i++)
        	{
    			if(rgstr[i] != null && rgstr[i].length() > 0)
    			{
            		vCmd.add(rgstr[i]);
    			}
        	}
    		//Create array of command
    		rgstrCommand = new String[vCmd.size()]; 
    		for(int i=0; i<rgstrCommand.length; i++)
    		{
    			rgstrCommand[i] = vCmd.get(i);
    		}
    		
    		//Create string of command
    		for(int i=0; i<rgstrCommand.length; i++)
    		{
    			// Arguments are joined with single spaces. This string is what the script runs,
    			// and it is also what the log and the response record.
    			strCommand += (i == 0 ? "" : " ")+rgstrCommand[i];
    		}

    		if(logger != null && logger.isLogging(Level.FINER))
    		{
        		logger.log(Level.FINER, "Running callas command: <b>"+strCommand+"</b>");
    		}

    		//OSX different execution
    		if(LUtil.OSX)
    		{
    			// On macOS the script first unsets CFProcessPath and then runs the command as the
    			// next line in the same script.
    			processResponse = LUtil.runCommandInFile(logger, Arrays.asList(new String[]{"unset CFProcessPath", strCommand}));
	    	}
    		else
    		{
    			//Run the command into a bash script
    			processResponse = LUtil.runCommandInFile(logger, Arrays.asList(new String[]{strCommand}));
    		}
    		
    		// -200 is used when there is no process response. -1 remains if an exception occurs
    		// before this line.
    		iProcessOutput = processResponse == null ? -200 : processResponse.getProcessResult();
    		strRes = processResponse == null ? "" : processResponse.getOutput();
    		strErr = processResponse == null ? "" : processResponse.getError();

    		if(logger != null && logger.isLogging(Level.FINER))
    		{
	            logger.log
	            (
	                Level.FINER,
	                "callas execution<br />" +
	                "Command: <b>"+strCommand+"</b>"+
	                "<br />Process result: <b>"+iProcessOutput+"</b>"+
	                //If no output, show a dash, otherwise actual log
	                "<br />Output: <b>"+(strRes == null || strRes.length() < 1 ? "-" : strRes)+"</b>"+
	                "<br />Error: <b>"+(strErr == null || strErr.length() < 1 ? "-" : strErr)+"</b>"
	            );
    		}
    	}
		catch(Exception e)
		{
    		// Exceptions are logged, not rethrown. A response is still built from whatever values
    		// were reached, for example -1 with null output.
    		if(logger != null && logger.isLogging(Level.SEVERE))
    		{
    			//Log
                logger.log
	            (
	                Level.SEVERE,
	                "Error running callas command: <b>"+strCommand+"</b>", e
	            );
    		}
		}
		
		//Create response
		response = new CallasResponse(strCommand, iProcessOutput, strRes, strErr);
			
		//Clean
		rgstrCommand	= null;
		processResponse	= null;
		strCommand		= null;
		
		//Return response
    	return(response);
    }

    /**
     * Thread for reading the process results
     *
     */
    //////////////////////////////////////////////////////////////////
    public static class ProcessReader extends Thread
    {
        //////////////////////////////////////////////////////////////
        // Members
        //////////////////////////////////////////////////////////////
        StringBuffer 	mstr;
        BufferedReader 	mreader;
        
        /**
         * Constructor
         * 
         * @param strName	the thread name
         * @param reader	the buffered reader to listen from
         */
        //////////////////////////////////////////////////////////////
    	public ProcessReader(String strName, BufferedReader reader)
        {
            super(LUtil.getMainThreadGroup(), strName);
            // Daemon thread, so a reader still blocked on its stream does not keep the JVM
            // running.
            setDaemon(true);
            this.mstr = new StringBuffer();
            this.mreader = reader;
        }
    	
    	/**
    	 * Get listened string
    	 * 
    	 * @return the string
    	 */
    	///////////////////////////////////////////////////////////
        public String getString()
        {
            // Reading before the thread ends can return partial output; join the thread first to
            // get the full text.
            return this.mstr.toString();
        }
        
        /**
         * Listen on process reader
         */
        ////////////////////////////////////////////////////////////
        @Override
		public void run()
        {
            String  strLine     = null;
            boolean fFirst      = true;
            
            try
            {
                while((strLine = this.mreader.readLine()) != null)
                {
                    // Lines are joined with \n and there is no trailing newline. readLine drops
                    // the original terminators, so \r\n also becomes \n.
                    this.mstr.append((fFirst ? "" : "\n")+strLine);
                    fFirst = false;
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
            	//Cleanup
            	try{this.mreader.close();}catch(Exception e){}
            }
        }
    }
    
    //////////////////////////////////////////////////////////////////
    //	Members
    //////////////////////////////////////////////////////////////////
    private String CALLAS_EXECUTABLE = null;
    private String CALLAS_PROFILES_FOLDER = null;    
 }
