// Stand-in for the remote signing server's user SDK (see README, stubs/): makes the data to sign.
package com.cryptomathic.signer.sdk.user;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureFactory {
	private static final byte[] SHA256_DIGEST_INFO_PREFIX = { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86,
			0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

	/** RSA PKCS#1 v1.5 signature over SHA-256. */
	public static IncrementalSignerSignature getPkcs1Sha256Signature() throws NoSuchAlgorithmException {
		return new IncrementalSignerSignature(MessageDigest.getInstance("SHA-256"), SHA256_DIGEST_INFO_PREFIX);
	}
}
