/*
 * Checks error-code texts, the Utils conversions between bytes, chars, hex and Base64, TLV parsing
 * and ATR recognition.
 */
package selnetro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import selnetro.exceptions.ErrorCodes;
import selnetro.exceptions.MiddlewareException;
import selnetro.exceptions.VSCErrorCodes;
import selnetro.jio.utils.Utils;
import selnetro.readersmgt.ATRSetting;

/** The rules that the jobs rest on and that run without card or gateway. */
class RulesTest {

	@Test
	void errorCodesGiveTheirTexts() {
		assertEquals("E_VG_SIGNATURE_INVALID", ErrorCodes.getErrorMessage(ErrorCodes.E_VG_SIGNATURE_INVALID));
		// A code that has no text falls back to "UNKNOWN EXCEPTION", and VSC codes do the same, as
		// 0x2A shows.
		assertEquals("UNKNOWN EXCEPTION", ErrorCodes.getErrorMessage(-9999));
		// An exception built from a code alone takes the code's text as its message;
		// E_NO_CARDS_PRESENT is -1005.
		MiddlewareException e = new MiddlewareException(ErrorCodes.E_NO_CARDS_PRESENT);
		assertEquals("E_NO_CARDS_PRESENT", e.getMessage());
		assertEquals(-1005, e.getCode());
		assertEquals("Authentication failed, please try again", VSCErrorCodes.getErrorMessage(0x28));
		assertEquals("User account is temporarily suspended", VSCErrorCodes.getErrorMessage(0x30));
		assertEquals("UNKNOWN EXCEPTION", VSCErrorCodes.getErrorMessage(0x2A));
	}

	@Test
	void conversionsRoundTrip() throws Exception {
		// Bytes above 0x7F check that conversions treat bytes as unsigned, so 0xFF becomes 255 and
		// not a negative value.
		byte[] bytes = { 0x00, (byte) 0xFB, (byte) 0xFF, 0x3E, 0x7F };
		String base64 = Utils.ByteArrayToBase64(bytes);
		assertEquals("APv/Pn8=", base64);
		assertEquals(base64, Utils.CharArrayToBase64(Utils.ToCharArray(bytes)));
		// line breaks are skipped and spaces read as '+'
		byte[] plus = { (byte) 0xFB, (byte) 0xEF, 0x01 };
		assertArrayEquals(plus, Utils.Base64ToByteArray(" +8\r\nB"));
		assertArrayEquals(plus, Utils.ToByteArray(Utils.Base64ToCharArray("+ 8\nB")));
		// A single character is not valid Base64 and gives null rather than throwing.
		assertNull(Utils.Base64ToByteArray("A"));
		assertEquals("00 FB FF 3E 7F", Utils.CharArrayToHex(Utils.ToCharArray(bytes)));
		// Hex parsing ignores case and spaces, while CharArrayToHex writes upper case with single
		// spaces between bytes.
		assertArrayEquals(bytes, Utils.HexToByteArray("00 fb FF3E7F"));
		assertArrayEquals(bytes, Utils.ToByteArray(Utils.HexToCharArray("00FBFF3E7F")));
		// A non-hex digit or an odd number of digits gives null.
		assertNull(Utils.HexToCharArray("0G"));
		assertNull(Utils.HexToCharArray("ABC"));
		assertEquals(255, Utils.parseInt((byte) 0xFF));
	}

	@Test
	void parseTLVArrayCollectsValuesOfATag() {
		// Each entry is a two-byte tag, a two-byte length and the value: 5F20 with "ABC", then
		// 0101 with "x", then 5F20 again with an empty value.
		byte[] tlv = { 0x5F, 0x20, 0x00, 0x03, 'A', 'B', 'C', 0x01, 0x01, 0x00, 0x01, 'x', 0x5F, 0x20, 0x00, 0x00 };
		byte[][] names = Utils.parseTLVArray(tlv, 0x5F20);
		assertEquals(2, names.length);
		assertArrayEquals("ABC".getBytes(), names[0]);
		assertEquals(0, names[1].length);
		// Tag -1 collects every value, three here; a tag that is not present gives an empty array,
		// and an empty input throws IllegalArgumentException.
		assertEquals(3, Utils.parseTLVArray(tlv, -1).length);
		assertEquals(0, Utils.parseTLVArray(tlv, 0x0202).length);
		assertThrows(IllegalArgumentException.class, () -> Utils.parseTLVArray(new byte[0], -1));
	}

	@Test
	void atrSettingKnowsTheIDCard() {
		assertTrue(ATRSetting.Is_Qatar_ID_Card(Utils.HexToCharArray("3B 95 95 40 FF D0 00 1A 01 01")));
		assertFalse(ATRSetting.Is_Qatar_ID_Card(Utils.HexToCharArray("3B 8F 80 01 80 4F")));
		// A null ATR is rejected without throwing.
		assertFalse(ATRSetting.Is_Qatar_ID_Card(null));
	}
}
