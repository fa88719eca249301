package selnetro.sm.transactions;

/**
 * This interface represents basic operations that clients of SecureMessaging service may want to perform.
 */
public interface SecureMessagingClientInterface extends SecureMessagingInterface {
}
