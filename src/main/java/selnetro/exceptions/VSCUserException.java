/*
 * Signer SDK user exception built from an SDK error code plus a long runtime code, as created by
 * VSCErrorCodes.getVSCException.
 */
package selnetro.exceptions;

import com.cryptomathic.signer.api.user.errors.UserErrorCodes;
import com.cryptomathic.signer.sdk.user.SignerUserException;

public class VSCUserException extends SignerUserException {

	private static final long serialVersionUID = 1L;

	public VSCUserException(UserErrorCodes errorCode, long runtimeCode) {
		super(errorCode, runtimeCode);
	}

}
