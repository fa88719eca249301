// Stand-in for the remote signing server's user SDK (see README, stubs/): the server's error numbers.
package com.cryptomathic.signer.api.user.errors;

public enum UserErrorCodes {
	UNEXPECTED_COMMAND_PARAMETER(0x21),
	INSUFFICIENT_PRIVILEGES(0x24),
	AUTHENTICATION_FAILED(0x28),
	NOT_LOGGED_IN(0x3EB);

	private final int errorCode;

	UserErrorCodes(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
