package com.pelbera.ssl;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.ssl.LSSLUtil;

public class SSLUtilTest
{
	@Test
	void addingToAMissingKeystoreFileFails(@TempDir File dir) throws Exception
	{
		KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), "changeit".toCharArray());
		Certificate cert = cacerts.getCertificate(cacerts.aliases().nextElement());
		File file = new File(dir, "jssecacerts");
		assertThrows(IllegalStateException.class, () -> SSLUtil.addToKeyStore(file, "changeit".toCharArray(), "host-1", cert));
		assertThrows(IllegalStateException.class, () -> LSSLUtil.addToKeyStore(file, "changeit".toCharArray(), "host-1", cert));
	}
}
