/*
 * A plain holder of one inbox entry, filled and read through getters and setters.
 */
package com.fenrelia.platform.core.api.entity;

/**
 * One message of the user's inbox. isread 0 means unread; classid 1 is a system notice.
 */
public class MyMessage {
	private int messageid;
	private int classid;
	/**
	 * An int flag rather than a boolean, so it keeps whatever number the server sent.
	 */
	private int isread;
	private String title;
	private String content;
	/**
	 * Kept as text; nothing here parses it into a date.
	 */
	private String inserttime;

	public int getMessageid() {
		return messageid;
	}

	public void setMessageid(int messageid) {
		this.messageid = messageid;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}
}
