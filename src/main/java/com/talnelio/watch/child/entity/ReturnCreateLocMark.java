/*
 * Holds a reply id, a code string and a BodyCreateLocMark payload as a serializable bean; each
 * accessor stores or returns its field directly without validation. An empty instance starts with
 * id 0 and null code and body.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnCreateLocMark implements Serializable{


    private static final long serialVersionUID = 2470305337324349856L;
    private long id;
    private String code;
    private BodyCreateLocMark body;

    public ReturnCreateLocMark() {
    }
    public ReturnCreateLocMark(long id, String code, BodyCreateLocMark body) {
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
    public BodyCreateLocMark getBody() {
        return body;
    }
    public void setBody(BodyCreateLocMark body) {
        this.body = body;
    }
    @Override
    public String toString() {
        // Delegates the body part to BodyCreateLocMark's toString, or prints null when no body is
        // set.
        return "ReturnCreateLocMark [id=" + id + ", code=" + code + ", body="
                + body + "]";
    }
}
