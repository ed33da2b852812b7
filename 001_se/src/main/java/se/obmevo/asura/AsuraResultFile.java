package se.obmevo.asura;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
* This class is a <b>data wrapper</b> to hold information about what to do with any result file output.
* Data includes where to output, what name to use, how to handle files in multiple sub folders and similar.
*/
public class AsuraResultFile
{
    /**
     * Construction sets only the ID; all other fields start from their declared defaults.
     */
    public AsuraResultFile(String strID)
    {
        mstrID = strID;
    }
    /**
    * Copies data from other object to this.
    */
    public void copyFrom(AsuraResultFile file)
    {
        setCopySetup(file.getCopySetup());
        setRootDestination(file.getRootDestination());
        setRouting(file.getRouting());
        setFileName(file.getFileName());
        setFileTag(file.getFileTag());
        
        setOverwrite(file.getOverwrite());
        setKeepFolderStructure(file.getKeepFolderStructure());
        
        setResultFileAddToJob(file.getResultFileAddToJob());
        setResultFileCopyJob(file.getResultFileCopyJob());
        setResultFileIgnore(file.getResultFileIgnore());
        setResultFileReplaceSource(file.getResultFileReplaceSource());
        setResultFileAttachToSource(file.getResultFileAttachToSource());
        setResultFileAttachmentNameToSource(file.getResultFileAttachmentNameToSource());
        setResultFileAttachToResult(file.getResultFileAttachToResult());
        setResultFileAttachmentNameToResult(file.getResultFileAttachmentNameToResult());
        
        setCopyFileProperties(file.getCopyFileProperties());
        
        // Button state and text are copied in one call because the setter takes them as a pair.
        setDownloadButtonEnabled(file.isDownloadButtonEnabled(), file.getDownloadButtonText());
    }
    /**
    * Creates the default list of result file setups, one new object per result ID,
    * with default copy setup, file name and tag, and result files ignored.
    */
    public static List<AsuraResultFile> createDefault() 
    {
        AsuraResultFile data = null;
        List<AsuraResultFile> vdata = new ArrayList<AsuraResultFile>();
        
        int iM = RESULT_ID.length;
        for(int i = 0; i < iM; i++) 
        {
            data = new AsuraResultFile(RESULT_ID[i]);
            data.setCopySetup( DEFAULT_COPY_SETUP[i] );
            data.setFileName( DEFAULT_FILE_NAME );
            data.setFileTag( DEFAULT_FILE_TAG );
            data.setResultFileIgnore(true);
            vdata.add(data);
        }
        data = null;
        return vdata;
    }
    /**
    * Default method to load XML based data and adding to this object.
    * @param strXML The string should always start with the main tag and can be collected from the toString() method.
    */
    public final static AsuraResultFile formatFromXML(String strXML) 
    {
        Document doc = null;
        Element elRoot = null;
        AsuraResultFile data = null;
        String strDuplicateAction = null;
        String strDuplicatePrefix = "";
        String strTmp = null;
        
        // Every field is read in its own try block, so a missing or malformed element leaves only
        // that field at its default while the rest still load. The outer catch of Throwable means
        // a parse failure returns null, or returns a partly filled object if the failure comes
        // after construction.
        try 
        {
            doc = LUtil.getXMLDocument( strXML, false );				
            elRoot = doc.getDocumentElement();
            
            // The ID and copy setup come from attributes on the root element; a missing copy setup
            // falls back to "-1" in its setter.
            data = new AsuraResultFile( LUtil.getNodeAttribute( elRoot, Tag._ATTR_ID_ ) );
            data.setCopySetup( LUtil.getNodeAttribute( elRoot, Tag._ATTR_COPY_ ) );
            
            try { data.setRootDestination( LUtil.getNodeValue( elRoot.getElementsByTagName( Tag._ROOT_DEST_ ).item(0) )); } catch(Exception e) { }
            try { data.setRouting( LUtil.getNodeValue( elRoot.getElementsByTagName( Tag._ROUTING_ ).item(0) )); } catch(Exception e) { }
            try { data.setFileName( LUtil.getNodeValue( elRoot.getElementsByTagName( Tag._FILENAME_ ).item(0) )); } catch(Exception e) { }
            try { data.setFileTag( LUtil.getNodeValue( elRoot.getElementsByTagName( Tag._FILETAG_ ).item(0) )); } catch(Exception e) { }
            // Boolean elements count as true only when their text equals "true" exactly, so any
            // other value, or a missing element, gives false.
            try { data.setKeepFolderStructure( Tag._VALUE_TRUE_.equals( LUtil.getNodeValue( elRoot.getElementsByTagName( Tag._FOLDERSTRUCTURE_ ).item(0) ))); } catch(Exception e) { }
            try { data.setOverwrite( Tag._VALUE_TRUE_.equals( LUtil.getNodeValue( elRoot.getElementsByTagName( Tag._OVERWRITE_ ).item(0) ))); } catch(Exception e) { }
            
            // support for older setup if available
            try { strDuplicateAction = LUtil.getNodeValue( elRoot.getElementsByTagName( Tag._DUPLICATE_ACTION_ ).item(0) ); } catch(Exception e) { }
            // The prefix starts as an empty string, so a missing prefix element still gives a
            // valid suffix with no prefix text.
            try { strDuplicatePrefix = LUtil.getNodeValue( elRoot.getElementsByTagName( Tag._DUPLICATE_PREFIX_ ).item(0) ); } catch(Exception e) { }
            // The legacy duplicate settings are read only when the old action element exists. They
            // are applied after the overwrite flag is read, so a legacy overwrite action turns
            // overwrite on even when the overwrite element says false.
            if( strDuplicateAction != null )
            {
                if( AsuraResultFile.DUPLICATE_OVERWRITE_DEPRECATED.equals(strDuplicateAction) )
                {
                    data.setOverwrite(true);
                }
                else if( AsuraResultFile.DUPLICATE_ADD_NUMBER_DEPRECATED.equals(strDuplicateAction) )
                {
                    strTmp = data.getFileName();
                    
                    // A legacy "add number" action folds a numbered suffix into the file name
                    // pattern, placing it before the extension so the extension stays last. An
                    // empty name gets the full default shape built around %F% and %E%.
                    if(strTmp.length() < 1) {
                        data.setFileName("%F%%DUPLICATE_FILE_EXTRA[" + strDuplicatePrefix + "%FREE_INDEX%]%%E%");
                    } else if(strTmp.endsWith("%E%")) {
                        // A pattern ending in the %E% token is cut by three characters, the length
                        // of "%E%", so the suffix lands before it; for example "%F%%E%" with
                        // prefix "_" becomes "%F%%DUPLICATE_FILE_EXTRA[_%FREE_INDEX%]%%E%".
                        data.setFileName( strTmp.substring(0, strTmp.length()-3) + "%DUPLICATE_FILE_EXTRA[" + strDuplicatePrefix + "%FREE_INDEX%]%%E%");		
                    } else {
                        // For a literal extension the last dot is the split point, so
                        // "report.v2.pdf" keeps ".pdf" and gets the suffix after "report.v2".
                        int iIndex = strTmp.lastIndexOf(".");
                        if( iIndex != -1 )
                        {
                            data.setFileName( strTmp.substring(0, iIndex) + "%DUPLICATE_FILE_EXTRA[" + strDuplicatePrefix + "%FREE_INDEX%]%" + strTmp.substring(iIndex) );
                        }
                        else
                        {
                            // With no dot at all the suffix is simply appended at the end of the
                            // name.
                            data.setFileName(strTmp + "%DUPLICATE_FILE_EXTRA[" + strDuplicatePrefix + "%FREE_INDEX%]%");
                        }
                    }
                }
            }
            
            // Result flags are attributes on the first result element; if that element is absent,
            // every flag in this group keeps its default of false.
            try { data.setResultFileAddToJob( Tag._VALUE_TRUE_.equals( LUtil.getNodeAttribute( elRoot.getElementsByTagName( Tag._RESULT_ )
                        .item(0), Tag._ADD_JOB_ ))); } catch(Exception e) { }
            try { data.setResultFileCopyJob( Tag._VALUE_TRUE_.equals( LUtil.getNodeAttribute( elRoot.getElementsByTagName( Tag._RESULT_ )
                        .item(0), Tag._COPY_JOB_ ))); } catch(Exception e) { }
            try { data.setResultFileIgnore( Tag._VALUE_TRUE_.equals( LUtil.getNodeAttribute( elRoot.getElementsByTagName( Tag._RESULT_ )
                        .item(0), Tag._IGNORE_RESULT_ ))); } catch(Exception e) { }
            try { data.setResultFileReplaceSource( Tag._VALUE_TRUE_.equals( LUtil.getNodeAttribute( elRoot.getElementsByTagName( Tag._RESULT_ )
                        .item(0), Tag._REPLACE_SOURCE_ ))); } catch(Exception e) { }
            
            // The attach flag and its attachment name share one try block. If the flag is read but
            // the name element is missing, the flag is still kept and the name stays null, which
            // the getter reports as "".
            try 
            { 
                data.setResultFileAttachToSource( Tag._VALUE_TRUE_.equals( LUtil.getNodeAttribute( elRoot.getElementsByTagName( Tag._RESULT_ )
                            .item(0), Tag._ATTACH_SOURCE_ )));
                data.setResultFileAttachmentNameToSource( LUtil.getNodeValue( ((Element)elRoot.getElementsByTagName( Tag._RESULT_ )
                            .item(0)).getElementsByTagName( Tag._ATTACHMENT_NAME_SOURCE_ ).item(0) ));
            } 
            catch(Exception e) { }
            try 
            { 
                data.setResultFileAttachToResult( Tag._VALUE_TRUE_.equals( LUtil.getNodeAttribute( elRoot.getElementsByTagName( Tag._RESULT_ )
                            .item(0), Tag._ATTACH_RESULT_ )));				
                data.setResultFileAttachmentNameToResult( LUtil.getNodeValue( ((Element)elRoot.getElementsByTagName( Tag._RESULT_ )
                            .item(0)).getElementsByTagName( Tag._ATTACHMENT_NAME_RESULT_ ).item(0) ));
                            } 
                            catch(Exception e) { }
            try { data.setCopyFileProperties(  Tag._VALUE_TRUE_.equals( LUtil.getNodeAttribute( elRoot.getElementsByTagName( Tag._RESULT_ )
                            .item(0), Tag._COPY_PROPERTIES_ ))); } catch(Exception e) { }
            // Enabled state and button text are set together, so a missing text element leaves
            // both unchanged even when the attribute is present.
            try 
            { 
                data.setDownloadButtonEnabled(  Tag._VALUE_TRUE_.equals( LUtil.getNodeAttribute( elRoot.getElementsByTagName( Tag._RESULT_ )
                            .item(0), Tag._ALLOWDOWNLOAD_ )),   
                        LUtil.getNodeValue( ((Element)elRoot.getElementsByTagName( Tag._RESULT_ )
                        .item(0)).getElementsByTagName( Tag._DOWNLOADBUTTONTEXT_ ).item(0) ));
                        } 
                        catch(Exception e) { } 
                        
                        } 
                        catch(Throwable e) 
                        { 
                        }
                        doc = null;
                        elRoot = null;
                        strDuplicateAction = null;
                        strDuplicatePrefix = null;
                        strTmp = null;
                        return data;
                        }
                        /**
                        * Gets if post copy properties will be applied or not to any result file.
                        */
                        public boolean getCopyFileProperties() 
                        { 
                            return mfCopyFileProperties; 
                        }
                        /**
                        * Gets where the result set will be sent to.
                        */
                        public String getCopySetup() 
                        { 
                            return mstrCopySetup; 
                        }
                        /**
                        * Gets the button text for automatic download of result files.
                        */
                        public String getDownloadButtonText() 
                        { 
                            return mstrDownloadButtonText; 
                        }
                        /**
                        * Gets the file name, tags and other internal short codes for handling copy of result set to destination.
                        */
                        public String getFileName() 
                        { 
                            return mstrFileName; 
                        }
                        /**
                        * Gets optional tags to add to file name if available.
                        */
                        public String getFileTag() 
                        { 
                            return mstrFileTag; 
                        }
                        /**
                        * Gets the designated unique ID for this object.
                        */
                        public String getID() 
                        { 
                            return mstrID; 
                        }
                        /**
                        *Gets if sub folder structure should be kept on copy command or not.
                        */
                        public boolean getKeepFolderStructure() 
                        { 
                            return mfKeepFolderStructure; 
                        }
                        /**
                        * Gets the tag name of this object.
                        */
                        public final static String getMainTagName() 
                        { 
                            return Tag._RESULTFILEOUTPUT_; 
                        }
                        /**
                        * Gets if existing files will be overwritten or not.
                        */
                        public boolean getOverwrite() 
                        { 
                            return mfOverwrite; 
                        }
                        /**
                        * Gets if files should be added to report job object or not.
                        */
                        public boolean getResultFileAddToJob() 
                                        { 
                            return mfAddResultToJob; 
                        }
                        /**
                        * Gets the attachment name used when attaching to result email, empty if not set.
                        */
                        public String getResultFileAttachmentNameToResult() 
                        { 
                            return mstrAttachmentNameResult==null ? "" : mstrAttachmentNameResult; 
                        }
                        /**
                        * Gets the attachment name used when attaching to source email, empty if not set.
                        */
                        public String getResultFileAttachmentNameToSource() 
                        { 
                            return mstrAttachmentNameSource==null ? "" : mstrAttachmentNameSource; 
                        }
                        /**
                        * Gets if original email should be attached to new result email or not.
                        */
                        public boolean getResultFileAttachToResult() 
                        { 
                            return mfAttachToResult; 
                        }
                        /**
                        * Gets if original email should be attached to its new result email or not.
                        */
                        public boolean getResultFileAttachToSource() 
                        { 
                            return mfAttachToSource; 
                        }
                        /**
                        * Gets if result files should be forwarded to the queue manager to handle job copied or not.
                        */
                        public boolean getResultFileCopyJob() 
                        { 
                            return mfResultCopyJob; 
                        }
                        /**
                        * Gets if any result file created should be ignored or not.
                        */
                        public boolean getResultFileIgnore() 
                        { 
                            return mfIgnoreResult; 
                        }
                        /**
                        * Gets if the original source file should be replaced by a new result file or not.
                        */
                        public boolean getResultFileReplaceSource() 
                        { 
                            return mfResultReplaceSource; 
                        }
                        /**
                        * Gets the main root path of where the result set will be sent to.
                        */
                        public String getRootDestination() 
                        { 
                            return mstrDestinationRoot; 
                        }
                        /**
                        * Gets any sub folder destination or not (if available will be added to root path).
                        */
                        public String getRouting() 
                        { 
                            return mstrDestinationRouting; 
                        }
                        /**
                        * Gets if download button will be active for any result file.
                        */
                        public boolean isDownloadButtonEnabled() 
                        { 
                            return mfDownloadEnabled; 
                        }
                        /**
                        * Static method that checks if a list of this object contains simple setup or not.
                        * NOTE stops checking on first find that is not supported setup.
                        */
                        public final static boolean isSimpleSetup(List<AsuraResultFile> v)
                        {
                            boolean fSimple = true;
                            // A null or empty list counts as simple.
                            int iM = (v==null) ? 0 : v.size();
                            
                            for(int i = 0; i < iM; i++)
                            {
                                fSimple = fSimple && AsuraResultFile.isSimpleSetup( v.get(i) );
                                if(!fSimple) break;
                            }
                            return fSimple;
                        }	
                        /**
                        * Static method that checks if a data item is simple setup or not.
                        */
                        public final static boolean isSimpleSetup(AsuraResultFile data)
                        {
                            boolean fSimple = false;
                            String strID = data.getID();
                            
                            for(int i = 0; i < RESULT_ID.length; i++)
                            {
                                if( RESULT_ID[i].equals(strID) )
                                {
                                    fSimple = DEFAULT_COPY_SETUP[i].equals( data.getCopySetup() );
                                    if( fSimple && DEFAULT_COPY_SETUP[i].equals("-1") )
                                    {
                                        fSimple = fSimple && data.getFileName().equals(DEFAULT_FILE_NAME);
                                        // Routing is never null here because its setter stores ""
                                        // for null.
                                        fSimple = fSimple && data.getRouting().length() == 0;
                                    }
                                    break;
                                }
                            }
                            strID = null;
                            return fSimple;
                        }
                        /**
                        * Sets if post copy properties should be applied or not to any result file.
                        */
                        public void setCopyFileProperties(boolean f) 
                        { 
                            mfCopyFileProperties = f; 
                        }
                        /**
                        * Sets where the result set will be sent to.
                        */
                        public void setCopySetup(String str) 
                        { 
                            // A null copy setup is stored as "-1", which matches the declared
                            // default, so the getter never returns null.
                            mstrCopySetup = (str==null) ? "-1" : str; 
                        }
                        /**
                        * Sets if download button will be active for any result file together with download button text.
                        */
                        public void setDownloadButtonEnabled(boolean f, String strButtonText) 
                        { 
                            mfDownloadEnabled = f; 
                            mstrDownloadButtonText = strButtonText; 
                        }
                        /**
                        * Sets the file name, tags and other internal short codes for handling copy of result set to destination.
                        */
                        public void setFileName(String str) 
                        { 
                            // Null is stored as "", so callers can call string methods on the
                            // result without a null check.
                            mstrFileName = (str==null) ? "" : str; 
                        }
                        /**
                        * Sets optional tags to add to file name.
                        */
                        public void setFileTag(String str) 
                        { 
                            mstrFileTag = (str==null) ? "" : str; 
                        }
                        /**
                        *Sets if sub folder structure should be kept on copy command or not.
                        */
                        public void setKeepFolderStructure(boolean f) 
                        { 
                            mfKeepFolderStructure = f; 
                        }
                        /**
                        * Sets if existing files should be overwritten or not.
                        */
                        public void setOverwrite(boolean f) 
                        { 
                            mfOverwrite = f; 
                        }
                        /**
                        * Sets if files should be added to report job object or not.
                        */
                        public void setResultFileAddToJob(boolean f) 
                                        { 
                            mfAddResultToJob = f; 
                        }
                        /**
                        * Sets the attachment name used when attaching to result email.
                        */
                        public void setResultFileAttachmentNameToResult(String str) 
                        { 
                            mstrAttachmentNameResult = str; 
                        }
                        /**
                        * Sets the attachment name used when attaching to source email.
                        */
                        public void setResultFileAttachmentNameToSource(String str) 
                        { 
                            mstrAttachmentNameSource = str; 
                        }
                        /**
                        * Sets if original email should be attached to new result email or not.
                        */
                        public void setResultFileAttachToResult(boolean f) 
                        { 
                            mfAttachToResult = f; 
                        }
                        /**
                        * Sets if original email should be attached to its new result email or not.
                        */
                        public void setResultFileAttachToSource(boolean f) 
                        { 
                            mfAttachToSource = f; 
                        }
                        /**
                        * Sets if result files should be forwarded to the queue manager to handle job copied or not.
                        */
                        public void setResultFileCopyJob(boolean f) 
                        { 
                            mfResultCopyJob = f; 
                        }
                        /**
                        * Sets if any result file created should be ignored or not.
                        */
                        public void setResultFileIgnore(boolean f) 
                        { 
                            mfIgnoreResult= f; 
                        }
                        /**
                        * Sets if the original source file should be replaced by a new result file or not.
                        */
                        public void setResultFileReplaceSource(boolean f) 
                        { 
                            mfResultReplaceSource = f; 
                        }
                        /**
                        * Sets the main root path of where the result set will be sent to.
                        */
                        public void setRootDestination(String str) 
                        { 
                            mstrDestinationRoot = (str==null) ? "" : str; 
                        }
                        /**
                        *Sets any sub folder destination or not (if available will be added to root path).
                        */
                        public void setRouting(String str) 
                        { 
                            mstrDestinationRouting = (str==null) ? "" : str; 
                        }
                        
