// Stand-in for the validation gateway (see README, stubs/): an HTTP server on 127.0.0.1 that answers the
// actions SecureMessagingClient posts, one session per JSESSIONID cookie. Challenge authentication and CAdES
// signing are done for real; the secure-messaging actions get a stand-in answer, an HMAC of the request under
// the session's key. Usage: Gateway <port>
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import selnetro.exceptions.ErrorCodes;

public class Gateway {

	static class Session {
		final byte[] key = random(32);
		byte[] challenge;
		byte[] cadesData;
		X509Certificate cadesSigner;
		Date signingTime;
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern SESSION_COOKIE = Pattern.compile("JSESSIONID=([^;\\s]*)");
	private final byte[] tokenKey = random(32);
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final HttpServer server;

	public Gateway(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		Matcher matcher = SESSION_COOKIE.matcher(cookie == null ? "" : cookie);
		String id = matcher.find() ? matcher.group(1) : "";
		Session session = sessions.get(id);
		if (session == null) {
			id = UUID.randomUUID().toString();
			sessions.put(id, session = new Session());
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		}
		// the client does not URL-encode its values, so the body is split as it comes
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String answer;
		try {
			answer = answer(id, session, params, body);
		} catch (Exception e) {
			e.printStackTrace();
			answer = "" + ErrorCodes.E_VG_INTERNAL_SERVER_ERROR;
		}
		byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private String answer(String id, Session session, Map<String, String> params, String body) throws Exception {
		String action = params.getOrDefault("Action", "");
		switch (action) {
		case "GenerateChallenge":
			session.challenge = random(8);
			return HexFormat.of().formatHex(session.challenge);
		case "CompleteAuthentication":
			return completeAuthentication(session, params);
		case "CloseSMContexts":
			sessions.remove(id);
			return "0";
		case "PrepareCades":
			session.cadesData = Base64.getDecoder().decode(params.get("Data"));
			session.cadesSigner = certificate(params.get("Certificate"));
			session.signingTime = new Date();
			ByteArrayOutputStream toBeSigned = new ByteArrayOutputStream();
			cades(session, toBeSigned, new byte[0]);
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(toBeSigned.toByteArray());
			return Base64.getEncoder().encodeToString(
					new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), digest).getEncoded());
		case "SignCades":
			if (session.cadesData == null)
				return "" + ErrorCodes.E_VG_BUILD_CADES;
			byte[] signature = Base64.getDecoder().decode(params.get("Signature"));
			return Base64.getEncoder().encodeToString(cades(session, new ByteArrayOutputStream(), signature).getEncoded());
		case "CheckCardStatus":
		case "GenerateCipheredPIN":
		case "MocGenerateSessionKeys":
		case "MocBuildSMCommand":
		case "MocMutualAuthentication":
		case "PkiGenerateSessionKeys":
		case "PkiMutualAuthentication":
		case "VerifyMac":
			return HexFormat.of().formatHex(hmac(session.key, body));
		default:
			return "" + ErrorCodes.E_VG_NO_ACTION;
		}
	}

	/** Checks the card's signature of the session's challenge; the token names the subject and the challenges. */
	private String completeAuthentication(Session session, Map<String, String> params) throws Exception {
		if (session.challenge == null)
			return "" + ErrorCodes.E_VG_CHALLENGE_NULL;
		X509Certificate certificate = certificate(params.get("Certificate"));
		try {
			certificate.checkValidity();
		} catch (CertificateExpiredException e) {
			return "" + ErrorCodes.E_VG_CERTIFICATE_EXPIRED;
		} catch (CertificateNotYetValidException e) {
			return "" + ErrorCodes.E_VG_CERTIFICATE_NOT_YET_VALID;
		}
		byte[] signature = Base64.getDecoder().decode(params.get("Signature"));
		byte[] challenge = session.challenge;
		session.challenge = null;
		if (!signs(certificate, challenge, signature))
			return "" + ErrorCodes.E_VG_SIGNATURE_INVALID;
		String token = certificate.getSubjectX500Principal().getName() + "|" + HexFormat.of().formatHex(challenge);
		if (params.containsKey("SPChallenge"))
			token += "|" + HexFormat.of().formatHex(Base64.getDecoder().decode(params.get("SPChallenge")));
		return token + "|" + HexFormat.of().formatHex(hmac(tokenKey, token));
	}

	/** SHA-256 or SHA-1, with or without DigestInfo, as the project's own verify methods accept. */
	private static boolean signs(X509Certificate certificate, byte[] data, byte[] signature) {
		try {
			return selnetro.jio.pki.PKIFacade.validateSignature(certificate, data, signature)
					|| new selnetro.pki.PKIFacade().verify(data, certificate, signature);
		} catch (Exception e) {
			return false;
		}
	}

	/** CAdES-BES SignedData of the session's data; what the signer must sign is written to toBeSigned. */
	private static CMSSignedData cades(Session session, OutputStream toBeSigned, byte[] signature) throws Exception {
		ContentSigner signer = new ContentSigner() {
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
			}

			public OutputStream getOutputStream() {
				return toBeSigned;
			}

			public byte[] getSignature() {
				return signature;
			}
		};
		byte[] certificateHash = MessageDigest.getInstance("SHA-256").digest(session.cadesSigner.getEncoded());
		AttributeTable attributes = new AttributeTable(new DERSet(new ASN1Encodable[] {
				new Attribute(CMSAttributes.signingTime, new DERSet(new Time(session.signingTime))),
				new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
						new DERSet(new SigningCertificateV2(new ESSCertIDv2(certificateHash)))) }));
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(attributes))
				.build(signer, session.cadesSigner));
		generator.addCertificate(new JcaX509CertificateHolder(session.cadesSigner));
		return generator.generate(new CMSProcessableByteArray(session.cadesData), true);
	}

	private static X509Certificate certificate(String base64) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}

	private static byte[] hmac(byte[] key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] random(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	public static void main(String[] args) throws IOException {
		Gateway gateway = new Gateway(Integer.parseInt(args[0]));
		System.out.println("Validation gateway stand-in on http://127.0.0.1:" + gateway.getPort() + "/");
	}
}
