/*
 * Holds one reply made of a numeric id, a code string and a BodyCreateChild payload, with
 * accessors that store and return values unchanged. The no-arg constructor leaves id at 0 and code
 * and body null until the setters fill them.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * @ClassName: ReturnCreateChild
 * @Description: 服务器返回创建孩子信息
 */
public class ReturnCreateChild implements Serializable {

    private static final long serialVersionUID = 1840274141583514867L;
    private long id;
    private String code;
    private BodyCreateChild body;

    public ReturnCreateChild() {
    }

    public ReturnCreateChild(long id, String code, BodyCreateChild body) {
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

    public BodyCreateChild getBody() {
        return body;
    }

    public void setBody(BodyCreateChild body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // The body is rendered through its own toString, or as the text null when none is set.
        return "ReturnCreateChild [id=" + id + ", code=" + code + ", body=" + body + "]";
    }

}
