/*
 * Holds an RSA key pair in lazily created JavaFX object properties and encrypts or decrypts a
 * single cipher block with those keys. Setting a value on publicKeySpecProperty fires a listener
 * that builds an RSAPublicKey through KeyFactory and stores it in the public key property, which
 * the instance encrypt then reads. The instance decrypt reads the private key property instead.
 * Private helpers read and write the keys as raw encoded bytes, PKCS#8 for the private key and
 * X.509 for the public one, at the two files given to the constructor.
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
import javafx.beans.value.ChangeListener;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSACryptoUtil {
	private ObjectProperty<RSAPublicKeySpec> mpropPublicKeySpec;
	private File mfilePrivate;
	private File mfilePublic;
	private ObjectProperty<RSAPrivateKey> mpropPrivateKey;
	private ObjectProperty<RSAPublicKey> mpropPublicKey;
	
	/**
	 * Only stores the two file references; nothing is read or created until a helper touches the
	 * file.
	 */
	public RSACryptoUtil(File filePrivate, File filePublic) {
		mfilePrivate = filePrivate;
		mfilePublic = filePublic;
	}
	
	/**
	 * Runs inside the spec listener on whatever thread set the spec; failures are only printed
	 * there, so the public key property keeps its earlier value.
	 */
	private void checkKeys() 
		throws 
			NoSuchAlgorithmException, 
			InvalidKeySpecException,
			IOException 
	{
		KeyFactory kf = KeyFactory.getInstance("RSA");
		RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(
			publicKeySpecProperty().get());
		publicKeyProperty().set(pubKey);
	}
	
	public byte[] decrypt(byte[] encrypted) 
		throws 
			NoSuchAlgorithmException,
			InvalidKeyException, 
			NoSuchPaddingException, 
			IllegalBlockSizeException, 
			BadPaddingException,
			InvalidKeySpecException 
	{
		// Uses whatever the private key property holds at call time, which may still be unset.
		return decrypt(getPrivateKey(), encrypted);
	}

	public byte[] encrypt(String strText)
		throws 
			NoSuchAlgorithmException,
			InvalidKeyException, 
			NoSuchPaddingException, 
			IllegalBlockSizeException, 
			BadPaddingException,
			NoSuchProviderException,
			InvalidKeySpecException
	{
		// The public key comes only from the spec listener, so a spec must be set on
		// publicKeySpecProperty before this call.
		return encrypt(getPublicKey(), strText);
	}

	private File getPrivateKeyFile() {
		return mfilePrivate;
	}
	
	private File getPublicKeyFile() {
		return mfilePublic;
	}
	
	public static byte[] encrypt(PublicKey pubKey, String message) 
		throws 
			NoSuchAlgorithmException,
			NoSuchPaddingException,
			InvalidKeyException, 
			IllegalBlockSizeException, 
			BadPaddingException 
	{
		// With a bare "RSA" transformation, the provider picks the mode and padding; with the
		// usual PKCS#1 v1.5 padding, a 2048-bit key accepts at most 256 - 11 = 245 input bytes,
		// and longer input throws IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);
		// The text becomes bytes in the platform default charset, so the receiver must decode with
		// the same charset.
		return cipher.doFinal(message.getBytes());
	}

	public static byte[] decrypt(PrivateKey privateKey, byte[] encrypted) 
		throws 
			NoSuchAlgorithmException,
			NoSuchPaddingException, 
			InvalidKeyException, 
			IllegalBlockSizeException, 
			BadPaddingException
	{
		// Must use the same transformation as encrypt, or the padding check fails with
		// BadPaddingException.
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(encrypted);
	}
	
	public RSAPrivateKey getPrivateKey() {
		return privateKeyProperty().get();
	}
	
	public RSAPublicKey getPublicKey() {
		return publicKeyProperty().get();
	}
	
	private ObjectProperty<RSAPrivateKey> privateKeyProperty() {
		if (mpropPrivateKey == null) {
			// Created on first access, so getters never see a null property, only a null value.
			mpropPrivateKey = new SimpleObjectProperty<>(this, "private key");
		}
		return mpropPrivateKey;
	}
	
	private ObjectProperty<RSAPublicKey> publicKeyProperty() {
		if (mpropPublicKey == null) {
			mpropPublicKey = new SimpleObjectProperty<>(this, "public key");
		}
		return mpropPublicKey;
	}
	
	public ObjectProperty<RSAPublicKeySpec> publicKeySpecProperty() {
		if (mpropPublicKeySpec == null) {
			// Runs only when the property is first created, so the listener is registered exactly
			// once.
			mpropPublicKeySpec = new SimpleObjectProperty<>(this, "public key spec");
			// regenerate the public key whenever the spec changes
			mpropPublicKeySpec.addListener(
				(ChangeListener<RSAPublicKeySpec>)(o,oldV,newV) -> {
					try {
						checkKeys();
					} 
					catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException e) {
						e.printStackTrace();
					}
				}
			);
		}
		return mpropPublicKeySpec;
	}
	
	
	private RSAPrivateKey readPrivateKeyFromFile() 
		throws 
			InvalidKeySpecException, 
			NoSuchAlgorithmException,
			IOException {
		// Going through the URI gives an absolute path independent of the working directory.
		Path path = Paths.get(getPrivateKeyFile().toURI());
		byte[] bytes;
			bytes = Files.readAllBytes(path);
		// Expects the PKCS#8 bytes written by savePrivateKeyToFile from getEncoded.
		PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(bytes);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		return (RSAPrivateKey) kf.generatePrivate(ks);
	}
	
	private RSAPublicKey readPublicKeyFromFile() 
		throws 
			NoSuchAlgorithmException,
			IOException, 
			InvalidKeySpecException 
	{
		Path path = Paths.get(getPublicKeyFile().toURI());
		byte[] bytes = Files.readAllBytes(path);
		// Expects the X.509 SubjectPublicKeyInfo bytes written by savePublicKeyToFile.
		X509EncodedKeySpec ks = new X509EncodedKeySpec(bytes);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		return (RSAPublicKey) kf.generatePublic(ks);
	}
	
	private void savePrivateKeyToFile(RSAPrivateKey pvt) 
		throws 
			IOException 
	{
		System.out.println("Saves RSA private key to file "+getPrivateKeyFile().getPath());
		// Opening the stream truncates any existing key file before the new bytes are written.
		FileOutputStream out = new FileOutputStream(getPrivateKeyFile());
		out.write(pvt.getEncoded());
		out.close();
	}
	
	private void savePublicKeyToFile(RSAPublicKey pub) 
		throws 
			IOException 
	{
		System.out.println("Saves RSA public key to file "+getPublicKeyFile().getPath());
		FileOutputStream out = new FileOutputStream(getPublicKeyFile());
		out.write(pub.getEncoded());
		out.close();
	}
}
