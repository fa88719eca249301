/*
 * Maps the library's negative integer error codes to fixed text tags and wraps a code with its tag
 * in a MiddlewareException. The codes are public static int fields grouped by area in separate
 * negative ranges. A static initializer copies each field's value, as it stands when the class
 * initializes, into a Hashtable keyed by code. getErrorMessage looks a code up in that table and
 * returns a fixed fallback string when there is no entry, and getMiddlewareException builds the
 * exception from that lookup. No call order is needed, because the JVM runs the static block
 * before any static method of the class can execute.
 */
package selnetro.exceptions;

import java.util.Hashtable;

/**
 * All members are static, so the class is used through its name, as in
 * ErrorCodes.getErrorMessage(ErrorCodes.E_NULL_ARGUMENT).
 */
public class ErrorCodes {

	/**
	 * Argument checks use -100 to -102. These fields are not final, so they are not compile-time
	 * constants: other classes read the field's current value at run time, while the message table
	 * keeps the value each field had when the static block ran.
	 */
	public static int E_NULL_ARGUMENT = -100;
	public static int E_INVALID_ARGUMENT_VALUE = -101;
	public static int E_NOT_SUPPORTED_IMPLEMENTATION = -102;

	/**
	 * Application selection and chip identification codes run from -1 to -9 without gaps.
	 */
	public static int E_SELECT_ID_APPLICATION = -1;
	public static int E_SELECT_CM_APPLICATION = -2;
	public static int E_SELECT_MOC_APPLICATION = -3;
	public static int E_GET_CARD_SERIAL_NUMBER = -4;
	public static int E_GET_CHIP_SERIAL_NUMBER = -5;
	public static int E_GET_ISSUER_SERIAL_NUMBER = -6;
	public static int E_GET_ISSUER_REFERENCE_NUMBER = -7;
	public static int E_GET_CPLC0101 = -8;
	public static int E_GET_CPLC9F7F = -9;

	/**
	 * -10 to -13 continue the sequence. Every code in this class must stay distinct, because the
	 * table holds only one message per code.
	 */
	public static int E_MOC_GET_MAX_FAILED_MATCH = -10;
	public static int E_MOC_GET_SERIAL_NUMBER = -11;
	public static int E_MOC_GET_APPLET_STATE = -12;
	public static int E_MOC_GET_ALGORITHM_VER = -13;

	// Secure Messaging
	public static int E_SM_GET_CHALLENGE = -14;
	/**
	 * The sequence skips -16 and goes from -15 to -17.
	 */
	public static int E_SM_GET_CIPHERED_PIN = -15;
	public static int E_SELECT_FILEKEY = -17;

	/**
	 * -18 and -19 follow; -20 and -21 are not assigned to any field here.
	 */
	public static int E_SET_USER_AUTH_SE = -18;
	public static int E_SM_CARD_NOT_GENUINE = -19;
	
	/**
	 * Public data verification failures take -22 to -25.
	 */
	public static int E_PUBLIC_DATA_PUBLIC_KEY = -22;
	public static int E_PUBLIC_DATA_VERIFY_PHOTO = -23;
	public static int E_PUBLIC_DATA_VERIFY_SF3 = -24;
	public static int E_PUBLIC_DATA_VERIFY_SF5 = -25;

	/**
	 * This group covers -26 to -38, but no field holds -31, so the group has twelve codes.
	 */
	public static int E_MOC_GET_CHALLENGE = -26;
	public static int E_SM_MOC_MUTUAL_AUTHENTICATION = -27;
	public static int E_MOC_MUTUAL_AUTHENTICATION = -28;
	public static int E_MOC_APPLICATION_BLOCKED = -29;
	public static int E_MOC_MUTUAL_AUTHENTICATION_UNKNOWN =  -30;
	public static int E_MOC_SESSION_KEYS =  -32;
	public static int E_MOC_MATCH_UNKNOWN =  -33;
	public static int E_MOC_MATCH_GENERAL =  -34;
	public static int E_MOC_MATCH_GENERAL_UNKNOWN =  -35;
	public static int E_MOC_GET_BIT_GROUP =  -36;
	public static int E_MOC_MATCH_BAD_TEMPLATE =  -37;
	public static int E_MOC_MATCH_SEC_STATUS_NOT_SATISFIED =  -38;
	
	/**
	 * -39 to -42 close the range before the PKI group.
	 */
	public static int E_ID_APPLICATION_VERIFY_CIPHERED_PIN =  -39;
	public static int E_ID_APPLICATION_BLOCKED =  -40;
	public static int E_ID_APPLICATION_VERIFY_CIPHERED_PIN_UNKNOWN =  -41;
        public static int E_ID_GET_FINGERPRINTS =  -42;
	    
