package com.zenvoza.usdk.device;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 测试模式下登录后显示的悬浮窗
 */
public class FloatViewManager {

    private static FloatViewManager instance;

    private final Activity activity;
    private View floatView;

    private FloatViewManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized FloatViewManager getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new FloatViewManager(activity);
        }
        return instance;
    }

    public void show() {
        if (floatView != null) {
            return;
        }
        floatView = View.inflate(activity, ResIds.Layout.layoutFloatView, null);
        activity.addContentView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
    }
}
