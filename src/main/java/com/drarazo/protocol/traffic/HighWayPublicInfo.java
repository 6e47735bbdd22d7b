/*
 * Plain holder for one announcement record: an id, a status code, the creator's name, the text
 * content, a timestamp t and a preformatted time string. It has only setters and getters, with no
 * parsing or checks, so the code that builds it must fill each field; unset fields stay 0 or null.
 */
package com.drarazo.protocol.traffic;

/**
 * 公示信息，封装后台公示信息
 */
public class HighWayPublicInfo {

    /**
     * 公示ID, 公示的唯一ID，
     */
    private int id;

    /**
     * 公示状态 
     */
    private int status;

    /**
     * 创建者
     */
    private String createname;
    
    /**
     * 公示内容，文字表述类型。 
     */
    private String append;
    
    /**
     * 后台创建 时间戳
     */
    private long t;
    
    /**
     * 创建的时分秒 格式化。
     */
    private String datetime;

    public void setId(int id) {
	this.id = id;
    }

    public void setStatus(int status) {
	this.status = status;
    }

    public void setCreatename(String createname) {
	this.createname = createname;
    }
    
    public void setAppend(String append) {
	this.append  = append;
    }
    
    public void setT(long t) {
	this.t = t;
    }

    public void setDatetime(String datetime) {
	this.datetime = datetime;
    }

    public int getId() {
	return id;
    }

    public int getStatus() {
	return status;
    }

    public String getCreatename() {
	return createname;
    }

    public String getAppend() {
	return append;
    }

    public long getT() {
	return t;
    }

    public String getDatetime() {
	return datetime;
    }

}
