/*
 * Translates raw numeric error codes into negative local constants and readable messages.
 * getErrorMessage passes a raw code through getErrorCode's fixed chain of exact comparisons to
 * pick a constant, then looks that constant up in the messages table filled when the class loads.
 * getVSCException works on its own path, wrapping a signer SDK exception into a VSCUserException
 * that carries the SDK's error code together with a caller-supplied runtime code.
 */
package selnetro.exceptions;

import com.cryptomathic.signer.sdk.user.SignerUserException;

import java.util.Hashtable;

public class VSCErrorCodes {

	/**
	 * The constants run consecutively from -543 down to -566, one per raw code in getErrorCode,
	 * and each is the key of one message below.
	 */
	public static int COMMAND_FAILED_ON_SERVER = -543;
	public static int UNEXPECTED_COMMAND_PARAMETER = -544;
	public static int MALFORMED_COMMAND_PARAMETER = -545;
	public static int COMMAND_DISABLED = -546;
	public static int INSUFFICIENT_PRIVILEGES = -547;
	public static int USER_REVOKED = -548;
	public static int KEY_DISABLED = -549;
	public static int USER_PASSWORD_RESET_BY_ADMINISTRATOR = -550;
	public static int AUTHENTICATION_FAILED_TRY_AGAIN = -551;
	public static int AUTHENTICATION_FAILED_FORCED_LOGOFF = -552;
	public static int USER_ACCOUNT_SUSPENDED = -553;
	public static int USER_MUST_CHANGE_PASSWORD = -554;
	public static int USER_MUST_ACTIVATE_ACCOUNT = -555;
	public static int USER_IS_ENABLED = -556;
	public static int PRIVILEGE_NOT_FOUND = -557;
	public static int KEY_ALREADY_HAS_CERTIFICATE = -558;
	public static int CERTIFICATE_DOES_NOT_MATCH_KEY = -559;
	public static int GENERAL_ERROR = -560;
	public static int FORCED_LOGOFF = -561;
	public static int COMMUNICATION_ERROR = -562;
	public static int NOT_LOGGED_IN = -563;
	public static int DESERIALISATION_ERROR = -564;
	public static int INTERMITTENT_SERVER_ERROR_TRY_AGAIN = -565;
	public static int AUTHENTICATOR_DISABLED = -566;

	/**
	 * Keys are the negative constants, not the raw codes, so every lookup has to go through
	 * getErrorCode first.
	 */
	private static final Hashtable<Integer, String> messages = new Hashtable<Integer, String>();
	
	static {
		// Entries are keyed by the constants' values at class initialization; assigning a new
		// value to one of these public fields later does not move its entry.
		messages.put(COMMAND_FAILED_ON_SERVER, "Command failed on server");
		messages.put(UNEXPECTED_COMMAND_PARAMETER, "Unexpected command parameters");
		messages.put(MALFORMED_COMMAND_PARAMETER, "Malformed command parameters");
		messages.put(COMMAND_DISABLED, "Command disabled");
		messages.put(INSUFFICIENT_PRIVILEGES, "Insufficient privileges");
		messages.put(USER_REVOKED, "User account is not active");
		messages.put(KEY_DISABLED, "Key is disabled");
		messages.put(USER_PASSWORD_RESET_BY_ADMINISTRATOR, "The password has been reset by the adminstrator so the session is unavailable");
		messages.put(AUTHENTICATION_FAILED_TRY_AGAIN, "Authentication failed, please try again");
		messages.put(AUTHENTICATION_FAILED_FORCED_LOGOFF, "Authentication has failed too many times so the user was forced to log off");
		messages.put(USER_ACCOUNT_SUSPENDED, "User account is temporarily suspended");
		messages.put(USER_MUST_CHANGE_PASSWORD, "User must change password");
		messages.put(USER_MUST_ACTIVATE_ACCOUNT, "User has an initial password and must activate the account");
		messages.put(USER_IS_ENABLED, "The user is already enabled");
		messages.put(PRIVILEGE_NOT_FOUND, "The privilege for the user was not found");
		messages.put(KEY_ALREADY_HAS_CERTIFICATE, "A certificate has already been assigned to the key");
		messages.put(CERTIFICATE_DOES_NOT_MATCH_KEY, "The certificate does not match the key");
		messages.put(GENERAL_ERROR, "An unknown error happened");
		messages.put(FORCED_LOGOFF, "The command policy forced user log off");
		messages.put(COMMUNICATION_ERROR, "Communication error");
		messages.put(NOT_LOGGED_IN, "Not logged in");
		messages.put(DESERIALISATION_ERROR, "Protocol deserialisation error");
		messages.put(INTERMITTENT_SERVER_ERROR_TRY_AGAIN, "Intermittent server error, please try again");
		messages.put(AUTHENTICATOR_DISABLED, "Authenticator is disabled, functionality unavailabled");
	}

	
	/**
	 * Uses neither getErrorCode nor the messages table: it copies se's error code and passes
	 * errorCode through unchanged as the runtime code, and a null se throws NullPointerException.
	 */
	public static VSCUserException getVSCException(int errorCode, SignerUserException se)
	{
		return new VSCUserException(se.getErrorCode(), errorCode);
	}

