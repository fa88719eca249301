/*
 * Makes a temporary RSA CA with BouncyCastle, serves its CRL from a local HttpServer, and checks
 * PKIFacade's offline and distribution-point revocation checks on certificates it issues. issue
 * gives each holder a fresh key and optionally names the CRL URL in the certificate. Only serial 2
 * is listed as revoked.
 */
package selnetro.pki;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Revocation checks against a CA whose CRL is served over http from this machine. */
class RevocationTest {
	static final X500Name CA = new X500Name("CN=Test CA");

	static X509Certificate issue(KeyPair ca, long serial, String crlUrl) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// The certificate is valid from one minute before now, so it is already valid when checked
		// right after creation, and it stays valid for 86400000 ms, one day.
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(CA, BigInteger.valueOf(serial), new Date(now - 60000),
				new Date(now + 86400000), new X500Name("CN=Holder " + serial), generator.generateKeyPair().getPublic());
		// With a null URL the certificate has no CRL distribution points extension.
		if (crlUrl != null) {
			GeneralNames url = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
			// The extension is non-critical and has a single distribution point that holds the URL
			// as a URI general name.
			builder.addExtension(Extension.cRLDistributionPoints, false,
					new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(url), null, null) }));
		}
		return new JcaX509CertificateConverter().getCertificate(builder.build(signer(ca)));
	}

	static ContentSigner signer(KeyPair ca) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate());
	}

	@Test
	void crlFromTheDistributionPointTellsTheRevokedCertificate() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair ca = generator.generateKeyPair();
		X509v2CRLBuilder crlBuilder = new X509v2CRLBuilder(CA, new Date());
		// Only serial 2 is revoked, with reason keyCompromise; the CRL is signed with the CA key
		// and encoded to DER for the server.
		crlBuilder.addCRLEntry(BigInteger.valueOf(2), new Date(), CRLReason.keyCompromise);
		byte[] crl = new JcaX509CRLConverter().getCRL(crlBuilder.build(signer(ca))).getEncoded();

		// Binds any free loopback port, which is read back through getAddress for the URL; a
		// backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ca.crl", exchange -> {
			// The length is sent up front, and the body is exactly the DER bytes.
			exchange.sendResponseHeaders(200, crl.length);
			exchange.getResponseBody().write(crl);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ca.crl";
			X509Certificate good = issue(ca, 1, url), revoked = issue(ca, 2, url);
			PKIFacade facade = new PKIFacade();
			// The downloaded CRL must match the served bytes exactly.
			X509CRL downloaded = (X509CRL) facade.downloadCRL(url);
			assertArrayEquals(crl, downloaded.getEncoded());
			// Serial 1 is not in the CRL, so it passes; serial 2 fails.
			assertTrue(facade.validateCertificateOffline(good, downloaded));
			assertFalse(facade.validateCertificateOffline(revoked, downloaded));
			// validateCertificateCDP fetches the CRL named in the certificate itself and is
			// expected to agree with the offline check.
			assertTrue(facade.validateCertificateCDP(good));
			assertFalse(facade.validateCertificateCDP(revoked));
			// a CRL of another CA says nothing of this CA's certificates
			X509v2CRLBuilder otherCa = new X509v2CRLBuilder(new X500Name("CN=Other CA"), new Date());
			// This CRL is signed with the same key, so only the issuer name differs, yet even the
			// good certificate is reported false.
			assertFalse(facade.validateCertificateOffline(good, new JcaX509CRLConverter().getCRL(otherCa.build(signer(ca)))));
			// a certificate without distribution points has no CRL to fetch
			assertTrue(facade.validateCertificateCDP(issue(ca, 10, null)));
		} finally {
			// stop(0) returns without waiting for open exchanges.
			server.stop(0);
		}
	}
}
