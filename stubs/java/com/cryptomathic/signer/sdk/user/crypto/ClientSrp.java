// Stand-in for the remote signing server's user SDK (see README, stubs/): the client's side of the SRP-6a password logon.
package com.cryptomathic.signer.sdk.user.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class ClientSrp {

	public static class SrpException extends Exception {

		private static final long serialVersionUID = 1L;

		public SrpException(String message) {
			super(message);
		}
	}

	private final BigInteger N;
	private final BigInteger g;
	private final BigInteger a = new BigInteger(256, new SecureRandom());
	private final BigInteger A;

	public ClientSrp(BigInteger N, BigInteger g) {
		this.N = N;
		this.g = g;
		A = g.modPow(a, N);
	}

	public BigInteger getA() {
		return A;
	}

	/** The client's proof M1 = H(A, B, S), from the server's salt and B. */
	public byte[] proof(String user, String password, byte[] salt, BigInteger B) throws SrpException {
		if (B.mod(N).signum() == 0)
			throw new SrpException("Server value B is zero modulo N");
		BigInteger k = hash(N.toByteArray(), g.toByteArray());
		BigInteger u = hash(A.toByteArray(), B.toByteArray());
		BigInteger x = passwordHash(salt, user, password);
		BigInteger S = B.subtract(k.multiply(g.modPow(x, N))).mod(N).modPow(a.add(u.multiply(x)), N);
		return hash(A.toByteArray(), B.toByteArray(), S.toByteArray()).toByteArray();
	}

	/** x = H(salt, H(user ":" password)). */
	public static BigInteger passwordHash(byte[] salt, String user, String password) {
		return hash(salt, hash((user + ":" + password).getBytes(StandardCharsets.UTF_8)).toByteArray());
	}

	/** SHA-256 of the parts, as a positive number. */
	public static BigInteger hash(byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			for (byte[] part : parts)
				md.update(part);
			return new BigInteger(1, md.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
