/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package selnetro.sm.client;

public class SecureMessagingException extends RuntimeException {
	public SecureMessagingException(String message) {
		super(message);
	}
}
