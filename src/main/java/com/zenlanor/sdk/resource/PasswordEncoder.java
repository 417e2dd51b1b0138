package com.zenlanor.sdk.resource;

/**
 * 发送给服务器的密码：md5(小写十六进制)，null按空串处理
 */
public class PasswordEncoder {

    public static String encode(String password) {
        return SignUtils.md5(password == null ? "" : password);
    }
}
