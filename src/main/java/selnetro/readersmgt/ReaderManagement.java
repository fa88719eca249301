package selnetro.readersmgt;

import selnetro.SelneTroCardLibJavaWrapper;
import selnetro.exceptions.MiddlewareException;

public class ReaderManagement {
	
	/**
	 * Null until discoverReaders or setReaders runs; the select methods need it set.
	 */
	private PCSCReader[] readers = null;

	
	/**
	 * Set PCSC readers
	 * 
	 * @param readers PCSCReader[] readers
	 * @see PCSCReader
	 */
	public void setReaders(PCSCReader[] readers) {
		this.readers = readers;
	}

	/**
	 * Zero means no context yet; discoverReaders opens one on demand.
	 */
	private long context = 0;

	
	/** 
	 * Get session context id
	 * 
	 * @return long context Session context
	 */
	public long getContext() {
		return context;
	}

	/**
	 * Get readers object
	 * 
	 * @return PCSCReader[] readers
	 * @see PCSCReader
	 */
	public PCSCReader[] getReaders() {
		return readers;
	}
	
	
	/**
	 * Search for a connected readers to the host.</br>
	 * this call Middleware interface to get list of connected readers
	 * 
	 * @throws MiddlewareException Returned from response to get error status
	 */
	public void discoverReaders() throws MiddlewareException{
		
		if (context == 0) {
			establishContext();
		}
		
		// Old readers are disconnected before the array is replaced, since their handles can't be
		// reached afterwards.
		disconnectAllReaders();

		
		String[] sReaders = SelneTroCardLibJavaWrapper.MW_ListReaders(context);
		// No readers gives an empty array, so the select methods then return null.
		if (sReaders == null) {
			readers = new PCSCReader[0];
			return;
		}
		
		readers = new PCSCReader[sReaders.length];
		
		for (int i = 0; i< sReaders.length; i++) {
			readers[i] = new PCSCReader();
			
			readers[i].setReaderName(sReaders[i]);
			// A failing reader is logged and skipped so the rest are still found. It keeps a null
			// ATR and type zero.
			try {
  			  readers[i].connect(context);
			  if (readers[i].isConnected()){
				  readers[i].extractATR();
			  }
			} catch (MiddlewareException e) {
			  e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Select PCSCReader using its specified ATR
	 * 
	 * @param ATR Answer To Reset
	 * @return PCSCReader Selected Reader
	 */
	public PCSCReader selectReaderByATR(char[] ATR) {
		
		if (ATR == null) {
			return null;
		}
		// ATRs are matched as exact raw chars, and the first matching reader wins.
		String atr = new String(ATR);
		
		for (int i = 0; i< readers.length; i++) {
			if (readers[i].getATR() != null && (new String(readers[i].getATR())).equals(atr)) {
				return readers[i];
			}
		}
		
		return null;
	}
	
	
	/**
	 * Select PCSCReader using reader name
	 * 
	 * @param readerName PCSC reader name
	 * @return PCSCReader Selected Reader
	 */
	public PCSCReader selectReaderByName(String readerName) {
		
		if (readerName == null) {
			return null;
		}
		
		
		for (int i = 0; i< readers.length; i++) {
			// Names must match exactly, and the first match wins.
			if (readers[i].getReaderName() != null && readers[i].getReaderName().equals(readerName)) {
				return readers[i];
			}
		}
		
		return null;
	}
	
	
	/**
	 * Select a Qatar ID card reader
	 * 
	 * @return return PCSCReader object or null
	 */
	public PCSCReader selectIDCardReader() {
		
		for (int i = 0; i< readers.length; i++) {
			
					// Readers whose ATR was never read have type zero and are skipped.
					if (CardTypeEnum.isQatar_ID_Card(readers[i].getType())) {
							return readers[i];
						}
				
			}
		
		return null;
	}
	
	/**
	 * Disconnect all readers connected to their slot in the host machine.
	 */
	public void disconnectAllReaders(){
		if (readers == null)
			return;
		
		for (int i = 0; i< readers.length; i++) {
			// Only connected readers are disconnected. Errors are ignored so every reader is still
			// tried.
			if (readers[i].getStatus() == CardStatusEnum.CONNECTED) {
				try {
	                   readers[i].disconnect();
                } catch (MiddlewareException e) {
                }
			}
		}
	}
	
	/**
	 * Establish session context. </br>
	 * this call Middleware interface 
	 * 
	 * @throws MiddlewareException Returned from response to get error status
	 */
	public void establishContext()  throws MiddlewareException{
		try {

			// A positive context is reused; zero or negative gets a new one.
			if (context <= 0)
			{
				context = SelneTroCardLibJavaWrapper.MW_EstablishContext();
				if (context == 0) {
					throw new MiddlewareException(SelneTroCardLibJavaWrapper.MW_GetLastErrorStatus());
				}
			}

		} catch (MiddlewareException mex) {
			throw mex;
		} catch (Exception ex) {
			throw new MiddlewareException(ex);
		}
	}
	
	
	/**
	 * Close session context. </br>
	 * this call Middleware interface 
	 * 
	 * @throws MiddlewareException Returned from response to get error status
	 */
	public void closeContext()  throws MiddlewareException{
		try {

			long status = SelneTroCardLibJavaWrapper.MW_CloseContext(context);
			if (status < 0) {
				throw new MiddlewareException("Disconnection failed.");
			}
			// Reset only on success, so the next discoverReaders opens a fresh context.
			context = 0;

		} catch (MiddlewareException mex) {
			throw mex;
		} catch (Exception ex) {
			throw new MiddlewareException(ex);
		}
	}

}