	/**
	 * PKI codes use -43 to -51 and then resume at -73 to -75, because -52 to -56 belong to the ID
	 * read group below and -60 to -69 to biometrics. A new PKI code must avoid both ranges.
	 */
	public static int E_PKI_SIGN_GENERAL = -43;
	public static int E_PKI_SIGN_PIN_INCORRECT = -44;
	public static int E_PKI_SIGN_PIN_BLOCKED =  -45;
	public static int E_PKI_SIGN_SIGNATURE_SIZE_ZERO = -46;
	public static int E_PKI_EXPORT_CERTIFICATE = -47;
	public static int E_PKI_CERTIFICATE_SIZE_ZERO = -48;
	public static int E_PKI_CSP_SIGNING_INIT = -49;
	public static int E_PKI_CSP_SIGNING = -50;
	public static int E_PKI_PIN_LENGTH_INCORRECT = -51;
	public static int E_PKI_SET_SIGN_KEY_INDEX = -73;
	public static int E_PKI_ERROR_READ_SIGNATURE = -74;
	public static int E_PKI_GET_CHALLENGE = -75;
	
	/**
	 * -52 to -56 sit between the two PKI ranges even though they are declared after both.
	 */
	public static int E_ID_READ_IDN_CN = -52;
	public static int E_ID_READ_PHOTOGRAPHY = -53;
	public static int E_ID_READ_EF_CardHolderData_SF3 = -54;
	public static int E_ID_READ_EF_CardHolderData_SF5 = -55;
	public static int E_ID_READ_EF_RootCertificate = -56;
	
	/**
	 * -300 stands alone; the nearest codes are the SAM group at -311 and above.
	 */
	public static int E_SM_NOT_INITIALIZED = -300;
	
	
	/**
	 * SAM codes occupy -311 to -319, which keeps them apart from E_SM_NOT_INITIALIZED at -300 and
	 * the wrong-PIN codes at -352.
	 */
	public static int E_SAM_NO_PCSC_READERS = -311;
	public static int E_SAM_INVALID_CONNECTION = -312;
	public static int E_SAM_SELECT_APPLICATION = -313;
	public static int E_SAM_VERIFY_PIN = -314;
	public static int E_SAM_READ_REF_IDS = -315;
	public static int E_SAM_READ_REF_ID_INFO = -316;
	public static int E_SAM_GET_ATR = -317;
	public static int E_SAM_PIN_NULL_OR_INCORRECT = -318;
	public static int E_SAM_ATRS_NULL = -319;
	
	/**
	 * Biometrics codes run from -60 to -69, between the PKI ranges -43..-51 and -73..-75.
	 */
	public static int E_BIOMETRICS_CONVERSION = -60;
	public static int E_BIOMETRICS_OFFCARD_MATCHING = -61;
	public static int E_BIOMETRICS_NO_DEVICE = -62;
	public static int E_BIOMETRICS_CAPTURE_CONVERT = -63;
	public static int E_BIOMETRICS_NO_TEMPLATES = -64;
	public static int E_BIOMETRICS_CAPTURE = -65;
	public static int E_BIOMETRICS_SDK_BAD_LICENSE = -66;
	public static int E_BIOMETRICS_SDK_INIT = -67;
	public static int E_BIOMETRICS_CC_TEMPLATE_TO_ISO = -68;
	public static int E_BIOMETRICS_WRONG_FINGER_INDEX = -69;
	
	/**
	 * Class-lookup and configuration failures take -201 to -203.
	 */
	public static int E_CLASS_NOT_FOUND = -201;
	public static int E_FIELD_NOT_FOUND = -202;
	public static int E_NO_CONFIGURATION_FILE = -203;
	
	/**
	 * -81 is the only code between the biometrics block and -100.
	 */
	public static int E_PIN_BLOCKED = -81;
	
	/**
	 * Wrong-PIN codes count down from -352: suffix n maps to -352 - n, so E_WRONG_PIN_3 is -352 -
	 * 3 = -355. Only n = 0 to 4 are defined, so there is no code for a larger n.
	 */
	public static int E_WRONG_PIN_0 = -352;
	public static int E_WRONG_PIN_1 = -353;
	public static int E_WRONG_PIN_2 = -354;
	public static int E_WRONG_PIN_3 = -355;
	public static int E_WRONG_PIN_4 = -356;
	
