package com.zenlanor.session;

import com.zenlanor.sdk.api.User;

/**
 * 当前登录的账号(内存)，以及登录前从本地读取的账号(cachedUser)。
 * 设置当前账号时同时保存到本地账号列表。未登录时字符串返回""，数字返回0。
 */
public class UserCache {

    private static User currentUser;

    private static User cachedUser;

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * 设置当前登录账号并保存到本地
     */
    public static void setCurrentUser(User user) {
        currentUser = user;
        UserFileStore.saveUser(user);
    }

    /**
     * 给游戏的当前账号副本(不含密码)
     */
    public static User copyCurrentUser() {
        return currentUser == null ? null : currentUser.copySimpleUser();
    }

    public static User getCachedUser() {
        return cachedUser;
    }

    public static void setCachedUser(User user) {
        cachedUser = user;
    }

    public static String getCachedUserName() {
        return cachedUser == null ? "" : cachedUser.getUserName();
    }

    public static String getCachedPassword() {
        return cachedUser == null ? "" : cachedUser.getPassword();
    }

    public static String getCachedBindPhoneNum() {
        return cachedUser == null ? "" : cachedUser.getBindPhoneNum();
    }

    public static String getUserName() {
        return currentUser == null ? "" : currentUser.getUserName();
    }

    public static String getPassword() {
        return currentUser == null ? "" : currentUser.getPassword();
    }

    public static String getUserId() {
        return currentUser == null ? "" : currentUser.getUserId();
    }

    public static String getBindPhoneNum() {
        return currentUser == null ? "" : currentUser.getBindPhoneNum();
    }

    public static String getUserHeadUrl() {
        return currentUser == null ? "" : currentUser.getUserHeadUrl();
    }

    public static int getRealNameState() {
        return currentUser == null ? 0 : currentUser.getRealNameState();
    }

    public static int getCoinNum() {
        return currentUser == null ? 0 : currentUser.getCoinNum();
    }
}
