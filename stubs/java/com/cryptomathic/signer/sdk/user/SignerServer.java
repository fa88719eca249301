// Stand-in for the remote signing server (see README, stubs/): runs in process, with the accounts of
// stubs/resources/signer-server.properties, an RSA key made for each account on first use, and SRP-6a logon.
package com.cryptomathic.signer.sdk.user;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.cryptomathic.common.utils.Hex;
import com.cryptomathic.signer.api.user.KeyEntry;
import com.cryptomathic.signer.api.user.errors.UserErrorCodes;
import com.cryptomathic.signer.sdk.user.crypto.ClientSrp;

import stubs.Certificates;

class SignerServer {

	static class Account {
		final String user;
		final byte[] salt = new byte[16];
		final BigInteger verifier;
		final SignerUserConnection.LoginStatus status;
		final String tokenSerial;
		KeyPair keyPair;
		KeyEntry key;

		Account(String user, String password, String status, String tokenSerial) {
			this.user = user;
			RANDOM.nextBytes(salt);
			verifier = G.modPow(ClientSrp.passwordHash(salt, user, password), N);
			this.status = SignerUserConnection.LoginStatus.valueOf(status);
			this.tokenSerial = tokenSerial;
		}

		synchronized KeyEntry key() throws Exception {
			if (key == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				keyPair = generator.generateKeyPair();
				key = new KeyEntry(keyPair.getPublic().getEncoded(),
						Certificates.selfSigned(keyPair, "CN=" + user + ", O=Signing server stand-in").getEncoded(), 0);
			}
			return key;
		}
	}

	static final SecureRandom RANDOM = new SecureRandom();
	static final BigInteger N;
	static final BigInteger G;
	static final Map<String, Account> ACCOUNTS = new HashMap<>();

	static {
		Properties settings = new Properties();
		try (InputStream in = SignerServer.class.getResourceAsStream("/signer-server.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		N = new BigInteger(1, Hex.decode(settings.getProperty("N")));
		G = new BigInteger(1, Hex.decode(settings.getProperty("g")));
		for (String name : settings.stringPropertyNames()) {
			if (name.startsWith("account.")) {
				String[] fields = settings.getProperty(name).split(",");
				String user = name.substring("account.".length());
				ACCOUNTS.put(user, new Account(user, fields[0].trim(), fields[1].trim(), fields[2].trim()));
			}
		}
	}

	/** The trust data (ctk) that names this server: SHA-256 of its SRP group. */
	static byte[] fingerprint() {
		return ClientSrp.hash(N.toByteArray(), G.toByteArray()).toByteArray();
	}

	/** SRP-6a: checks the client's proof for A and returns the account. */
	static Account logon(String user, ClientSrp client, String password) throws ClientSrp.SrpException, SignerUserException {
		Account account = ACCOUNTS.get(user);
		if (account == null)
			throw new SignerUserException(UserErrorCodes.AUTHENTICATION_FAILED, 0);
		BigInteger A = client.getA();
		BigInteger b = new BigInteger(256, RANDOM);
		BigInteger k = ClientSrp.hash(N.toByteArray(), G.toByteArray());
		BigInteger B = k.multiply(account.verifier).add(G.modPow(b, N)).mod(N);
		byte[] proof = client.proof(user, password, account.salt, B);
		BigInteger u = ClientSrp.hash(A.toByteArray(), B.toByteArray());
		BigInteger S = A.multiply(account.verifier.modPow(u, N)).modPow(b, N);
		if (!ClientSrp.hash(A.toByteArray(), B.toByteArray(), S.toByteArray()).equals(new BigInteger(proof)))
			throw new SignerUserException(UserErrorCodes.AUTHENTICATION_FAILED, 0);
		return account;
	}
}
