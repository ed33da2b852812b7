package se.obmevo.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

/**
 * A class that deals with SSL communication.
 */
public class LSSLUtil {

    /** The trust provider id. */
    public static final String TRUST_PROVIDER_ID = "LTrustProvider";
    
    /** The algorithm. */
    public static final String TRUST_PROVIDER_ALG = "LALG";
    
    /**
     * Register the specified certificates by adding them to the truststore on this
     * computer.
     * @param <CODE>vcert</CODE> A list containing the certificates.
     * @param <CODE>strHost</CODE> The hostname to use for each certificate alias.
     * @param <CODE>strPassword</CODE> The truststore password.
     * @param <CODE>logger</CODE> The logger.
     * @exception <CODE>KeyStoreException</CODE> Could not encode the certificates.
     * @exception <CODE>NoSuchAlgorithmException</CODE> Could not encode the certificates.
     * @exception <CODE>CertificateException</CODE> Could not encode the certificates.
     * @exception <CODE>IOException</CODE> Could not store or access the truststore file.
     */
    public static final void acceptCertificates(List<X509Certificate> vcert, String strHost,
                                                String strPassword, LogListener logger)
        throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {

        // An empty or null list returns before any keystore is opened, so nothing is written.
        if (vcert == null || vcert.size() < 1)
            return;

        // Certificates are added to a copy of the local keystore, falling back on the system
        // keystore, so the written file holds the existing entries plus the new ones.
        File                  file = getLocalKeystoreFile();
        if (!file.exists())
            file = getSystemKeystoreFile();
        KeyStore               ks = getKeyStore(file, strPassword);
        String          strAlias = null;
        OutputStream        out = null;
        // The null check here can never be true because of the early return above.
        int       iM = (vcert == null ? 0 : vcert.size());

        try {
            for (int i = 0; i < iM; i++) {
                // Aliases are the host plus a 1-based position, e.g. "example.org-1",
                // "example.org-2"; accepting for the same host again overwrites the entries with
                // those aliases.
                strAlias = strHost + "-" + (i + 1);
                ks.setCertificateEntry(strAlias, vcert.get(i));
                
            }
            if (logger != null)
                logger.log(Level.FINER, "Accepting certificates to file " + getLocalKeystoreFile().getAbsolutePath());
            // The result always goes to the local keystore file in the cache folder, never back to
            // the system file that was read.
            out = new FileOutputStream(getLocalKeystoreFile());
            // The truststore password is used both to unlock the source store and to protect the
            // written one.
            ks.store(out, strPassword.toCharArray());
            out.close();
        }
        finally {
            file = null; ks = null; strAlias = null;
            out = null;
        }
        
    }
    
     /**
      * Adds a certificate to the specified keystore file.
     * @param <CODE>keystore</CODE> Keystore file
     * @param <CODE>keystorePassword</CODE> Password for keystore
     * @param <CODE>alias</CODE> The alias
     * @param <CODE>cert</CODE> The certificate
      *
      */
    public static void addToKeyStore(File keystore, char[] keystorePassword, String alias, Certificate cert) {
        try {
            // Create the keystore
            KeyStore keystoreObject = KeyStore.getInstance(KeyStore.getDefaultType());
            // Load
            FileInputStream fis = new FileInputStream(keystore);
            // The keystore file must already exist; a missing file raises an exception that reaches
            // the caller, and nothing is added.
            keystoreObject.load(fis, keystorePassword);
            fis.close();
            // Set the certificate
            keystoreObject.setCertificateEntry(alias, cert);
            // Persist new keystore
            FileOutputStream fos = new FileOutputStream(keystore);
            // Storing rewrites the whole file with the loaded entries plus the new alias; an
            // existing alias is replaced.
            keystoreObject.store(fos, keystorePassword);
            fos.close();
        } catch (CertificateException ce) {
            throw new IllegalStateException("Could not add the certificate to " + keystore, ce);
        } catch (NoSuchAlgorithmException nsae) {
            throw new IllegalStateException("Could not add the certificate to " + keystore, nsae);
        } catch (KeyStoreException kse) {
            throw new IllegalStateException("Could not add the certificate to " + keystore, kse);
        } catch (IOException e) {
            throw new IllegalStateException("Could not add the certificate to " + keystore, e);
        }
    }
    
         
    /**
     * Check whether an SSL connection is allowed to the specified host and port.
     * @param <CODE>strHost</CODE> The host.
     * @param <CODE>iPort</CODE> The port.
     * @param <CODE>strPassword</CODE> The trusstore password.
     * @param <CODE>logger</CODE> The logger.
     * @exception <CODE>KeyStoreException</CODE> Could not encode the certificates.
     * @exception <CODE>NoSuchAlgorithmException</CODE> Could not encode the certificates.
     * @exception <CODE>IOException</CODE> Could not store or access the truststore file.
     * @exception <CODE>CertificateException</CODE> Could not encode the certificates.
     * @exception <CODE>KeyManagementException</CODE> Could not encode the certificates.
     * @return A list of the certificates that the host uses, or <CODE>null</CODE> if the connection is allowed and was made successfully.  
     */
    public static X509Certificate[] checkSSLConnection(
                                        String strHost, int iPort, String strPassword, LogListener logger)
        
