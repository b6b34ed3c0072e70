/*
 * Wraps a reply id, a code string and a BodyPushEvent payload in a serializable bean whose
 * accessors do no validation.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnPushEvent implements Serializable{


    /**
     * Constant so earlier serialized instances stay readable; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3127230091745310443L;
    private long id;
    private String code;
    private BodyPushEvent body;

    public ReturnPushEvent() {
    }
    public ReturnPushEvent(long id, String code, BodyPushEvent body) {
        this.id = id;
        this.code = code;
        this.body = body;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public BodyPushEvent getBody() {
        return body;
    }
    public void setBody(BodyPushEvent body) {
        this.body = body;
    }
    @Override
    public String toString() {
        return "ReturnPushEvent [id=" + id + ", code=" + code + ", body="
                + body + "]";
    }
}
