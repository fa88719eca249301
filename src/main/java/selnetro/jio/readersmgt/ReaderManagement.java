package selnetro.jio.readersmgt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import selnetro.exceptions.MiddlewareException;

/*
 * Reader management.
 *  */

public class ReaderManagement extends selnetro.readersmgt.ReaderManagement {
    private static TerminalFactory terminalFactory = null;

    /**
     * Static, so it is shared by every instance. It is cleared when discovery starts. If
     * several readers connect, the last one wins; with none, it stays null.
     */
    static CardReader selectedReader = null;

    /**
     * Discover connected readers on the computer.
     * @throws MiddlewareException if exception occurs
     */
    @Override
    public void discoverReaders() throws MiddlewareException {

        try {

            System.out.println("discovering readers...");
            // This takes a fresh factory on every discovery, so a prior closeContext does not
            // matter.
            establishContext();
            selectedReader = null;

            List<CardReader> readers = new ArrayList<>();
            List<CardTerminal> terminals = terminalFactory.terminals().list();
            Iterator<CardTerminal> iterator = terminals.iterator();

            while (iterator.hasNext()) {
                CardTerminal cardTerminal = iterator.next();
                CardReader reader = new CardReader(cardTerminal);
                try {
                    // A reader counts as selected whenever extractATR returns. This includes the
                    // case where it returns early with CONNECTION_FAILED.
                    reader.extractATR();
                    System.out.println("Reader selected : " + reader.getReaderName());
                    selectedReader = reader;

                } catch (MiddlewareException e) {
                    // readers without a usable card are still listed, just not selected
                }
                readers.add(reader);
                CardReader[] readersArray = new CardReader[readers.size()];
                for (int i = 0; i < readers.size(); i++)
                    readersArray[i] = readers.get(i);

                // The array is rebuilt and published after each terminal, so readers seen so far
                // stay visible if a later step fails.
                setReaders(readersArray);
            }

            // With no terminals, setReaders is not called in this pass, so the count shows what
            // was stored before.
            System.out.println(getReaders().length + " readers found");
        } catch (CardException ex) {
            ex.printStackTrace();
            throw new MiddlewareException(ex);
        }
    }

    /**
     * Returns the selected reader, if any was found.
     * @return the selected reader, or null if none was found.
     */
    public CardReader getCardReader() {
        return selectedReader;
    }

    @Override
    public void closeContext() throws MiddlewareException {
        // Only the factory reference is dropped. Readers already built keep their terminals.
        terminalFactory = null;
    }

    @Override
    public void establishContext() throws MiddlewareException {
        terminalFactory = TerminalFactory.getDefault();
    }

    /**
     * Method testing the Card reader management class
     * @param args command line arguments (not used)
     */
    public static void main(String[] args) throws Exception {
        ReaderManagement readers = new ReaderManagement();
        readers.establishContext();
        readers.discoverReaders();
    }

}