                        @Override
                        public String toString() 
                        { 
                            return toXML(); 
                        }
                        /**
                        * XML branch of this class to a single element within upper node.
                        */
                        public String toXML() 
                        {
                            StringBuffer str = new StringBuffer();
                            
                            str.append("<" + getMainTagName() );
                            str.append(" " + Tag._ATTR_ID_ + "=\"" + getID() + "\"");			
                            str.append(" " + Tag._ATTR_COPY_ + "=\"" + getCopySetup() + "\">");
                            
                            str.append("<" + Tag._ROOT_DEST_ + "><![CDATA[" + getRootDestination() + "]]></" + Tag._ROOT_DEST_ + ">");
                            str.append("<" + Tag._ROUTING_ + "><![CDATA[" + getRouting() + "]]></" + Tag._ROUTING_ + ">");
                            str.append("<" + Tag._FILENAME_ + "><![CDATA[" + getFileName() + "]]></" + Tag._FILENAME_ + ">");			
                            str.append("<" + Tag._FILETAG_ + "><![CDATA[" + getFileTag() + "]]></" + Tag._FILETAG_ + ">");
                            
                            str.append("<" + Tag._OVERWRITE_ + ">" + getOverwrite() + "</" + Tag._OVERWRITE_ + ">");
                            str.append("<" + Tag._FOLDERSTRUCTURE_ + ">" + getKeepFolderStructure() + "</" + Tag._FOLDERSTRUCTURE_ + ">");
                            
                            str.append("<" + Tag._RESULT_ + " " + Tag._ADD_JOB_ + "=\"" + getResultFileAddToJob() + 
                                    "\" " + Tag._COPY_JOB_ + "=\"" + getResultFileCopyJob() + 
                                    "\" " + Tag._IGNORE_RESULT_ + "=\"" + getResultFileIgnore() + "\"" );				
                            str.append(" " + Tag._COPY_PROPERTIES_ + "=\"" + getCopyFileProperties() + "\"" );
                            str.append(" " + Tag._ATTACH_SOURCE_ + "=\"" + getResultFileAttachToSource() + "\"" );
                            str.append(" " + Tag._ATTACH_RESULT_ + "=\"" + getResultFileAttachToResult() + "\"" );				
                            str.append(" " + Tag._REPLACE_SOURCE_ + "=\"" + getResultFileReplaceSource() + "\"" );
                            str.append(" " + Tag._ALLOWDOWNLOAD_ + "=\"" + isDownloadButtonEnabled() + "\"" );
                            
                            str.append(" >");				
                            // A null button text is written as the literal "null" inside CDATA,
                            // and would be read back as that text.
                            str.append("<" + Tag._DOWNLOADBUTTONTEXT_ + "><![CDATA[" + getDownloadButtonText()+ "]]></" + Tag._DOWNLOADBUTTONTEXT_ + ">");		
                            str.append("<" + Tag._ATTACHMENT_NAME_SOURCE_ + "><![CDATA[" + getResultFileAttachmentNameToSource() + "]]></" + Tag._ATTACHMENT_NAME_SOURCE_ + ">");				
                            str.append("<" + Tag._ATTACHMENT_NAME_RESULT_ + "><![CDATA[" + getResultFileAttachmentNameToResult() + "]]></" + Tag._ATTACHMENT_NAME_RESULT_ + ">");				
                            str.append("</" + Tag._RESULT_ + ">");				
                            
                            str.append("</" + getMainTagName() + ">");
                            return str.toString();
                        }
                        /** 
                        * Attributes to identify this entry.
                        */
                        protected transient String mstrID = "";
                        /** 
                        * Main destination of result set in root folder.
                        */
                        protected String mstrCopySetup = "-1";
                        /** 
                        * Custom destination of result set with main folder.
                        */
                        protected String mstrDestinationRoot = "";
                        /** 
                        * Default routing destination of result set using tokens.
                        */
                        protected String mstrDestinationRouting = "";
                        /** 
                        * Default file name using tokens.
                        */
                        protected String mstrFileName = "";
                        /** 
                        * Default tagging using tokens.
                        */
                        protected String mstrFileTag = "";
                        /** 
                        * Overwrite existing file or not.
                        */
                        protected boolean mfOverwrite = false;
                        /** 
                        * Keep folder structure if copying.
                        */
                        protected boolean mfKeepFolderStructure = false;
                        /**
                        * Post process: replace original email source sending new email task result.
                        */
                        protected boolean mfResultReplaceSource = false;
                        /**
                        * Post process: new result as job log copied to destination.
                        */
                        protected boolean mfResultCopyJob = false;
                        /**
                        * Add new result as job log in the queue.
                        */
                        protected boolean mfAddResultToJob = false;
                        /**
                        * Ignore new result from log in the queue.
                        */
                        protected boolean mfIgnoreResult = false;
                        /**
                        * When sending new email from original source (send email event).
                        */
                        protected boolean mfAttachToSource = false;
                        /**
                         * Null until it is set; the getter reports null as "".
                         */
                        protected String mstrAttachmentNameSource;
                        /**
                        * When sending new email from task result (send email with attachment event).
                        */
                        protected boolean mfAttachToResult = false;
                        protected String mstrAttachmentNameResult;
                        /**
                        * If post copy properties will be applied or not to any result file.
                        */
                        protected boolean mfCopyFileProperties = false;
                        /**
                        * When new task sending you next task can list this file as download button in email.
                        */
                        protected boolean mfDownloadEnabled = false;
                        /**
                        * When new task sending you next task can list this file as download button in email with this custom text.
                        */
                        protected String mstrDownloadButtonText = "";
                        
