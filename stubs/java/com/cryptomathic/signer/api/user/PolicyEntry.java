// Stand-in for the remote signing server's user SDK (see README, stubs/): a signing policy and its keys.
package com.cryptomathic.signer.api.user;

import java.util.List;

public class PolicyEntry {
	public String name;
	public List<KeyEntry> keys;

	public PolicyEntry(String name, List<KeyEntry> keys) {
		this.name = name;
		this.keys = keys;
	}
}
