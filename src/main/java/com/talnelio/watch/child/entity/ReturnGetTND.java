/*
 * Carries a reply id, a code string and a body typed TldData, unlike the Body-prefixed payloads of
 * its sibling reply classes. Accessors store and return values unchanged.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnGetTND implements Serializable {
    private static final long serialVersionUID = 5725787547586406900L;
    private long id;
    private String code;
    private TldData body;

    public ReturnGetTND() {
    }


    /**
     * Assigns the three arguments directly; a null body is accepted and kept.
     */
    public ReturnGetTND(long id, String code, TldData body) {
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

    public TldData getBody() {
        return body;
    }

    public void setBody(TldData body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "ReturnGetTND [id=" + id + ", code=" + code + ", body=" + body
                + "]";
    }
}
