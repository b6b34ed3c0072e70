/*
 * Pairs a numeric id and a code string with a BodySimple payload in a serializable bean whose
 * accessors store and return values unchanged. BodySimple is also the payload type of
 * ReturnDeleteLocMark and ReturnFindPwd.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnCreateFDB implements Serializable{


    /**
     * Kept constant so previously serialized instances still load; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6525966432802222414L;
    private long id;
    private String code;
    private BodySimple body;
    public ReturnCreateFDB() {
    }
    public ReturnCreateFDB(long id, String code, BodySimple body) {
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
        return "ReturnCreateFDB [id=" + id + ", code=" + code + ", body="
                + body + "]";
    }
}
