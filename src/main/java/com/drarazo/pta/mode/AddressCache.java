/*
 * A plain id-to-address record with no checks; both fields stay null until set.
 */
package com.drarazo.pta.mode;

/**
 * A row of the address cache (AddressCacheHolder): the address text kept for a key.
 */
public class AddressCache {

	private String id;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