        throws KeyStoreException, NoSuchAlgorithmException, IOException, CertificateException,
               KeyManagementException {

        // First find local key store, falling back on the system key store
        File                                       file = getLocalKeystoreFile();
        // The local store, once written by acceptCertificates, takes precedence over the system
        // store.
        if (!file.exists())
            file = getSystemKeystoreFile();
        KeyStore                                     ks = getKeyStore(file, strPassword);
        SSLContext                             context = null;
        TrustManagerFactory                        tmf = null;
        X509TrustManager       defaultTrustManager = null;
        LTrustManager                              tm = null;
        SSLSocketFactory factory = null;
        SSLSocket socket = null;
        X509Certificate[] chain = null;
        boolean fCertOk = false;

        try {
            // Create default SSL Socket factory
            context = SSLContext.getInstance("TLS");
            // The returned provider array is not used.
            Security.getProviders();
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            // Only the first trust manager from the factory is wrapped; the cast assumes it is an
            // X509TrustManager.
            defaultTrustManager = (X509TrustManager)tmf.getTrustManagers()[0];
            // The wrapper records the server chain even when validation fails, which is how the
            // chain is returned below.
            tm = new LTrustManager(defaultTrustManager);
            // No key managers are given, so no client certificate is presented.
            context.init(null, new TrustManager[] { tm }, null);
            factory = context.getSocketFactory();
            // Connect
            socket = (SSLSocket) factory.createSocket(strHost, iPort);
            // Ten-second read timeout so a stalled handshake does not block forever.
            socket.setSoTimeout(10000);
            try {
            	socket.startHandshake();
            	socket.close();
                if (logger != null)
                	logger.log(Level.FINER, "Checking SSL connection to " + strHost + ":" + iPort + " using certificate file " + file.getAbsolutePath() + ". The connection has a valid certificate");
                fCertOk = true;
            }
            catch (SSLException e) {
            	if (logger != null)
            		logger.log(Level.FINER, "Checking SSL connection to " + strHost + ":" + iPort + " using certificate file " + file.getAbsolutePath() + ". No valid certificate found");
            }
            // A null result means the certificate was trusted; a non-null result is the chain to
            // offer for acceptance.
            if (!fCertOk) {
            	chain = tm.getChain();
            	// The chain can be null if the handshake failed before the server certificate was
            	// checked.
            	if (chain == null && logger != null)
            		logger.log(Level.FINER, "Could not obtain server certificate chain");
            }

        } finally {
            file = null; ks = null;
            context = null; tmf = null;
            defaultTrustManager = null; tm = null;
            factory = null; socket = null;
        }
        
        return chain;

    }

    /** Return the cache folder path. */
    private static File getCacheFolder() {

        File fileResult = null;
        String                               strTmp = null;

        // Use appropriate path
        if (LUtil.WIN) {
            strTmp = LUtil.getSystemEnvironmentValue("LOCALAPPDATA");
            fileResult = ((strTmp == null || strTmp.length() <= 0) ? null :
                         new File(new File(strTmp, "Obmevo"), "Cache"));
        } else {
            // Outside Windows a macOS-style cache path under the home directory is used.
            fileResult = new File(System.getProperty("user.home"), "Library/Caches/Obmevo" );
        }

        // Create if needed
        if (fileResult != null)
            fileResult.mkdirs();
        
        // Check
        if (fileResult == null || !fileResult.exists() || !fileResult.isDirectory() || !fileResult.canWrite())
            fileResult = new File(System.getProperty("user.home"));

        // Return
        return fileResult;
        
    }

    /**
     * Returns the local keystore file that certificates will be acccepted into.
     */
    private static final File getLocalKeystoreFile() {
        // The same file name as the JRE's optional jssecacerts, but kept in the cache folder.
        File file = new File(getCacheFolder(), "jssecacerts");
        if (LUtil.isLogging(Level.FINER))
            LUtil.log(Level.FINER, "Local keystore file: " + file.getPath());
        return file;
    }
    
