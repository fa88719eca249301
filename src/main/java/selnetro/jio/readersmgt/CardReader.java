package selnetro.jio.readersmgt;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

import selnetro.exceptions.ErrorCodes;
import selnetro.exceptions.MiddlewareException;
import selnetro.jio.pki.PKIFacade;
import selnetro.jio.utils.Utils;
import selnetro.readersmgt.ATRSetting;
import selnetro.readersmgt.CardStatusEnum;
import selnetro.readersmgt.CardTypeEnum;
import selnetro.readersmgt.PCSCReader;

/**
 * Represents a smart card reader.
 */
public class CardReader extends PCSCReader  {

    /**
     * Connects to this CardTerminal
     */
    private CardTerminal terminal;
    private Card cardHandle;
    private PKIFacade pkiFacade;


    /**
     * Default constructor
     */
    public CardReader() {
        // The terminal stays null here, and extractATR dereferences it.
        setStatus(CardStatusEnum.DISCONNECTED);
    }

    /**
     * Reader constructor that accepts card terminal
     * @param terminal the card terminal backing this reader
     */
    public CardReader(CardTerminal terminal) {
        // The terminal must be non-null, because its name is read right away.
        this.terminal = terminal;
        setReaderName(terminal.getName());
        setStatus(CardStatusEnum.DISCONNECTED); // initial state is DISCONNECTED until connection tested
    }

    /**
     * Get the card's ATR if it was not previously extracted.
     * @return the card's ATR
     */
    @Override
    public char[] getATR() {
        // The card is read only once. If reading fails, the error is printed and null is returned.
        if(super.getATR() == null)
            try {
                extractATR();
            } catch (MiddlewareException e) {
                e.printStackTrace();
            }
        return super.getATR();
    }


    /**
     * Method to set the ATR value for the object and determine the card type.
     * @throws MiddlewareException if failed to connect to the card
     */
    @Override
    public void extractATR() throws MiddlewareException {
        try {

            // Fails before connecting when the slot is empty, so callers see E_NO_CARDS_PRESENT
            // rather than a CardException.
            if (!terminal.isCardPresent()) {
                throw new MiddlewareException("no card present at: " + terminal, ErrorCodes.E_NO_CARDS_PRESENT);
            }

            // "*" accepts whichever protocol the card and terminal agree on. The handle is kept
            // even if the ATR checks below then throw.
            cardHandle = terminal.connect("*");

            // With no handle the status is CONNECTION_FAILED and no ATR or type is stored. No
            // exception is raised, so callers treat this as success.
            if(cardHandle == null) {
                setStatus(CardStatusEnum.CONNECTION_FAILED);
                return;
            }

            ATR atr = cardHandle.getATR();

            if(atr == null || atr.getBytes() == null)
                throw new MiddlewareException("Can not extract ATR", ErrorCodes.E_GET_ATR);

            setATR(Utils.byteArrayToCharArray(atr.getBytes()));
            setStatus(CardStatusEnum.CONNECTED);

            // determine card type
            if(ATRSetting.Is_Qatar_ID_Card(getATR())) {
                setType(CardTypeEnum.Qatar_ID_CARD);
            } else {
                setType(CardTypeEnum.UNKNOWN_CARD);
            }

        } catch (CardException ex) {
            throw new MiddlewareException(ex.getMessage());
        }
    }

    /**
     *method to get the smartcard object
     * @return a Card object
     */
    public Card getSmartCard() {
        // This connects on first use. If an ATR is already stored, getATR does not reconnect and
        // the handle stays null.
        if(cardHandle == null)
            getATR();

        return cardHandle;
    }

    /**
     * Gets a PKI facade defined over the current reader.
     * @return a PKI facade.
     */
    @Override
    public PKIFacade getPKIFacade()
    {
        // Created once per reader and then reused.
        if(pkiFacade == null)
            pkiFacade = new PKIFacade(this);
        return pkiFacade;
    }

}
