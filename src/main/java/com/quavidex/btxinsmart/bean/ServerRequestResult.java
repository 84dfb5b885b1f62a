/*
 * Serialisable server answer: a status code, a message and the account content, each filled in
 * through setters.
 */
package com.quavidex.btxinsmart.bean;

import java.io.Serializable;

/**
 * An answer of the app's account server: ret 0 means success, otherwise msg says why.
 */
public class ServerRequestResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1, so an answer never filled in reads as a failure rather than as the success
     * value 0.
     */
    private int ret = -1;
    private String msg;
    /**
     * Null until setContent is called; callers should check it before reading account fields.
     */
    private ServerContent content;

    public ServerRequestResult() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ServerContent getContent() {
        return content;
    }

    public void setContent(ServerContent content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints content through ServerContent.toString, which leaves the session token out.
        return "ServerRequestResult [ret=" + ret + ", msg=" + msg + ", content=" + content + "]";
    }
}
