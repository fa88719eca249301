/*
 * Every test captures System.out before it runs and restores it afterwards, because the one-time
 * codes are only visible in the printed output. lastCode picks the newest code out of that output.
 * typedCode feeds that code as the user's typed input to programs that read standard input.
 * verifies checks a SHA256withRSA signature against a Base64 certificate.
 */
package selnetro.jio.webcomponents;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import selnetro.jio.CardTest;
import stubs.Gateway;

/** The remote signing (VSC) jobs, on the signer SDK stand-in, whose one-time codes are read off standard output. */
class VscTest {
	static final String SIGNER = "https://signer.example/signer-forwarder";
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream console;

	@BeforeEach
	void captureOutput() {
		console = System.out;
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void restoreOutput() {
		System.setOut(console);
	}

	String lastCode() {
		// Keeps the last match, so after several codes have been printed the newest one is
		// returned; the result is null until any code has been printed.
		Matcher matcher = Pattern.compile("one-time code (\\d{6})").matcher(out.toString());
		String code = null;
		while (matcher.find())
			code = matcher.group(1);
		return code;
	}

	/** Standard input on which the user types the code the stand-in "sent", once it has. */
	InputStream typedCode() {
		return new InputStream() {
			byte[] line;
			int next;

			public int read() {
				// Spins until a code has been printed, so a program reading standard input waits
				// here. The line is then fixed and handed out one byte at a time, returning -1
				// after its newline.
				while (line == null && lastCode() == null)
					Thread.onSpinWait();
				if (line == null)
					line = (lastCode() + "\n").getBytes();
				return next < line.length ? line[next++] : -1;
			}
		};
	}

	static boolean verifies(String certificate, byte[] data, byte[] signature) throws Exception {
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(CardTest.certificate(certificate));
		verifier.update(data);
		return verifier.verify(signature);
	}

	@Test
	void appletLogsInByAccountStateAndSignsOnceEscalated() throws Exception {
		IDClient applet = new IDClient();
		// InitializeVSC is static and returns "" on success.
		assertEquals("", IDClient.InitializeVSC(SIGNER));
		// Each test account has its own state: a wrong password, an account that is not activated
		// and an expired password each give their own text, and only the good login gives "".
		assertEquals("Authentication failed, please try again", applet.LoginVSC("00000000000", "wrong"));
		assertTrue(applet.LoginVSC("20000000000", "Initial-1").startsWith("-Account not activated"));
		assertEquals("-Need To change Password", applet.LoginVSC("30000000000", "Expired-1"));
		assertEquals("", applet.LoginVSC("00000000000", "PASSWORD_PLACEHOLDER"));
		String data = Base64.getEncoder().encodeToString("to sign".getBytes());
		// Signing right after login is refused until the one-time code is verified; a wrong code
		// gives E_VSC_WRONG_OTP and leaves the right code still usable.
		assertEquals("Insufficient privileges", applet.SignDataWithVSC(data));
		assertEquals("E_VSC_WRONG_OTP", applet.VerifyOTPVSC("x" + lastCode()));
		assertEquals("", applet.VerifyOTPVSC(lastCode()));
		String certificate = applet.GetSignCertificateVSC();
		// The signature over the data and the signature over the challenge both verify with the
		// same certificate.
		assertTrue(verifies(certificate, "to sign".getBytes(), Base64.getDecoder().decode(applet.SignDataWithVSC(data))));
		assertTrue(verifies(certificate, "challenge".getBytes(), Base64.getDecoder().decode(applet.SignChallengeWithVSC("challenge".getBytes()))));
	}

	@Test
	void appletAuthenticatesToTheGatewayWithTheSigner() throws Exception {
		Gateway gateway = new Gateway(0);
		try {
			IDClient applet = new IDClient();
			IDClient.InitializeVSC(SIGNER);
			// Login and code verification come first, so the account may sign when it
			// authenticates to the gateway.
			applet.LoginVSC("00000000000", "PASSWORD_PLACEHOLDER");
			applet.VerifyOTPVSC(lastCode());
			String subject = ((X509Certificate) CardTest.certificate(applet.GetSignCertificateVSC())).getSubjectX500Principal().getName();
			// The token begins with the subject of the signing certificate followed by '|'.
			assertTrue(applet.PKIAuthenticateWithVSC("http://127.0.0.1:" + gateway.getPort() + "/vg").startsWith(subject + "|"));
		} finally {
			gateway.stop();
		}
	}

	@Test
	void idClientMainSignsAfterTheTypedCode() throws Exception {
		// main reads the one-time code from standard input, so the input stream is installed
		// before main runs; main prints its signature as hex on the last line.
		System.setIn(typedCode());
		IDClient.main(new String[0]);
		String[] lines = out.toString().trim().split("\\R");
		byte[] signature = HexFormat.of().parseHex(lines[lines.length - 1]);
		// The test expects a new IDClient to return the certificate of the key that main signed
		// with.
		assertTrue(verifies(new IDClient().GetSignCertificateVSC(), "data".getBytes(), signature));
	}

	@Test
	void userSdkDemoSignsAndDecrypts() throws Exception {
		System.setIn(typedCode());
		// The demo is expected to print both its verification result and the decrypted text.
		UserSDKDemo.main(new String[] { "123456789031", "demo-password", "localhost" });
		assertTrue(out.toString().contains("signature verified: true"));
		assertTrue(out.toString().contains("Decrypted message/key: tesssss"));
	}
}