	// Reader
	public static int E_ESTABLISH_CONTEXT = -1000;
	/**
	 * Codes from -1000 upward in magnitude are not all registered: E_ESTABLISH_CONTEXT has no
	 * table entry, so its message is the fallback text.
	 */
	public static int E_NO_PCSC_READERS = -1001;

	public static int E_UNKNOWN_ERROR = -1002;

	public static int E_REMOTE_SM_ADDRESS_EMPTY = -1003;

	/**
	 * -1004 has a table entry whose text lacks the _EXCEPTION suffix, unlike the other biometrics
	 * entries.
	 */
	public static int E_BIOMETRICS_OFFCARD_MATCHING_FAILED_LOW_SCORE = -1004;

	public static int E_NO_CARDS_PRESENT = -1005;
	public static int E_WEB_COMPONENT_NOT_INITIALIZED = -1006;
	public static int E_ERROR_RETRIEVING_PUBLIC_DATA = -1007;
	
	/**
	 * -1008 and -1009 are not assigned. The codes -1010 to -1017 have no entry in the table, so
	 * getErrorMessage returns the fallback text for each of them, and a MiddlewareException built
	 * from one carries that text.
	 */
	public static int E_SERVER_ERROR = -1010;
        public static int E_CARD_EXCEPTION = -1011;
        public static int E_GET_CARD_CRYPTOGRAM = -1012;
        public static int E_GET_FINGERPRINT_BINARY_DATA = -1013;
        public static int E_ENCODE_PIN = -1014;
        public static int E_CRYCKS_EXCEPTION = -1015;
	public static int E_GET_ATR = -1016;
	public static int E_SM_GET_RESET_COMMAND = -1017;
    // <editor-fold defaultstate="collapsed" desc=" Error codes validation gateway ">
        
    public static int E_VG_INTERNAL_SERVER_ERROR = -500;
    /**
     * Validation gateway codes form the unbroken range -500 to -545, and each one is registered in
     * the table with a message string identical to its field name.
     */
    public static int E_VG_TRANSACTION_NOT_FOUND = -501;
    public static int E_VG_TRANSACTION_TYPE_NOT_SET = -502;
    public static int E_VG_FINGERPRINTS_NULL = -503;
    public static int E_VG_IMAGE_PARAMS_INCORRECT = -504;
    public static int E_VG_IMAGE_HEIGHT_INCORRECT = -505;
    public static int E_VG_IMAGE_WIDTH_INCORRECT = -506;
    public static int E_VG_MATCH_FAILED = -507;
    public static int E_VG_INVALID_FINGERPRINT_SIGNATURE = -508;
    public static int E_VG_CARD_CSN_NOT_FOUND = -509;
    public static int E_VG_NATIONAL_ID_OR_CN_ERROR = -510;
    public static int E_VG_LOW_MATCH_SCORE = -511;
    public static int E_VG_CANNOT_BUILD_SIGNED_RESP = -512;
    public static int E_VG_SM_MODULE_NOT_AVAILABLE = -513;
    public static int E_VG_CHALLENGE_NULL = -514;
    public static int E_VG_PARAMS_NULL = -515;
    public static int E_VG_GENERATE_CIPHERED_PIN_FAILED = -516;
    public static int E_VG_CARD_STATUS_FAILED = -517;
    public static int E_VG_CARD_NOT_GENUINE = -518;
    public static int E_VG_CERTIFICATE_INVALID = -519;
    public static int E_VG_CERTIFICATE_NOT_YET_VALID = -520;
    public static int E_VG_CERTIFICATE_EXPIRED = -521;
    public static int E_VG_CERTIFICATE_STATUS_REVOKED = -522;
    public static int E_VG_CERTIFICATE_STATUS_UNKNOWN = -523;
    public static int E_VG_SIGNATURE_INVALID = -524;
    public static int E_VG_MOC_GENERATE_SESSION_KEYS_FAILED = -525;
    public static int E_VG_MOC_MUTUAL_AUTH_FAILED = -526;
    public static int E_VG_MOC_BUILD_SMCOMMAND_FAILED = -527;
    public static int E_VG_TRANSACTION_ALREADY_FINALIZED = -528;
    public static int E_VG_PKI_GENERATE_SESSION_KEYS_FAILED = -529;
    public static int E_VG_PKI_MUTUAL_AUTH_FAILED = -530;
    public static int E_VG_DECRYPT_KEY_ERROR = -531;
    public static int E_VG_DECRYPT_DATA_ERROR = -532;
    public static int E_VG_PKI_BUILD_SM_COMMAND_FAILED = -533;
    public static int E_VG_USER_NOT_AUTHENTICATED = -534;
    public static int E_VG_PKI_BUILD_RESET_COMMAND_FAILED = -535;
    public static int E_VG_TRANSACTION_NOT_PART_OF_SERVICE = -536;
    public static int E_VG_SERVICE_NOT_REGISTERED_TO_SERVICEPROVIDER = -537;
    public static int E_VG_SERVICEPROVIDER_NOT_FOUND = -538;
    public static int E_VG_NO_SERVICE_ID = -539;
    public static int E_VG_NO_ACTION = -540;
    public static int E_VG_INVALID_ID_CARD_TYPE = -541;
    public static int E_VSC_UNABLETOLOGIN = -542;
    public static int E_VSC_WRONG_OTP = -543;
    public static int E_VG_BUILD_CADES = -544;
    public static int E_VG_CADES_TIMESTAMPING = -545;
    
// </editor-fold>
	
