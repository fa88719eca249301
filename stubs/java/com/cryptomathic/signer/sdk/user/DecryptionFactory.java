// Stand-in for the remote signing server's user SDK (see README, stubs/): makes decryption requests.
package com.cryptomathic.signer.sdk.user;

public class DecryptionFactory {

	/** RSA PKCS#1 v1.5 cipher text for the server to decrypt. */
	public static class Pkcs1Decryption {
		final byte[] cipherText;

		Pkcs1Decryption(byte[] cipherText) {
			this.cipherText = cipherText;
		}
	}

	public static Pkcs1Decryption doPkcs1Decryption(byte[] cipherText) {
		return new Pkcs1Decryption(cipherText);
	}
}
