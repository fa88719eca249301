// Stand-in for the remote signing server's user SDK (see README, stubs/): where the SDK caches its connection files.
package com.cryptomathic.signer.common.utils;

import java.io.File;

public class SignerDataFolder {
	public static File getSignerProgramDataFolder() {
		File folder = new File(System.getProperty("java.io.tmpdir"), "signer");
		folder.mkdirs();
		return folder;
	}
}
