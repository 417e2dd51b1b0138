package com.zenlanor.sdk.core;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SdkUrlProvider {
	
	private static boolean useLocalServer = false;
	
    private static final String defaultUrl = (useLocalServer?"http://192.168.2.161:8081":"https://i.gamesdk.example")
                                             +"/index.php?r=dispatch/index";

    /**
     * Get SDK Server address.
     * <p>
     * The logic:
     * <ol>
     * <li>Try to load the plugin class, using reflect to
     * invoke getSdkUrl method.</li>
     * <li>If failed, return the default url.</li>
     * </ol>
     * </p>
     * 
     * @return Url string, never be null or empty.
     */
    public static synchronized String getSdkUrl() {
        String url = "";

        try {
            Class<?> clazz = Class.forName("com.zenvoza.usdk.bridge.AbsSDKPlugin");
            Method m = clazz.getMethod("getSdkUrl");
            url = (String) m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(url)) {
            url = defaultUrl;
        }

        return url;
    }

    public static synchronized void reportUrlError(String url) {
        try {
            Class<?> clazz = Class.forName("com.zenvoza.usdk.bridge.AbsSDKPlugin");
            Method m = clazz.getMethod("onUrlError", String.class);
            m.invoke(null, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFallbackUrl() {
        return "https://1512972780.gamesdk.example/index.php?r=dispatch/index";
    }

}
