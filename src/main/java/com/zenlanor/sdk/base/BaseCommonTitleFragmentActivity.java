package com.zenlanor.sdk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.sdk.resource.ResourceLookup;

/**
 * 带通用标题栏（返回按钮 + 标题）的Activity基类
 */
public class BaseCommonTitleFragmentActivity extends BaseSDKWorkerFragmentActivity {

    protected Context context;

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * 在布局上方加上标题栏
     */
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = getLayoutInflater();
        View titleBar = inflater.inflate(ResourceLookup.Layout.cyCommonTitleBar, root, false);
        root.addView(titleBar);
        View content = inflater.inflate(layoutResID, root, false);
        root.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);

        titleText = (TextView) titleBar.findViewById(ResourceLookup.Id.cyCommonTvTitle);
        titleBar.findViewById(ResourceLookup.Id.cyCommonBtnBack).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackClick(v);
                    }
                });
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleRes(int resId) {
        titleText.setText(resId);
    }

    /**
     * 标题栏返回按钮，默认关闭界面
     */
    protected void onBackClick(View view) {
        finish();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