                        /** 
                        * Default file name pattern using tokens.
                        */
                        public static final String DEFAULT_FILE_NAME = "%F%.pdf";
                        public static final String DEFAULT_FILE_TAG = "";
                        
                        /**
                         * These arrays line up by index with RESULT_ID, which skips "4", so their
                         * keys skip 4 as well.
                         */
                        public static final String[] RESULT_SHORT_NAME = {
                            LUtil.getString("asuraResultShort_0"), 
                            LUtil.getString("asuraResultShort_1"), 
                            LUtil.getString("asuraResultShort_2"), 
                            LUtil.getString("asuraResultShort_3"),
                            LUtil.getString("asuraResultShort_5"), 
                            LUtil.getString("asuraResultShort_6"), 
                            LUtil.getString("asuraResultShort_7"), 
                            LUtil.getString("asuraResultShort_8")
                        };
                        
                        public static final String[] RESULT_LONG_NAME = {
                            LUtil.getString("asuraResultLong_0"), 
                            LUtil.getString("asuraResultLong_1"), 
                            LUtil.getString("asuraResultLong_2"), 
                            LUtil.getString("asuraResultLong_3"),
                            LUtil.getString("asuraResultLong_5"), 
                            LUtil.getString("asuraResultLong_6"), 
                            LUtil.getString("asuraResultLong_7"), 
                            LUtil.getString("asuraResultLong_8")
                        };
                        
