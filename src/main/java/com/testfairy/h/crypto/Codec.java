package com.testfairy.h.crypto;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * A cipher that encrypts bytes, raw or as Base64 text, and carries its flags.
 */
public interface Codec {

	byte[] encrypt(byte[] bytes) throws BadPaddingException, IllegalBlockSizeException;

	String encryptToBase64(byte[] bytes) throws BadPaddingException, IllegalBlockSizeException;

	CryptoFlags getFlags();
}