    private static final Hashtable<Integer, String> messages = new Hashtable<Integer, String>();

    static {
        // <editor-fold defaultstate="collapsed" desc="Init hash table">
        messages.put(E_NULL_ARGUMENT, "NULL_ARGUMENT_EXCEPTION");
        // Hashtable.put replaces any value already stored under the same key, so if two fields
        // ever shared a value, the later put would win and the earlier message would be lost. Each
        // int is autoboxed to an Integer key.
        messages.put(E_INVALID_ARGUMENT_VALUE, "INVALID_ARGUMENT_VALUE_EXCEPTION");
        messages.put(E_NOT_SUPPORTED_IMPLEMENTATION, "NOT_SUPPORTED_IMPLEMENTATION_EXCEPTION");
        
        // These entries are registered out of declaration order. The order of puts does not matter
        // while the keys are distinct.
        messages.put(E_NO_PCSC_READERS, "NO_PCSC_READERS_EXCEPTION");
        messages.put(E_NO_CARDS_PRESENT, "E_NO_CARDS_PRESENT");
        messages.put(E_WEB_COMPONENT_NOT_INITIALIZED, "E_WEB_COMPONENT_NOT_INITIALIZED");
        messages.put(E_ERROR_RETRIEVING_PUBLIC_DATA, "E_ERROR_RETRIEVING_PUBLIC_DATA");

        messages.put(E_SELECT_ID_APPLICATION, "SELECT_ID_APPLICATION_EXCEPTION");
        messages.put(E_SELECT_CM_APPLICATION, "SELECT_CM_APPLICATION_EXCEPTION");
        messages.put(E_SELECT_MOC_APPLICATION, "SELECT_MOC_APPLICATION_EXCEPTION");
        messages.put(E_GET_CARD_SERIAL_NUMBER, "GET_CARD_SERIAL_NUMBER_EXCEPTION");
        messages.put(E_GET_CHIP_SERIAL_NUMBER, "GET_CHIP_SERIAL_NUMBER_EXCEPTION");
        messages.put(E_GET_ISSUER_SERIAL_NUMBER, "GET_ISSUER_SERIAL_NUMBER_EXCEPTION");
        messages.put(E_GET_ISSUER_REFERENCE_NUMBER, "GET_ISSUER_REFERENCE_NUMBER_EXCEPTION");
        messages.put(E_GET_CPLC0101, "GET_CPLC0101_EXCEPTION");
        messages.put(E_GET_CPLC9F7F, "GET_CPLC9F7F_EXCEPTION");

        messages.put(E_MOC_GET_MAX_FAILED_MATCH, "MOC_GET_MAX_FAILED_MATCH_EXCEPTION");
        messages.put(E_MOC_GET_SERIAL_NUMBER, "MOC_GET_SERIAL_NUMBER_EXCEPTION");
        messages.put(E_MOC_GET_APPLET_STATE, "MOC_GET_APPLET_STATE_EXCEPTION");
        messages.put(E_MOC_GET_ALGORITHM_VER, "MOC_GET_ALGORITHM_VER_EXCEPTION");

        messages.put(E_SM_GET_CHALLENGE, "SM_GET_CHALLENGE_EXCEPTION");
        messages.put(E_SM_GET_CIPHERED_PIN, "SM_GET_CIPHERED_PIN_EXCEPTION");
        messages.put(E_SELECT_FILEKEY, "SELECT_FILEKEY_EXCEPTION");

        messages.put(E_SET_USER_AUTH_SE, "SET_USER_AUTH_SE_EXCEPTION");        
        messages.put(E_SM_CARD_NOT_GENUINE, "SM_CARD_NOT_GENUINE_EXCEPTION");
        
        messages.put(E_PUBLIC_DATA_PUBLIC_KEY, "PUBLIC_DATA_PUBLIC_KEY_EXCEPTION");
        messages.put(E_PUBLIC_DATA_VERIFY_PHOTO, "PUBLIC_DATA_VERIFY_PHOTO_EXCEPTION");
        messages.put(E_PUBLIC_DATA_VERIFY_SF3, "PUBLIC_DATA_VERIFY_SF3_EXCEPTION");
        messages.put(E_PUBLIC_DATA_VERIFY_SF5, "PUBLIC_DATA_VERIFY_SF5_EXCEPTION");

        messages.put(E_MOC_GET_CHALLENGE, "MOC_GET_CHALLENGE_EXCEPTION");
        messages.put(E_SM_MOC_MUTUAL_AUTHENTICATION, "SM_MOC_MUTUAL_AUTHENTICATION_EXCEPTION");
        messages.put(E_MOC_MUTUAL_AUTHENTICATION, "MOC_MUTUAL_AUTHENTICATION_EXCEPTION");        
        messages.put(E_MOC_APPLICATION_BLOCKED, "MOC_APPLICATION_BLOCKED_EXCEPTION");
        // Each message string is returned verbatim, so a caller that compares on text must match
        // it exactly, including any spacing inside it.
        messages.put(E_MOC_MUTUAL_AUTHENTICATION_UNKNOWN,  "MOC_MUTUAL_AUTHENTICATION_UNKNOWN _EXCEPTION");
        messages.put(E_MOC_SESSION_KEYS,  "MOC_SESSION_KEYS_EXCEPTION");
        messages.put(E_MOC_MATCH_UNKNOWN,  "MOC_MATCH_UNKNOWN_EXCEPTION");
        messages.put( E_MOC_MATCH_GENERAL,  "MOC_MATCH_GENERAL_EXCEPTION");        
        messages.put( E_MOC_MATCH_GENERAL_UNKNOWN,  "MOC_MATCH_GENERAL_UNKNOWN_EXCEPTION");
        messages.put( E_MOC_GET_BIT_GROUP,  "MOC_GET_BIT_GROUP_EXCEPTION");
        messages.put( E_MOC_MATCH_BAD_TEMPLATE,  "MOC_MATCH_BAD_TEMPLATE_EXCEPTION");
        messages.put( E_MOC_MATCH_SEC_STATUS_NOT_SATISFIED,  "MOC_MATCH_SEC_STATUS_NOT_SATISFIED_EXCEPTION");

        messages.put( E_ID_APPLICATION_VERIFY_CIPHERED_PIN,  "ID_APPLICATION_VERIFY_CIPHERED_PIN_EXCEPTION");
        messages.put( E_ID_APPLICATION_BLOCKED,  "ID_APPLICATION_BLOCKED_EXCEPTION");
        messages.put( E_ID_APPLICATION_VERIFY_CIPHERED_PIN_UNKNOWN,  "ID_APPLICATION_VERIFY_CIPHERED_PIN_UNKNOWN_EXCEPTION");
        messages.put(E_ID_GET_FINGERPRINTS,  "ID_GET_FINGERPRINTS_EXCEPTION");
        
        // PKI messages carry both an E_ prefix and an _EXCEPTION suffix, except -75, which has
        // only the prefix. The text format differs from group to group, so callers should test the
        // numeric code and not the text.
        messages.put(E_PKI_SIGN_GENERAL,  "E_PKI_SIGN_GENERAL_EXCEPTION");
        messages.put(E_PKI_SIGN_PIN_INCORRECT,  "E_PKI_SIGN_PIN_INCORRECT_EXCEPTION");
        messages.put(E_PKI_SIGN_PIN_BLOCKED,  "E_PKI_SIGN_PIN_BLOCKED_EXCEPTION");
        messages.put(E_PKI_SIGN_SIGNATURE_SIZE_ZERO,  "E_PKI_SIGN_SIGNATURE_SIZE_ZERO_EXCEPTION");
        messages.put(E_PKI_EXPORT_CERTIFICATE,  "E_PKI_EXPORT_CERTIFICATE_EXCEPTION");
        messages.put(E_PKI_CERTIFICATE_SIZE_ZERO,  "E_PKI_CERTIFICATE_SIZE_ZERO_EXCEPTION");
        messages.put(E_PKI_CSP_SIGNING_INIT,  "E_PKI_CSP_SIGNING_INIT_EXCEPTION");
        messages.put(E_PKI_CSP_SIGNING,  "E_PKI_CSP_SIGNING_EXCEPTION");
        messages.put(E_PKI_PIN_LENGTH_INCORRECT, "E_PKI_PIN_LENGTH_INCORRECT_EXCEPTION");
        messages.put(E_PKI_SET_SIGN_KEY_INDEX, "E_PKI_SET_SIGN_KEY_INDEX_EXCEPTION");
        messages.put(E_PKI_ERROR_READ_SIGNATURE, "E_PKI_ERROR_READ_SIGNATURE_EXCEPTION");
        messages.put(E_PKI_GET_CHALLENGE,  "E_PKI_GET_CHALLENGE");
        
        // The ID read entries for -52 and -53 have no _EXCEPTION suffix, while -54 to -56 do.
        messages.put(E_ID_READ_IDN_CN,  "ID_READ_IDN_CN");
        messages.put(E_ID_READ_PHOTOGRAPHY,  "ID_READ_PHOTOGRAPHY");
        messages.put(E_ID_READ_EF_CardHolderData_SF3,  "ID_READ_EF_CardHolderData_SF3_EXCEPTION");
        messages.put(E_ID_READ_EF_CardHolderData_SF5,  "ID_READ_EF_CardHolderData_SF5_EXCEPTION");
        messages.put(E_ID_READ_EF_RootCertificate,  "ID_READ_EF_RootCertificate_EXCEPTION");
        
        // -300 is registered on its own, separate from the SAM group below.
        messages.put(E_SM_NOT_INITIALIZED,  "SM_NOT_INITIALIZED_EXCEPTION");
        
        
        messages.put(E_SAM_NO_PCSC_READERS,  "SAM_NO_PCSC_READERS_EXCEPTION");        
        messages.put(E_SAM_INVALID_CONNECTION,  "SAM_INVALID_CONNECTION_EXCEPTION");
        messages.put(E_SAM_SELECT_APPLICATION,  "SAM_SELECT_APPLICATION_EXCEPTION");
        messages.put(E_SAM_VERIFY_PIN,  "SAM_VERIFY_PIN_EXCEPTION");
        messages.put(E_SAM_READ_REF_IDS,  "SAM_READ_REF_IDS_EXCEPTION");
        messages.put(E_SAM_READ_REF_ID_INFO,  "SAM_READ_REF_ID_INFO_EXCEPTION");
        messages.put(E_SAM_GET_ATR,  "SAM_GET_ATR_EXCEPTION");        
        messages.put(E_SAM_PIN_NULL_OR_INCORRECT,  "SAM_PIN_NULL_OR_INCORRECT_EXCEPTION");        
        messages.put(E_SAM_ATRS_NULL,  "SAM_ATRS_NULL_EXCEPTION");        
        
        messages.put(E_BIOMETRICS_CONVERSION,  "BIOMETRICS_CONVERSION_EXCEPTION");
        messages.put(E_BIOMETRICS_OFFCARD_MATCHING,  "BIOMETRICS_OFFCARD_MATCHING_EXCEPTION");
        messages.put(E_BIOMETRICS_NO_DEVICE,  "BIOMETRICS_NO_DEVICE_EXCEPTION");
        messages.put(E_BIOMETRICS_CAPTURE_CONVERT,  "BIOMETRICS_CAPTURE_CONVERT_EXCEPTION");
        messages.put(E_BIOMETRICS_NO_TEMPLATES,  "BIOMETRICS_NO_TEMPLATES_EXCEPTION");
        messages.put(E_BIOMETRICS_CAPTURE,  "BIOMETRICS_CAPTURE_EXCEPTION");
        messages.put(E_BIOMETRICS_SDK_BAD_LICENSE,  "BIOMETRICS_SDK_BAD_LICENSE_EXCEPTION");
        messages.put(E_BIOMETRICS_SDK_INIT,  "BIOMETRICS_SDK_INIT_EXCEPTION");
        messages.put(E_BIOMETRICS_CC_TEMPLATE_TO_ISO,  "BIOMETRICS_CC_TEMPLATE_TO_ISO_EXCEPTION");
        messages.put(E_BIOMETRICS_WRONG_FINGER_INDEX,  "BIOMETRICS_WRONG_FINGER_INDEX_EXCEPTION");

        messages.put(E_CLASS_NOT_FOUND,  "CLASS_NOT_FOUND_EXCEPTION");
        messages.put(E_FIELD_NOT_FOUND,  "FIELD_NOT_FOUND_EXCEPTION");
        
        messages.put(E_NO_CONFIGURATION_FILE,  "NO_CONFIGURATION_FILE_EXCEPTION");
        
        messages.put(E_PIN_BLOCKED,  "PIN_BLOCKED_EXCEPTION");
        // The five wrong-PIN entries map -352 through -356 to WRONG_PIN_0_EXCEPTION through
        // WRONG_PIN_4_EXCEPTION, with the same digit as the field suffix.
        messages.put(E_WRONG_PIN_0,  "WRONG_PIN_0_EXCEPTION");
        messages.put(E_WRONG_PIN_1,  "WRONG_PIN_1_EXCEPTION");
        messages.put(E_WRONG_PIN_2,  "WRONG_PIN_2_EXCEPTION");
        messages.put(E_WRONG_PIN_3,  "WRONG_PIN_3_EXCEPTION");
        messages.put(E_WRONG_PIN_4,  "WRONG_PIN_4_EXCEPTION");
        // -1002 has its own text, UNKNOWN_ERROR_EXCEPTION, which differs from the fallback string
        // returned for unregistered codes. A caller can therefore tell this explicit code apart
        // from an unmapped one by the message.
        messages.put(E_UNKNOWN_ERROR,  "UNKNOWN_ERROR_EXCEPTION");
        
        messages.put(E_REMOTE_SM_ADDRESS_EMPTY,  "REMOTE_SM_ADDRESS_EMPTY_EXCEPTION");
        
        messages.put(E_BIOMETRICS_OFFCARD_MATCHING_FAILED_LOW_SCORE,  "BIOMETRICS_OFFCARD_MATCHING_FAILED_LOW_SCORE");
        // </editor-fold>        

        // <editor-fold defaultstate="collapsed" desc="Validation Gateway exceptions">
        
        messages.put(E_VG_INTERNAL_SERVER_ERROR, "E_VG_INTERNAL_SERVER_ERROR");
        // From here on, each validation gateway entry uses its field name as the message text, for
        // all 46 codes from -500 to -545.
        messages.put(E_VG_TRANSACTION_NOT_FOUND, "E_VG_TRANSACTION_NOT_FOUND");
        messages.put(E_VG_TRANSACTION_TYPE_NOT_SET, "E_VG_TRANSACTION_TYPE_NOT_SET");
        messages.put(E_VG_FINGERPRINTS_NULL, "E_VG_FINGERPRINTS_NULL");
        messages.put(E_VG_IMAGE_PARAMS_INCORRECT, "E_VG_IMAGE_PARAMS_INCORRECT");
        messages.put(E_VG_IMAGE_HEIGHT_INCORRECT, "E_VG_IMAGE_HEIGHT_INCORRECT");
        messages.put(E_VG_IMAGE_WIDTH_INCORRECT, "E_VG_IMAGE_WIDTH_INCORRECT");
        messages.put(E_VG_MATCH_FAILED, "E_VG_MATCH_FAILED");
        messages.put(E_VG_INVALID_FINGERPRINT_SIGNATURE, "E_VG_INVALID_FINGERPRINT_SIGNATURE");
        messages.put(E_VG_CARD_CSN_NOT_FOUND, "E_VG_CARD_CSN_NOT_FOUND");
        messages.put(E_VG_NATIONAL_ID_OR_CN_ERROR, "E_VG_NATIONAL_ID_OR_CN_ERROR");
        messages.put(E_VG_LOW_MATCH_SCORE, "E_VG_LOW_MATCH_SCORE");
        messages.put(E_VG_CANNOT_BUILD_SIGNED_RESP, "E_VG_CANNOT_BUILD_SIGNED_RESP");
        messages.put(E_VG_SM_MODULE_NOT_AVAILABLE, "E_VG_SM_MODULE_NOT_AVAILABLE");
        messages.put(E_VG_CHALLENGE_NULL, "E_VG_CHALLENGE_NULL");
        
        messages.put(E_VG_PARAMS_NULL, "E_VG_PARAMS_NULL");
        messages.put(E_VG_GENERATE_CIPHERED_PIN_FAILED, "E_VG_GENERATE_CIPHERED_PIN_FAILED");
        messages.put(E_VG_CARD_STATUS_FAILED, "E_VG_CARD_STATUS_FAILED");
        messages.put(E_VG_CARD_NOT_GENUINE, "E_VG_CARD_NOT_GENUINE");
        messages.put(E_VG_CERTIFICATE_INVALID, "E_VG_CERTIFICATE_INVALID");
        messages.put(E_VG_CERTIFICATE_NOT_YET_VALID, "E_VG_CERTIFICATE_NOT_YET_VALID");
        messages.put(E_VG_CERTIFICATE_EXPIRED, "E_VG_CERTIFICATE_EXPIRED");
        messages.put(E_VG_CERTIFICATE_STATUS_REVOKED, "E_VG_CERTIFICATE_STATUS_REVOKED");
        messages.put(E_VG_CERTIFICATE_STATUS_UNKNOWN, "E_VG_CERTIFICATE_STATUS_UNKNOWN");
        messages.put(E_VG_SIGNATURE_INVALID, "E_VG_SIGNATURE_INVALID");
        messages.put(E_VG_MOC_GENERATE_SESSION_KEYS_FAILED, "E_VG_MOC_GENERATE_SESSION_KEYS_FAILED");
        messages.put(E_VG_MOC_MUTUAL_AUTH_FAILED, "E_VG_MOC_MUTUAL_AUTH_FAILED");
        messages.put(E_VG_MOC_BUILD_SMCOMMAND_FAILED, "E_VG_MOC_BUILD_SMCOMMAND_FAILED");
        messages.put(E_VG_TRANSACTION_ALREADY_FINALIZED, "E_VG_TRANSACTION_ALREADY_FINALIZED");

        messages.put(E_VG_PKI_GENERATE_SESSION_KEYS_FAILED, "E_VG_PKI_GENERATE_SESSION_KEYS_FAILED");
        messages.put(E_VG_PKI_MUTUAL_AUTH_FAILED, "E_VG_PKI_MUTUAL_AUTH_FAILED");
        messages.put(E_VG_DECRYPT_KEY_ERROR, "E_VG_DECRYPT_KEY_ERROR");
        messages.put(E_VG_DECRYPT_DATA_ERROR, "E_VG_DECRYPT_DATA_ERROR");
        messages.put(E_VG_PKI_BUILD_SM_COMMAND_FAILED, "E_VG_PKI_BUILD_SM_COMMAND_FAILED");
        messages.put(E_VG_USER_NOT_AUTHENTICATED, "E_VG_USER_NOT_AUTHENTICATED");
        messages.put(E_VG_PKI_BUILD_RESET_COMMAND_FAILED, "E_VG_PKI_BUILD_RESET_COMMAND_FAILED");
        messages.put(E_VG_TRANSACTION_NOT_PART_OF_SERVICE, "E_VG_TRANSACTION_NOT_PART_OF_SERVICE");
        messages.put(E_VG_SERVICE_NOT_REGISTERED_TO_SERVICEPROVIDER, "E_VG_SERVICE_NOT_REGISTERED_TO_SERVICEPROVIDER");
        messages.put(E_VG_SERVICEPROVIDER_NOT_FOUND, "E_VG_SERVICEPROVIDER_NOT_FOUND");
        messages.put(E_VG_NO_SERVICE_ID, "E_VG_NO_SERVICE_ID");
        messages.put(E_VG_NO_ACTION, "E_VG_NO_ACTION");
        messages.put(E_VG_INVALID_ID_CARD_TYPE, "E_VG_INVALID_ID_CARD_TYPE");
        messages.put(E_VSC_UNABLETOLOGIN, "E_VSC_UNABLETOLOGIN");
        messages.put(E_VSC_WRONG_OTP, "E_VSC_WRONG_OTP");
        messages.put(E_VG_BUILD_CADES, "E_VG_BUILD_CADES");
        messages.put(E_VG_CADES_TIMESTAMPING, "E_VG_CADES_TIMESTAMPING");
        
        // </editor-fold>
    }

