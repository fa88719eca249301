/*
 * Applet bridge between page script and two signing back ends: an ID card found through the reader
 * manager, and a remote signer service reached over a connection. Card calls need Initialize
 * first, which picks the reader that later PIN operations use. Signer calls need InitializeVSC to
 * build the shared static connection, then LoginVSC, then VerifyOTPVSC with the token LoginVSC
 * stored, before keys can sign. Card and signer authentication both run their challenge-response
 * through a SecureMessagingClient bound to the given address. Most entry points run their work
 * inside doPrivileged and report failures as numeric error codes or messages in strings.
 */
package selnetro.jio.webcomponents;

import com.cryptomathic.common.utils.Hex;
import com.cryptomathic.signer.api.user.KeyEntry;
import com.cryptomathic.signer.api.user.PolicyEntry;
import com.cryptomathic.signer.sdk.user.IncrementalSignerSignature;
import com.cryptomathic.signer.sdk.user.SignatureFactory;
import com.cryptomathic.signer.sdk.user.SignerUserConnection;
import com.cryptomathic.signer.sdk.user.SignerUserException;
import com.cryptomathic.signer.sdk.user.crypto.ClientSrp;
import com.cryptomathic.signer.sdk.user.crypto.DecryptFailedException;
import com.cryptomathic.signer.sdk.user.utils.AuthenticationToken;

import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Properties;

import javax.swing.JApplet;

import selnetro.exceptions.ErrorCodes;
import selnetro.exceptions.MiddlewareException;
import selnetro.exceptions.VSCErrorCodes;
import selnetro.jio.readersmgt.CardReader;
import selnetro.jio.readersmgt.ReaderManagement;
import selnetro.sm.client.SecureMessagingClient;
import selnetro.sm.common.BusinessFunction;
import selnetro.jio.utils.Utils;

public class IDClient extends JApplet {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Owns the card context; Initialize establishes it, discovers readers and selects the ID card
	 * reader from it.
	 */
	private ReaderManagement readersMgt = new ReaderManagement();
	/**
	 * Stays null until Initialize succeeds, and every card method dereferences it.
	 */
	private CardReader reader = null;
	private static final String version = "1.0.0.1";
	/**
	 * Passed to each SecureMessagingClient; jbInit may switch it from the applet parameter.
	 */
	private boolean encryptParameters = true;
	/**
	 * Static, so one signer connection is shared by all instances; InitializeVSC sets it and the
	 * login, OTP, signing and certificate methods use it.
	 */
	private static SignerUserConnection userConn = null;
	/**
	 * Filled by a ready LoginVSC; VerifyOTPVSC escalates with its first entry.
	 */
	private static List<AuthenticationToken> tokens = null;
	private static List<KeyEntry> keys = null;
	/**
	 * Overwritten by each policy fetch in the signing and certificate methods.
	 */
	List<PolicyEntry> policies =null;

