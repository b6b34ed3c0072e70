/*
 * Serializable reply holder carrying an id, a code string and a BodyPushFM payload, with accessors
 * that store and return values unchanged.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnPushFM implements Serializable{

    private static final long serialVersionUID = 2523188939726456587L;
    private long id;
    private String code;
    private BodyPushFM body;

    public ReturnPushFM() {
    }
    public ReturnPushFM(long id, String code, BodyPushFM body) {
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
    public BodyPushFM getBody() {
        return body;
    }
    public void setBody(BodyPushFM body) {
        this.body = body;
    }
    @Override
    public String toString() {
        // Concatenates id, code and the body's own toString; a missing body appears as null.
        return "ReturnPushFM [id=" + id + ", code=" + code + ", body=" + body
                + "]";
    }
}
