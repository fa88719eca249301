// Stand-in for the remote signing server's user SDK (see README, stubs/): makes the data to sign.
package com.cryptomathic.signer.sdk.user;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SignatureFactory {

	/** RSA PKCS#1 v1.5 signature over SHA-256. */
	public static IncrementalSignerSignature getPkcs1Sha256Signature() throws NoSuchAlgorithmException {
		return new IncrementalSignerSignature(MessageDigest.getInstance("SHA-256"), new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE));
	}
}
