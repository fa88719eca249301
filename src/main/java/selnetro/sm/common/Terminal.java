/*
 * Mutable holder for terminal-side secure messaging values: two random buffers, two daughter keys
 * and a cryptogram. Each setter stores the caller's array reference and each getter returns that
 * same array, so later changes to it by either side show through.
 */
package selnetro.sm.common;

public class Terminal {
    /**
     * These fields have package access, so classes in selnetro.sm.common can read or replace them
     * without the accessors.
     */
    char[] terminalRandom8Bytes;
    /**
     * Nothing here checks array length, so the 8 and 32 in the names are not enforced.
     */
    char[] terminalRandom32Bytes;
    char[] daughterKeyAuth;
    char[] daughterKeyMac;
    char[] smCryptogram;

    public char[] getTerminalRandom32Bytes() {
        return terminalRandom32Bytes;
    }

    public void setTerminalRandom32Bytes(char[] terminalRandom32Bytes) {
        this.terminalRandom32Bytes = terminalRandom32Bytes;
    }

    public char[] getDaughterKeyAuth() {
        return daughterKeyAuth;
    }

    public void setDaughterKeyAuth(char[] daughterKeyAuth) {
        this.daughterKeyAuth = daughterKeyAuth;
    }

    public char[] getDaughterKeyMac() {
        return daughterKeyMac;
    }

    public void setDaughterKeyMac(char[] daughterKeyMac) {
        this.daughterKeyMac = daughterKeyMac;
    }

    public char[] getSmCryptogram() {
        return smCryptogram;
    }

    public void setSmCryptogram(char[] smCryptogram) {
        this.smCryptogram = smCryptogram;
    }

    public char[] getTerminalRandom8Bytes() {
        return terminalRandom8Bytes;
    }

    public void setTerminalRandom8Bytes(char[] terminalRandom8Bytes) {
        this.terminalRandom8Bytes = terminalRandom8Bytes;
    }
}
