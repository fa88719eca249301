package selnetro.pki;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.Cipher;

import selnetro.SelneTroCardLibJavaWrapper;
import selnetro.exceptions.MiddlewareException;
import selnetro.readersmgt.PCSCReader;
import selnetro.readersmgt.ReaderManagement;
import selnetro.jio.utils.Utils;

import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.X509CertImpl;

public class PKIFacade {
	private PCSCReader reader;

	/** DER encoding of the DigestInfo header for a SHA-1 digest (PKCS#1 v1.5). */
	private static final byte[] SHA1_DIGEST_INFO_PREFIX = new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b,
			0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };

	protected Certificate authCertificate = null;
	protected Certificate signCertificate = null;

	public Certificate getAuthCertificate() {
		return authCertificate;
	}

	public Certificate getSignCertificate() throws CertificateException {
		return signCertificate;
	}

	public static void main(String[] args) throws MiddlewareException {
		ReaderManagement mgr = new ReaderManagement();
		mgr.discoverReaders();
		PCSCReader reader = mgr.selectIDCardReader();

		PKIFacade facade = new PKIFacade(reader);
		byte[] signData = facade.signData("data to sign");
		System.out.println(Utils.ByteArrayToHex(signData, null));

	}

	public PKIFacade() {
		super();
	}

	public PKIFacade(PCSCReader reader) {
		super();
		this.reader = reader;
	}

	/***
	 * This method parses the sign certificate from the exported certificate data.
	 * 
	 * @return certificate
	 * @throws MiddlewareException
	 */
	public Certificate exportSignCertificate() throws MiddlewareException {
		try {
			char[] chars = SelneTroCardLibJavaWrapper.MW_ExportCertificates(reader.getCardHandle());
			if (chars == null) {
				throw new MiddlewareException(SelneTroCardLibJavaWrapper.MW_GetLastErrorStatus());
			} else {
				Certificate cert = CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(Utils.ToByteArray(chars)));
				signCertificate = authCertificate = cert;
				return cert;
			}
		} catch (MiddlewareException mex) {
			throw mex;
		} catch (Exception ex) {
			throw new MiddlewareException(ex);
		}
	}

	/***
	 * This method signs user data
	 * 
	 * @param data
	 *            string to sign
	 * @return signed data in byte array
	 * @throws MiddlewareException
	 */
	public byte[] signData(String data) throws MiddlewareException {
		try {
			char[] chars = SelneTroCardLibJavaWrapper.MW_SignData(reader.getCardHandle(), data.toCharArray());
			if (chars == null) {
				System.out.println("Last Error Status : " + SelneTroCardLibJavaWrapper.MW_GetLastErrorStatus());
				throw new MiddlewareException(SelneTroCardLibJavaWrapper.MW_GetLastErrorStatus());
			} else {
				return Utils.ToByteArray(chars);
			}
		} catch (MiddlewareException mex) {
			throw mex;
		} catch (Exception ex) {
			throw new MiddlewareException(ex);
		}
	}

	/***
	 * This method is doing authentication
	 * 
	 * @param data
	 *            to authenticate
	 * @return authentication data in byte array
	 * @throws MiddlewareException
	 */
	public byte[] authenticate(String data) throws MiddlewareException {
		try {
			if (data == null || data.length() == 0)
				throw new Exception("Data is empty");
			if (reader.getReaderName() == null || reader.getReaderName().length() == 0)
				throw new Exception("Reader name is empty");

			char[] chars = SelneTroCardLibJavaWrapper.MW_Authenticate(reader.getCardHandle(), data.toCharArray());
			if (chars == null) {
				throw new MiddlewareException(SelneTroCardLibJavaWrapper.MW_GetLastErrorStatus());
			} else
				return Utils.ToByteArray(chars);
		} catch (MiddlewareException mex) {
			throw mex;
		} catch (Exception ex) {
			throw new MiddlewareException(ex);
		}
	}

	/***
	 * This method verify data's signature
	 * 
	 * @param data
	 *            to verify
	 * @param cert
	 *            certificate used to verify data
	 * @param signature
	 *            of data
	 * @return true if verification passed otherwise false
	 * @throws Exception
	 */
	public boolean verify(String data, Certificate cert, byte[] signature) throws Exception {
		return verify(data.getBytes(), cert, signature);
	}

	public boolean verify(byte[] data, Certificate cert, byte[] signature) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, cert);
		byte[] decipheredSig = cipher.doFinal(signature);
		byte[] digest = MessageDigest.getInstance("sha1").digest(data);

		// the deciphered signature is the SHA-1 DigestInfo of the data, or the bare SHA-1 digest
		byte[] digestInfo = new byte[SHA1_DIGEST_INFO_PREFIX.length + digest.length];
		System.arraycopy(SHA1_DIGEST_INFO_PREFIX, 0, digestInfo, 0, SHA1_DIGEST_INFO_PREFIX.length);
		System.arraycopy(digest, 0, digestInfo, SHA1_DIGEST_INFO_PREFIX.length, digest.length);
		if (MessageDigest.isEqual(decipheredSig, digestInfo) || MessageDigest.isEqual(decipheredSig, digest))
			return true;

		return false;
	}

	/***
	 * This method validate certificate against CRL list offline
	 * 
	 * @param cert
	 *            to validate
	 * @param crl
	 *            list
	 * @return true if certificate valid otherwise false
	 * @throws Exception
	 */
	public boolean validateCertificateOffline(Certificate cert, CRL crl) throws Exception {
		return validateCertificate(cert, crl);
	}

	/***
	 * this method downloads a CRL from the given URL
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public CRL downloadCRL(String url) throws Exception {
		CRL crl = null;
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		URL uri = new URL(url);
		InputStream crlInputStream = uri.openConnection().getInputStream();
		crl = certificateFactory.generateCRL(crlInputStream);
		crlInputStream.close();
		return crl;
	}

	/***
	 * This method validate certificate using CDP list from the certificate online
	 * 
	 * @param cert
	 *            to validate
	 * @return true if certificate valid otherwise false
	 * @throws IOException
	 * @throws CRLException
	 * @throws CertificateEncodingException
	 * @throws CertificateException
	 * @throws PrivilegedActionException
	 */
	public boolean validateCertificateCDP(final Certificate cert)
			throws IOException, CRLException, CertificateEncodingException, CertificateException, PrivilegedActionException {
		Boolean flag = false;
		try {
			flag = (Boolean) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
					ArrayList points = new ArrayList();
					X509CertImpl certificateImpl = new X509CertImpl(cert.getEncoded());
					CRLDistributionPointsExtension crlDistributionPointsExtension = certificateImpl
							.getCRLDistributionPointsExtension();
					// without distribution points there is no CRL to fetch, as with points that name no http URL
					if (crlDistributionPointsExtension == null)
						return true;
					points = (ArrayList) crlDistributionPointsExtension.get("points");
					for (Iterator iter = points.iterator(); iter.hasNext();) {
						DistributionPoint element = (DistributionPoint) iter.next();
						GeneralNames gns = element.getFullName();
						Object[] names = gns.names().toArray();
						for (int j = 0; j < names.length; j++) {
							if (((GeneralName) names[j]).toString().startsWith("URIName: http://")) {
								// strip the "URIName: " prefix to get the URL
								URL uri = new URL(((GeneralName) names[j]).toString().substring(9));
								InputStream crlInputStream = uri.openConnection().getInputStream();
								try {
									CRL crl = certificateFactory.generateCRL(crlInputStream);
									boolean flag = validateCertificate(cert, crl);
									if (!flag)
										return false;
								} finally {
									crlInputStream.close();
								}
							}
						}
					}
					return true;
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
		return flag;
	}

	private boolean validateCertificate(Certificate cert, CRL crl) throws Exception {
		// a CRL speaks only for the certificates of its own issuer
		if (!((X509CRL) crl).getIssuerX500Principal().equals(((X509Certificate) cert).getIssuerX500Principal()))
			return false;
		return !crl.isRevoked(cert);
	}
}
