/*
 * Wraps a reply id, a code string and a BodyGetFenceArea payload in a serializable bean with
 * accessors that do no validation. Values can come from the three-argument constructor or from the
 * setters.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnGetFenceArea implements Serializable{

    private static final long serialVersionUID = -7638428300170963850L;
    /**
     * Primitive long, so it defaults to 0 instead of null when never assigned.
     */
    private long id;
    private String code;
    private BodyGetFenceArea body;
    public ReturnGetFenceArea() {
    }
    public ReturnGetFenceArea(long id, String code, BodyGetFenceArea body) {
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
    public BodyGetFenceArea getBody() {
        return body;
    }
    public void setBody(BodyGetFenceArea body) {
        this.body = body;
    }
    @Override
    public String toString() {
        return "ReturnGetFenceArea [id=" + id + ", code=" + code + ", body="
                + body + "]";
    }
}
