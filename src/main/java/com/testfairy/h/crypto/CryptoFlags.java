/*
 * Holds two mutable switches, encrypt and decrypt, both on by default, as plain fields with no
 * locking.
 */
package com.testfairy.h.crypto;

public class CryptoFlags {

	private boolean encryptEnabled = true;

	public void setEncryptEnabled(boolean encryptEnabled) {
		this.encryptEnabled = encryptEnabled;
	}

	public boolean getEncryptEnabled() {
		return encryptEnabled;
	}

	private boolean decryptEnabled = true;

	public void setDecryptEnabled(boolean decryptEnabled) {
		this.decryptEnabled = decryptEnabled;
	}

	public boolean getDecryptEnabled() {
		return decryptEnabled;
	}
}
