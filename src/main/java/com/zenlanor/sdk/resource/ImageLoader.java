package com.zenlanor.sdk.resource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载：本地已缓存则直接返回，否则在后台下载到savePath，完成后在主线程回调
 */
public class ImageLoader {

    public interface ImageLoadListener {
        void onImageLoaded(Bitmap bitmap, String id);
    }

    /**
     * @return 已缓存的图片；没有缓存时返回null，下载完成后回调listener
     */
    public Bitmap loadImage(final Activity activity, final String id, final String url, final String savePath,
            final ImageLoadListener listener) {
        if (FileUtils.exists(savePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(savePath);
            if (bitmap != null) {
                return bitmap;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, savePath);
                if (activity != null && listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageLoaded(bitmap, id);
                        }
                    });
                }
            }
        }).start();
        return null;
    }

    private Bitmap download(String url, String savePath) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(30 * 1000);
            in = conn.getInputStream();
            byte[] data = SdkUtils.readStream(in);
            File file = new File(savePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            fos = new FileOutputStream(file);
            fos.write(data);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(savePath);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
