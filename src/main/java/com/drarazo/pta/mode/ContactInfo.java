/*
 * A plain contact record with getters and setters, except creator, which only the constructor can
 * set.
 */
package com.drarazo.pta.mode;

/**
 * A contact of the user (ContactInfoHolder): cid the contact's uid, cuid the user's, creator who
 * made the row.
 */
public class ContactInfo {

	private String cid;
	private String cuid;
	private String name;
	private String image;
	private String desc;
	private String creator;

	/**
	 * Leaves creator null, and no setter can fill it later, so a row that needs a creator must use
	 * the other constructor.
	 */
	public ContactInfo() {
	}

	public ContactInfo(String creator) {
		this.creator = creator;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreator() {
		return creator;
	}
}
