/*
 * Loads the native selnetrocard library when the class is first initialized and exposes its
 * functions as static native methods with no Java bodies. Values pass between calls as plain longs
 * named context or handle, and the results come back as long statuses, char arrays, a string
 * array, an int or Terminal objects. LoadConfiguration is the only Java-side logic: it runs
 * MW_Init and turns a negative status into a MiddlewareException.
 */
package selnetro;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import selnetro.exceptions.MiddlewareException;
import selnetro.sm.common.Terminal;

public class SelneTroCardLibJavaWrapper
{
	
	static {
        // Runs once, on first use of the class, so the library load is attempted before any native
        // method here is first invoked.
        try {
            // doPrivileged makes the load run with this class's own permissions when a security
            // manager is installed, not with those of whatever code first touched the class.
            AccessController.doPrivileged(new PrivilegedExceptionAction() {
                @Override
                public Object run() throws Exception {
                    InitializeWrapper();
                    return null;
                }
            });
        } catch (Exception e) {
            // Only Exception subclasses are caught here, and they are only printed, so
            // initialization goes on; an Error such as UnsatisfiedLinkError passes through and
            // fails class initialization.
            e.printStackTrace();
        }
    }

	
	public static void InitializeWrapper() {
		// The name is mapped to the platform file name, for example libselnetrocard.so on Linux or
		// selnetrocard.dll on Windows, and searched for on java.library.path.
		System.loadLibrary("selnetrocard");
	}
	
	public static void LoadConfiguration() throws MiddlewareException {
		long ret = MW_Init();
		// Only a negative status is a failure and becomes the exception's code, with its message
		// looked up through ErrorCodes; zero or any positive value returns normally.
		if(ret < 0)
			throw new MiddlewareException(ret);
	}
	
	
	/**
	 * Each native call goes straight into the loaded library, so it throws UnsatisfiedLinkError if
	 * the library or the matching symbol was not loaded.
	 */
	public static native long MW_Init();
	
	public static native long MW_GetLastErrorStatus();
		
	public static native long MW_EstablishContext();
	
		
	public static native String[] MW_ListReaders(long context);
	
	
	public static native long MW_Connect(long context, String readerName);
	
	
	public static native char[] MW_GetATR(long handle);
	
	
	public static native long MW_Disconnect(long handle);
	
	
	public static native long MW_CloseContext(long context);
	
	
	public static native char[] MW_GetCardSerialNumber(long handle);
	
	
	public static native char[] MW_GetChipSerialNumber(long handle);
	
	
	public static native char[] MW_GetIssuerSerialNumber(long handle);
	
	
	public static native char[] MW_GetIssuerReferenceNumber(long handle);
	
	
	public static native char[] MW_GetCPLC0101(long handle);
	
	
	public static native char[] MW_GetCPLC9F7F(long handle);
	
	
	public static native int MW_GetCardVersion(long handle);
	
	
	public static native char[] MW_ExportCertificates(long handle);
	
	
	public static native char[] MW_SignData(long handle, char[] pin);
	
	
	public static native char[] MW_Authenticate(long handle, char[] pin);
	
	
	public static native long MW_MOC_Verify(long handle, char[] pin);
	
	
	public static native char[] MW_MOC_MutualAuthentication(long handle, char[] pin);
	
	
	public static native char[] MW_MOC_GetChallenge(long handle);
	
	public static native char[] MW_SM_LoadRefIdInfo(long handle, int refId);
	
	public static native char[] MW_SM_LoadRefIds(long handle);
	
	public static native long MW_SM_Init(long handle, char[] userSpecifiedInfo, long flags);
	
	public static native long MW_SM_OpenContext(long handle);
	
	public static native long MW_SM_CloseContext(long handle, int refId);
	
	public static native char[] MW_SM_MOC_GenerateSessionKeys(long handle, int refid, int protocolVersion, char[] encKey, char[] macKey, char[] erwarteteEigeneChallenge, char[] erwarteteFremdeChallenge);
	
	/**
	 * Neither this nor MW_SM_PKI_BuildSMCommand takes a handle; all key material and command data
	 * arrive as arguments on each call.
	 */
	public static native char[] MW_SM_MOC_BuildSMCommand(char[] command, char[] lc, int le, char[] encKey, char[] macKey);
	
	/**
	 * Unlike the status and array results elsewhere, this and MW_SM_PKI_MutualAuthentication
	 * return a Terminal object built on the native side.
	 */
	public static native Terminal MW_SM_MOC_MutualAuthentication(long handle, int refId, int llen, int keyLen, int attempts, char[] kenc, char[] kmac, char[] pin);
	
	public static native char[] MW_SM_GetChallenge(long handle, int llen);
	
	public static native char[] MW_SM_GetCipheredPIN(long handle, int refId, int protocolVersion, int blockVersion, char[] encKey, char[] macKey, char[] pin);


    public static native char[] MW_SM_PKI_GenerateSessionKeys(long handle, int llen, int keyLen, char[] kenc, char[] kmac, char[] macKey, char[] genutztesChallenge, char[] offeneChiffrierung);

    public static native char[] MW_SM_PKI_BuildSMCommand(char[] encKey, char[] macKey, char[] command, char[] protMsg);

    public static native Terminal MW_SM_PKI_MutualAuthentication(long handle, int refId, int llen, int keyLen, int attempts, char[] encKey, char[] macKey, char[] pin);

	public static native char[] MW_PKI_MutualAuthentication(long handle, char[] pin);
	
	public static native char[] MW_PKI_GetChallenge(long handle);
	
	public static native char[] MW_PKI_GetSerialNumber(long handle);

	public static native long MW_PKI_SendSMCommand(long handle, char[] command);

	public static native char[] MW_SM_PKI_BuildSMResetCommand(long handle, int llen, int keyLen, char[] keyEnc, char[] keyMac, char[] keyChallenge, char[] keyDecrypt, char[] keyStatus, char[] status);

	public static native long MW_SM_CheckCrycks(long handle, int llen, int keyLen, char[] keyEnc, char[] keyMac, char[] command);

	public static native char[] MW_SM_DecryptProtectedData(long handle, char[] protectedData);

}
