/*
 * Wraps a reply id, a code string and a BodyCreateFenceArea payload in a serializable bean with
 * plain accessors and no checks. Values go in through the full constructor or the setters and come
 * back out unchanged.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnCreateFenceArea implements Serializable{


    private static final long serialVersionUID = -3437707724472485162L;
    /**
     * Primitive long, so it reads 0 rather than null when never set, whereas code and body stay
     * null.
     */
    private long id;
    private String code;
    private BodyCreateFenceArea body;

    public ReturnCreateFenceArea() {
    }
    public ReturnCreateFenceArea(long id, String code, BodyCreateFenceArea body) {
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
    public BodyCreateFenceArea getBody() {
        return body;
    }
    public void setBody(BodyCreateFenceArea body) {
        this.body = body;
    }
    @Override
    public String toString() {
        return "ReturnCreateFenceArea [id=" + id + ", code=" + code + ", body="
                + body + "]";
    }
}
