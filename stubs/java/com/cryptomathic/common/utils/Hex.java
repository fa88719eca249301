// Stand-in for the remote signing server's user SDK (see README, stubs/): hex decoding.
package com.cryptomathic.common.utils;

import java.util.HexFormat;

public class Hex {
	public static byte[] decode(String hex) {
		return HexFormat.of().parseHex(hex.trim());
	}
}
