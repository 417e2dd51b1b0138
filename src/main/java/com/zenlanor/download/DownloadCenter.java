package com.zenlanor.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenlanor.download.manager.ParamsWrapper;
import com.zenlanor.sdk.core.SdkCore;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载中心：在工作线程中用http把资源下载到指定文件，状态在主线程通知给监听者。
 * 下载完成的任务记录在SharedPreferences中，下次启动后仍可查询。
 */
public class DownloadCenter {

    private static final String PREFS_NAME = "cy_download_files";

    /** 通过DownloadManager.addProgressListener添加的全局监听 */
    static CopyOnWriteArrayList<IProgressListener> progressListeners = new CopyOnWriteArrayList<IProgressListener>();

    private static Hashtable<String, DownloadFile> downloadFiles = new Hashtable<String, DownloadFile>();

    private static ExecutorService executor = Executors.newCachedThreadPool();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void startDownload(ParamsWrapper params, final IProgressListener listener) {
        String key = TextUtils.isEmpty(params.getKey()) ? params.getFilePath() : params.getKey();
        DownloadFile current = downloadFiles.get(key);
        if (current != null && (current.getState() == 1 || current.getState() == 2)) {
            // 正在下载
            return;
        }

        final DownloadFile file = new DownloadFile(key, params.getResUrl(), params.getFilePath(),
                params.getFileSize(), 1);
        downloadFiles.put(key, file);
        notifyProgress(file, 1, listener);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(file, listener);
            }
        });
    }

    /**
     * 等待或正在下载的任务
     */
    public static ArrayList<DownloadFile> getDownloadingFiles() {
        ArrayList<DownloadFile> list = new ArrayList<DownloadFile>();
        for (DownloadFile file : downloadFiles.values()) {
            if (file.getState() == 1 || file.getState() == 2) {
                list.add(file);
            }
        }
        return list;
    }

    public static DownloadFile getDownloadFile(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        DownloadFile file = downloadFiles.get(key);
        if (file == null) {
            file = loadCompletedFile(key);
            if (file != null) {
                downloadFiles.put(key, file);
            }
        }
        return file;
    }

    private static void download(DownloadFile file, IProgressListener listener) {
        file.setState(2);
        notifyProgress(file, 2, listener);

        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        File target = new File(file.getFilePath());
        int errorCode = -1;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(file.getResUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                errorCode = code;
                throw new Exception("http status " + code);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
            }
            out.close();
            out = null;
            file.setFileSize(total);
            file.setState(5);
            saveCompletedFile(file);
            notifyProgress(file, 5, listener);
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            SharedPreferences sp = getPrefs();
            if (sp != null) {
                sp.edit().remove(file.getKey()).commit();
            }
            file.setState(4);
            notifyError(file, errorCode, listener);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void notifyProgress(final DownloadFile file, final int state, final IProgressListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgressChanged(file, state);
                }
                for (IProgressListener l : progressListeners) {
                    l.onProgressChanged(file, state);
                }
            }
        });
    }

    private static void notifyError(final DownloadFile file, final int errorCode, final IProgressListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(file, errorCode);
                }
                for (IProgressListener l : progressListeners) {
                    l.onError(file, errorCode);
                }
            }
        });
    }

    private static SharedPreferences getPrefs() {
        Context context = SdkCore.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void saveCompletedFile(DownloadFile file) {
        SharedPreferences sp = getPrefs();
        if (sp == null) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("url", file.getResUrl());
            jo.put("path", file.getFilePath());
            jo.put("size", file.getFileSize());
            sp.edit().putString(file.getKey(), jo.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DownloadFile loadCompletedFile(String key) {
        SharedPreferences sp = getPrefs();
        String json = sp == null ? null : sp.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            return new DownloadFile(key, jo.optString("url"), jo.optString("path"), jo.optLong("size"), 5);
        } catch (Exception e) {
            return null;
        }
    }
}
