package com.pelbera.ssl;

import com.pelbera.util.FileUtil;
import com.pelbera.util.LogUtil;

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
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {
	public static final String TRUST_PROVIDER_ALG = "LALG" ;
	public static final String TRUST_PROVIDER_ID = "LTrustProvider";
	
	/**
	 * Adds the given certificates to the system keystore contents and stores the result
	 * in the local keystore file.
	 * @param vcert		certificates to be accepted
	 * @param strHost	certificates host
	 * @param strPassword keystore password
	 * @param logger	logger
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static final void acceptCertificates(
	    List<X509Certificate> vcert,
		String strHost,
		String strPassword, 
        Logger logger
	) throws 
		KeyStoreException, 
		NoSuchAlgorithmException, 
		CertificateException,
		IOException 
	{		
		// An empty or null list leaves both keystore files untouched.
		if (vcert == null || vcert.size() < 1) {
			return;
		}

		File file = getLocalKeystoreFile();
		// Starts from the local keystore, falling back on the system one, so certificates accepted
		// in earlier calls are kept.
		if(!file.exists())
		{
			file = getSystemKeystoreFile();
		}
		KeyStore ks = getKeyStore(file, strPassword );
		
		String strAlias = null;
	    OutputStream out= null;
	    int iM = vcert == null ? 0 : vcert.size();
		
		for (int i = 0; i < iM;i++) {
		    // Aliases are host-1, host-2 and so on; accepting again for the same host replaces
		    // entries at matching indexes.
		    strAlias = strHost+"-"+(i+1);
			ks.setCertificateEntry(
				strAlias, 
				vcert.get(i)
			);
		}

		LogUtil.log(
		    logger,
            Level.FINER, 
            "Accepting certificates to file ",
			getLocalKeystoreFile().getAbsolutePath()
        );
		out = new FileOutputStream(getLocalKeystoreFile());
		// The same password that opened the source keystore protects the written local copy, so
		// later loads must use it.
		ks.store(out, strPassword.toCharArray());
		out.close();		
		
		file = null;
		ks = null;
		strAlias = null;
		out = null;
	}
		
	public static void addToKeyStore(File keystoreFile, char[] keystorePassword, String alias, Certificate cert){
		try {
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream in = new FileInputStream(keystoreFile);
			// A missing file throws above and a wrong password here; either leaves the keystore
			// unchanged and reaches the caller below.
			keystore.load(in, keystorePassword);
			in.close();
			// Add the certificate
			keystore.setCertificateEntry(alias, cert);
			// Save the new keystore contents
			FileOutputStream out = new FileOutputStream(keystoreFile);
			keystore.store(out, keystorePassword);
			out.close();
		} 
		catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
			throw new IllegalStateException("Could not add the certificate to " + keystoreFile, e);
		}
	}
	
    /**
     * Check that the SSL connection is possible with the accepted certificates.
     * @param strHost
     * @param iPort
     * @param strPassword
     * @param logger logger
     * @return certificate chain if the SSL connection is not possible. If it is possible return <code>null</code>.
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws CertificateException
     * @throws KeyManagementException
     */
    public static X509Certificate[] checkSSLConnection(
            String strHost,
            int iPort,
            String strPassword, 
            Logger logger
    ) throws 
        KeyStoreException, 
        NoSuchAlgorithmException, 
        IOException, 
        CertificateException, 
        KeyManagementException 
    {       
        // Prefers the local keystore so certificates accepted earlier are trusted in this check.
        File file = getLocalKeystoreFile();

        // if the local keystore cacerts doesn't exist, use system's one.
        if(!file.exists())
        {
            file = getSystemKeystoreFile();
        }

        KeyStore ks = getKeyStore(file,strPassword);
        SSLContext context = null;
        TrustManagerFactory tmf = null;
        X509TrustManager defaultTrustManager = null;
        BTrustManager tm = null;
        SSLSocketFactory factory = null;
        SSLSocket socket = null;
        X509Certificate [] chain = null;
        boolean fCertOk = false;

        // create SSL context using TLS protocol
        context = SSLContext.getInstance("TLS");

        // create trust manager factory using default algorithm
        tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust comes only from this keystore's certificates, not also from the JVM defaults.
        tmf.init(ks);

        // get default trust manager from factory
        defaultTrustManager = (X509TrustManager)tmf.getTrustManagers()[0];
        // add trust manager wrapper to catch certificates
        tm = new BTrustManager(defaultTrustManager);

        // create a trust manager array for initializing the SSL context
        context.init(null,new TrustManager[] {tm} , null);
        // get SSL socket factory
        factory = context.getSocketFactory();

        // check the connection to the given SSL host and port
        socket = (SSLSocket)factory.createSocket(strHost,iPort);
        // 10 second read timeout
        socket.setSoTimeout(10000);

        // start the SSL handshake (the certificate is verified automatically)
        try {
            socket.startHandshake();
            // A non-SSL IOException during the handshake propagates and leaves the socket open.
            socket.close();

            LogUtil.log(
                logger,
                Level.FINER, 
                "Checking SSL connection to ", strHost,":",iPort,
                " using certificate file ",
                file.getAbsolutePath(),
                ". The connection has a valid certificate"
            );
            fCertOk = true;
        }
        catch(SSLException e)
        {
            LogUtil.log(
                logger,
                Level.FINER, 
                "Checking SSL connection to ", strHost,":",iPort,
                " using certificate file ",
                file.getAbsolutePath(),
                ". No valid certificate found"
            );
        }

        if (!fCertOk) {
            // no valid certificate, so return the certificate chain the server sent
            chain = tm.getChain();
            if (chain == null) {
                LogUtil.log(
                    logger,
                    Level.FINER, 
                    "Could not obtain server certificate chain"
                );
            }
        }

        file = null;
        ks = null;
        context = null;
        tmf = null;
        defaultTrustManager = null;
        tm = null;
        factory = null;
        socket = null;
        return chain;
    }
    
	private static File getCacheFolder() {
		File fileResult = null;
		
		fileResult = new File(FileUtil.getCacheFolder(),"PelberaSSL");
		if (fileResult != null) {
			// Result of mkdirs is ignored; the checks below decide whether the folder can be used.
			fileResult.mkdirs();
		}
		if (fileResult == null || !fileResult.exists() || !fileResult.isDirectory() || !fileResult.canWrite()) {
			// Falls back to the home directory when the cache folder cannot be created or written.
			fileResult = new File(System.getProperty("user.home"));
		}
		
		return fileResult;		
	}
	
	private static final File getLocalKeystoreFile() {
		File file = new File(getCacheFolder(), "jssecacerts");
		LogUtil.log(
		    Level.FINER, 
            "Local keystore file: ",
            file.getPath()
        );		
		return file;
	}	
		
	private static final KeyStore getKeyStore(File file, String strPassword ) 
		throws 
			KeyStoreException, 
			IOException, 
			NoSuchAlgorithmException, 
			CertificateException
	{
		InputStream in = null;
		KeyStore ks = null;
		
		in = new FileInputStream(file);
		ks = KeyStore.getInstance(KeyStore.getDefaultType());
		// A wrong password or corrupt file throws here and the input stream is left open.
		ks.load(in, strPassword.toCharArray());
		in.close();
		in = null;
		return ks;
	}
	
	public static Enumeration<String> getKeyStoreAliases(
		File file, 
		String strPassword 
	) throws 
		KeyStoreException, 
		NoSuchAlgorithmException, 
		CertificateException,
		IOException 
	{
		KeyStore ks = getKeyStore(file,strPassword);
		return ks.aliases();
	}
	
	public static SSLSocketFactory getSSLFactory(
	    String strPassword
    ) throws 
		KeyManagementException, 
		NoSuchAlgorithmException, 
		KeyStoreException, 
		CertificateException, 
		IOException 
	{
		// Same keystore choice as checkSSLConnection, so a connection that passed the check
		// succeeds with this factory.
		File file = getLocalKeystoreFile();
		
		// if the local keystore cacerts doesn't exist, use system's one.
		if(!file.exists())
		{
			file = getSystemKeystoreFile();
		}
		
		KeyStore ks = getKeyStore(file,strPassword);
		SSLContext context = null;
		TrustManagerFactory tmf = null;
		X509TrustManager defaultTrustManager = null;
		BTrustManager tm = null;
		SSLSocketFactory factory = null;		
		
		// create SSL context using TLS protocol
            context = SSLContext.getInstance("TLS");
	        // create trust manager factory using default algorithm
        tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        // get default trust manager from factory
        defaultTrustManager = (X509TrustManager)tmf.getTrustManagers()[0];
        // add trust manager wrapper to catch certificates
        tm = new BTrustManager(defaultTrustManager);
        // create a trust manager array for initializing the SSL context
        context.init(null,new TrustManager[] {tm} , null);
        // get SSL socket factory
        factory = context.getSocketFactory();
        
		file = null;
		ks = null;
		context = null;
		tmf = null;
		defaultTrustManager = null;
		tm = null;
		
		return factory;
	}

	private static final File getSystemKeystoreFile() {
		File file = null;		
		final char SEP = File.separatorChar;
		File dir = new File(System.getProperty("java.home") + SEP + "lib" + SEP + "security");
		
		file = new File(dir, "jssecacerts");
		// jssecacerts takes precedence over cacerts, following the JSSE lookup order.
		if (!file.isFile()) {
			file = new File(dir, "cacerts");
		}
		
		// if no readable system keystore exists, fall back to the local keystore file
		if(file == null||!file.exists()||!file.isFile()||!file.canRead()){
			// This path may not exist either; getKeyStore then throws FileNotFoundException.
			file = new File(getCacheFolder(), "jssecacerts");
		}
		
		LogUtil.log(
		    Level.FINER, 
            "System keystore file: ",
            file.getPath()
        );		
		return file;
	}	
}
