// Stand-in for the remote signing server's user SDK (see README, stubs/): an error the server answered.
package com.cryptomathic.signer.sdk.user;

import com.cryptomathic.signer.api.user.errors.UserErrorCodes;

public class SignerUserException extends Exception {

	private static final long serialVersionUID = 1L;
	private final UserErrorCodes errorCode;

	public SignerUserException(UserErrorCodes errorCode, long runtimeCode) {
		super(errorCode + " (" + runtimeCode + ")");
		this.errorCode = errorCode;
	}

	public UserErrorCodes getErrorCode() {
		return errorCode;
	}
}
