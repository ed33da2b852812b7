package se.obmevo.ssl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;

/**
 * Trust manager factory.
 */
public class LTrustManagerFactory extends TrustManagerFactorySpi {

    /**
     * This factory produces no trust managers and ignores its input.
     */
    protected TrustManager[] engineGetTrustManagers() {
        return null;
    }

    protected void engineInit(KeyStore ks) throws KeyStoreException {
        // Do nothing
    }

    protected void engineInit(ManagerFactoryParameters params) throws InvalidAlgorithmParameterException {
        // Do nothing
    }

    /**
     * The algorithm name under which the provider below registers this factory.
     */
    public static String getAlgorithm() {
        return LSSLUtil.TRUST_PROVIDER_ALG;
    }

}