    /**
     * Return a keystore.
     * @param <CODE>file</CODE> The file.
     * @param <CODE>strPassword</CODE> THe password.
     * @throws KeyStoreException Key store could not be read or unlcoked with the password.
     * @throws IOException The file could not be read.
     * @throws NoSuchAlgorithmException The necessary algortith was not found.
     * @throws CertificateException The certificate could be ready.
     */
    private static final KeyStore getKeyStore(File file, String strPassword) throws KeyStoreException, IOException,
        NoSuchAlgorithmException, CertificateException {
        
        InputStream                   in = null;
        KeyStore                      ks = null;

        try {
            in = new FileInputStream(file);
                ks = KeyStore.getInstance(KeyStore.getDefaultType());
                // Throws if the password does not unlock the store.
                ks.load(in, strPassword.toCharArray());
                in.close(); in = null;
        }
        finally {
            in = null;
        }
        return ks;
    }

    /**
     * Returnes the aliases in the keystore.
     * @param <CODE>file</CODE> The file.
     * @param <CODE>strPassword</CODE> THe password.
     * @throws KeyStoreException Key store could not be read or unlcoked with the password.
     * @throws IOException The file could not be read.
     * @throws NoSuchAlgorithmException The necessary algortith was not found.
     * @throws CertificateException The certificate could be ready.
     */
    public static Enumeration<String> getKeyStoreAliases(File file, String strPassword) throws KeyStoreException,
        NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore ks = getKeyStore(file, strPassword);
        Enumeration<String> enm = ks.aliases();
        // The enumeration reflects the store as loaded now; later writes to the file are not seen.
        return enm;
    }

    /**
     * Return the truststore SSL socket factory.
     * @param <CODE>strPassword</CODE> The truststore password.
     * @return <CODE>SSLSocketFactory</CODE> according to the truststore.
     * @exception <CODE>KeyManagementException</CODE> Could not encode the certificates.
     * @exception <CODE>NoSuchAlgorithmException</CODE> Could not encode the certificates.
     * @exception <CODE>KeyStoreException</CODE> Could not encode the certificates.
     * @exception <CODE>CertificateException</CODE> Could not encode the certificates.
     * @exception <CODE>IOException</CODE> Could not store or access the truststore file.
     */
    public static SSLSocketFactory getSSLFactory(String strPassword) throws KeyManagementException,
        NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        
        // First find local key store, falling back on the system key store
        File                                       file = getLocalKeystoreFile();
        // Same store selection as checkSSLConnection, so the factory trusts whatever
        // acceptCertificates has written.
        if (!file.exists())
            file = getSystemKeystoreFile();
        KeyStore                                     ks = getKeyStore(file, strPassword);
        SSLContext                             context = null;
        TrustManagerFactory                        tmf = null;
        X509TrustManager       defaultTrustManager = null;
        LTrustManager                              tm = null;
        SSLSocketFactory                      factory = null;

        try {
            // Create default SSL Socket factory
            context = SSLContext.getInstance("TLS");
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            defaultTrustManager = (X509TrustManager)tmf.getTrustManagers()[0];
            tm = new LTrustManager(defaultTrustManager);
            context.init(null, new TrustManager[] { tm }, null);
            factory = context.getSocketFactory();
        } finally {
            file = null; ks = null;
            context = null; tmf = null;
            defaultTrustManager = null; tm = null;
        }
        
        // Connections from this factory fail on untrusted certificates; the wrapper only records
        // the chain.
        return factory;
        
    }
    
    /**
     * Returns the system keystore file.
     */
    private static final File getSystemKeystoreFile() {

        File file = null;
        File dir = null;
        char SEP = File.separatorChar;
        
        // First look for key store file under java home
        dir = new File(System.getProperty("java.home") + SEP + "lib"
            + SEP + "security");
        file = new File(dir, "jssecacerts");
        // The JRE's jssecacerts, when present, is preferred over cacerts.
        if (!(file.isFile()))
            file = new File(dir, "cacerts");

        // If no readable system store exists, the cache-folder file is returned even though it may
        // not exist, and loading it will fail.
        if (file == null || !file.exists() || !file.isFile() || !file.canRead())
            file = new File(getCacheFolder(), "jssecacerts");

        if (LUtil.isLogging(Level.FINER))
            LUtil.log(Level.FINER, "System keystore file: " + file.getPath());
        
        return file;
        
    }

}
