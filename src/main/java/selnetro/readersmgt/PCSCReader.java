package selnetro.readersmgt;

import selnetro.SelneTroCardLibJavaWrapper;
import selnetro.exceptions.MiddlewareException;
import selnetro.pki.PKIFacade;

/**
 * Class representing PCSC reader
 * 
 *
 */
public class PCSCReader{
	
	/**
	 * Connected card handle
	 */
	private long cardHandle;
	
	/**
	 * PCSC reader name
	 */
	private String readerName;
	
	/**
	 * Card Answer To Reset
	 */
	private char[] ATR;
	
	/**
	 * Reader connection status 
	 * possible values are : CardStatusEnum.CONNECTED or CardStatusEnum.DISCONNECTED or  CardStatusEnum.CONNECTION_FAILED
	 */
	private int status;
	
	
	
	/**
	 * Reader card type
	 * possible values are : CardTypeEnum.Qatar_ID_CARD or CardTypeEnum.UNKNOWN_CARD or other types 
	 */
	private int type;
	
	
	/** 
	 * Get Card answer to reset 
	 * 
	 * @return char[] The ATR content
	 */
	public char[] getATR() {
		return ATR;
	}



	/**
	 * Get card handle
	 * 
	 * @return long Card handle
	 */
	public long getCardHandle() {
		return cardHandle;
	}



	/**
	 * Get PCSC reader name
	 * 
	 * @return String PCSC reader name
	 */
	public String getReaderName() {
		return readerName;
	}



	/**
	 * Set PCSC reader name
	 * 
	 * @param readerName PCSC reader name
	 */
	public void setReaderName(String readerName) {
		this.readerName = readerName;
	}





	/**
	 * Get reader connection status
	 * 
	 * @return int Reader connection status
	 */
	public int getStatus() {
		return status;
	}



	/**
	 * Get card type
	 * 
	 * @return int card type
	 */
	public int getType() {
		// Zero until extractATR succeeds, which matches neither card type constant.
		return type;
	}



	/**
	 * Connect to a card in a given PCSC reader.</br>
	 * this call Middleware interface to connect to the card 
	 * 
	 * @param Context Session context
	 * @throws MiddlewareException Returned from response to get error status
	 */
	public void connect(long Context)  throws MiddlewareException{
		if (readerName == null) {
			throw new MiddlewareException("PCSC reader name is null.");
		}
		cardHandle = SelneTroCardLibJavaWrapper.MW_Connect(Context, readerName);
		// A zero handle means failure. No exception is raised, so callers must check isConnected
		// before using the card.
		if (cardHandle == 0) {
		System.out.println ("Connection failed : "+cardHandle);
			status = CardStatusEnum.CONNECTION_FAILED;
		} else
			status = CardStatusEnum.CONNECTED;
	}
	
	
	/**
	 * Extract the card answer to reset (ATR) in order to determine the card type. </br>
	 * this call Middleware interface to get ATR from card
	 * 
	 * @throws MiddlewareException Returned from response to get error status
	 */
	public void extractATR()  throws MiddlewareException{
		char[] atr;
		try {

			atr = SelneTroCardLibJavaWrapper.MW_GetATR(cardHandle);
			// A null ATR becomes an error so the type below is only ever set from a real ATR.
			if (atr == null) {
				throw new MiddlewareException("Can not extract ATR.");
			}
			ATR = atr;

		} catch (MiddlewareException mex) {
			// On any failure the ATR is cleared and the type keeps its previous value, since the
			// throw skips the classification below.
			ATR = null;
			throw mex;
		} catch (Exception ex) {
			ATR = null;
			throw new MiddlewareException(ex);
		}
		
		
		if (ATRSetting.Is_Qatar_ID_Card(ATR)){
			type = CardTypeEnum.Qatar_ID_CARD;
		} else {
			// other ATRs can be handled here in order to detect other card types
			//
			type = CardTypeEnum.UNKNOWN_CARD;
		}
		
	
	
		
	}
	
	PKIFacade pkiFacade;
	
	/**
	 * Get PKI Facade API PKIFacade
	 * 
	 * @return PKIFacade Pki Facade API
	 */
	public PKIFacade getPKIFacade() {
		// Built once and bound to this reader. disconnect drops it, so a later connection gets a
		// new facade.
		if (pkiFacade == null) {
			pkiFacade = new PKIFacade(this);
		}
		
		return pkiFacade;
	}
	
	/**
	 * Disconnect Card. </br>
	 * this call Middleware interface to disconnect card
	 * 
	 * @throws MiddlewareException Returned from response to get error status
	 */
	public void disconnect()  throws MiddlewareException{
		try 
		{

			// This local status is the middleware result, not the field set after the try block.
			long status = SelneTroCardLibJavaWrapper.MW_Disconnect(cardHandle);
			// On a negative result the handle, facade and connection status are left as they were.
			if (status < 0) {
				throw new MiddlewareException("Card disconnection failed.");
			}
			pkiFacade= null;
			cardHandle = 0;

		} catch (MiddlewareException mex) 
		{
			throw mex;
		} catch (Exception ex) 
		{
			throw new MiddlewareException(ex);
		}
		// Reached only after a successful disconnect.
		status = CardStatusEnum.DISCONNECTED;
	}
	
	/**
	 * Check card connection status
	 * @return boolean Return true if card connected.
	 */
	public boolean isConnected(){
		// CONNECTION_FAILED and DISCONNECTED both count as not connected.
		if (status == CardStatusEnum.CONNECTED){
			return true;
		}
		return false;
	}
	
	public void setCardHandle(long cardHandle) {
		this.cardHandle = cardHandle;
	}



	public void setATR(char[] aTR) {
		ATR = aTR;
	}



	public void setStatus(int status) {
		this.status = status;
	}



	public void setType(int type) {
		this.type = type;
	}

}
