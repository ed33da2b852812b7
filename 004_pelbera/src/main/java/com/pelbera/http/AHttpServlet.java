/*
 * Servlet base that builds its file upload manager through the subclass on first use and reuses
 * that instance afterwards.
 */
package com.pelbera.http;

import javax.servlet.http.HttpServlet;

public abstract class AHttpServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

	private IFileUploadManager mmgrFileUpload;
	
    protected abstract IFileUploadManager createFileUploadManager();
    
	protected IFileUploadManager getFileUploadManager() {
		// If createFileUploadManager returns null, the field stays null and the next call tries
		// again.
		if (mmgrFileUpload==null) {
			mmgrFileUpload=createFileUploadManager();
		}
		return mmgrFileUpload;
	}
}
