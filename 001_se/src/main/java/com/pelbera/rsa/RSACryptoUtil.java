/*
 * Encrypts and decrypts with RSA using keys held in lazily created JavaFX object properties.
 * Setting the public key spec fires a listener that rebuilds the public key, and encrypt reads
 * that key. Decrypt takes the private key from its property, and on first use reads a PKCS#8
 * encoded key from the private key file and caches it. The static encrypt and decrypt do the
 * cipher work with any key passed in, and the instance methods only supply the stored keys. The
 * spec must be set before encrypt, or encrypt hands the cipher a null key.
 */
package com.pelbera.rsa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds an RSA key pair for one pair of key files. The public key is only ever produced from the
 * public key spec property, and the private key property has no setter here, so decrypt loads it
 * from the private key file when it is still empty.
 */
public class RSACryptoUtil {

	/**
	 * Fixed at construction; the private file is read by readPrivateKeyFromFile, and the save
	 * methods write to these same two paths.
	 */
	private File mfilePrivate;
	private File mfilePublic;

	private ObjectProperty<RSAPrivateKey> mpropPrivateKey;

	private ObjectProperty<RSAPublicKey> mpropPublicKey;

	private ObjectProperty<RSAPublicKeySpec> mpropPublicKeySpec;

	public RSACryptoUtil( File filePrivate, File filePublic ) {
		mfilePrivate = filePrivate;
		mfilePublic = filePublic;
	}

	/**
	 * Runs from the spec listener on each change; the listener catches and prints any failure, so
	 * the public key property then keeps its previous value.
	 */
	private void checkKeys() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		KeyFactory kf = KeyFactory.getInstance( "RSA" );
		RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic( publicKeySpecProperty().get() );
		publicKeyProperty().set( pubKey );
	}

	public byte[] decrypt( byte[] encrypted )
			throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeySpecException {

		// Loads the private key from its file on first use if none has been set.
		RSAPrivateKey pvt = getPrivateKey();
		// Once a key is loaded it stays cached, so later changes to the file are not seen by this
		// instance.
		if ( pvt == null ) {
			try {
				pvt = readPrivateKeyFromFile();
			} catch (IOException e) {
				// Wraps the I/O failure as an InvalidKeyException with the cause kept, so callers
				// need not declare IOException.
				throw new InvalidKeyException( "Cannot read private key file", e );
			}
			privateKeyProperty().set( pvt );
		}
		return decrypt( pvt, encrypted );
	}

	public byte[] encrypt( String strText )
			throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			NoSuchProviderException, InvalidKeySpecException {

		// Uses whichever public key the spec listener last produced; it is null if no spec has
		// been set yet.
		return encrypt( getPublicKey(), strText );
	}

	private File getPrivateKeyFile() {
		return mfilePrivate;
	}

	private File getPublicKeyFile() {
		return mfilePublic;
	}

	public static byte[] encrypt( PublicKey pubKey, String message )
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// A bare "RSA" leaves mode and padding to the provider default, which for the standard JDK
		// provider is ECB with PKCS#1 padding; for example, a 2048-bit key fits at most 256 - 11 =
		// 245 bytes, and longer input makes doFinal throw IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance( "RSA" );
		cipher.init( Cipher.ENCRYPT_MODE, pubKey );
		// getBytes uses the platform default charset, so whoever decrypts must decode the
		// plaintext with that same charset.
		return cipher.doFinal( message.getBytes() );

	}

	public static byte[] decrypt( PrivateKey privateKey, byte[] encrypted )
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		// Must use the same transformation string as encrypt, or padding checks fail with
		// BadPaddingException.
		Cipher cipher = Cipher.getInstance( "RSA" );
		cipher.init( Cipher.DECRYPT_MODE, privateKey );
		return cipher.doFinal( encrypted );
	}

	public RSAPrivateKey getPrivateKey() {
		return privateKeyProperty().get();
	}

	public RSAPublicKey getPublicKey() {
		return publicKeyProperty().get();
	}

	/**
	 * Private, so from outside the private key can only be read; it gets set only inside decrypt.
	 */
	private ObjectProperty<RSAPrivateKey> privateKeyProperty() {
		if ( mpropPrivateKey == null ) {
			mpropPrivateKey = new SimpleObjectProperty<RSAPrivateKey>( this, "private key" );
		}
		return mpropPrivateKey;
	}

	private ObjectProperty<RSAPublicKey> publicKeyProperty() {
		if ( mpropPublicKey == null ) {
			mpropPublicKey = new SimpleObjectProperty<RSAPublicKey>( this, "public key" );
		}
		return mpropPublicKey;
	}

	/**
	 * The listener is attached once, when the property is created; it fires only on an actual
	 * change, so setting an equal spec does not call checkKeys again.
	 */
	public ObjectProperty<RSAPublicKeySpec> publicKeySpecProperty() {
		if ( mpropPublicKeySpec == null ) {
			mpropPublicKeySpec = new SimpleObjectProperty<RSAPublicKeySpec>( this, "public key spec" );

			mpropPublicKeySpec.addListener( ( observable, oldValue, newValue ) -> {
				try {
					checkKeys();
				} catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException e) {
					e.printStackTrace();
				}
			} );
		}
		return mpropPublicKeySpec;
	}

	/**
	 * Expects raw DER PKCS#8 bytes, as getEncoded produces; a file in another format makes
	 * generatePrivate throw InvalidKeySpecException.
	 */
	private RSAPrivateKey readPrivateKeyFromFile() throws InvalidKeySpecException, NoSuchAlgorithmException, IOException {
		Path path = Paths.get( getPrivateKeyFile().toURI() );
		byte[] bytes = Files.readAllBytes( path );

		PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec( bytes );
		KeyFactory kf = KeyFactory.getInstance( "RSA" );
		return (RSAPrivateKey) kf.generatePrivate( ks );
	}

	/**
	 * Expects raw DER X.509 SubjectPublicKeyInfo bytes, the format that getEncoded of an RSA
	 * public key gives.
	 */
	private RSAPublicKey readPublicKeyFromFile() throws NoSuchAlgorithmException, IOException, InvalidKeySpecException {
		Path path = Paths.get( getPublicKeyFile().toURI() );
		byte[] bytes = Files.readAllBytes( path );

		X509EncodedKeySpec ks = new X509EncodedKeySpec( bytes );
		KeyFactory kf = KeyFactory.getInstance( "RSA" );
		return (RSAPublicKey) kf.generatePublic( ks );
	}

	private void savePrivateKeyToFile( RSAPrivateKey pvt ) throws IOException {

		System.out.println( "Saves RSA private key to file " + getPrivateKeyFile().getPath() );

		// Opening the stream truncates any existing file at this path.
		FileOutputStream out = new FileOutputStream( getPrivateKeyFile() );
		out.write( pvt.getEncoded() );
		out.close();
	}

	private void savePublicKeyToFile( RSAPublicKey pub ) throws IOException {

		System.out.println( "Saves RSA public key to file " + getPublicKeyFile().getPath() );

		FileOutputStream out = new FileOutputStream( getPublicKeyFile() );
		out.write( pub.getEncoded() );
		out.close();

	}

}