	/**
	 * A missing or empty EncryptParameters keeps the default true; otherwise Boolean.parseBoolean
	 * applies, so "TRUE" gives true and "yes" or "1" gives false.
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(null);
		setSize(200, 200);

		if (getParameter("EncryptParameters") != null && !"".equals(getParameter("EncryptParameters"))) {
			encryptParameters = Boolean.parseBoolean(getParameter("EncryptParameters"));
		}

	}

	/**
	 * Any exception from jbInit is dropped, leaving the defaults in place.
	 */
	public void init() {
		try {
			jbInit();
		} catch (Exception e) {
		}
	}
	public String GetAppletVersion(){
		return version;
	}
	public void paint(Graphics g) {
		super.paint(g);
	}
	/**
	 * Builds the shared signer connection from two classpath resources and connects it. Returns ""
	 * on success, "Signer files not found" when either resource is missing, or E_SERVER_ERROR's
	 * code when loading, decoding or connecting throws. It must run before LoginVSC.
	 */
	public static String  InitializeVSC(final String signerUrl) throws IOException {
		  
		
		String result = AccessController.doPrivileged(new PrivilegedAction<String>() {
			
			@Override
			public String run() {
				try {
					// getClass() is the anonymous class, which sits in this package, so both names
					// resolve relative to selnetro/jio/webcomponents.
					InputStream cpStrm = this.getClass().getResourceAsStream("ConnectionParameters.properties");
					InputStream ctkStrm = this.getClass().getResourceAsStream("ctk.bin");
					byte[] ctkBin = null;
					String NHex = null;
					String gHex = null;

					
					if ((cpStrm == null) || (ctkStrm == null)) {
						return "Signer files not found";
					} else {
						Properties connectionProp = new Properties();
						connectionProp.load(cpStrm);
						cpStrm.close();
						// N and g are stored as hex text and decoded to bytes for the connection
						// constructor.
						NHex = connectionProp.getProperty("N");
						gHex = connectionProp.getProperty("g");
						byte[] gBin = Hex.decode(gHex);
						byte[] NBin = Hex.decode(NHex);
						System.out.println("reading ctk.bin ...");
						ctkBin = ctkStrm.readAllBytes();
						ctkStrm.close();
					    userConn = new SignerUserConnection(signerUrl, NBin, gBin);
					    userConn.setCtk(ctkBin);
					    userConn.connect();
						if(userConn == null ){
							System.out.println("Failed to establish conection to signer");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return "" + ErrorCodes.E_SERVER_ERROR;
				}

				// null marks success; the outer return maps it to the empty string.
				return null;
			}
		});
		return result == null ? "" : result;
	}

	/**
	 * Sets up the card side. Returns "" on success, the middleware code if context setup or
	 * discovery fails, E_NO_PCSC_READERS when no reader is found, and E_NO_CARDS_PRESENT when
	 * selection finds no ID card reader.
	 */
	public String Initialize(){
		Object error = AccessController.doPrivileged(new PrivilegedAction<Object>() {
			  public Object run() {
				try {
					readersMgt.establishContext();
					 readersMgt.discoverReaders();
				} catch (MiddlewareException ex) {
					return "" + ex.getCode();
				}
				return null;
			  }
			});
		if (error != null)
			return (String) error;
		if ((readersMgt.getReaders() == null) || (readersMgt.getReaders().length == 0)){
			return "" + ErrorCodes.E_NO_PCSC_READERS;
		}
		reader = (CardReader) readersMgt.selectIDCardReader();
		if (reader == null)
			return "" + ErrorCodes.E_NO_CARDS_PRESENT;
		
			
		return "";
	}
	
	
	/**
	 * Plain card authentication is the SP-challenge variant with a null challenge.
	 */
	public String PKIAuthenticateWitheID(String address, String PIN){
		return PKIAuthenticateWithSPChallenge(address, PIN, null);
	}

	/**
	 * Authenticates with the card PIN through a PKI_AUTHENTICATE secure messaging session to
	 * address. On success and in each catch, the session's business function is reset to 0 and its
	 * contexts are closed. If that cleanup throws, its code is returned in place of the original
	 * error.
	 */
	public String PKIAuthenticateWithSPChallenge(final String address, final String PIN, final String SPChallenge){
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			  public String run() {
				  SecureMessagingClient remoteSM = new SecureMessagingClient(address, encryptParameters, BusinessFunction.PKI_AUTHENTICATE);
					try {
						String result = reader.getPKIFacade().pkiAuthenticateWithSPChallenge(PIN, SPChallenge, remoteSM);
						remoteSM.setBusinessFunctionID(0);
						remoteSM.closeSMContexts();
						return result;
					} catch (CertificateEncodingException e) {
						try {
							remoteSM.setBusinessFunctionID(0);
							remoteSM.closeSMContexts();
						} catch (MiddlewareException e1) {
							return "" + e1.getCode();
						}
						// Certificate encoding failures are reported as an invalid certificate
						// rather than with a code of their own.
						return "" + ErrorCodes.E_VG_CERTIFICATE_INVALID;
					} catch (MiddlewareException e) {
						try {
							remoteSM.setBusinessFunctionID(0);
							remoteSM.closeSMContexts();
						} catch (MiddlewareException e1) {
							return "" + e1.getCode();
						}
						return "" + e.getCode();
					} catch (IOException e) {
						try {
							remoteSM.setBusinessFunctionID(0);
							remoteSM.closeSMContexts();
						} catch (MiddlewareException e1) {
							return "" + e1.getCode();
						}
						e.printStackTrace();
						return "" + ErrorCodes.E_UNKNOWN_ERROR;
					} catch (Exception e) {
						try {
							remoteSM.setBusinessFunctionID(0);
							remoteSM.closeSMContexts();
						} catch (MiddlewareException e1) {
							return "" + e1.getCode();
						}					
						e.printStackTrace();
						return "" + ErrorCodes.E_UNKNOWN_ERROR;
					}
			  }
			});
	}

