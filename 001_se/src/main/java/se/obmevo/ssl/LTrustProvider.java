package se.obmevo.ssl;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;

/**
 * The SSL trust provider.
 */
public class LTrustProvider extends Provider {

    private static final long serialVersionUID = 1L;

    public LTrustProvider() {

        super( LSSLUtil.TRUST_PROVIDER_ID, 0.1, "Obmevo Trust Provider" );

        AccessController.doPrivileged(
            new PrivilegedAction<Object>() {
                
                public Object run() {
                    // Maps the factory algorithm name to this class so the JCA can instantiate it.
                    put("TrustManagerFactory." + LTrustManagerFactory.getAlgorithm(), LTrustManagerFactory.class.getName());
                    return null;
                }
                
            }
        );
        // Registers only once; the nested construction runs this check again, finds the provider
        // and stops.
        Provider p = Security.getProvider(LSSLUtil.TRUST_PROVIDER_ID);
        if (p == null) {
            Security.insertProviderAt(new LTrustProvider(), 1);
            // Makes this algorithm the default for TrustManagerFactory lookups.
            Security.setProperty("ssl.TrustManagerFactory.algorithm", LSSLUtil.TRUST_PROVIDER_ALG);
        }

    }

}
