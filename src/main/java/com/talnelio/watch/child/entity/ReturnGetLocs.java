/*
 * Serializable reply holder for an id, a code string and a BodyGetLocs payload, with accessors
 * that store and return values as given. The same payload type is carried by ReturnGetHisLoc.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnGetLocs implements Serializable{
    private static final long serialVersionUID = 4098660684790225658L;
    private long id;
    private String code;
    private BodyGetLocs body;

    public ReturnGetLocs() {
    }
    public ReturnGetLocs(long id, String code, BodyGetLocs body) {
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
    public BodyGetLocs getBody() {
        return body;
    }
    public void setBody(BodyGetLocs body) {
        this.body = body;
    }
    @Override
    public String toString() {
        // Body text comes from BodyGetLocs's toString, or is null when none is set.
        return "ReturnGetLocs [id=" + id + ", code=" + code + ", body=" + body
                + "]";
    }
}
