package com.zenlanor.sdk.widget;

/**
 * 弹出菜单（{@link AbsPopupWindow}）中的一项，由子类在 populateActionItems 中填充
 */
public class ActionItem {
}
