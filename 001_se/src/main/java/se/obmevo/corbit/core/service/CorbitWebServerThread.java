package se.obmevo.corbit.core.service;

import java.io.File;
import java.util.logging.Level;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.jasper.servlet.JspServlet;

import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.util.ServerPropertiesManager;
import se.obmevo.corbit.www.CorbitServlet;
import se.obmevo.core.LUtil;

/**
 * The CorbitWebServerThread is responsible for setting up local representation of Tomcat and a CorbitServlet
 */
public class CorbitWebServerThread extends ACorbitServiceThread
{
    /**
     * Created lazily by getTomcat so setup, start and stop all act on the same instance.
     */
    private Tomcat mtomcat;
    private org.apache.catalina.Wrapper mwrapperFileTrainService;

    // Creates a new web server service thread instance
    public CorbitWebServerThread(CorbitWebServer service)
    {
        super(service);
    }

    // Starts the internal web server
    @Override
    protected void doStart() throws LifecycleException
    {
        getTomcat().start();
    }

    // Sets up the internal web server
    @Override
    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    protected void doSetup()
    {
        String strServletName;
        int iPort;
        File base;
        Context rootCtx;
        Connector conn;

        strServletName = "CorbitServlet";

        // Read configured port number
        iPort = CorbitServer.getPrefManager().getIntProperty("www.port", 1976);
        // Sets the port of the default HTTP connector; it stays active even when SSL is
        // configured.
        getTomcat().setPort(iPort);

        // Set Tomcat root folder
        base = ServerPropertiesManager.getRootFolder();

        // Creates the web server folder if not existing
        base = new File(base, "_www");
        LUtil.mkdirs(base, "755", this);

        // Sets available web server folder
        getTomcat().setBaseDir(base.getPath());

        if(isLogging(Level.INFO))
        {
            log(Level.INFO, "Web server will use <b>" + base.getPath() + "</b> as root folder");
        }

        // In case a ssl keystore have been configured then
        // use ssl enabled connector
        conn = null;

        // An empty keystore file setting, the default, means plain HTTP only; any value adds an
        // HTTPS connector next to the HTTP one.
        if(!CorbitServer.getPrefManager().getProperty("www.ssl.keystoreFile", "").isEmpty())
        {
            conn = getSslConnector();

            // Requests that need a secure channel on the HTTP port are redirected to the SSL port,
            // for example 1976 to 3443 with defaults. getConnector makes the HTTP connector only
            // while the service has none, so it comes before the SSL one is added.
            getTomcat().getConnector().setRedirectPort(conn.getPort());
            getTomcat().getService().addConnector(conn);

            if(isLogging(Level.INFO))
            {
                log(Level.INFO, "Has connector <b>" + conn.getScheme() + "://" + getTomcat().getServer().getAddress() + ":" + conn.getPort() + "/" +
                    strServletName + "</b>");
            }
        }
        // If ssl keystore isn't configured then use
        // standard connector
        else
        {
            if(isLogging(Level.INFO))
            {
                log(Level.INFO, "Has connector <b>http://" + getTomcat().getServer().getAddress() + ":" + iPort + "/" + strServletName + "</b>");
            }
        }

        // The root context uses the "_www" folder as document base, so JSP files placed there are
        // served.
        rootCtx = getTomcat().addContext("/", base.getAbsolutePath());

        if(isLogging(Level.INFO))
        {
            log(Level.INFO, "Web server adds Corbit web server application");
        }

        org.apache.catalina.Wrapper wrapper = Tomcat.addServlet(rootCtx, "JSPServlet", new JspServlet());
        // Initialised when the context starts: Tomcat's background thread calls the JSP servlet from then on.
        wrapper.setLoadOnStartup(1);

        CorbitServlet corbitServlet = new CorbitServlet((CorbitWebServer)getService());
        wrapper = Tomcat.addServlet(rootCtx, strServletName, corbitServlet);
        setWrapper(wrapper);

        rootCtx.addServletMapping("*.jsp", "JSPServlet");
        rootCtx.addServletMapping("/" + strServletName, strServletName);
        rootCtx.addServletMapping("/", strServletName);

        if(isLogging(Level.INFO))
        {
            log(Level.INFO, "Web server base is <b>" + rootCtx.getDocBase() + "</b>");
        }

        // Free pointers
        rootCtx = null;
    }

