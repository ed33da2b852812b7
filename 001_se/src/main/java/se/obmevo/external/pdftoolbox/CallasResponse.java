package se.obmevo.external.pdftoolbox;

public class CallasResponse {
    
    /* The input file */
    protected String mstrIn;
    
    /* The process standard out */
    protected String mstrOut;
    
    /* The process standard error */
    protected String mstrErr;
    
    /* The process response */
    protected int miProcessResponse;
    
    /**
     * The exit code and the captured streams are stored as given, with no checks.
     */
    public CallasResponse(String strIn, int iProcessResponse, String strOut, String strErr) {
        mstrIn = strIn;
        miProcessResponse = iProcessResponse;
        mstrOut = strOut;
        mstrErr = strErr;
    }
    
    /**
     * Get contents of the standard error buffer.
     * 
     * @return The contents of the standard error channel.
     */
    public String getProcessError() {
        return mstrErr;
    }
    
    /**
     * Get the process input file.
     * 
     * @return The process input file.
     */
    public String getProcessInput() {
        return mstrIn;
    }
    
    /**
     * Get contents of the standard out buffer.
     * 
     * @return The contents of the standard out channel.
     */
    public String getProcessOutput() {
        return mstrOut;
    }
    
    /**
     * Get process response status.
     * 
     * @return The process response status.
     */
    public int getProcessResponse() {
        return miProcessResponse;
    }
    
    /**
     * Check if response code represents an error. Error response codes in this
     * context are the codes from 100 to 106, inclusive.
     * 
     * @param iReponse The response code to check.
     * 
     * @return True if the code represents an error. Otherwise false.
     */
    public final static boolean isErrorResponse(int iReponse) {
        // The range 100 to 106 includes both ends; any other code, including negative ones, is not
        // an error.
        if (iReponse >= 100 && iReponse <= 106) {
            return true;
        }
        return false;
    }
    
    /**
     * Null output or error text is shown as an empty string.
     */
    public String toString() {
        return getProcessResponse()+" ("+getProcessInput()+"), OUT: "+(getProcessOutput() == null ? "" : getProcessOutput()) + ", ERR: " + (getProcessError() == null ? "" : getProcessError()); 
    }
}
