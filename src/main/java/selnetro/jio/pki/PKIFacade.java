/*
 * Performs smart-card PKI operations for the middleware: PIN-verified signing, export of the
 * card's signing certificate, RSA signature checking, and two-factor authentication and CAdES
 * signing that hand card results to a SecureMessagingClient. Every card operation builds a fresh
 * PKIApplication over the smart card of the stored reader, so a reader must be set through the
 * constructor or initializeReader first. The PIN-guarded methods select one application to verify
 * the PIN and then select a second application before signing. getSignCertificate selects that
 * second application, reads the certificate in chunks, drops a one-byte prefix and inflates the
 * rest.
 */
package selnetro.jio.pki;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.smartcardio.ResponseAPDU;

import selnetro.exceptions.ErrorCodes;
import selnetro.exceptions.MiddlewareException;
import selnetro.jio.applications.PKIApplication;
import selnetro.jio.readersmgt.CardReader;
import selnetro.jio.readersmgt.ReaderManagement;
import selnetro.jio.utils.Utils;
import selnetro.sm.client.SecureMessagingClient;

/** This class exposes and encapsulates the use cases needed by the Middleware for the PKI features **/
public class PKIFacade extends selnetro.pki.PKIFacade{

	/**
	 * Null after the no-argument constructor until initializeReader runs; every card method
	 * dereferences it.
	 */
	private CardReader reader;

	/** DER encoded DigestInfo header for a SHA-256 digest (PKCS#1 v1.5). **/
	private static final byte[] SHA256_DIGEST_INFO_PREFIX = { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86,
			0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };
		
	/** Constructs a PKI Facade given a card reader.**/
	public PKIFacade(CardReader reader)
	{
		this.reader = reader;
	}

	public PKIFacade() {
		
	}
	
	/**
	 * Replaces any reader given earlier with whichever reader the manager reports after discovery,
	 * and returns that reader's name.
	 */
	public String initializeReader() throws MiddlewareException{
		ReaderManagement mgr = new ReaderManagement();
		mgr.discoverReaders();
		CardReader cardReader = mgr.getCardReader();
		this.reader = cardReader;
		return cardReader.getReaderName();
	}
	
	/** Signs data using the signing algorithm required.
	 * @param PIN the signing PIN
	 * @param data the data to be signed.
	 * @param digest whether the data should be digested
	 * @return A Base 64 signature 
	 * @throws MiddlewareException **/
	public String signData(String PIN,byte[] data,boolean digest) throws MiddlewareException{
		// Each call builds its own application object, so card selection state is set up again
		// here rather than reused from earlier calls.
		PKIApplication pkiApp = new PKIApplication(reader.getSmartCard());
		// SELECT by name with a seven-byte identifier (Lc is 0x07); the PIN is verified while this
		// application is selected.
		char[] Selectapdu = { 0x00, 0xA4, 0x04, 0x00, 0x07, 0xA0,
				0x00, 0x00, 0x01, 0x16, 0xDB, 0x00 };
		pkiApp.ExecuteCommand(Selectapdu);
	
		// The PIN is sent as an 8-byte block padded with 0xFF, so "1234" becomes 31 32 33 34 FF FF
		// FF FF.
		char[] paddedPIN = { 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };
		// Longer PINs are rejected before anything is sent to the card; a PIN of up to 8
		// characters is accepted as is.
		if (PIN.length() > paddedPIN.length)
			throw new MiddlewareException("PIN is longer than 8 characters.", ErrorCodes.E_PKI_PIN_LENGTH_INCORRECT);
		for (int i = 0; i < PIN.length(); i++)
			paddedPIN[i] = PIN.toCharArray()[i];

		// VERIFY header with Lc 0x08, matching the padded PIN block appended below.
		byte[] apdu = { 0x00, 0x20, 0x00, 0x00, 0x08 };
		char[] apduCommand = Utils.mergeCharArrays(Utils.ToCharArray(apdu), paddedPIN);

		ResponseAPDU commandResult = pkiApp.ExecuteVerifyCommand(apduCommand);
		if (commandResult.getSW1() != 0x90 || commandResult.getSW2() != 0x00)
		{		 
			  // Any status other than success whose SW1 is not 0x63 is reported as an unknown
			  // error without a trial count.
			  if (commandResult.getSW1() != 0x63)
			  {
				throw new MiddlewareException(ErrorCodes.E_UNKNOWN_ERROR);
			  }
		  // The low nibble of SW2 is read as the remaining trials, e.g. SW2 0xC2 gives 2 and
		  // E_WRONG_PIN_2; values above 4 fall to the generic wrong-PIN code.
		  int remainingTrials = commandResult.getSW2() & 0xF;
		  switch (remainingTrials)
		  {
			  case 0: throw new MiddlewareException("Wrong PIN zero trials remaining.",ErrorCodes.E_WRONG_PIN_0);
			  case 1: throw new MiddlewareException("Wrong PIN one trial remaining.",ErrorCodes.E_WRONG_PIN_1);
			  case 2: throw new MiddlewareException("Wrong PIN two trials remaining.",ErrorCodes.E_WRONG_PIN_2);
			  case 3: throw new MiddlewareException("Wrong PIN three trials remaining.",ErrorCodes.E_WRONG_PIN_3);
			  case 4: throw new MiddlewareException("Wrong PIN four trials remaining.",ErrorCodes.E_WRONG_PIN_4);
			  default: throw new MiddlewareException("Wrong PIN.",ErrorCodes.E_PKI_SIGN_PIN_INCORRECT);
		  }

		}
		// The signing application is selected only after the PIN check has passed;
		// getSignCertificate selects this same identifier.
		char[] SelectSign = { 0x00, 0xA4, 0x04, 0x00, 0x07, 0xA0,
				0x00, 0x00, 0x01, 0x16, 0x70, 0x01 };
		pkiApp.ExecuteCommand(SelectSign);
		char [] signature;
		// With digest true the card hashes and signs; with false the bytes are signed as given,
		// which signPdf relies on for its prepared data.
		if(digest)
			signature = pkiApp.DigestAndSign(data);
		else
			signature = pkiApp.Sign(data);
		return Utils.CharArrayToBase64(signature);
	}
	
