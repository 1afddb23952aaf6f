/*
 * Encrypts with an RSA public key and, when a private key is also given, decrypts with it, using
 * PKCS#1 v1.5 padding. Keys arrive as Base64 text, the public one as an X.509 encoded key and the
 * private one as PKCS#8. Both ciphers are built once in the constructor. encrypt and decrypt share
 * the instance lock, and the Base64 methods wrap them.
 */
package com.testfairy.h.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
	
	private Cipher encryptor;
	private Cipher decryptor;
	
	public RsaCipher(String base64Key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		// Passing null leaves decryptor unset, so this instance can only encrypt and decrypt
		// throws.
		this(base64Key, null);
	}

	public RsaCipher(String base64PublicKey, String base64PrivateKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		// Encryption
		byte[] binaryPublicKey = Base64.decode(base64PublicKey.getBytes(), Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(binaryPublicKey);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(x509KeySpec);
		// Each doFinal handles a single RSA block, so input is capped at the key size in bytes
		// minus 11, for example 245 bytes for a 2048-bit key; longer input throws
		// IllegalBlockSizeException.
		this.encryptor = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		encryptor.init(Cipher.ENCRYPT_MODE, publicKey);

		// Decryption
        if (base64PrivateKey != null) {
            // Decoded with DEFAULT like the public key, while decryptFromBase64 decodes the
            // ciphertext with NO_WRAP.
            byte[] binaryPrivateKey = Base64.decode(base64PrivateKey.getBytes(), Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(binaryPrivateKey);
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(pkcs8KeySpec);
            this.decryptor = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            decryptor.init(Cipher.DECRYPT_MODE, privateKey);
        }
	}
	
	public synchronized byte[] encrypt(byte[] bytes) throws BadPaddingException, IllegalBlockSizeException {
		return encryptor.doFinal(bytes);
	}

	public String encryptToBase64(byte[] bytes) throws BadPaddingException, IllegalBlockSizeException {
		return Base64.encodeToString(encrypt(bytes), Base64.NO_WRAP);
	}
	
	public synchronized byte[] decrypt(byte[] bytes) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		if (decryptor == null)
			throw new NoSuchAlgorithmException("Decryption not supported.");
		
		return decryptor.doFinal(bytes);
	}

	public byte[] decryptFromBase64(String str) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		return decrypt(Base64.decode(str, Base64.NO_WRAP));
	}
}
