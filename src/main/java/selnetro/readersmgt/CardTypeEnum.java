/*
 * Wraps an integer card type code and maps it to a printable name.
 */
package selnetro.readersmgt;

public class CardTypeEnum {
	public static int Qatar_ID_CARD = 1;
	public static int UNKNOWN_CARD = -1;
	private int type = UNKNOWN_CARD;

	public String toString() {

		if (isQatar_ID_Card(type))
			return "Qatar_ID_CARD";
		
		// Every code except Qatar_ID_CARD, such as 2, prints as UNKNOWN_CARD.
		return "UNKNOWN_CARD";
	}

	public CardTypeEnum(int type) {
		this.type = type;

	}
	
	public static boolean isUNKNOWN_Card(int type) {
		if (type == UNKNOWN_CARD)
			return true;

		return false;

	}
	public static boolean isQatar_ID_Card(int type) {
		if (type == Qatar_ID_CARD)
			return true;

		return false;

	}
}
