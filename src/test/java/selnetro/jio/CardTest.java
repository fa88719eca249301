/*
 * Tests reader selection, signing and PIN counting on the card in "Virtual PCD 00 00".
 * withSecondCard puts a VirtualCard with other settings into "Virtual PCD 00 01" for the length of
 * one job. The certificate helper turns the Base64 DER text returned by the applet into a
 * Certificate, and the other test classes use it too.
 */
package selnetro.jio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.junit.jupiter.api.Test;

import selnetro.Console;
import selnetro.exceptions.ErrorCodes;
import selnetro.exceptions.MiddlewareException;
import selnetro.jio.pki.PKIFacade;
import selnetro.jio.readersmgt.CardReader;
import selnetro.jio.readersmgt.ReaderManagement;
import selnetro.jio.webcomponents.IDClient;
import selnetro.readersmgt.CardTypeEnum;
import stubs.VirtualCard;

/** The javax.smartcardio jobs, against the virtual card in pcscd's virtual reader. */
public class CardTest {

	/**
	 * The basic Base64 decoder is used, so the text must be bare Base64 with no PEM header and no
	 * line breaks.
	 */
	public static Certificate certificate(String base64) throws Exception {
		return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}

	public interface CardJob {
		void run(CardReader reader) throws Exception;
	}

	/** Runs the job with the card in the virtual reader's second slot, then takes the card out. */
	public static void withSecondCard(VirtualCard card, CardJob job) throws Exception {
		CardTerminal terminal = TerminalFactory.getDefault().terminals().getTerminal("Virtual PCD 00 01");
		try (Socket slot = new Socket("127.0.0.1", 35964)) {
			// serve runs on its own thread so the job can use the card meanwhile; an IOException
			// from it is swallowed.
			new Thread(() -> {
				try {
					card.serve(slot);
				} catch (IOException taken) {
				}
			}).start();
			// Waits up to 10000 ms for the terminal to report the card, so the job never runs on
			// an empty slot.
			assertTrue(terminal.waitForCardPresent(10000));
			job.run(new CardReader(terminal));
		}
		// Leaving the try closes the socket; waiting for the card to be absent keeps a later
		// withSecondCard from finding the old card still present.
		assertTrue(terminal.waitForCardAbsent(10000));
	}

	@Test
	void readerManagementMainSelectsTheReaderHoldingTheCard() throws Exception {
		// main is expected to print that it chose the first reader; doing the same selection
		// directly shows that selectIDCardReader returns the very CardReader that discovery made.
		assertTrue(Console.output(() -> ReaderManagement.main(new String[0])).contains("Reader selected : Virtual PCD 00 00"));
		ReaderManagement management = new ReaderManagement();
		management.discoverReaders();
		CardReader reader = management.getCardReader();
		assertEquals("Virtual PCD 00 00", reader.getReaderName());
		assertTrue(CardTypeEnum.isQatar_ID_Card(reader.getType()));
		assertSame(reader, management.selectIDCardReader());
	}

	@Test
	void pkiFacadeSignsWhatItsCertificateVerifies() throws Exception {
		assertTrue(Console.output(() -> PKIFacade.main(new String[0])).contains("Signature Verifiaction status : true"));
		PKIFacade facade = new PKIFacade();
		facade.initializeReader();
		byte[] data = "data".getBytes();
		// signData returns the signature as Base64, which is decoded before validation.
		byte[] signature = Base64.getDecoder().decode(facade.signData("1234", data, true));
		assertTrue(PKIFacade.validateSignature(facade.getSignCertificate(), data, signature));
		// The same signature must fail for other data, so validateSignature checks the content and
		// not only the certificate.
		assertFalse(PKIFacade.validateSignature(facade.getSignCertificate(), "other".getBytes(), signature));
	}

	@Test
	void appletInitializesSignsAndCountsWrongPins() throws Exception {
		IDClient applet = new IDClient();
		applet.init();
		assertEquals("1.0.0.1", applet.GetAppletVersion());
		// Initialize returns an empty string on success; the applet reports failures as code text,
		// as the wrong-PIN calls below show.
		assertEquals("", applet.Initialize());
		Certificate certificate = certificate(applet.GetSignCertificate());
		String data = Base64.getEncoder().encodeToString("to sign".getBytes());
		String signature = applet.SignDataWitheID("1234", data);
		assertTrue(PKIFacade.validateSignature(certificate, "to sign".getBytes(), Base64.getDecoder().decode(signature)));
		// Each wrong PIN gives the tries-left code as text, first E_WRONG_PIN_2 and then
		// E_WRONG_PIN_1.
		assertEquals("" + ErrorCodes.E_WRONG_PIN_2, applet.SignDataWitheID("4321", data));
		assertEquals("" + ErrorCodes.E_WRONG_PIN_1, applet.SignDataWitheID("4321", data));
		// the right PIN resets the count
		assertEquals(signature, applet.SignDataWitheID("1234", data));
		assertEquals("" + ErrorCodes.E_WRONG_PIN_2, applet.SignDataWitheID("4321", data));
		// A final right PIN restores the full count, so other tests that use this card do not
		// start with fewer tries.
		applet.SignDataWitheID("1234", data);
	}

	@Test
	void cardWithFivePinTriesAndAShortCertificateFile() throws Exception {
		byte[] data = "data".getBytes();
		withSecondCard(new VirtualCard(5, 1000), reader -> {
			PKIFacade facade = reader.getPKIFacade();
			Certificate certificate = facade.getSignCertificate();
			// This card starts higher: a first wrong PIN gives E_WRONG_PIN_4, and a wrong PIN
			// through signChallenge continues with E_WRONG_PIN_3, so both calls share one count.
			assertEquals(ErrorCodes.E_WRONG_PIN_4, assertThrows(MiddlewareException.class, () -> facade.signData("4321", data, true)).getCode());
			assertEquals(ErrorCodes.E_WRONG_PIN_3, assertThrows(MiddlewareException.class, () -> facade.signChallenge("4321", data)).getCode());
			assertTrue(PKIFacade.validateSignature(certificate, data, Base64.getDecoder().decode(facade.signData("1234", data, true))));
		});
	}
}
