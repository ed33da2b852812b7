/*
 * Trust manager factory provider whose init methods ignore their arguments and whose
 * getTrustManagers returns null, so it supplies no trust managers; getAlgorithm only returns the
 * name "LALG".
 */
package com.pelbera.ssl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;

public class BTrustManagerFactory extends TrustManagerFactorySpi {

	@Override
	protected TrustManager[] engineGetTrustManagers() {
		return null;
	}

	@Override
	protected void engineInit(KeyStore keystore) throws KeyStoreException {

	}

	@Override
	protected void engineInit(ManagerFactoryParameters params)
			throws InvalidAlgorithmParameterException {

	}

	public static String getAlgorithm() {
		return "LALG";
	}
}
