/*
 * Serializable reply holder pairing an id and a code string with a BodyLogin payload. Accessors
 * store and return values unchanged, and nothing here checks the code or whether a body is
 * present.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnLogin implements Serializable {

    private static final long serialVersionUID = -4756900015568984476L;
    private long id;
    private String code;
    private BodyLogin body;


    public ReturnLogin() {
    }

    public ReturnLogin(long id, String code, BodyLogin body) {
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

    public BodyLogin getBody() {
        return body;
    }

    public void setBody(BodyLogin body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // Renders the body through BodyLogin's toString, or as null when unset.
        return "ReturnLogin [id=" + id + ", code=" + code + ", body=" + body
                + "]";
    }

}
