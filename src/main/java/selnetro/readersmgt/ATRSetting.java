package selnetro.readersmgt;

import selnetro.jio.utils.Utils;

public class ATRSetting {
	
	
	/**
	 * Compared against the ATR as hex digits with no separator between bytes.
	 */
	static String Qatar_ID_Card_ATR = "3B959540FFD0001A0101";

	
	
	/**
	 * 
	 * 
	 * check if the given ATR of a card is a Qatar ID card or not 
	 */
	public static boolean Is_Qatar_ID_Card(char[] ATR){
		
		
		// A null ATR is never a Qatar ID card.
		if (ATR == null){
			return false;
		}
		
		
		// Case is ignored, so upper- or lower-case hex from Utils both match.
		if (Qatar_ID_Card_ATR.equalsIgnoreCase(Utils.CharArrayToHex(ATR, ""))){
			return true;
		}
		
		
		return false;
	}

}
