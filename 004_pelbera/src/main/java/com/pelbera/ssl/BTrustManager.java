/*
 * Wraps another X509TrustManager and leaves the trust decision to it, while recording the server
 * certificate chain it is shown and logging any rejection. Client checks and accepted issuers
 * throw UnsupportedOperationException.
 */
package com.pelbera.ssl;

import com.pelbera.util.LogUtil;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.logging.Level;

import javax.net.ssl.X509TrustManager;

public class BTrustManager implements X509TrustManager {
	private X509TrustManager mparent; 
	private X509Certificate[] mchain;
	
	public BTrustManager(X509TrustManager tm) {
		mparent = tm;
	}
	
	@Override
	public void checkClientTrusted(
		X509Certificate[] chain, String strAuthType
	) throws CertificateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void checkServerTrusted(
		X509Certificate[] chain, String strAuthType
	) throws CertificateException {
		// Stored before delegating, so getChain returns the chain even after a failed check; each
		// call replaces it.
		mchain = chain;
		try{
			mparent.checkServerTrusted(chain,strAuthType);
		} catch(CertificateException e) {
			LogUtil.log(
				Level.SEVERE,
				"Certificate error when checking SSL server<br />Chain: "+
					"<font color=#0000ff>"+Arrays.toString(chain)+"</font>"+
					"<br />Auth type: "+strAuthType,
				e
			);
			// Rethrown so the handshake still fails.
			throw e;
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		throw new UnsupportedOperationException();
	}

	public X509Certificate[] getChain() {
		return mchain;
	}

}
