package com.zenlanor.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 提示信息区域的容器，在布局文件中使用
 */
public class TipsLayout extends LinearLayout {

    public TipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