                        /**
                         * The ID is stored as a string, so lookups compare by equals and not by
                         * position.
                         */
                        public static final String[] RESULT_ID = {
                            "0", "1", "2", "3","5", "6", "7", "8"
                        };
                        /**
                         * Each entry is the copy setup for the RESULT_ID at the same index; "-1"
                         * here is also the fallback value used by setCopySetup.
                         */
                        public static final String[] DEFAULT_COPY_SETUP = {
                            "-1", "0", "0", "-1","0", "0", "0", "3"
                        };
                        // following is used for standard duplicate
                        // index in settings fields for standard job response
                        public static final int INDEX_SUCCESS = 0;
                        public static final int INDEX_ERROR = 3;
                        
                        // following is still supported in older duplicate object settings field.
                        // deprecated do not use
                        public static final String DUPLICATE_DO_NOTHING_DEPRECATED = "0";
                        public static final String DUPLICATE_CREATE_FOLDER_DEPRECATED = "1";
                        public static final String DUPLICATE_ADD_NUMBER_DEPRECATED = "2";
                        public static final String DUPLICATE_OVERWRITE_DEPRECATED = "3";
                        /**
                        * Unique static private class that collects all tags for this object.
                        */
                        private static class Tag 
                        {	
                            public static final String _RESULT_ = "resultFile";
                            public static final String _RESULTFILEOUTPUT_ = "resultFileOutput";
                            public static final String _ATTR_ID_ = "id";
                            public static final String _ATTR_COPY_ = "copySetup";
                            public static final String _ROOT_DEST_ = "destinationRoot";			
                            public static final String _ROUTING_ = "routing";
                            public static final String _FILENAME_ = "fileName";
                            public static final String _FILETAG_ = "fileTag";
                            public static final String _OVERWRITE_ = "overwrite";
                            public static final String _FOLDERSTRUCTURE_ = "keepFolderStructure";
                            // deprecated for duplicate action
                            public static final String _DUPLICATE_ACTION_ = "duplicateAction";
                            public static final String _DUPLICATE_PREFIX_ = "duplicatePrefix";
                            // new result file actions
                            public static final String _REPLACE_SOURCE_ = "replaceSource";
                            public static final String _COPY_JOB_ = "copyJob";			
                            public static final String _ADD_JOB_ = "addToJob";
                            public static final String _IGNORE_RESULT_ = "ignore";
                            // new file post actions and email attachment				
                            public static final String _COPY_PROPERTIES_ = "copyFileProperties";			
                            public static final String _ATTACH_SOURCE_ = "attachToSource";
                            public static final String _ATTACHMENT_NAME_SOURCE_ = "attachmentNameSource";
                            public static final String _ATTACH_RESULT_ = "attachToResult";
                            public static final String _ATTACHMENT_NAME_RESULT_ = "attachmentNameResult";
                            // new file output in email
                            public static final String _ALLOWDOWNLOAD_ = "allowDownload";
                            public static final String _DOWNLOADBUTTONTEXT_ = "downloadText";
                            // generic value
                            public static final String _VALUE_TRUE_ = "true";
                        }
                    }
