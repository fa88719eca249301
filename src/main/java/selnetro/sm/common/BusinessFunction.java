/*
 * Integer codes 1 through 7 naming card operations such as biometric authentication, PIN reset and
 * signing, each with a distinct value.
 */
package selnetro.sm.common;

public class BusinessFunction {
    public static final int BIOMETRIC_AUTHENTICATION = 1;
    public static final int CHECK_CARD_STATUS = 2;
    public static final int PKI_AUTHENTICATE = 3;
    public static final int PIN_RESET = 4;
    public static final int SIGN_DATA = 5;
    public static final int SIGN_CHALLENGE = 6;
    public static final int SIGN_PDF = 7;
}
