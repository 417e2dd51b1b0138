package com.zenvoza.usdk.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zenvoza.usdk.base.BaseRequest;
import com.zenvoza.usdk.base.BaseResponse;
import com.zenvoza.usdk.base.BaseResponseHandler;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.core.UrlDispatcher;
import com.zenvoza.usdk.device.CryptoUtil;
import com.zenvoza.usdk.device.NetworkUtil;
import com.zenvoza.usdk.device.UrlUtil;
import com.zenvoza.usdk.storage.UuidStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 执行请求：GET 地址&公共参数&jsonparam=cmd数组&sign=签名，返回内容交给响应处理器
 */
public class HttpExecutor {

    public static void execute(BaseRequest req, BaseResponseHandler<? extends BaseResponse> respHandler)
            throws Exception {
        String url = req.getUrl();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url + "&" + getParams(req)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http code " + conn.getResponseCode());
            }
            respHandler.setResponse(read(conn.getInputStream()));
        } catch (IOException e) {
            // 地址不可用，换用下一个
            UrlDispatcher.onUrlError(url);
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String getParams(BaseRequest req) throws Exception {
        Context context = SdkState.getAppContext();
        AbsSDKPlugin plugin = SdkState.getSdkPlugin();
        String appId = plugin == null ? "" : plugin.getSdkId();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        JSONArray jsonArray = new JSONArray();
        for (Hashtable<String, Object> cmdParams : req.getData()) {
            jsonArray.put(new JSONObject(cmdParams));
        }
        String jsonStr = jsonArray.toString();

        StringBuilder params = new StringBuilder();
        params.append("imei=" + UrlUtil.encode(getUuid()));
        params.append("&model=" + UrlUtil.encode(Build.MODEL));
        params.append("&nettype=" + NetworkUtil.getNetworkType(context));
        params.append("&appid=" + appId);
        params.append("&platform=1");
        params.append("&appversioncode=" + info.versionCode);
        params.append("&appversionname=" + UrlUtil.encode(info.versionName));
        params.append("&jsonparam=" + UrlUtil.encode(jsonStr));
        params.append("&sign=" + CryptoUtil.md5(appId + jsonStr));
        return params.toString();
    }

    // 设备标识，第一次使用时生成并保存
    private static String getUuid() {
        UuidStore store = UuidStore.getInstance();
        String uuid = store.getUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            store.setUuid(uuid);
        }
        return uuid;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
