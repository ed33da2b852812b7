/*
 * Connects to a Claro job web service and manages the client ID used with it. getJobImpl builds
 * the SOAP port for a server and port, sets timeouts and stores the server's channel list under
 * getChannelKey. getClientID takes such a port and reuses an ID cached in one text file per
 * internal ID, asking the server for a new ID only when none can be read.
 */
package se.obmevo.claro;

import com.elpical.jclaro.ws.client.JobImpl;
import com.elpical.jclaro.ws.client.JobImplService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.MTOMFeature;

import se.obmevo.core.LUtil;

public class ClaroBridge {

    public static String getClientID(JobImpl claroJob, File fileCacheFolder, String strInternalID) throws MalformedURLException {

	String strClientID = null;

	// Cachat klient-id läses från fil om det finns
	File fileClientID = new File(fileCacheFolder, "FT-claro-clid-" + strInternalID + ".txt");
	if (fileClientID.exists())
	    try {
		BufferedReader reader = new BufferedReader(new FileReader(fileClientID));
		// The first line must look like clid=<id>; an empty file or a line without clid= throws,
		// is caught, and leaves strClientID null so a new ID is fetched.
		String[] rgFileContent = reader.readLine().split("clid=");
		strClientID = rgFileContent[1];
		reader.close();
		reader = null;
		rgFileContent = null;
	    } catch (Exception e) {
	    }

	// A cached ID is checked with the server instead of being fetched again; a failed cache write
	// below is ignored and the ID is still returned.
	if (strClientID == null) {
	    strClientID = claroJob.getClientID();

	    try {
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileClientID));
		writer.write("clid=" + strClientID + "\n");
		writer.close();
		writer = null;
	    } catch (Exception e) {
	    }
	} else
	    claroJob.checkClientID(strClientID);

	return (strClientID);
    }

    public static final String getChannelKey(String strServer, int iPort) {
	// E.g. srv and 8080 give Claro.channelList.srv:8080.
	return ("Claro.channelList." + strServer + ":" + iPort);
    }

    public static JobImpl getJobImpl(String strServer, int iPort, boolean fMTOM) throws MalformedURLException {

	URL url = null;
	URL baseUrl = null;
	JobImplService service = null;
	JobImpl claroJob = null;

	baseUrl = JobImplService.class.getResource(".");
	url = new URL(baseUrl, "http://" + strServer + ":" + iPort + "/jclarojaxws/job?wsdl");

	service = new JobImplService(url, new QName("http://server.ws.jclaro.elpical.com/", "JobImplService"));

	if (fMTOM)
	    claroJob = service.getJobImplPort(new MTOMFeature(true, 8000));
	else
	    claroJob = service.getJobImplPort();

	if (claroJob != null) {

	    // Sätt timeouts för anslutning och anrop
	    Map<String, Object> ctxt = ((BindingProvider) claroJob).getRequestContext();
	    // Both the JDK-internal and the standalone JAX-WS property names get 5000 ms, so the
	    // timeouts apply under either runtime.
	    ctxt.put("com.sun.xml.internal.ws.connect.timeout", 5000);
	    ctxt.put("com.sun.xml.internal.ws.request.timeout", 5000);
	    ctxt.put("com.sun.xml.ws.connect.timeout", 5000);
	    ctxt.put("com.sun.xml.ws.request.timeout", 5000);
	    ctxt = null;

	    List<String> lstChannel = claroJob.getChannels();
	    LUtil.put(getChannelKey(strServer, iPort), lstChannel);
	    lstChannel = null;
	}

	url = null;
	baseUrl = null;
	service = null;

	return (claroJob);
    }
}
