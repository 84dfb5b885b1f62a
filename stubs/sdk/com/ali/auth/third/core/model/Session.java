// Stand-in for the member (Taobao account) login SDK's session.
package com.ali.auth.third.core.model;

/**
 * The signed-in member: nick name, open id, avatar, the open session id and the access token.
 */
public class Session {

    public String nick;
    public String openId;
    public String openSid;
    public String avatarUrl;
    public String topAccessToken;

    @Override
    public String toString() {
        return "Session{nick=" + nick + ", openId=" + openId + "}";
    }
}