    /**
     * Builds a MiddlewareException but does not throw it, so throwing is left to the caller. The
     * message comes from getErrorMessage, and the int argument widens to long on that call, so the
     * lookup uses exactly errorCode. For -1 the message is SELECT_ID_APPLICATION_EXCEPTION; for
     * -1000 it is the fallback text.
     */
    public static MiddlewareException getMiddlewareException(int errorCode)
    {
        return new MiddlewareException(getErrorMessage(errorCode), errorCode);
    }

    /**
     * Accepts a long but keys the table by int. The cast keeps only the low 32 bits, so
     * 4294967196L, which is 2^32 - 100, becomes -100 and yields NULL_ARGUMENT_EXCEPTION. Any value
     * that truncates to a registered code returns that code's message.
     */
    public static String getErrorMessage(long errorCode) {


        // Hashtable methods are synchronized, so lookups from several threads serialize on the
        // table. The autoboxed key is never null, so get cannot throw here.
        String errorMessage = messages.get((int) errorCode);

        // A Hashtable cannot store null values, so null here means only that the code has no
        // entry.
        if (errorMessage != null) {
            return errorMessage;
        }

        // The fallback uses a space rather than an underscore and matches no registered message,
        // so it marks an unregistered code. Positive codes, and negative codes without an entry
        // such as -16, end here.
        return "UNKNOWN EXCEPTION";
    }
}
