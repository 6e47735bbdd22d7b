/*
 * A plain record of cached text per id, cache type and cuid. Every field starts null and is set
 * only through its setter, with no checks.
 */
package com.drarazo.pta.mode;

/**
 * A cached row of the user cuid (CacheInfoHolder), keyed by id and cache type.
 */
public class CacheInfo {

	private String id;
	private String text;
	private CacheType cacheType;
	private String cuid;
	private String bins;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public CacheType getCacheType() {
		return cacheType;
	}

	public void setCacheType(CacheType cacheType) {
		this.cacheType = cacheType;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getBins() {
		return bins;
	}

	public void setBins(String bins) {
		this.bins = bins;
	}
}