	/**
	 * data arrives Base64-encoded and is decoded before the card signs it with PIN; middleware
	 * failures return their code.
	 */
	public String SignDataWitheID(final String PIN, final String data){
		 return AccessController.doPrivileged(new PrivilegedAction<String>() {
			  public String run() {
				try {
					byte[] dataBytes = Utils.Base64ToByteArray(data);
					return reader.getPKIFacade().signData(PIN, dataBytes, true);
				} catch (MiddlewareException e) {
					return "" + e.getCode();
				}
			  }
		 });
	}
	/**
	 * Signs challenge with a signer key and, unlike SignDataWithVSC, lets exceptions propagate;
	 * PKIAuthenticateWithVSC calls it from inside its privileged block. When no usable key exists,
	 * it returns E_PKI_SIGN_GENERAL's code as a string instead of throwing, so callers must
	 * compare the result against that code.
	 */
	public String SignChallengeWithVSC(byte[] challenge) throws Exception{
		// The PKCS#1 SHA-256 signature object is fed the data and completed before it is handed to
		// sign.
		IncrementalSignerSignature toBeSigned = SignatureFactory.getPkcs1Sha256Signature();
		toBeSigned.update(challenge);
		toBeSigned.complete();
		KeyEntry keySign = null;
		policies = userConn.getPolicies();
		// Within every policy whose name contains VSCVerification, each key with
		// optionalExpiredDate 0 replaces the previous pick, so the last one wins: with keys A and
		// B both at 0, B signs.
		for (PolicyEntry policyEntry : policies) {
			
			if (policyEntry.name.contains("VSCVerification")) {
				List<KeyEntry> keys = policyEntry.keys;
				for (KeyEntry keyEntry : keys) {
					
					if (keyEntry.optionalExpiredDate == 0) {
						keySign = keyEntry;
					}
				}

			} 
		}
		
		
		if (keySign == null) {
			
			return ""+ErrorCodes.E_PKI_SIGN_GENERAL;
		}	
		byte[] signature  = userConn.sign(keySign, null, toBeSigned);
		// The hex form is only printed; the Base64 form is returned.
		System.out.println(Utils.ByteArrayToHex(signature, null));
		return  Utils.ByteArrayToBase64(signature);
	}

