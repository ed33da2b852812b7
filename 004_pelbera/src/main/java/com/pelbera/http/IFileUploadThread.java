/*
 * Thread-like view the upload manager uses: name, state, start, and the started and active flags.
 */
package com.pelbera.http;

public interface IFileUploadThread {
    public String getName();
    
    public IHttpRequest getRequest();
	
	public Thread.State getState();
	
	public boolean isActive();
	
    public boolean isStarted();
    
    public void start();
}
