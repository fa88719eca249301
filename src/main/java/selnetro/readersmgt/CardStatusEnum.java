/*
 * Integer codes for a card connection's state: connected, disconnected or failed.
 */
package selnetro.readersmgt;

public class CardStatusEnum {
	public static int CONNECTED = 1;
	public static int DISCONNECTED = 0;
	public static int CONNECTION_FAILED = -1;

}
