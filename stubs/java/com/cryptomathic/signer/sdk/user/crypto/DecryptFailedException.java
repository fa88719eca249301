// Stand-in for the remote signing server's user SDK (see README, stubs/): a reply that could not be decrypted.
package com.cryptomathic.signer.sdk.user.crypto;

public class DecryptFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecryptFailedException(String message) {
		super(message);
	}
}
