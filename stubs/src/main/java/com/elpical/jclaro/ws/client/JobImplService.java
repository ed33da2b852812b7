/*
 * Plain stand-in for the SOAP client of the Claro image server (se.obmevo.claro.ClaroBridge); the
 * client library and the server are commercial and cannot be had. The port keeps its request
 * settings; every call to the server fails as with a server that cannot be reached.
 */
package com.elpical.jclaro.ws.client;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * The job service described by the WSDL at a Claro server's address.
 */
public class JobImplService
{
	private URL murlWSDL;

	public JobImplService(URL urlWSDL, QName name)
	{
		murlWSDL = urlWSDL;
	}

	/** A port that is also the BindingProvider holding its request settings. */
	public JobImpl getJobImplPort(WebServiceFeature... rgfeature)
	{
		Map<String, Object> mapRequest = new HashMap<String, Object>();

		return (JobImpl)Proxy.newProxyInstance(JobImpl.class.getClassLoader(), new Class<?>[] { JobImpl.class, BindingProvider.class }, (proxy, method, rgarg) -> {
			if ("getRequestContext".equals(method.getName()))
				return mapRequest;
			throw new WebServiceException("No Claro server can be reached at " + murlWSDL);
		});
	}
}
