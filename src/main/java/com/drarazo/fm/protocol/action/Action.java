/*
 * Holds one activity record parsed from a JSON object and builds an "xmlgui" form description for
 * signing up to it. The constructor reads each key in its own try block, so a missing or mistyped
 * key leaves only that field at its default. The information bitmask gives every standard form
 * field two bits. getreq turns those bits into "U", "Y" or "N", and addFieldsByMask appends a
 * field element unless the code is "U". getXmlRootForDisplay chains these static helpers to append
 * the standard fields, then the sorted extendItemList entries, then the append field.
 */
package com.drarazo.fm.protocol.action;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Action implements Serializable {

	/**
	 * 活动
	 */

	private static final long serialVersionUID = 2179767348475420379L;

	public Action() {

	}

	/**
	 * Each key has its own try, so a failure on one key never stops the later ones from being
	 * read; shareImageUrl and extendItemList are never filled from JSON here and stay null until
	 * their setters run.
	 */
	public Action(JSONObject json) {
		try {
			id = json.getInt("id");
		} catch (JSONException e) {
		}
		try {
			title = json.getString("title");
		} catch (JSONException e) {
		}
		try {
			thumb = json.getString("thumb");
		} catch (JSONException e) {
		}
		try {
			time = json.getString("time");
		} catch (JSONException e) {
		}
		try {
			address = json.getString("address");
		} catch (JSONException e) {
		}
		try {
			intro = json.getString("intro");
		} catch (JSONException e) {
		}
		try {
			url = json.getString("url");
		} catch (JSONException e) {
		}
		try {
			sort = json.getDouble("sort");
		} catch (JSONException e) {
		}
		try {
			t = json.getLong("t");
		} catch (JSONException e) {
		}
		try {
			status = json.getInt("status");
		} catch (JSONException e) {
		}
		try {
			information = json.getInt("information");
		} catch (JSONException e) {
		}
		try {
			applyEndTime = json.getLong("applyEndTime");
		} catch (JSONException e) {
		}
		try {
			applyStartTime = json.getLong("applyStartTime");
		} catch (JSONException e) {
		}
		try {
			isNeedPay = json.getInt("isNeedPay");
		} catch (JSONException e) {
		}
		try {
			pay = json.getDouble("pay");
		} catch (JSONException e) {
		}
		try {
			payEndTime = json.getLong("payEndTime");
		} catch (JSONException e) {
		}
		try {
			shareContent = json.getString("shareContent");
		} catch (JSONException e) {
		}
		try {
			shareUrl = json.getString("shareUrl");
		} catch (JSONException e) {
		}
		try {
			payWay = json.getInt("payWay");
		} catch (JSONException e) {
		}
	}

	public List<ActionItem> getExtendItemList() {
		return this.extendItemList;
	}

	public void setExtendItemList(List<ActionItem> extendItemList) {
		this.extendItemList = extendItemList;
	}

	/**
	 * Creates the attribute through doc and attaches it, so elem must belong to the same Document,
	 * as DOM requires.
	 */
	public static void addAttr(Document doc, Element elem, String key, String value) {
		Attr attr = doc.createAttribute(key);
		attr.setValue(value);
		elem.setAttributeNode(attr);
	}

	/**
	 * Every map entry becomes an attribute of the new element; HashMap iteration order is
	 * unspecified, so attribute order is not fixed.
	 */
	public static Element getNode(Document doc, String nodetag, Map<String, String> kv) {
		Element node = doc.createElement(nodetag);
		for (Map.Entry<String, String> ent : kv.entrySet()) {
			addAttr(doc, node, ent.getKey(), ent.getValue());
		}
		return node;
	}

	/**
	 * All five attributes are always set, even when a value is empty, as options is in every call
	 * in getXmlRootForDisplay.
	 */
	public static Element getFieldNode(Document doc, String name, String label, String type, String required,
			String options) {
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("name", name);
		hmap.put("label", label);
		hmap.put("type", type);
		hmap.put("required", required);
		hmap.put("options", options);

		return getNode(doc, "field", hmap);
	}

	/**
	 * A field is written only when required is "Y" or "N"; "U" drops it from the form entirely,
	 * and a null required would throw here.
	 */
	public static void addFieldsByMask(String required, Document doc, Element elem, String name, String label,
			String type, String options) {
		if (!required.equals("U"))
			elem.appendChild(getFieldNode(doc, name, label, type, required, options));

	}

	/**
	 * Masks the field's two bits out of information: none set gives "U", both set gives "Y",
	 * exactly one gives "N". With PHONE_MASK = 3, information 0 gives "U", 3 gives "Y", and 1 or 2
	 * gives "N".
	 */
	public String getreq(int MASK_VALUE) {
		String requried;
		int res = information & MASK_VALUE;
		if (res == 0)
			requried = "U";
		else if (res == MASK_VALUE)
			requried = "Y";
		else
			requried = "N";
		return requried;
	}

	/**
	 * Returns the root element of a new Document, which callers can reach through
	 * getOwnerDocument; returns null only if no DocumentBuilder can be configured.
	 */
	public Element getXmlRootForDisplay() {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder;
			docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();

			Element rootElement = doc.createElement("xmlgui");
			doc.appendChild(rootElement);
			{
				Element form = doc.createElement("form");
				rootElement.appendChild(form);
				addAttr(doc, form, "id", "1");
				addAttr(doc, form, "name", "form");
				// The value is the four-letter string "null", not a Java null.
				addAttr(doc, form, "submitTo", "null");

				// Fields are added in this fixed order, which differs from the bit order of their
				// masks.
				addFieldsByMask(getreq(NAME_MASK), doc, form, "name", "姓名", "text", "");
				addFieldsByMask(getreq(PHONE_MASK), doc, form, "phone", "电话", "text", "");
				addFieldsByMask(getreq(CARID_MASK), doc, form, "car", "车牌号", "text", "");
				addFieldsByMask(getreq(CARREG_MASK), doc, form, "car_registe_time", "注册时间", "date", "");
				addFieldsByMask(getreq(CARMODEL_MASK), doc, form, "car_type", "车型", "text", "");
				addFieldsByMask(getreq(DRIVERID_MASK), doc, form, "driver", "驾驶证号", "text", "");
				addFieldsByMask(getreq(INFO_MASK), doc, form, "info", "信息", "text", "");

				// Without extension items the form ends with the append field, just as it does on
				// the full path below.
				if (extendItemList == null) {
					addFieldsByMask(getreq(APPEND_MASK), doc, form, "append", "备注", "text", "");
					return rootElement;
				}

				int itemCount = 0;
				// Sorts the stored list in place, so the new order is also seen through
				// getExtendItemList afterwards.
				Collections.sort(extendItemList, new ActionItem.ComparatorActionItem());

				for (ActionItem ai : extendItemList) {
					// Extension items are never "U": isNeeded above 0 makes them required, any
					// other value makes them optional, so each item is always appended.
					String reqstr = "N";
					if (ai.getIsNeeded() > 0)
						reqstr = "Y";
					// Item type 1 maps to numeric, 2 or 3 to date, and any other value to text.
					String type = "text";
					if (ai.getType() == 2 || ai.getType() == 3)
						type = "date";
					else if (ai.getType() == 1)
						type = "numeric";

					// Pads to at least two digits from the sorted position: 0 gives item00, 9
					// gives item09, 10 gives item10 and 100 gives item100.
					String name = itemCount + "";
					if (itemCount < 10)
						name = "0" + name;
					addFieldsByMask(reqstr, doc, form, "item" + name, ai.getTitle(), type, "");
					itemCount++;
				}
				addFieldsByMask(getreq(APPEND_MASK), doc, form, "append", "备注", "text", "");
			}
			return rootElement;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getInformation() {
		return information;
	}

	public void setInformation(int information) {
		this.information = information;
	}

	public long getApplyStartTime() {
		return applyStartTime;
	}

	public void setApplyStartTime(long applyStartTime) {
		this.applyStartTime = applyStartTime;
	}

	public long getApplyEndTime() {
		return applyEndTime;
	}

	public void setApplyEndTime(long applyEndTime) {
		this.applyEndTime = applyEndTime;
	}

	public int getIsNeedPay() {
		return isNeedPay;
	}

	public void setIsNeedPay(int isNeedPay) {
		this.isNeedPay = isNeedPay;
	}

	public double getPay() {
		return pay;
	}

	public void setPay(double pay) {
		this.pay = pay;
	}

	public long getPayEndTime() {
		return payEndTime;
	}

	public void setPayEndTime(long payEndTime) {
		this.payEndTime = payEndTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getSort() {
		return sort;
	}

	public void setSort(double sort) {
		this.sort = sort;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	/**
	 * Alias of getInformation and setInformation; both pairs read and write the same bitmask.
	 */
	public int getInfo() {
		return information;
	}

	public void setInfo(int info) {
		this.information = info;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	protected int id;
	protected String title;
	protected String thumb;
	protected String time;
	protected String address;
	protected int status;
	protected int information;
	protected long applyStartTime;
	protected long applyEndTime;
	protected int isNeedPay;
	protected double pay;
	protected long payEndTime;
	protected String intro;
	protected String url;
	protected double sort;
	protected long t;

	protected String shareContent;
	protected String shareUrl;
	protected String shareImageUrl;
	protected List<ActionItem> extendItemList;
	protected int payWay = 0;

	/**
	 * Each mask covers two adjacent bits of information: PHONE 0-1, NAME 2-3, CARREG 4-5, CARID
	 * 6-7, DRIVERID 8-9, CARMODEL 10-11, INFO 12-13 and APPEND 14-15.
	 */
	public static final int NAME_MASK = 3 << 2;
	public static final int PHONE_MASK = 3 << 0;
	public static final int CARID_MASK = 3 << 6;
	public static final int CARREG_MASK = 3 << 4;
	public static final int CARMODEL_MASK = 3 << 10;
	public static final int INFO_MASK = 3 << 12;
	public static final int APPEND_MASK = 3 << 14;
	public static final int DRIVERID_MASK = 3 << 8;

}
