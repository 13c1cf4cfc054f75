/*
 * Adds the message body and a status value to the shared SMS fields; only the body can be read
 * back.
 */
package com.fenrelia.platform.ui.sms.model;

public class SmsContent extends SmsEntity {

    private static final long serialVersionUID = 5749154950594222237L;

    private String body;

    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