	/**
	 * Privileged counterpart for Base64 input that turns failures into strings. IO and decrypt
	 * failures give E_PKI_SIGN_GENERAL's code, and signer errors give their mapped message.
	 */
	public String SignDataWithVSC(final String Data) throws Exception{
		 return AccessController.doPrivileged(new PrivilegedAction<String>() {
			  public String run() {

				IncrementalSignerSignature toBeSigned = null;
				try {
					toBeSigned = SignatureFactory.getPkcs1Sha256Signature();
					toBeSigned.update(Utils.Base64ToByteArray(Data));
					toBeSigned.complete();
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				
				KeyEntry keySign = null;
				try {
					policies = userConn.getPolicies();
				} catch (IOException e1) {
					e1.printStackTrace();
					return ""+ErrorCodes.E_PKI_SIGN_GENERAL;
				} catch (DecryptFailedException e1) {
					e1.printStackTrace();
					return ""+ErrorCodes.E_PKI_SIGN_GENERAL;
				} catch (SignerUserException e1) {
					e1.printStackTrace();
					return VSCErrorCodes.getErrorMessage(e1.getErrorCode().getErrorCode());
				}
				// Uses the same last-match key selection as SignChallengeWithVSC; a non-matching
				// policy only prints a stack trace and the loop goes on.
				for (PolicyEntry policyEntry : policies) {
					
					if (policyEntry.name.contains("VSCVerification")) {

						for (KeyEntry keyEntry : policyEntry.keys) {
							if (keyEntry.optionalExpiredDate == 0) {

								keySign = keyEntry;

							}
						}

					} else {
						try {
							throw new Exception("Invalid policy");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (keySign == null) {
					
					return ""+ErrorCodes.E_PKI_SIGN_GENERAL;
				}
				byte[] signature = null;
					try {
						signature = userConn.sign(keySign, null, toBeSigned);
					} catch (IOException e) {
						e.printStackTrace();
						return ""+ErrorCodes.E_PKI_SIGN_GENERAL;
					} catch (DecryptFailedException e) {
						e.printStackTrace();
						return ""+ErrorCodes.E_PKI_SIGN_GENERAL;
					} catch (SignerUserException e) {
						e.printStackTrace();
						return VSCErrorCodes.getErrorMessage(e.getErrorCode().getErrorCode());
					}

				System.out.println(Utils.ByteArrayToHex(signature, null));
				return Utils.ByteArrayToBase64(signature);
			  }
		 });

	}
	/**
	 * Logs on with userName and Password over the connection from InitializeVSC. On a ready login
	 * it loads keys and tokens and, for an SMS token, requests a challenge so an OTP can then be
	 * checked by VerifyOTPVSC. Returns "" to go on to the OTP step; the other login states give
	 * messages starting with "-".
	 */
	public String LoginVSC(final String userName, final String Password) throws Exception{
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			  public String run() {
				  
				SignerUserConnection.LoginStatus loginStatus = null;
				System.out.println("user name: "+userName);
				System.out.println("Object : "+ userConn);
				try {
					loginStatus = userConn.logon(userName, Password);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClientSrp.SrpException e) {
					e.printStackTrace();
				} catch (SignerUserException e) {
					System.out.println(e.getErrorCode());
					System.out.println(e.getErrorCode().getErrorCode());
					e.printStackTrace();
					return VSCErrorCodes.getErrorMessage(e.getErrorCode().getErrorCode());
				}
				System.out.println("return Log "+loginStatus);
				// IO and SRP failures above only print and leave loginStatus null, so they end
				// here as E_VSC_UNABLETOLOGIN.
				if (loginStatus == null)
					return "" + ErrorCodes.E_VSC_UNABLETOLOGIN;
				switch (loginStatus) {
				case LOGGED_IN_AND_READY:
					
					
					try {
						// Failures here other than SignerUserException are only printed, and the
						// login carries on to the tokens.
						keys = userConn.getKeys();
						
					} catch (IOException e) {
						e.printStackTrace();
					} catch (DecryptFailedException e) {
						e.printStackTrace();
					} catch (SignerUserException  e) {
						e.printStackTrace();
						return VSCErrorCodes.getErrorMessage(e.getErrorCode().getErrorCode());
					}
					catch (Exception   e) {
						System.out.println("Unknown Exception");
						e.printStackTrace();
					}
					AuthenticationToken tokenToUse = null;
					try {
						System.out.println("Getting Tokens");
						tokens = userConn.getTokens();
						// Only the first token is used, here and in VerifyOTPVSC; an empty list
						// yields "Token is Null".
						tokenToUse = tokens.isEmpty() ? null : tokens.get(0);
					
					if (tokenToUse == null) {
						return "Token is Null";
					}
					System.out.println("Token type" + tokenToUse.getTokenType());
					
					// SMS tokens need a challenge to be sent before the OTP can be verified
					if (tokenToUse.getTokenType().equals("SMS")) {	
						
						try {
							userConn.getChallenge(tokenToUse);
						} catch (IOException e) {
							e.printStackTrace();
							return "" + ErrorCodes.E_VSC_UNABLETOLOGIN;
						} catch (SignerUserException e) {
							e.printStackTrace();
							return VSCErrorCodes.getErrorMessage(e.getErrorCode().getErrorCode());
						}
						return "";
					}
					} catch (IOException e) {
						e.printStackTrace();
						return "" + ErrorCodes.E_VSC_UNABLETOLOGIN;
					} catch (SignerUserException e) {
						e.printStackTrace();
						return VSCErrorCodes.getErrorMessage(e.getErrorCode().getErrorCode());
					}
					
					// Non-SMS tokens skip the challenge and reach the final empty return.
					break;
				case LOGGED_IN_WITH_INITIAL_PASSWORD:
					return "-Account not activated , in case if you haven\u2019t complete your enrollement, please do....";
				
				case LOGGED_IN_MUST_CHANGE_PASSWORD:
					return "-Need To change Password";
				
				default:
					return "-Unknown Error";
					

				}
					return "";
			  }
		});

	}
	
	/**
	 * Escalates the session with otp and the first token stored by LoginVSC, so LoginVSC must have
	 * loaded tokens first. Returns "", E_SERVER_ERROR's code on IO failure, the wrong-OTP message
	 * on a security failure, or the signer's mapped message.
	 */
	public String VerifyOTPVSC(final String otp) {
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			  public String run() {
				
				try {
					userConn.escalate(otp, tokens.get(0));
				} catch (IOException e) {
					e.printStackTrace();
					return "" + ErrorCodes.E_SERVER_ERROR;
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
					return ErrorCodes.getErrorMessage(ErrorCodes.E_VSC_WRONG_OTP);
				} catch (SignerUserException e) {
					return VSCErrorCodes.getErrorMessage(e.getErrorCode().getErrorCode());
				}
				return "";

			  }
		});
	}

