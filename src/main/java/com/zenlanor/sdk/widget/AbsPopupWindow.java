package com.zenlanor.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 依附于某个view弹出的菜单基类。
 * 显示时（showAsDropDown）依次回调：populateActionItems、onMeasureAndLayout（子类在其中用
 * setWidgetSpecs / setWidgetSpecsX 指定位置）、showArrow、prepareAnimationStyle、onShow；
 * 消失时回调 onDismiss。
 */
public abstract class AbsPopupWindow extends PopupWindow {

    private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();

    /** 弹出位置 */
    private int posX;
    private int posY;
    /** 是否显示在锚点view的上方 */
    private boolean onTop;

    public AbsPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AbsPopupWindow.this.onDismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        actionItems.clear();
        populateActionItems(actionItems);
        onMeasureAndLayout(anchorRect, getContentView());
        showArrow();
        prepareAnimationStyle();
        int y = posY;
        if (onTop) {
            // 显示在上方时，posY 为菜单底边
            View contentView = getContentView();
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            y = posY - contentView.getMeasuredHeight();
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, posX, y);
        onShow();
    }

    /**
     * 设置弹出的纵坐标
     * 
     * @param y 纵坐标，显示在上方时为菜单底边的纵坐标
     * @param onTop 是否显示在锚点view的上方
     */
    protected void setWidgetSpecs(int y, boolean onTop) {
        this.posY = y;
        this.onTop = onTop;
    }

    /**
     * 设置弹出的横坐标
     */
    protected void setWidgetSpecsX(int x) {
        this.posX = x;
    }

    protected abstract void populateActionItems(ArrayList<ActionItem> actionItems);

    protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

    protected abstract void showArrow();

    protected abstract void prepareAnimationStyle();

    protected abstract void onShow();

    protected abstract void onDismiss();
}