    // Shuts down the internal web server
    @Override
    protected void doStop()
    {
        try
        {
            // destroy is called before stop; the stop call afterwards is still attempted and its
            // failure only logged.
            getTomcat().destroy();
        }
        catch(LifecycleException e)
        {
            if(isLogging(Level.SEVERE))
            {
                log(Level.SEVERE, "Web server could not be destroyed", e);
            }
        }

        try
        {
            getTomcat().stop();
        }
        catch(LifecycleException e)
        {
            if(isLogging(Level.SEVERE))
            {
                log(Level.SEVERE, "Web server could not be stopped", e);
            }
        }
    }

    // Returns a configured instance of org.apache.catalina.connector.Connector for the CorbitServlet with default settings
    private static Connector getDefaultConnector()
    {
        Connector connector;
        connector = new Connector();

        int iPort = CorbitServer.getPrefManager().getIntProperty("www.port", 1976);
        connector.setPort(iPort);
        connector.setSecure(false);
        connector.setScheme("http");
        connector.setAttribute("clientAuth", "false");
        connector.setAttribute("protocol", "HTTP/1.1");
        connector.setAttribute("maxThreads", "200");
        // This second "protocol" value replaces the "HTTP/1.1" set two lines above.
        connector.setAttribute("protocol", "org.apache.coyote.http11.Http11Protocol");

        return connector;
    }

    // Creates and returns the local Tomcat instance
    private Tomcat getTomcat()
    {
        if(mtomcat == null)
        {
            mtomcat = new Tomcat();
        }

        return mtomcat;
    }

    // Returns a configured instance of org.apache.catalina.connector.Connector for the CorbitServlet with ssl enabled
    private static Connector getSslConnector()
    {
        String strKeyAlias;
        String strKeyPass;
        String strKeyType;
        String strKeyFile;
        Connector connector;
        int iPort;

        connector = new Connector();

        // Retrieve user configurations for secure connection properties
        iPort = CorbitServer.getPrefManager().getIntProperty("www.ssl.port", 3443);
        strKeyAlias = CorbitServer.getPrefManager().getProperty("www.ssl.keyAlias", "corbit");
        strKeyPass = CorbitServer.getPrefManager().getProperty("www.ssl.keystorePass", "password");
        strKeyType = CorbitServer.getPrefManager().getProperty("www.ssl.keystoreType", "PKCS12");
        strKeyFile = CorbitServer.getPrefManager().getProperty("www.ssl.keystoreFile", ServerPropertiesManager.DEFAULT_WWW_SSL_KEYFILE);

        connector.setPort(iPort);
        connector.setSecure(true);
        connector.setScheme("https");
        connector.setAttribute("keyAlias", strKeyAlias);
        connector.setAttribute("keystorePass", strKeyPass);
        connector.setAttribute("keystoreType", strKeyType);
        connector.setAttribute("keystoreFile", strKeyFile);
        connector.setAttribute("clientAuth", "false");
        connector.setAttribute("protocol", "HTTP/1.1");
        connector.setAttribute("sslProtocol", "TLS");
        connector.setAttribute("maxThreads", "200");
        // Replaces the earlier "protocol" value with the APR connector, which needs the native
        // Tomcat library at runtime.
        connector.setAttribute("protocol", "org.apache.coyote.http11.Http11AprProtocol");
        connector.setAttribute("SSLEnabled", true);

        return connector;
    }

    // Returns the CorbitServlet wrapper
    private Wrapper getWrapper()
    {
        return mwrapperFileTrainService;
    }

    // Sets the CorbitServlet wrapper
    private void setWrapper(Wrapper wrapper)
    {
        mwrapperFileTrainService = wrapper;
    }
}
