package se.obmevo.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.logging.Level;

import javax.net.ssl.X509TrustManager;

import se.obmevo.core.LUtil;

/**
 * Delegates server checks to the wrapped trust manager while keeping the last chain seen.
 */
public class LTrustManager implements X509TrustManager {

    private X509TrustManager mparent;
    private X509Certificate[] mchain;

    public LTrustManager(X509TrustManager tm) {
        mparent = tm;
    }

    /**
     * Used for server validation only; client checks are not supported.
     */
    public void checkClientTrusted(X509Certificate[] chain, String string) throws CertificateException {
        throw new UnsupportedOperationException();
    }

    public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
        // Recorded before validation so the chain is available even when validation throws.
        mchain = chain;
        try {
            mparent.checkServerTrusted(chain, type);
        } catch (CertificateException e) {
            if (LUtil.isLogging(Level.SEVERE))
                LUtil.log(Level.SEVERE,
                          "Certificate error when checking SSL server<br />"
                          + "Chain: <font color=#0000ff>" + Arrays.toString(chain) + "</font>"
                          + "<br />" + "Auth type: " + type,
                          e);
            // Rethrown so the handshake still fails on an untrusted chain.
            throw e;
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        throw new UnsupportedOperationException();
    }

    public X509Certificate[] getChain() {
        return mchain;
    }

}
