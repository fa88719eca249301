// Stand-in for the remote signing server's user SDK (see README, stubs/): data to sign, hashed as it is fed.
package com.cryptomathic.signer.sdk.user;

import java.io.IOException;
import java.security.MessageDigest;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

public class IncrementalSignerSignature {
	private final MessageDigest digest;
	private final AlgorithmIdentifier digestAlgorithm;
	private byte[] hash;

	IncrementalSignerSignature(MessageDigest digest, AlgorithmIdentifier digestAlgorithm) {
		this.digest = digest;
		this.digestAlgorithm = digestAlgorithm;
	}

	public void update(byte[] data) {
		digest.update(data);
	}

	public void complete() {
		hash = digest.digest();
	}

	/** The DigestInfo that the server signs. */
	byte[] digestInfo() throws IOException {
		return new DigestInfo(digestAlgorithm, hash).getEncoded();
	}
}
