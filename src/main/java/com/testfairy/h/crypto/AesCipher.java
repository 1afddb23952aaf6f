/*
 * Wraps AES in CBC mode with PKCS5 padding behind the Codec interface, with ciphers built once
 * from a caller-given key and IV. Encryption is always set up, while decryption is set up only
 * when asked for, and decrypt throws NoSuchAlgorithmException otherwise. The Base64 helpers use
 * NO_WRAP, so encoded text has no line breaks. Cipher objects hold state, so encrypt and decrypt
 * are synchronized, and each doFinal returns the cipher to its initialised state so calls do not
 * affect one another.
 */
package com.testfairy.h.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements Codec {

	private Cipher decryptor;
	private Cipher encryptor;
	/**
	 * A fresh CryptoFlags with both switches on; this class never reads it and only hands it out
	 * through getFlags.
	 */
	private final CryptoFlags flags;

	public AesCipher(byte[] aesKey, byte[] aesIv, boolean supportDecryption)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		this.flags = new CryptoFlags();
		// The IV must be 16 bytes and the key 16, 24 or 32 bytes, or init below throws
		// InvalidAlgorithmParameterException or InvalidKeyException.
		IvParameterSpec ivSpec = new IvParameterSpec(aesIv);
		SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
		encryptor = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		encryptor.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
		if (supportDecryption) {
			decryptor = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			decryptor.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
		}
	}

	@Override
	public synchronized byte[] encrypt(byte[] bytes) throws BadPaddingException, IllegalBlockSizeException {
		return encryptor.doFinal(bytes);
	}

	@Override
	public String encryptToBase64(byte[] bytes) throws BadPaddingException, IllegalBlockSizeException {
		// Not synchronized itself, but the call to encrypt takes the lock, so the Base64 step runs
		// outside it.
		return Base64.encodeToString(encrypt(bytes), Base64.NO_WRAP);
	}
	public byte[] decryptFromBase64(String str) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		return decrypt(Base64.decode(str, Base64.NO_WRAP));
	}
	public synchronized byte[] decrypt(byte[] bytes)
			throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException
	{
		// decryptor stays null when the constructor was given supportDecryption false.
		if (decryptor == null)
			throw new NoSuchAlgorithmException("Decryption is not supported.");

		return decryptor.doFinal(bytes);
	}

	@Override
	public CryptoFlags getFlags() {
		return flags;
	}
}
