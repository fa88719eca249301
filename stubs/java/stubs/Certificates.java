// Part of the stand-ins (see README, stubs/): makes the self-signed certificates of the virtual card and the signing server.
package stubs;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class Certificates {
	public static X509Certificate selfSigned(KeyPair keyPair, String subject) throws Exception {
		long now = System.currentTimeMillis();
		X500Name name = new X500Name(subject);
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
				new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name, keyPair.getPublic());
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
	}
}
