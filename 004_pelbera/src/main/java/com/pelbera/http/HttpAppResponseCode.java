/*
 * Application result codes, each bound to an int. getResponseCode maps an int back by a linear
 * search over the values and returns null when nothing matches; for example, 0 gives RESPONSE_OK
 * and 5 gives null.
 */
package com.pelbera.http;

public enum HttpAppResponseCode {

    RESPONSE_OK(0),
	RESPONSE_UNKNOWN_ERROR(-1);
    
    
    public static HttpAppResponseCode getResponseCode(int iCode) {
        HttpAppResponseCode[] rgCode;
        
        rgCode=HttpAppResponseCode.values();
        for (HttpAppResponseCode code:rgCode) {
            if (code.getCode()==iCode) {
                return code;
            }
        }
        return null;
    }
    
	private int miCode;

    private HttpAppResponseCode(int iCode) {
        miCode=iCode;
    }
	
	public int getCode() {
		return miCode;
	}
}
