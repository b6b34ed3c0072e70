/*
 * Keeps a reply id, a code string and a BodySimple payload in a serializable bean with plain
 * accessors. It shares its payload type with ReturnCreateFDB and ReturnFindPwd, so a change to
 * BodySimple affects all three.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnDeleteLocMark implements Serializable{


    /**
     * Constant so earlier serialized forms remain readable; altering it breaks deserialization of
     * those forms.
     */
    private static final long serialVersionUID = -5620941215221428230L;
    private long id;
    private String code;
    private BodySimple body;

    public ReturnDeleteLocMark() {
    }
    public ReturnDeleteLocMark(long id, String code, BodySimple body) {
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
        return "ReturnDeleteLocMark [id=" + id + ", code=" + code + ", body="
                + body + "]";
    }
}
