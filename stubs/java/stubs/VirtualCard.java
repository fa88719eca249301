// Stand-in for the ID card (see README, stubs/): a virtual card for Debian's vsmartcard-vpcd reader driver,
// so that pcscd shows it in reader "Virtual PCD 00 00". Its 2048-bit RSA key and certificate are made at start.
// A test may put another one, with other PIN tries and certificate file size, in the second slot (port 35964).
// Usage: VirtualCard [host [port]], 127.0.0.1 35963 by default.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

public class VirtualCard {
	static final byte[] ATR = { 0x3B, (byte) 0x95, (byte) 0x95, 0x40, (byte) 0xFF, (byte) 0xD0, 0x00, 0x1A, 0x01, 0x01 };
	static final byte[] PKI_AID = { (byte) 0xA0, 0x00, 0x00, 0x01, 0x16, (byte) 0xDB, 0x00 };
	static final byte[] SIGN_AID = { (byte) 0xA0, 0x00, 0x00, 0x01, 0x16, 0x70, 0x01 };
	static final byte[] PIN = { '1', '2', '3', '4', (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

	private final KeyPair keyPair;
	/** One prefix byte, then the zlib-compressed certificate, zero-padded or cut to the file size. */
	private final byte[] certificateFile;
	private final int tries;
	private int triesLeft;
	private int nextOffset;

	VirtualCard() throws Exception {
		this(3, 1280);
	}

	public VirtualCard(int tries, int fileSize) throws Exception {
		this.tries = triesLeft = tries;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(0x01);
		try (DeflaterOutputStream zip = new DeflaterOutputStream(file)) {
			zip.write(Certificates.selfSigned(keyPair, "CN=ID Card Holder, O=Virtual ID card").getEncoded());
		}
		certificateFile = Arrays.copyOf(file.toByteArray(), fileSize);
	}

	byte[] answer(byte[] apdu) {
		try {
			return answerOrThrow(apdu);
		} catch (GeneralSecurityException e) {
			return sw(0x6F00);
		}
	}

	private byte[] answerOrThrow(byte[] apdu) throws GeneralSecurityException {
		int ins = apdu[1] & 0xFF;
		int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
		byte[] data = Arrays.copyOfRange(apdu, Math.min(5, apdu.length), Math.min(5 + lc, apdu.length));
		switch (ins) {
		case 0xA4: // SELECT by AID
			return Arrays.equals(data, PKI_AID) || Arrays.equals(data, SIGN_AID) ? sw(0x9000) : sw(0x6A82);
		case 0x20: // VERIFY
			if (triesLeft == 0)
				return sw(0x6983);
			if (Arrays.equals(data, PIN)) {
				triesLeft = tries;
				return sw(0x9000);
			}
			triesLeft--;
			return sw(0x63C0 | triesLeft);
		case 0x2A: // PSO COMPUTE DIGITAL SIGNATURE: PKCS#1 v1.5 over the bytes sent
			Signature signature = Signature.getInstance("NONEwithRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(data);
			return withSw(signature.sign());
		case 0x52: // certificate read from offset P1 x 256
			nextOffset = (apdu[2] & 0xFF) * 256;
			return readNext();
		case 0xC0: // GET RESPONSE: the next 256 bytes
			return readNext();
		default:
			return sw(0x6D00);
		}
	}

	private byte[] readNext() {
		byte[] part = Arrays.copyOfRange(certificateFile, Math.min(nextOffset, certificateFile.length),
				Math.min(nextOffset + 256, certificateFile.length));
		nextOffset += 256;
		return withSw(part);
	}

	private static byte[] withSw(byte[] data) {
		byte[] response = Arrays.copyOf(data, data.length + 2);
		response[data.length] = (byte) 0x90;
		return response;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	/** vpcd's framing: a 2-byte big-endian length, then the message; one byte is a control, more an APDU. */
	public void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		while (true) {
			byte[] message = new byte[in.readUnsignedShort()];
			in.readFully(message);
			byte[] reply = null;
			if (message.length > 1)
				reply = answer(message);
			else if (message.length == 1 && message[0] == 4)
				reply = ATR;
			else if (message.length == 1 && message[0] == 2)
				nextOffset = 0;
			if (reply != null) {
				out.writeShort(reply.length);
				out.write(reply);
				out.flush();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 35963;
		VirtualCard card = new VirtualCard();
		while (true) {
			try (Socket socket = new Socket(host, port)) {
				System.out.println("Virtual ID card inserted in the reader at " + host + ":" + port);
				card.serve(socket);
			} catch (IOException e) {
				Thread.sleep(1000);
			}
		}
	}
}
