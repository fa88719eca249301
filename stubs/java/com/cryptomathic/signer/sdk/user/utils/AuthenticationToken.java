// Stand-in for the remote signing server's user SDK (see README, stubs/): a second-factor token of the account.
package com.cryptomathic.signer.sdk.user.utils;

public class AuthenticationToken {
	private final String tokenType;
	private final String tokenSerial;

	public AuthenticationToken(String tokenType, String tokenSerial) {
		this.tokenType = tokenType;
		this.tokenSerial = tokenSerial;
	}

	public String getTokenType() {
		return tokenType;
	}

	public String getTokenSerial() {
		return tokenSerial;
	}
}
