// Stand-in for the remote signing server's user SDK (see README, stubs/): data to sign, hashed as it is fed.
package com.cryptomathic.signer.sdk.user;

import java.security.MessageDigest;

public class IncrementalSignerSignature {
	private final MessageDigest digest;
	private final byte[] digestInfoPrefix;
	private byte[] hash;

	IncrementalSignerSignature(MessageDigest digest, byte[] digestInfoPrefix) {
		this.digest = digest;
		this.digestInfoPrefix = digestInfoPrefix;
	}

	public void update(byte[] data) {
		digest.update(data);
	}

	public void complete() {
		hash = digest.digest();
	}

	/** The DigestInfo that the server signs. */
	byte[] digestInfo() {
		byte[] info = new byte[digestInfoPrefix.length + hash.length];
		System.arraycopy(digestInfoPrefix, 0, info, 0, digestInfoPrefix.length);
		System.arraycopy(hash, 0, info, digestInfoPrefix.length, hash.length);
		return info;
	}
}
