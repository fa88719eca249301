package selnetro.sm.client;

import selnetro.exceptions.ErrorCodes;
import selnetro.exceptions.MiddlewareException;
import selnetro.readersmgt.PCSCReader;

public class SecureMessagingActions{
	
	PCSCReader reader = null;
		
	public SecureMessagingActions(PCSCReader reader) {
		super();
		this.reader = reader;
	}

	/**
	 * This call do the virtual gateway (VG) authentication actions needed for securing Messages between client application and <br>
	 * web server using VG.
	 *
	 * 
	 * @param SMM SM client
	 * @param PIN Card PIN code
	 * @return authentication result, or null
	 * 
	 * @throws MiddlewareException Returned from response to get error status
	 */
	public String authenticateVG(selnetro.sm.transactions.SecureMessagingInterface SMM, String PIN) throws MiddlewareException{
		
		try{
			System.out.println("Reading auth certificate ...");
			// The certificate is read before the challenge is requested and is sent with the
			// signature at the end.
			reader.getPKIFacade().exportSignCertificate();
			byte[] certificate = reader.getPKIFacade().getAuthCertificate().getEncoded();			
			System.out.println("Getting challenge ...");			
			char[] challenge = SMM.generateChallenge();
			if (challenge == null)
			{
				throw new MiddlewareException(ErrorCodes.E_SM_GET_CHALLENGE);
			}
			System.out.println("Signing the challenge ...");			
			// The card signs the server challenge passed as a String of its chars.
			byte[] signature = reader.getPKIFacade().authenticate(new String(challenge));
			System.out.println("Completing auth process ...");			
			String signedResponse = SMM.completeAuthentication(signature, certificate);
			
			if(signedResponse!=null)
			{
				return signedResponse;
			}
		}
		catch(MiddlewareException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			// Any failure other than MiddlewareException reaches the caller only as
			// E_UNKNOWN_ERROR.
			ex.printStackTrace();
			throw new MiddlewareException(ErrorCodes.E_UNKNOWN_ERROR);
		}

		// Reached when completeAuthentication gives null.
		return null;
	}
}
