/*
 * Holds a reply id, a code string and a BodyGetLocs payload as a serializable bean with plain
 * accessors. It uses the same payload type as ReturnGetLocs, so changes to BodyGetLocs reach both
 * reply classes.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnGetHisLoc implements Serializable{

    /**
     * Constant so instances serialized earlier remain loadable; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5816835229783449701L;
    private long id;
    private String code;
    private BodyGetLocs body;

    public ReturnGetHisLoc() {
    }
    public ReturnGetHisLoc(long id, String code, BodyGetLocs body) {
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
        return "ReturnGetHisLoc [id=" + id + ", code=" + code + ", body="
                + body + "]";
    }
}
