// Stand-in for the remote signing server's user SDK (see README, stubs/): a user's connection, served in
// process by SignerServer; the one-time codes it "sends" by SMS are printed on standard output.
package com.cryptomathic.signer.sdk.user;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;

import com.cryptomathic.common.utils.Hex;
import com.cryptomathic.signer.api.user.KeyEntry;
import com.cryptomathic.signer.api.user.PolicyEntry;
import com.cryptomathic.signer.api.user.errors.UserErrorCodes;
import com.cryptomathic.signer.sdk.user.crypto.ClientSrp;
import com.cryptomathic.signer.sdk.user.crypto.DecryptFailedException;
import com.cryptomathic.signer.sdk.user.utils.AuthenticationToken;

public class SignerUserConnection {

	public enum LoginStatus {
		LOGGED_IN_AND_READY, LOGGED_IN_WITH_INITIAL_PASSWORD, LOGGED_IN_MUST_CHANGE_PASSWORD
	}

	private final String url;
	private File conParamsFile;
	private File ctkFile;
	private BigInteger N;
	private BigInteger g;
	private byte[] ctk;
	private boolean connected;
	private SignerServer.Account account;
	private String otp;
	private boolean escalated;

	/** Connection parameters and trust data cached in files, fetched from the server when missing. */
	public SignerUserConnection(String url, File conParams, File ctk) {
		this.url = url;
		this.conParamsFile = conParams;
		this.ctkFile = ctk;
	}

	public SignerUserConnection(String url, byte[] N, byte[] g) {
		this.url = url;
		this.N = new BigInteger(1, N);
		this.g = new BigInteger(1, g);
	}

	public void setCtk(byte[] ctk) {
		this.ctk = ctk;
	}

	public void connect() throws IOException {
		if (conParamsFile != null) {
			Properties parameters = new Properties();
			if (!conParamsFile.exists()) {
				parameters.setProperty("N", HexFormat.of().formatHex(SignerServer.N.toByteArray()));
				parameters.setProperty("g", HexFormat.of().formatHex(SignerServer.G.toByteArray()));
				try (OutputStream out = new FileOutputStream(conParamsFile)) {
					parameters.store(out, "Connection parameters of " + url);
				}
			}
			try (InputStream in = new FileInputStream(conParamsFile)) {
				parameters.load(in);
			}
			N = new BigInteger(1, Hex.decode(parameters.getProperty("N")));
			g = new BigInteger(1, Hex.decode(parameters.getProperty("g")));
			if (!ctkFile.exists())
				Files.write(ctkFile.toPath(), SignerServer.fingerprint());
			ctk = Files.readAllBytes(ctkFile.toPath());
		}
		if (!Arrays.equals(ctk, SignerServer.fingerprint()))
			throw new IOException("The server at " + url + " is not the one the trust data (ctk) names");
		connected = true;
	}

	public LoginStatus logon(String user, String password) throws IOException, ClientSrp.SrpException, SignerUserException {
		if (!connected)
			throw new IOException("Not connected");
		account = SignerServer.logon(user, new ClientSrp(N, g), password);
		escalated = false;
		return account.status;
	}

	private SignerServer.Account account() throws SignerUserException {
		if (account == null)
			throw new SignerUserException(UserErrorCodes.NOT_LOGGED_IN, 0);
		return account;
	}

	public List<AuthenticationToken> getTokens() throws IOException, SignerUserException {
		return List.of(new AuthenticationToken("SMS", account().tokenSerial));
	}

	/** Makes a fresh one-time code and "sends" it to the token by printing it. */
	public void getChallenge(AuthenticationToken token) throws IOException, SignerUserException {
		account();
		otp = String.format("%06d", SignerServer.RANDOM.nextInt(1000000));
		System.out.println("SMS to " + token.getTokenSerial() + ": one-time code " + otp);
	}

	/** Accepts the last code sent, once. */
	public void escalate(String code, AuthenticationToken token) throws IOException, GeneralSecurityException, SignerUserException {
		account();
		if (otp == null || !otp.equals(code))
			throw new GeneralSecurityException("Wrong one-time code");
		otp = null;
		escalated = true;
	}

	public List<KeyEntry> getKeys() throws IOException, DecryptFailedException, SignerUserException {
		SignerServer.Account account = account();
		try {
			return List.of(account.key());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public List<PolicyEntry> getPolicies() throws IOException, DecryptFailedException, SignerUserException {
		return List.of(new PolicyEntry("VSCVerification", getKeys()));
	}

	private SignerServer.Account keyOwner(KeyEntry key) throws IOException, DecryptFailedException, SignerUserException {
		if (!escalated)
			throw new SignerUserException(UserErrorCodes.INSUFFICIENT_PRIVILEGES, 0);
		if (!Arrays.equals(getKeys().get(0).publicKey, key.publicKey))
			throw new SignerUserException(UserErrorCodes.UNEXPECTED_COMMAND_PARAMETER, 0);
		return account;
	}

	public byte[] sign(KeyEntry key, String password, IncrementalSignerSignature toBeSigned)
			throws IOException, DecryptFailedException, SignerUserException {
		SignerServer.Account owner = keyOwner(key);
		try {
			Signature signature = Signature.getInstance("NONEwithRSA");
			signature.initSign(owner.keyPair.getPrivate());
			signature.update(toBeSigned.digestInfo());
			return signature.sign();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public byte[] decrypt(KeyEntry key, String password, DecryptionFactory.Pkcs1Decryption request)
			throws IOException, DecryptFailedException, SignerUserException {
		SignerServer.Account owner = keyOwner(key);
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, owner.keyPair.getPrivate());
			return cipher.doFinal(request.cipherText);
		} catch (GeneralSecurityException e) {
			throw new DecryptFailedException(e.getMessage());
		}
	}

	public void logoff() {
		account = null;
		escalated = false;
	}

	public void disconnect() {
		connected = false;
	}
}
