/*
 * Drives reader management, the PKI facade and secure messaging against the card in reader
 * "Virtual PCD 00 00". Each test that touches the card calls discoverReaders before it selects a
 * reader. The gateway test starts its own Gateway and stops it in finally, so a failing assertion
 * does not leave the server running.
 */
package selnetro;

import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import selnetro.exceptions.ErrorCodes;
import selnetro.exceptions.MiddlewareException;
import selnetro.pki.PKIFacade;
import selnetro.readersmgt.CardStatusEnum;
import selnetro.readersmgt.CardTypeEnum;
import selnetro.readersmgt.PCSCReader;
import selnetro.readersmgt.ReaderManagement;
import selnetro.sm.client.SecureMessagingActions;
import selnetro.sm.client.SecureMessagingClient;
import stubs.Gateway;

/** The jobs through the native middleware stand-in, against the virtual card in pcscd's virtual reader. */
class NativeMiddlewareTest {

	@Test
	void loadConfigurationInitializesTheMiddleware() throws Exception {
		SelneTroCardLibJavaWrapper.LoadConfiguration();
	}

	@Test
	void readerManagementFindsConnectsAndReleasesTheIDCardReader() throws Exception {
		ReaderManagement management = new ReaderManagement();
		management.discoverReaders();
		// selectIDCardReader is expected to return an already connected reader, and selecting by
		// its name or its ATR gives back that same object.
		PCSCReader card = management.selectIDCardReader();
		assertEquals("Virtual PCD 00 00", card.getReaderName());
		assertTrue(card.isConnected());
		assertSame(card, management.selectReaderByName("Virtual PCD 00 00"));
		assertSame(card, management.selectReaderByATR(card.getATR()));
		assertNull(management.selectReaderByName("No such reader"));

		// A reader that does not exist: connect is expected to record CONNECTION_FAILED in the
		// status rather than throw.
		PCSCReader missing = new PCSCReader();
		missing.setReaderName("No such reader");
		missing.connect(management.getContext());
		assertEquals(CardStatusEnum.CONNECTION_FAILED, missing.getStatus());

		// After disconnectAllReaders, the same PCSCReader can be connected again on the context
		// that is still open; extractATR runs before the card-type check reads getType.
		management.disconnectAllReaders();
		assertFalse(card.isConnected());
		card.connect(management.getContext());
		card.extractATR();
		assertTrue(CardTypeEnum.isQatar_ID_Card(card.getType()));
		card.disconnect();
		// Closing the context is expected to reset the handle to 0.
		management.closeContext();
		assertEquals(0, management.getContext());
	}

	@Test
	void pkiFacadeSignsAndAuthenticatesForItsExportedCertificate() throws Exception {
		ReaderManagement management = new ReaderManagement();
		management.discoverReaders();
		PKIFacade facade = management.selectIDCardReader().getPKIFacade();
		Certificate certificate = facade.exportSignCertificate();
		assertSame(certificate, facade.getAuthCertificate());
		byte[] signature = facade.signData("data to sign");
		assertTrue(facade.verify("data to sign", certificate, signature));
		assertFalse(facade.verify("other data", certificate, signature));
		// PKIFacade.main prints a hex signature as its last line, and the test expects it to
		// verify for "data to sign" with this card's certificate.
		String printed = Console.output(() -> PKIFacade.main(new String[0])).trim();
		assertTrue(facade.verify("data to sign", certificate, HexFormat.of().parseHex(printed.substring(printed.lastIndexOf('\n') + 1))));
		assertTrue(facade.verify("challenge", certificate, facade.authenticate("challenge")));
		// With the readers disconnected, signing through the facade obtained earlier is expected
		// to fail with the code E_CARD_EXCEPTION.
		management.disconnectAllReaders();
		assertEquals(ErrorCodes.E_CARD_EXCEPTION, assertThrows(MiddlewareException.class, () -> facade.signData("data")).getCode());
	}

	@Test
	void authenticateVGReturnsTheGatewayToken() throws Exception {
		// Port 0 asks for any free port, so the URL below is built from getPort.
		Gateway gateway = new Gateway(0);
		try {
			ReaderManagement management = new ReaderManagement();
			management.discoverReaders();
			PCSCReader reader = management.selectIDCardReader();
			String token = new SecureMessagingActions(reader)
					.authenticateVG(new SecureMessagingClient("http://127.0.0.1:" + gateway.getPort() + "/vg", 3), "1234");
			X509Certificate certificate = (X509Certificate) reader.getPKIFacade().getAuthCertificate();
			// The token returned by the gateway begins with the subject name of the card's
			// authentication certificate followed by '|'.
			assertTrue(token.startsWith(certificate.getSubjectX500Principal().getName() + "|"));
		} finally {
			gateway.stop();
		}
	}
}
