/*
 * Serializable holder for one outgoing mail: subject, body, recipient and a security token, each
 * stored and returned unchanged.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

/**
 * A mail to the gym sent by the coach profile screen.
 */
public class Mail implements Serializable {

    private String mSubject;
    /**
     * Not transient, so it is written out along with the rest whenever a Mail is serialized.
     */
    private String mSecurityToken;
    private String mBody;
    /**
     * A single recipient string; nothing here splits or validates addresses.
     */
    private String mTo;

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public String getSecurityToken() {
        return mSecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.mSecurityToken = securityToken;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        this.mTo = to;
    }
}
