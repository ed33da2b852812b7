/*
 * Logs in to and out of a Cargo server by posting multipart form requests over HTTP. Each call
 * builds its own HttpClient with the shared connect timeout FTUtil.CARGO_CALL_TIMEOUT and adds
 * text fields through LUtil. It then executes the post and starts a
 * FTUtil.CargoStringResponseReader, polling it until it stops. cargoLogout sends the session id
 * returned by cargoLogin, so a logout needs the value from an earlier login.
 */
package se.obmevo.corbit.core.util;

import java.io.IOException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClientBuilder;

import se.obmevo.LogListener;
import se.obmevo.cargo.CargoServerResponse;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.core.LUtil;

public class CorbitCargoUtil {
	public static String cargoLogin(String strServer, String strUserName, String strPassword, LogListener logger) throws InterruptedException, IOException, XPathExpressionException, IllegalArgumentException {
		// Initialize transmission components
		HttpClient client = null;
		HttpPost method = null;
		MultipartEntityBuilder entity = null;
		HttpResponse response = null;
		FTUtil.CargoStringResponseReader reader = null;
		String strResponse = null;
		
		CargoServerResponse responseCargo = null;
		String strSUID = null;
		
		// The timeout only covers establishing the connection, and it becomes the default config
		// for every request this client makes.
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(FTUtil.CARGO_CALL_TIMEOUT).build();

		// Create a new HttpClient
		client = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
		// Create a new post
		method = new HttpPost(strServer);
		entity = LUtil.createCargoEntityBuilder(logger);

		// Add the multipart fields
		LUtil.addCargoHttpTextParameter(entity,"cargoRequest", "cargoLogin",  logger);
		LUtil.addCargoHttpTextParameter(entity,"client", "external",  logger);
		LUtil.addCargoHttpTextParameter(entity,"user", strUserName,  logger);
		LUtil.addCargoHttpTextParameter(entity,"pw", strPassword,  logger);

		// Set the multipart entity
		method.setEntity(entity.build());
		// Create the reader
		response = client.execute(method);
		reader = new FTUtil.CargoStringResponseReader(response);

		// Start the transmission
		reader.start();
		// Wait for the transmission to finish
		while (reader.isAlive()) {
			Thread.sleep(10);
		}
		
		strResponse = reader.getResponse();
		// A null or empty body leaves strSUID null, so the caller gets null rather than an
		// exception when the server sends nothing back.
		if(strResponse != null && strResponse.length() > 0) {
			responseCargo = new CargoServerResponse(strResponse);
			// The session id is the suid attribute of a session element anywhere in the response
			// body.
			strSUID = (String)LUtil.getXPathResult(responseCargo.getResponseBodyElement(), "//session/@suid", null, XPathConstants.STRING);
		}
		
		client = null;
		method = null;
		entity = null;
		response = null;
		reader = null;
		responseCargo = null;
		requestConfig = null;
		
		return strSUID;
	}
	
	public static void cargoLogout(String strServer, String strSUID, LogListener logger) throws ClientProtocolException, IOException {
		// Initialize transmission components
		HttpClient client = null;
		HttpPost method = null;
		MultipartEntityBuilder entity = null;
		HttpResponse response = null;
		FTUtil.CargoStringResponseReader reader = null;
		
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(FTUtil.CARGO_CALL_TIMEOUT).build();

		// Without a session id no request is sent, so passing the null from an unsuccessful login
		// does nothing.
		if(strSUID != null && strSUID.length() > 0) {
			// Create a new HttpClient
			client = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
			// Create a new post
			method = new HttpPost(strServer);
			entity = LUtil.createCargoEntityBuilder(logger);

			// Add the multipart fields
			LUtil.addCargoHttpTextParameter(entity,"cargoRequest", "cargoLogout",  logger);
			LUtil.addCargoHttpTextParameter(entity,"suid", strSUID,  logger);

			// Set the multipart entity
			method.setEntity(entity.build());
			// Create the reader
			response = client.execute(method);
			reader = new FTUtil.CargoStringResponseReader(response);

			// Start the transmission
			reader.start();
			// Wait for the transmission to finish
			while (reader.isAlive()) {
				// Unlike cargoLogin, an interrupt here is printed and the loop keeps waiting, so
				// logout does not return until the reader has stopped.
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		client = null;
		method = null;
		entity = null;
		response = null;
		reader = null;
		requestConfig = null;
	}
}
