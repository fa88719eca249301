// Stand-in for the remote signing server's user SDK (see README, stubs/): a key the account holds on the server.
package com.cryptomathic.signer.api.user;

public class KeyEntry {
	/** X.509 SubjectPublicKeyInfo of the key. */
	public byte[] publicKey;
	/** DER certificate of the key. */
	public byte[] certificateBytes;
	/** 0 while the key has not expired. */
	public long optionalExpiredDate;

	public KeyEntry(byte[] publicKey, byte[] certificateBytes, long optionalExpiredDate) {
		this.publicKey = publicKey;
		this.certificateBytes = certificateBytes;
		this.optionalExpiredDate = optionalExpiredDate;
	}
}
