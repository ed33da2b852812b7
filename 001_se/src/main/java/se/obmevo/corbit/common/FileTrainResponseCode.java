/*
 * Maps response codes between integers and constants: 0 is OK and -1 is UNKNOWN_ERROR.
 */
package se.obmevo.corbit.common;

public enum FileTrainResponseCode {
	OK(0),
	
	UNKNOWN_ERROR(-1);
	
	public static FileTrainResponseCode getResponseCode(int iCode) {
		switch (iCode) {
		case -1 :
			return UNKNOWN_ERROR;
		case 0 :
			return OK;
		}
		// Any other integer gives null.
		return null;
	}

	private int miCode;

	FileTrainResponseCode(int iCode) {
		miCode = iCode;
	}

	public int getCode() {
		return miCode;
	}
}
