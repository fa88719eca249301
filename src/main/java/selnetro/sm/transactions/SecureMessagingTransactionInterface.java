package selnetro.sm.transactions;

/**
 * This interface represents basic operations that any Qatar Id client (or end-user application) may want to perform
 * on Secure Messaging level.
 */
public interface SecureMessagingTransactionInterface extends SecureMessagingInterface {

    /**
     * This method is designed to check card authenticity: genuine or counterfeit.
     *
     * @param unSignedData array used for data signing
     * @param signedData    array signed data as response
     * @return result array
     */
    char[] CheckCardGenuine(char[] unSignedData, char[] signedData);

}
