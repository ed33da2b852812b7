/*
 * Contract for queueing a request's upload thread and being told when that thread has finished.
 */
package com.pelbera.http;

import java.io.IOException;

public interface IFileUploadManager {
	public IFileUploadThread addUpload(IHttpRequest request)
	throws IOException;
	
	public abstract void fileUploadFinished(IFileUploadThread thr);
}