	/**
	 * Matches raw codes exactly, for example 0x28 (40) gives -551; any other value, including the
	 * negative constants themselves, falls back to ErrorCodes.E_UNKNOWN_ERROR.
	 */
	private static int getErrorCode(int errorCode)
	{
		if(errorCode == 0x11)
			return COMMAND_FAILED_ON_SERVER;
		
		if(errorCode == 0x21)
			return UNEXPECTED_COMMAND_PARAMETER;
		
		if(errorCode == 0x22)
			return MALFORMED_COMMAND_PARAMETER;
		
		if(errorCode == 0x23)
		    return COMMAND_DISABLED;
		
		if(errorCode == 0x24)
			return INSUFFICIENT_PRIVILEGES;
		
		if(errorCode == 0x25)
			return USER_REVOKED;
		
		if(errorCode == 0x26)
			return KEY_DISABLED;
		
		if(errorCode == 0x27)
			return USER_PASSWORD_RESET_BY_ADMINISTRATOR;
		
		if(errorCode == 0x28)
			return AUTHENTICATION_FAILED_TRY_AGAIN;
			
		if(errorCode == 0x29)
			return AUTHENTICATION_FAILED_FORCED_LOGOFF;
			
		// The step from 0x29 to 0x30 leaves 0x2A to 0x2F (42 to 47) without a branch, so those
		// codes take the fallback.
		if(errorCode == 0x30)
			return USER_ACCOUNT_SUSPENDED;
		
		if(errorCode == 0x31)
			return USER_MUST_CHANGE_PASSWORD;
		
		if(errorCode == 0x32)
			return USER_MUST_ACTIVATE_ACCOUNT;
		
		if(errorCode == 0x33)
			return USER_IS_ENABLED;
		
		if(errorCode == 0x34)
			return PRIVILEGE_NOT_FOUND;
		
		if(errorCode == 0x35)
			return KEY_ALREADY_HAS_CERTIFICATE;
		
		if(errorCode == 0x36)
			return CERTIFICATE_DOES_NOT_MATCH_KEY;
		
		// A second range, 0x3E8 (1000) to 0x3EE (1006), maps in order onto -560 to -566.
		if(errorCode == 0x3E8)
			return GENERAL_ERROR;
		
		if(errorCode == 0x3E9)
			return FORCED_LOGOFF;
		
		if(errorCode == 0x3EA)
			return COMMUNICATION_ERROR;
		
		if(errorCode == 0x3EB)
			return NOT_LOGGED_IN;
		
		if(errorCode == 0x3EC)
			return DESERIALISATION_ERROR;
		
		if(errorCode == 0x3ED)
			return INTERMITTENT_SERVER_ERROR_TRY_AGAIN;
		
		if(errorCode == 0x3EE)
			return AUTHENTICATOR_DISABLED;

		// If this fallback value is not one of the table's keys, getErrorMessage turns it into
		// UNKNOWN EXCEPTION.
		return ErrorCodes.E_UNKNOWN_ERROR;
	}
	
	public static String getErrorMessage(long err)
	{
		// The narrowing cast keeps only the low 32 bits, so a long such as 0x100000028 is read as
		// 0x28.
		int errorCode = (int)err;
		int errCode = getErrorCode(errorCode);
		
		// Trace: err 1000 maps to -560 and returns An unknown error happened; err 5 maps to the
		// fallback and, unless that value is a key here, ends as UNKNOWN EXCEPTION.
		String msg = messages.get(errCode);
		if(msg != null)
			return msg;
		else
			return "UNKNOWN EXCEPTION";
	}

}
