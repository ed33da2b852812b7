/*
 * Checked exception that pairs a numeric result code from the constants below with a message,
 * keeping the code for callers through getResult().
 */
package se.obmevo.external.pdftoolbox;

public class CallasException extends Exception {
	private static final long	serialVersionUID				= 1L;

	// xml: 100-199
	public static final int		NO_VALID_LICENSE					= 100;
	public static final int		CLI_PARAMETER_ERROR					= 101;
	public static final int		CLI_SYNTAX_ERROR					= 102;
	public static final int		CLI_INTERNAL_ERROR					= 103;
	public static final int		CLI_FILE_COULD_NOT_BE_OPENED		= 104;
	public static final int		CLI_FILE_ENCRYPTED					= 105;
	public static final int		CLI_FILE_COULD_NOT_BE_SAVED			= 106;

	// java: 200-299

	public static final int		DESTINATION_ROOT_FOLDER_NOT_FOUND	= 201;

	public static final int		MACRO								= 202;

	public static final int		FILE_COULD_NOT_BE_WRITTEN			= 203;

	// cargo: 300-399
	public static final int		CARGO_INTERNAL_ERROR				= 301;

	public static final int		CARGO_JOB_COULD_NOT_BE_CREATED		= 302;

	// 400 -> file related errors
	public static final int		DESTINATION_FILE_ERROR				= 401;

	// fields
	protected int				miResult;

	// constructor

	public CallasException(int iResult, String strMessage) {
		// The code is put in front of the message text, so code 104 with message "x" reads "104:
		// x" in logs and stack traces.
		super(iResult + ": " + strMessage);
		miResult = iResult;
	}

	// properties
	public final int getResult() {
		return miResult;
	}

}
