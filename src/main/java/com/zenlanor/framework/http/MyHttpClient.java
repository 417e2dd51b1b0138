package com.zenlanor.framework.http;

import com.zenlanor.sdk.core.SdkUrlProvider;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * 同步发送请求：get方式把参数拼接在url后面，post方式发送请求体。
 * 响应成功(2xx)时把内容交给setContext，否则交给onError，并通知地址提供者该地址出错。
 */
public class MyHttpClient {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public static void request(RequestPackage req, ResponsePackage resp) throws Exception {
        String url = req.getUrl();
        boolean isPost = req.getRequestType() == 2;
        String requestUrl = isPost ? url : url + "&" + req.getGetRequestParams();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);

            Hashtable<String, String> headers = req.getRequestHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            if (isPost) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                HttpEntity entity = req.getPostRequestEntity();
                if (entity != null) {
                    Header contentType = entity.getContentType();
                    if (contentType != null && (headers == null || !headers.containsKey("Content-Type"))) {
                        conn.setRequestProperty("Content-Type", contentType.getValue());
                    }
                    OutputStream os = conn.getOutputStream();
                    entity.writeTo(os);
                    os.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }

            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                resp.setContext(readAll(conn.getInputStream()));
            } else {
                SdkUrlProvider.reportUrlError(url);
                resp.onError(req, "http status " + code);
            }
        } catch (IOException e) {
            SdkUrlProvider.reportUrlError(url);
            resp.onError(req, e.toString());
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
