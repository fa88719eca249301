package selnetro.sm.transactions;

import selnetro.exceptions.MiddlewareException;

/**
 * This interface represents basic operations that any Qatar Id client (or end-user application) may want to perform
 * on Secure Messaging level.
 */
public interface SecureMessagingInterface {


    /**
     * Method to generate a random challenge to be used for transactions
     *
     * @return challenge characters
     * @throws selnetro.exceptions.MiddlewareException
     */
    char[] generateChallenge() throws MiddlewareException;


    /**
     * Method to close SM contexts
     *
     * @return result code
     * @throws selnetro.exceptions.MiddlewareException
     */
    long closeSMContexts() throws MiddlewareException;

    /**
     * Method for completing challenge token authentication
     *
     * @param unSignedData byte array for signed depending on client mode
     * @param signedData   byte array of signed data
     * @return String contains challenge token
     * @throws selnetro.exceptions.MiddlewareException
     */
    String completeAuthentication(byte[] unSignedData, byte[] signedData) throws MiddlewareException;


    /**
     * Method for completing challenge token authentication
     *
     * @param spChallenge  service provider challenge
     * @param unSignedData byte array for signed depending on client mode
     * @param signedData   byte array of signed data
     * @return String contains challenge token
     * @throws selnetro.exceptions.MiddlewareException
     */
    String completeAuthenticationWithSPChallenge(byte[] spChallenge, byte[] unSignedData, byte[] signedData) throws MiddlewareException;

}
