package com.zenlanor.sdk.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlanor.sdk.core.SdkCore;

/**
 * 显示Toast，可在任意线程调用(切换到主线程显示)
 */
public class ToastUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final CharSequence text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = SdkCore.getAppContext();
                if (context != null && !TextUtils.isEmpty(text)) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void show(final int resId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = SdkCore.getAppContext();
                if (context != null) {
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 两行的Toast：标题和内容
     */
    public static void show(CharSequence title, CharSequence message) {
        show(TextUtils.concat(title, "\n", message));
    }
}