	/**
	 * Same PIN verification and application sequence as signData, but rejects a null or empty PIN
	 * up front and always uses the digest-and-sign path.
	 */
	public String signChallenge(String PIN,byte[] challenge) throws MiddlewareException{
		if(PIN==null || PIN.length()==0)
			throw new MiddlewareException("PIN is null.",ErrorCodes.E_NULL_ARGUMENT);
		PKIApplication pkiApp = new PKIApplication(reader.getSmartCard());
		char[] Selectapdu = { 0x00, 0xA4, 0x04, 0x00, 0x07, 0xA0,
				0x00, 0x00, 0x01, 0x16, 0xDB, 0x00 };
		char[] SelectResult = pkiApp.ExecuteCommand(Selectapdu);
		// Prints the hex of the selection response to standard output without a line break.
		System.out.print(Utils.CharArrayToHex(SelectResult));
		char[] paddedPIN = { 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };
		if (PIN.length() > paddedPIN.length)
			throw new MiddlewareException("PIN is longer than 8 characters.", ErrorCodes.E_PKI_PIN_LENGTH_INCORRECT);
		for (int i = 0; i < PIN.length(); i++)
			paddedPIN[i] = PIN.toCharArray()[i];

		byte[] apdu = { 0x00, 0x20, 0x00, 0x00, 0x08 };
		char[] apduCommand = Utils.mergeCharArrays(Utils.ToCharArray(apdu), paddedPIN);

		ResponseAPDU commandResult = pkiApp.ExecuteVerifyCommand(apduCommand);
		if (commandResult.getSW1() != 0x90 || commandResult.getSW2() != 0x00)
		{		 
			  if (commandResult.getSW1() != 0x63)
			  {
				throw new MiddlewareException(ErrorCodes.E_UNKNOWN_ERROR);
			  }
		  int remainingTrials = commandResult.getSW2() & 0xF;
		  switch (remainingTrials)
		  {
			  case 0: throw new MiddlewareException("Wrong PIN zero trials remaining.",ErrorCodes.E_WRONG_PIN_0);
			  case 1: throw new MiddlewareException("Wrong PIN one trial remaining.",ErrorCodes.E_WRONG_PIN_1);
			  case 2: throw new MiddlewareException("Wrong PIN two trials remaining.",ErrorCodes.E_WRONG_PIN_2);
			  case 3: throw new MiddlewareException("Wrong PIN three trials remaining.",ErrorCodes.E_WRONG_PIN_3);
			  case 4: throw new MiddlewareException("Wrong PIN four trials remaining.",ErrorCodes.E_WRONG_PIN_4);
			  default: throw new MiddlewareException("Wrong PIN.",ErrorCodes.E_PKI_SIGN_PIN_INCORRECT);
		  }

		}
		char[] SelectSign = { 0x00, 0xA4, 0x04, 0x00, 0x07, 0xA0,
				0x00, 0x00, 0x01, 0x16, 0x70, 0x01 };
		pkiApp.ExecuteCommand(SelectSign);
		char [] signature = pkiApp.DigestAndSign(challenge);
		
		return Utils.CharArrayToBase64(signature);
	}

