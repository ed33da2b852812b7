/*
 * Thread group tied to one request. getLogger exposes that request's logger to code that has only
 * the group.
 */
package com.pelbera.http;

import com.pelbera.log.ILoggerThreadGroup;

import java.util.logging.Logger;

public class HttpRequestThreadGroup extends ThreadGroup implements ILoggerThreadGroup {
    private IHttpRequest mreq;
    
    public HttpRequestThreadGroup(ThreadGroup parent, IHttpRequest req) {
        super(parent, new StringBuilder("HTTP Request[").append(req).append("]").toString());
        
        mreq=req;
    }
    
    @Override
    public Logger getLogger() {
        // With no request, the logger is null.
        return getRequest()==null?null:getRequest().getLogger();
    }
    
    public IHttpRequest getRequest() {
        return mreq;
    }
    
    public int getThreadCount() {
        int iActive;
        Thread[] rgActive;
        
        iActive=0;
        // enumerate drops threads that do not fit the array, so it gets 100 spare slots. The count
        // includes threads in subgroups and is only a snapshot, since threads start and stop
        // meanwhile.
        rgActive=new Thread[activeCount()+100];
        iActive=enumerate(rgActive, true);
        rgActive=null;
        
        return iActive;
    }
}
