/*
 * Bundles a fastjson JSONObject with two boolean flags and an optional array of byte arrays, as a
 * serializable holder with no logic beyond its accessors. The three-argument constructor leaves
 * bins null, while the four-argument one also stores the array it is given.
 */
package com.talnelio.watch.child.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class MyPacket implements Serializable {
    private static final long serialVersionUID = 2630981247534098359L;
    private JSONObject jsonObject;
    private boolean needReply;
    private boolean afterLogin;//登录后再存
    /**
     * Stored and returned by reference, so the caller of setBins or the constructor and any caller
     * of getBins share the same arrays and see each other's changes.
     */
    private byte[][] bins;

    public MyPacket() {
    }

    public MyPacket(JSONObject jsonObject, boolean needReply, boolean afterLogin) {
        this.jsonObject = jsonObject;
        this.needReply = needReply;
        this.afterLogin = afterLogin;
    }

    public MyPacket(JSONObject jsonObject, boolean needReply, boolean afterLogin, byte[][] bins) {
        this.jsonObject = jsonObject;
        this.needReply = needReply;
        this.afterLogin = afterLogin;
        this.bins = bins;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public boolean isNeedReply() {
        return needReply;
    }

    public void setNeedReply(boolean needReply) {
        this.needReply = needReply;
    }

    public boolean isAfterLogin() {
        return afterLogin;
    }

    public void setAfterLogin(boolean afterLogin) {
        this.afterLogin = afterLogin;
    }

    public byte[][] getBins() {
        return bins;
    }

    public void setBins(byte[][] bins) {
        this.bins = bins;
    }

    @Override
    public String toString() {
        // Leaves bins out, so byte content never shows up in this text; only the JSON and the two
        // flags are printed.
        return "MyParket [jsonObject=" + jsonObject + ", needReply="
                + needReply + ", afterLogin=" + afterLogin
                + "]";
    }
}
