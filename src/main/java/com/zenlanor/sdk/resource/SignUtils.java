package com.zenlanor.sdk.resource;

import java.security.MessageDigest;

/**
 * 请求签名：md5(appKey + appId + channelId + jsonparam)，小写十六进制
 */
public class SignUtils {

    public static String sign(String content) {
        return md5(content);
    }

    static String md5(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