	/**This method handles Two Factor authentication using Secure Messaging without an SP Challenge **/
	public String pkiAuthenticate(String PIN, SecureMessagingClient remoteSM) throws MiddlewareException,
			CertificateEncodingException, IOException {
		return pkiAuthenticateWithSPChallenge(PIN, null, remoteSM);
	}

	/**This method handles Two Factor authentication using Secure Messaging and  SP Challenge Param (Hex String) **/
	public String pkiAuthenticateWithSPChallenge(String PIN, String spChallenge, SecureMessagingClient remoteSM) throws MiddlewareException,
			CertificateEncodingException, IOException {
		// The secure messaging client supplies the challenge; only exactly 8 characters are
		// accepted, anything else or null fails with E_SM_GET_CHALLENGE.
		char[] challenge = remoteSM.generateChallenge();
		if (challenge == null)
			throw new MiddlewareException("Challenge is null", ErrorCodes.E_SM_GET_CHALLENGE);
		if (challenge.length != 8)
			throw new MiddlewareException("Challenge size is not valid: " + challenge.length, ErrorCodes.E_SM_GET_CHALLENGE);
		// The PIN is verified and the challenge signed before the certificate is read, so a wrong
		// PIN fails before any certificate export.
		String signature = signChallenge(PIN, Utils.ToByteArray(challenge));
		Certificate certificate = null;
		try {
			certificate = getSignCertificate();
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new MiddlewareException(e.getMessage(), ErrorCodes.E_PKI_EXPORT_CERTIFICATE);
		}
		
		// When the hex conversion returns null the plain completion is used; otherwise the decoded
		// SP challenge is passed along with the signature and certificate.
		byte[] spChallengeBin = Utils.HexToByteArray(spChallenge);
		
		if (spChallengeBin == null) {
			return remoteSM.completeAuthentication(Utils.Base64ToByteArray(signature), certificate.getEncoded());
		}
		return remoteSM.completeAuthenticationWithSPChallenge(Utils.Base64ToByteArray(signature), certificate.getEncoded(),spChallengeBin);
	}
	
