package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class RetrunSetFM implements Serializable {
    /**
     * Keep this UID unchanged; a new value makes earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = 6098755363069302630L;
    private long id;
    private String code;
    private BodySimple body;

    /**
     * Leaves code and body null and id at 0 until the setters run.
     */
    public RetrunSetFM() {
    }

    public RetrunSetFM(long id, String code, BodySimple body) {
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

    public BodySimple getBody() {
        return body;
    }

    public void setBody(BodySimple body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "RetrunSetFM [id=" + id + ", code=" + code + ", body=" + body
                + "]";
    }
}
