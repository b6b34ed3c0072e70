/*
 * Holds a reply id, a code string and a BodyNotifyOP payload as a serializable bean. Values enter
 * through the constructor or setters and are returned unchanged.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnNotifyOP implements Serializable {

    private static final long serialVersionUID = -3705765184000016871L;
    /**
     * Primitive long, so an instance from the no-arg constructor reports 0 rather than null here.
     */
    private long id;
    private String code;
    private BodyNotifyOP body;

    public ReturnNotifyOP() {
    }

    public ReturnNotifyOP(long id, String code, BodyNotifyOP body) {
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

    public BodyNotifyOP getBody() {
        return body;
    }

    public void setBody(BodyNotifyOP body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "ReturnNotifyOP [id=" + id + ", code=" + code + ", body=" + body
                + "]";
    }

}
