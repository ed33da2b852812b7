package se.obmevo.external.pitstop;

// The class that hold constant values available for setting up PitStop
public class PitStopConstants
{
    // all actions available for this
    public static final String CERTIFIED_PDF_ACTION_MAKE_UNCERTIFIED = "MakeUncertified";
    public static final String CERTIFIED_PDF_ACTION_MAKE_CERTIFIED = "MakeCertified";
    /**
     * The action string differs from the constant name: it is "KeepStatusUnchanged", not
     * "KeepUnchanged".
     */
    public static final String CERTIFIED_PDF_ACTION_KEEP_UNCHANGED = "KeepStatusUnchanged";
    
    // the default action to perform
    public static final String CERTIFIED_PDF_ACTION_DEFAULT = CERTIFIED_PDF_ACTION_MAKE_UNCERTIFIED;
    
    
    /**
     * File name patterns built from the %F% and %E% placeholders; for example the original file
     * gets "_orig" inserted between them.
     */
    public static final String DEFAULT_ORIGINAL_FILE_NAME = "%F%_orig%E%";
    public static final String DEFAULT_RESULT_FILE_NAME = "%F%%E%";
    public static final String DEFAULT_REPORT_FILE_NAME = "%F%_log%E%";
    
}