	/**
	 * Returns the certificate bytes of the key picked by the same last-match rule as the signing
	 * methods, or null when no VSCVerification policy holds a key with optionalExpiredDate 0.
	 */
	public byte[] GetVSCCertificate() throws IOException, DecryptFailedException, SignerUserException {
		
		KeyEntry keySign = null;
		policies = userConn.getPolicies();
		for (PolicyEntry policyEntry : policies) {
			
			if (policyEntry.name.contains("VSCVerification")) {
				List<KeyEntry> keys = policyEntry.keys;
				for (KeyEntry keyEntry : keys) {
					
					if (keyEntry.optionalExpiredDate == 0) {
						keySign = keyEntry;
					}
				}

			} 
		}
		
		
		if (keySign == null) {
			
			return null;
		}	byte[] cert = keySign.certificateBytes;
		System.out.println(Utils.ByteArrayToHex(cert, null));
		return cert;
	}
	
	
	
	/**
	 * Authenticates with the signer key. The secure messaging client issues a challenge, the
	 * signer signs it, and the signature, certificate and challenge go to
	 * completeAuthenticationWithSPChallenge. A null challenge, or one whose length is not 8, fails
	 * with E_SM_GET_CHALLENGE and goes through the same cleanup catches as the card variant.
	 */
	public String PKIAuthenticateWithVSC(final String address) throws IOException, SignerUserException {
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			  public String run() {
					String result = null;
				SecureMessagingClient remoteSM = new SecureMessagingClient(address, encryptParameters, BusinessFunction.PKI_AUTHENTICATE);
					try {
						
						char[] challenge = remoteSM.generateChallenge();
						if (challenge == null) {
							throw new MiddlewareException("Challenge is null", ErrorCodes.E_SM_GET_CHALLENGE);
						}
						if (challenge.length != 8) {
							throw new MiddlewareException("Challenge size is not valid: " + challenge.length, ErrorCodes.E_SM_GET_CHALLENGE);
						}
						
						remoteSM.setBusinessFunctionID(0);
						String signature= SignChallengeWithVSC(Utils.ToByteArray(challenge));
						// A missing key comes back from SignChallengeWithVSC as this code string,
						// so it is turned into an exception here to reach the cleanup in the catch
						// blocks.
						if (signature.equals("" + ErrorCodes.E_PKI_SIGN_GENERAL))
							throw new MiddlewareException(ErrorCodes.E_PKI_SIGN_GENERAL);
						byte[] certBytes = GetVSCCertificate();
						result = remoteSM.completeAuthenticationWithSPChallenge(Utils.Base64ToByteArray(signature), certBytes, Utils.ToByteArray(challenge));
						remoteSM.closeSMContexts();
						return result;
					} catch (CertificateEncodingException e) {
						try {
							remoteSM.setBusinessFunctionID(0);
							remoteSM.closeSMContexts();
						} catch (MiddlewareException e1) {
							return "" + e1.getCode();
						}
						return "" + ErrorCodes.E_VG_CERTIFICATE_INVALID;
					} catch (MiddlewareException e) {
						try {
							remoteSM.setBusinessFunctionID(0);
							remoteSM.closeSMContexts();
						} catch (MiddlewareException e1) {
							return "" + e1.getCode();
						}
						return "" + e.getCode();
					} catch (IOException e) {
						try {
							remoteSM.setBusinessFunctionID(0);
							remoteSM.closeSMContexts();
						} catch (MiddlewareException e1) {
							return "" + e1.getCode();
						}
						e.printStackTrace();
						return "" + ErrorCodes.E_UNKNOWN_ERROR;
					} catch (Exception e) {
						try {
							remoteSM.setBusinessFunctionID(0);
							remoteSM.closeSMContexts();
						} catch (MiddlewareException e1) {
							return "" + e1.getCode();
						}
						e.printStackTrace();
						return "" + ErrorCodes.E_UNKNOWN_ERROR;
					}
			  }
		});
	}
	
	/**
	 * Signs a Base64 PDF payload on the card within a SIGN_PDF session and returns the result in
	 * chunks. Failures return a one-element array holding the code.
	 */
	public String[] SignPdf(final String address, final String PIN, final String data){
		return AccessController.doPrivileged(new PrivilegedAction<String[]>() {
			  public String[] run() {
				SecureMessagingClient remoteSM = new SecureMessagingClient(address, encryptParameters, BusinessFunction.SIGN_PDF);
				try {
					byte[] dataBytes = Utils.Base64ToByteArray(data);
					// The lookbehind on \G cuts after every 200 characters, so a 450-character
					// result gives pieces of 200, 200 and 50.
					String result = reader.getPKIFacade().signPdf(PIN, dataBytes, remoteSM);
					remoteSM.setBusinessFunctionID(0);
					remoteSM.closeSMContexts();
					// split the result into chunks of 200 characters
					return result.split("(?<=\\G.{200})");
				} catch (CertificateException e) {
					try {
						remoteSM.setBusinessFunctionID(0);
						remoteSM.closeSMContexts();
					} catch (MiddlewareException e1) {
					     return new String[] {""+e1.getCode()};						
					}
				     return new String[] {""+ErrorCodes.E_VG_CERTIFICATE_INVALID};						
				} catch (MiddlewareException e) {
					try {
						remoteSM.setBusinessFunctionID(0);
						remoteSM.closeSMContexts();
					} catch (MiddlewareException e1) {
						return new String[] {""+e1.getCode()};
					}
					return new String[] {""+e.getCode()};						
				}	
			  }
		});
	}
	
	/**
	 * Base64 of GetVSCCertificate, run privileged; IO and decrypt failures give
	 * E_PKI_EXPORT_CERTIFICATE's code.
	 */
	public String GetSignCertificateVSC(){
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			  public String run() {
				  
				try {
					return Utils.ByteArrayToBase64(GetVSCCertificate());
				} catch (IOException e) {
					e.printStackTrace();
					return ""+ErrorCodes.E_PKI_EXPORT_CERTIFICATE;
				} catch (DecryptFailedException e) {
					e.printStackTrace();
					return ""+ErrorCodes.E_PKI_EXPORT_CERTIFICATE;
				} catch (SignerUserException e) {
					e.printStackTrace();
					return VSCErrorCodes.getErrorMessage(e.getErrorCode().getErrorCode());
				}

			  }
		});
	}

	/**
	 * Exports the card's signing certificate as Base64 of its encoded form; reading or encoding
	 * failures return E_PKI_EXPORT_CERTIFICATE's code.
	 */
	public  String GetSignCertificate() throws CertificateException {
		    return AccessController.doPrivileged(new PrivilegedAction<String>() {
			  public String run() {
				  
				Certificate cert = null;
				try {
					cert =  reader.getPKIFacade().getSignCertificate();
				} catch (CertificateException e) {
					e.printStackTrace();
					return ""+ErrorCodes.E_PKI_EXPORT_CERTIFICATE;
				}
				try {
					return Utils.ByteArrayToBase64(cert.getEncoded());
				} catch (CertificateEncodingException e) {
					e.printStackTrace();
					return ""+ErrorCodes.E_PKI_EXPORT_CERTIFICATE;
				}

			  }
		});
	}
	/**
	 * Console run through the signer flow in its required order: InitializeVSC, LoginVSC, an OTP
	 * read from standard input for VerifyOTPVSC, then a challenge signature.
	 */
	@SuppressWarnings("resource")
	public static void main(String[] args) throws Exception {
		  IDClient client;
		  client   = new IDClient();

		  String signerURL = "https://signer.example/signer-forwarder";		  
		  String UserName = 	"00000000000";	  
		  String Password =	"PASSWORD_PLACEHOLDER";
		

		
		String ret = InitializeVSC(signerURL);
		System.out.println(ret);
		 ret = client.LoginVSC(UserName, Password);
		System.out.println(ret);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String otp = in.readLine();
		System.out.println(client.VerifyOTPVSC(otp));
		
		ret = client.SignChallengeWithVSC("data".getBytes());
	}
	
}
