/*
 * Serializable base for one SMS row, holding its id, thread, date, type, read state and phone
 * numbers; only type and date can be read back.
 */
package com.fenrelia.platform.ui.sms.model;

import java.io.Serializable;
import java.util.Date;

public abstract class SmsEntity implements Serializable {
    private static final long serialVersionUID = -4840968840672002853L;

    private int id;
    private Date date;
    private int threadId;
    private int type;
    private int read;
    private String address;
    private String sender;

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /**
     * SmsMonitor stores the number here for rows of type 2 or more and in sender otherwise; a
     * message rebuilt from a broadcast sets only the sender.
     */
    public void setAddress(String toNumber) {
        address = toNumber;
    }

    public void setSender(String fromNumber) {
        this.sender = fromNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDate(Date time) {
        this.date = time;
    }

    public Date getDate() {
        return date;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
