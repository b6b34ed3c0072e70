/*
 * Serializable reply holder carrying an id, a code string and a BodyGetBluetooth payload.
 * Accessors pass values through unchanged, and the no-arg constructor leaves code and body null.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnGetBluetooth implements Serializable{

    private static final long serialVersionUID = 3251249917486519572L;
    private long id;
    private String code;
    private BodyGetBluetooth body;

    public ReturnGetBluetooth() {
    }
    public ReturnGetBluetooth(long id, String code, BodyGetBluetooth body) {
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
    public BodyGetBluetooth getBody() {
        return body;
    }
    public void setBody(BodyGetBluetooth body) {
        this.body = body;
    }
    @Override
    public String toString() {
        // Concatenates id, code and the body's own toString; a missing body prints as null.
        return "ReturnGetBluetooth [id=" + id + ", code=" + code + ", body="
                + body + "]";
    }

}
