/*
 * Describes the web service to its base class by supplying a fixed service name, log ID, log
 * folder and log file name. It also supplies a factory that binds a new CorbitWebServerThread to
 * this service.
 */
package se.obmevo.corbit.core.service;

/**
 * The CorbitWebServer is responsible for serving CorbitServlet requests through Tomcat
 */
public class CorbitWebServer extends ACorbitService
{
    public static final String SERVICE_NAME = "Web Service";
    public static final String LOG_ID = "CorbitWebServer";
    public static final String LOG_FOLDER = "service/www";
    public static final String LOG_FILE_NAME = "WebServer";

    @Override
    protected ACorbitServiceThread createThread()
    {
        return new CorbitWebServerThread(this);
    }

    @Override
    public String getLogFileName()
    {
        return LOG_FILE_NAME;
    }

    @Override
    public String getLogFolder()
    {
        return LOG_FOLDER;
    }

    @Override
    public String getLogID()
    {
        return LOG_ID;
    }

    @Override
    public String getServiceName()
    {
        return SERVICE_NAME;
    }

    /**
     * Nothing is released here when the thread closes.
     */
    @Override
    protected void threadClosing(ACorbitServiceThread thr)
    {
    }
}
