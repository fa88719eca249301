/*
 * One local Gateway serves every test in the class: it starts before the first test and stops
 * after the last, and address is its /vg URL. applet builds an initialized IDClient on the first
 * card. The tests cover card authentication and CAdES signing through the applet, a card whose
 * certificate cannot be read, the SecureMessagingClient calls, and how gateway and connection
 * errors become MiddlewareException codes.
 */
package selnetro.sm.client;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import selnetro.exceptions.ErrorCodes;
import selnetro.exceptions.MiddlewareException;
import selnetro.jio.CardTest;
import selnetro.jio.webcomponents.IDClient;
import stubs.Certificates;
import stubs.Gateway;
import stubs.VirtualCard;

/** The validation gateway jobs: the card's two-factor authentication, CAdES signing, and the secure-messaging calls. */
class GatewayTest {
	static Gateway gateway;
	static String address;

	@BeforeAll
	static void startGateway() throws Exception {
		gateway = new Gateway(0);
		address = "http://127.0.0.1:" + gateway.getPort() + "/vg";
	}

	@AfterAll
	static void stopGateway() {
		gateway.stop();
	}

	static IDClient applet() {
		IDClient applet = new IDClient();
		applet.init();
		// Initialize must return "" before the other applet calls are used.
		assertEquals("", applet.Initialize());
		return applet;
	}

	@Test
	void appletAuthenticatesWithTheCard() throws Exception {
		IDClient applet = applet();
		String subject = ((X509Certificate) CardTest.certificate(applet.GetSignCertificate())).getSubjectX500Principal().getName();
		assertTrue(applet.PKIAuthenticateWitheID(address, "1234").startsWith(subject + "|"));
		// The service-provider challenge is sent as hex and comes back in lower case between '|'
		// signs.
		assertTrue(applet.PKIAuthenticateWithSPChallenge(address, "1234", "0102A0FF").contains("|0102a0ff|"));
		// A wrong PIN returns the tries-left code as text; the next call with the right PIN
		// restores the count for the other tests on this card.
		assertEquals("" + ErrorCodes.E_WRONG_PIN_2, applet.PKIAuthenticateWitheID(address, "9999"));
		applet.PKIAuthenticateWitheID(address, "1234");
	}

	@Test
	void authenticationWithACardWhoseCertificateCannotBeReadGivesTheExportError() throws Exception {
		// Authentication with this second card is expected to fail with E_PKI_EXPORT_CERTIFICATE.
		CardTest.withSecondCard(new VirtualCard(3, 200), reader -> assertEquals(ErrorCodes.E_PKI_EXPORT_CERTIFICATE, assertThrows(MiddlewareException.class,
				() -> reader.getPKIFacade().pkiAuthenticate("1234", new SecureMessagingClient(address, 3))).getCode()));
	}

	@Test
	void appletSignsPdfAsCadesThatVerifiesWithTheCardCertificate() throws Exception {
		IDClient applet = applet();
		X509Certificate certificate = (X509Certificate) CardTest.certificate(applet.GetSignCertificate());
		byte[] pdf = "%PDF-1.4 a document".getBytes();
		// SignPdf returns Base64 text split into pieces, the first of them 200 characters long;
		// joining the pieces gives the whole CAdES structure.
		String[] chunks = applet.SignPdf(address, "1234", Base64.getEncoder().encodeToString(pdf));
		assertEquals(200, chunks[0].length());
		CMSSignedData cades = new CMSSignedData(Base64.getDecoder().decode(String.join("", chunks)));
		SignerInformation signer = cades.getSignerInfos().getSigners().iterator().next();
		// The signer info verifies with the card's certificate, and the signed content is the PDF
		// bytes as given, so the content is encapsulated in the signature.
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
		assertArrayEquals(pdf, (byte[]) cades.getSignedContent().getContent());
	}

	@Test
	void secureMessagingCallsDecodeTheGatewayAnswersInOneSession() throws Exception {
		SecureMessagingClient client = new SecureMessagingClient(address, 3);
		char[] csn = { 0x01, 0x02, 0xFE }, cryptogram = { 0x10, 0x20 };
		// Each call is expected to return a fixed length: 64 for the card status and both
		// session-key calls, 32 for the others.
		assertEquals(64, client.checkCardStatus(csn, cryptogram, csn).length());
		assertEquals(32, client.generateCipheredPIN(csn, cryptogram).length);
		assertEquals(64, client.mocGenerateSessionKeys(cryptogram).length);
		assertEquals(32, client.mocBuildSMCommand(csn, cryptogram, 3).length);
		assertEquals(32, client.mocMutualAuthentication(csn, cryptogram, csn).length);
		assertEquals(64, client.pkiGenerateSessionKeys(cryptogram).length);
		assertEquals(32, client.pkiMutualAuthentication(csn, cryptogram, csn).length);
		// the session cookie is kept: the same session answers the same request alike
		assertArrayEquals(client.verifyMac(csn), client.verifyMac(csn));
		// A second client has its own session, so the same request gives a different MAC there.
		assertFalse(new String(client.verifyMac(csn)).equals(new String(new SecureMessagingClient(address, 3).verifyMac(csn))));
		// closeSMContexts returns 0 on success.
		assertEquals(0, client.closeSMContexts());
	}

	@Test
	void gatewayErrorsBecomeMiddlewareExceptions() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// A self-signed certificate for an unrelated key.
		byte[] certificate = Certificates.selfSigned(generator.generateKeyPair(), "CN=Other").getEncoded();
		SecureMessagingClient client = new SecureMessagingClient(address, 3);
		// Completing authentication before any challenge exists gives E_VG_CHALLENGE_NULL. After
		// generateChallenge returns its 8 bytes, the same call gives E_VG_SIGNATURE_INVALID, so
		// the session keeps the challenge between calls.
		assertEquals(ErrorCodes.E_VG_CHALLENGE_NULL,
				assertThrows(MiddlewareException.class, () -> client.completeAuthentication(new byte[256], certificate)).getCode());
		assertEquals(8, client.generateChallenge().length);
		assertEquals(ErrorCodes.E_VG_SIGNATURE_INVALID,
				assertThrows(MiddlewareException.class, () -> client.completeAuthentication(new byte[256], certificate)).getCode());
		// An unknown action does not throw: sendRequest returns the error code as text.
		assertEquals(ErrorCodes.E_VG_NO_ACTION, Integer.parseInt(client.sendRequest("NoSuchAction", null)));
		// A connection failure on loopback port 1 is expected to surface as E_SERVER_ERROR.
		assertEquals(ErrorCodes.E_SERVER_ERROR, assertThrows(MiddlewareException.class,
				() -> new SecureMessagingClient("http://127.0.0.1:1/vg", 3).generateChallenge()).getCode());
	}
}
