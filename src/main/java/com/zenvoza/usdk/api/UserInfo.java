package com.zenvoza.usdk.api;

import java.io.Serializable;

/**
 * 登录成功的用户，随事件17以key_user发出
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String token;

    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
