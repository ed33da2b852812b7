/*
 * Plain stand-in for the SOAP client of the Claro image server (se.obmevo.claro.ClaroBridge); the
 * client library and the server are commercial and cannot be had. The port keeps its request
 * settings; every call to the server fails as with a server that cannot be reached.
 */
package com.elpical.jclaro.ws.client;

import java.util.List;

/**
 * The job service of a Claro server.
 */
public interface JobImpl
{
	String getClientID();

	void checkClientID(String strClientID);

	List<String> getChannels();
}