	/** Verifies the signature using an asymmetric public key algorithm. **/
	public static boolean validateSignature(Certificate cert,byte[] data_signed,byte[] signature) throws MiddlewareException
    {
        try
        {
            // Decrypting with the certificate's public key recovers whatever block the signer
            // encrypted, which is then compared against the expected hash forms.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
            byte[] dsig = cipher.doFinal(signature);
            MessageDigest md = null;
            byte[] digest = null;
        	
        	try {
        		md = MessageDigest.getInstance("SHA-256");
        		md.update(data_signed);
        		digest = md.digest();
			} catch (NoSuchAlgorithmException e) {			
				e.printStackTrace();
				return false;
			}
        	// Both a bare 32-byte SHA-256 digest and the 51-byte form (19-byte DigestInfo prefix
        	// plus digest) are accepted, so signatures over either encoding validate.
        	if(MessageDigest.isEqual(dsig, digest)
        			|| MessageDigest.isEqual(dsig, Utils.mergeByteArrays(SHA256_DIGEST_INFO_PREFIX, digest)))
        		return true;
        	else
        		return false;
        }
        catch(Exception ex)
        {
        	// Any cipher or key failure is wrapped and thrown rather than reported as false; false
        	// is returned only for a digest mismatch or a missing SHA-256 provider.
        	throw new MiddlewareException(ex);
        }
    }

	
	/** Retrieves the signature certificate **/
	@Override
	public Certificate getSignCertificate() throws CertificateException {
		PKIApplication pkiApp = new PKIApplication(reader.getSmartCard());
		char[] SelectCHV = { 0x00, 0xA4, 0x04, 0x00, 0x07, 0xA0,
						0x00, 0x00, 0x01, 0x16, 0x70, 0x01 };
		try {
			// Card errors in the selection and reads below are only printed, so a failed chunk
			// leaves the data gathered so far and decoding fails later instead.
			pkiApp.ExecuteVerifyCommand(SelectCHV);
		} catch (MiddlewareException e1) {
			e1.printStackTrace();
		}
		byte[] certData = new byte[1400];
		ResponseAPDU  response = null;
		char[] readCmd = new char[7];
		// First proprietary read command; the second, below, differs only in P1/P2 (02 00 instead
		// of 00 02).
		readCmd[0] = 0x80; readCmd[1] = 0x52; readCmd[2] = 0x00; readCmd[3] = 0x02; readCmd[4] = 0x02; readCmd[5] = 0x02; readCmd[6] = 0xff;
		try {
			response = pkiApp.ExecuteVerifyCommand(readCmd);
			certData = response.getData();
		} catch (MiddlewareException e1) {
			e1.printStackTrace();
		}
		
		try {
			// An empty command array is sent and its response data appended to the first chunk.
			response = pkiApp.ExecuteVerifyCommand(new char[0]);
			certData = Utils.mergeByteArrays(certData, response.getData());
		} catch (MiddlewareException e1) {
			e1.printStackTrace();
		}
		
		char[] readCmd3 = new char[7];
		readCmd3[0] = 0x80; readCmd3[1] = 0x52; readCmd3[2] = 0x02; readCmd3[3] = 0x00; readCmd3[4] = 0x02; readCmd3[5] = 0x02; readCmd3[6] = 0xff;
		try {
			response = pkiApp.ExecuteVerifyCommand(readCmd3);
			certData = Utils.mergeByteArrays(certData, response.getData());
		} catch (MiddlewareException e1) {
			e1.printStackTrace();
		}
		
	
		
		try {
			// Two more empty commands follow the second read, each appending its response data.
			response = pkiApp.ExecuteVerifyCommand(new char[0]);
			certData = Utils.mergeByteArrays(certData, response.getData());
		} catch (MiddlewareException e1) {
			e1.printStackTrace();
		}
		
		try {
			response = pkiApp.ExecuteVerifyCommand(new char[0]);
			certData = Utils.mergeByteArrays(certData, response.getData());
		} catch (MiddlewareException e1) {
			e1.printStackTrace();
		}
		
		// The compressed certificate follows a one-byte prefix
		int length = Math.max(certData.length - 1, 0);
		byte[] certBytes = new byte[length];
		for(int i=0;i<length;i++)
			certBytes[i] = certData[i+1];
		
		Inflater inflater = new Inflater();
		inflater.setInput(certBytes, 0, length);

		// Inflated output is limited to this 1600-byte buffer, and only the count the inflater
		// reports is parsed.
		byte[] certPlain = new byte[1600];
		int i = 0;
		try {
			// On a format error the count stays 0, so the certificate factory receives an empty
			// stream and throws CertificateException.
			i = inflater.inflate(certPlain);
		} catch (DataFormatException e1) {
			e1.printStackTrace();
		}
		inflater.end();
		
		ByteArrayInputStream in = new ByteArrayInputStream(certPlain,0,i);
		
		CertificateFactory certFactory = CertificateFactory.getInstance( "X.509" );
		return certFactory.generateCertificate( in );
	}
	
	public String signPdf(String PIN,byte[] data,
			SecureMessagingClient remoteSM) throws MiddlewareException, CertificateException {
		// The signing certificate is read before any PIN check and passed to prepareCMS with the
		// data.
		Certificate signCert = getSignCertificate();
		byte[] digested = remoteSM.prepareCMS(data,signCert.getEncoded());
		// The prepared bytes are signed without further hashing, and the Base64 result is decoded
		// back to raw bytes for signCades.
		byte[] signature = Utils.Base64ToByteArray(signData(PIN,digested,false));
		return remoteSM.signCades(signature);
	}

	/**
	 * Demonstrates the flow: discover a reader, sign with a fixed PIN while hashing, then check
	 * the result against the card's own certificate.
	 */
	public static void main(String[] args) {

		try {
			PKIFacade facade = new PKIFacade();
			facade.initializeReader();
			String signData = facade.signData("1234","data".getBytes(),true);
			boolean valid = PKIFacade.validateSignature(facade.getSignCertificate(),"data".getBytes(),Base64.getDecoder().decode(signData));
			System.out.println("Signature : " + signData);
			System.out.println("Signature Verifiaction status : "+valid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}


}
