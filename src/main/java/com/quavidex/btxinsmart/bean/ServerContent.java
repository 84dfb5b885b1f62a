/*
 * Serialisable holder of the logged-in account taken from a server answer: user id, nickname,
 * avatar URL and session token. Each field is set and read through its own accessor.
 */
package com.quavidex.btxinsmart.bean;

import java.io.Serializable;

/**
 * The account part of a server answer: who is logged in and the session token.
 */
public class ServerContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userNick;
    /**
     * The session token. Every field starts null until its setter runs.
     */
    private String token;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String toString() {
        // The token is left out here, so printing the object, as ServerRequestResult.toString
        // does, does not show it.
        return "ServerContent [userId=" + userId + ", userNick=" + userNick + ", avatarUrl=" + avatarUrl + "]";
    }
}
