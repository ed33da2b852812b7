/*
 * Gives a manager its own lazily created logger, registered under a random UUID in a log folder
 * built from the escaped manager name, and routes log calls to it.
 */
package se.obmevo.corbit.core.util;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerManagerDelegate implements IServerManager
{
    private Logger mlogger;
    private String mstrLoggerID;
    private String mstrManagerLogName;
    
    public ServerManagerDelegate(String strManagerLogName)
    {
    	mstrManagerLogName = strManagerLogName;
    }
    
    protected Logger createLogger() 
    {
        return LogUtil.addLogger(getLoggerID(), "manager/"+StringUtil.folderNameEscape(mstrManagerLogName), "_manager");
    }
    
    /**
     * Unregisters and clears the logger; a later getLogger registers a fresh one under the same
     * kept ID.
     */
    protected void finalizeLogger() 
    {
        if (mlogger != null) {
            LogUtil.removeLogger(getLoggerID());
        }                      
        mlogger = null;
    }       
    
    @Override
	public Logger getLogger() 
    { 
        if (mlogger == null) {
            mlogger = createLogger(); 
        }
        
        return mlogger;
    }  
    
    @Override
	public String getLoggerID() 
    {
        // Generated once, so re-created loggers reuse this ID.
        if (mstrLoggerID == null) {
            mstrLoggerID = UUID.randomUUID().toString();
        }
        return mstrLoggerID;
    }   
    
    @Override
	public void	log(Level level, Object... rgMessage) 
    {
        LogUtil.log(getLogger(), this, level, rgMessage);
    }
    
}
