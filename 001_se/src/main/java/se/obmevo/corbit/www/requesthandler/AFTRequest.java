/*
 * Base for request handlers. execute stores the incoming request and logs whether it is a local or
 * remote call, then runs the subclass's executeImpl, which reads parameters, the user and the
 * logger through that stored request.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.util.LogUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.www.CorbitHttpRequest;

public abstract class AFTRequest {
    private CorbitHttpRequest mreq;

    public void execute(CorbitHttpRequest req) throws IOException, TransformerException {
        mreq = req;
        log(Level.FINER, req.isLocalCall() ? "Local call" : "Remote call");
        executeImpl();
    }

    protected abstract void executeImpl() throws IOException, TransformerException ;

    /**
     * Returns the default until execute has stored a request.
     */
    public String getParameter(String strKey, String strDefaultValue) {
        return getRequester() == null ? strDefaultValue : getRequester().getParameter(strKey, strDefaultValue);
    }

    public CorbitHttpRequest getRequester() {
        return mreq;
    }

    /**
     * Needs execute to have stored a request first, since the logger is read from it.
     */
    protected void log(Level level, Object... rgMessage) {
        LogUtil.log(getRequester().getLogger(), level, rgMessage);
    }

}
