package com.zenlanor.sdk.resource;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64编解码：文件内容(头像上传的filestream)、PayPal支付凭证、二维码图片
 */
public class Base64Utils {

    public String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static byte[] decodeBytes(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
