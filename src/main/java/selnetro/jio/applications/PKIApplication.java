package selnetro.jio.applications;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import selnetro.exceptions.ErrorCodes;
import selnetro.exceptions.MiddlewareException;
import selnetro.jio.utils.Utils;

/** Sends the PKI application's APDUs to the card through javax.smartcardio. **/
public class PKIApplication {

	/** GET RESPONSE: asks for the next part of what the last read left. **/
	private static final byte[] GET_RESPONSE = { 0x00, (byte) 0xC0, 0x00, 0x00, 0x00 };

	private Card card;

	public PKIApplication(Card card) {
		this.card = card;
	}

	/** Sends the APDU and returns data and status word, one byte a char; a status word other than 90 00 throws. **/
	public char[] ExecuteCommand(char[] apdu) throws MiddlewareException {
		ResponseAPDU response = ExecuteVerifyCommand(apdu);
		if (response.getSW() != 0x9000) {
			int code = apdu[1] == 0xA4 ? ErrorCodes.E_SELECT_ID_APPLICATION
					: apdu[1] == 0x2A ? ErrorCodes.E_PKI_SIGN_GENERAL : ErrorCodes.E_UNKNOWN_ERROR;
			throw new MiddlewareException("Card answered " + Integer.toHexString(response.getSW()), code);
		}
		byte[] bytes = response.getBytes();
		char[] result = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			result[i] = (char) (bytes[i] & 0xFF);
		return result;
	}

	/** Sends the APDU and returns the response whatever its status word; an empty APDU is a GET RESPONSE. **/
	public ResponseAPDU ExecuteVerifyCommand(char[] apdu) throws MiddlewareException {
		byte[] command = apdu.length == 0 ? GET_RESPONSE : Utils.ToByteArray(apdu);
		try {
			return card.getBasicChannel().transmit(new CommandAPDU(command));
		} catch (CardException e) {
			throw new MiddlewareException(e.getMessage(), ErrorCodes.E_CARD_EXCEPTION);
		}
	}

	/** PSO COMPUTE DIGITAL SIGNATURE of the data with the selected key. **/
	public char[] Sign(byte[] data) throws MiddlewareException {
		byte[] header = { 0x00, 0x2A, (byte) 0x9E, (byte) 0x9A, (byte) data.length };
		char[] response = ExecuteCommand(Utils.ToCharArray(Utils.mergeByteArrays(Utils.mergeByteArrays(header, data), new byte[] { 0x00 })));
		return Utils.copyFromArray(response, 0, response.length - 2);
	}

	/** Signs the SHA-256 digest of the data. **/
	public char[] DigestAndSign(byte[] data) throws MiddlewareException {
		try {
			return Sign(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new MiddlewareException(e);
		}
	}
}
