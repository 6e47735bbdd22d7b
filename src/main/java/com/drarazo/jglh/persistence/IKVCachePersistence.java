/*
 * Declares a string key/value cache with one setter and one getter.
 */
package com.drarazo.jglh.persistence;

public interface IKVCachePersistence {
	void setKV(String key, String value);
	String getV(String key);
}
