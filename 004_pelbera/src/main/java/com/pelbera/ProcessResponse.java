package com.pelbera;

/**
 * Immutable results from executing a process.
 */
public class ProcessResponse {

	private int miProcessOutput;
	private String mstrOut;
	private String mstrError;
	
	/**
	 * iProcessOutput is the value getProcessResult() returns; both strings are kept as given, null
	 * included.
	 */
	public ProcessResponse(int iProcessOutput, String strOut, String strError) {
		miProcessOutput = iProcessOutput;
		mstrOut = strOut;
		mstrError = strError;
	}
	
	public String getOutput() {
		return mstrOut;
	}


	/**
	 * Obtain the error message.
	 */
	public String getError() {
		return mstrError;
	}

	
	/**
	 * Get the status from executing the process.
	 */
	public int getProcessResult() {
		return miProcessOutput;
	}
}
