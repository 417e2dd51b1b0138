/*
 * Base class for the SDK's dialogs, which all share one frame: a title bar, a content slot and a
 * bottom bar with OK, cancel and close controls. The constructor inflates that frame, asks the
 * subclass for the content view, and then sets the window width. The class listens for clicks on
 * all three controls itself. OK and cancel run an optional listener and then dismiss. The
 * visibility setters keep the divider and the bottom bar in line with whichever buttons are shown.
 */
package com.zenlanor.sdk.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenlanor.sdk.base.SdkHandlerDialog;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

/**
 * 通用dialog类
 *
 */

public abstract class CommonDialog extends SdkHandlerDialog implements
		OnClickListener {
	
	private View titleLayout;
	/**内容区域view--由继承类的 createContentView() 方法返回*/
	private View contentView;
	private TextView titleText;
	private Button okButton;
	private Button cancelButton;
	/** 底部按钮栏，包含 确定和取消按钮*/
	private View buttonBar;
	/**确定和取消按钮的分割线*/
	private View buttonDivider;
	private ImageView closeButton;

	/**
	 * Runs before dismiss when OK is clicked; while null, OK only dismisses.
	 */
	private View.OnClickListener okListener;
	/**
	 * Runs before dismiss when cancel is clicked, if non-null.
	 */
	private View.OnClickListener cancelListener;

	public CommonDialog(Activity activity) {
		this(activity, ResourceLookup.Style.sdkDialog);
	}

	public CommonDialog(Activity activity, int themeResId) {
		super(activity, themeResId);

		View view = getLayoutInflater().inflate(
				ResourceLookup.Layout.cyCommonDialog, null);
		titleLayout = view.findViewById(ResourceLookup.Id.cyCommonDiaogTitleBar);
		buttonBar = view.findViewById(ResourceLookup.Id.cyCommonDialogBottomBar);
		titleText = (TextView) view
				.findViewById(ResourceLookup.Id.cyCommonDialogTitleText);
		okButton = (Button) view
				.findViewById(ResourceLookup.Id.cyCommonDialogBtnOk);
		cancelButton = (Button) view
				.findViewById(ResourceLookup.Id.cyCommonDialogBtnCancel);
		buttonDivider = view
				.findViewById(ResourceLookup.Id.cyCommonDialogBtnDivider);
		closeButton = (ImageView) view
				.findViewById(ResourceLookup.Id.cyCommonDialogCloseImg);

		// All three controls route to onClick below, which tells them apart by view id.
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		ViewGroup contentLayout = (LinearLayout) view
				.findViewById(ResourceLookup.Id.cyCommonDialogContent);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// This runs inside the superclass constructor, so the subclass constructor body and its
		// field initializers have not run yet. A subclass field assigned here must have no
		// initializer, or the initializer would overwrite it afterwards.
		contentView = createContentView();
		contentLayout.addView(contentView, layoutParams);

		setContentView(view);

		Window window = getWindow();
		window.setGravity(Gravity.CENTER_VERTICAL);
		WindowManager.LayoutParams p = window.getAttributes();
		int[] size = SdkUtils.getScreenSize(this.activity);
		int w = 0;
		int platform = SdkCore.getPlatform();
		// Platform 1 gets 80% of the shorter screen side; any other value gets 50% of the longer
		// side. On a 1080x1920 screen that is 864 or 960 pixels. Only the width is changed here.
		if (platform == 1) {
			w = (int) (Math.min(size[0], size[1]) * 0.8);
		} else {
			w = (int) (Math.max(size[0], size[1]) * 0.5);
		}
		p.width = w;
		window.setAttributes(p);
	}

	/**
	 * Sizes come from the application's display metrics. Passing -1 leaves that dimension as it
	 * is, so setSizePercent(-1, 0.5) on a 1080x1920 display sets only the height, to 960. Any
	 * other value is multiplied in directly.
	 */
	public void setSizePercent(double widthPercent, double heightPercent) {
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		DisplayMetrics d = activity.getApplicationContext().getResources()
				.getDisplayMetrics();
		int screenWidth = d.widthPixels;
		int screenHeight = d.heightPixels;
		if (widthPercent != -1) {
			p.width = (int) (screenWidth * widthPercent);
		}
		if (heightPercent != -1) {
			p.height = (int) (screenHeight * heightPercent);
		}
		getWindow().setAttributes(p);
	}

	public void setOkListener(View.OnClickListener listener) {
		this.okListener = listener;
	}

	public void setTitle(String text) {
		titleText.setText(text);
	}

	public void setOkText(String text) {
		okButton.setText(text);
	}

	public void setOkVisible(boolean visible) {
		okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The divider shows only while both buttons are VISIBLE, so hiding either one hides it.
		// The bar is recomputed afterwards.
		buttonDivider.setVisibility(okButton.getVisibility() == View.VISIBLE
				&& cancelButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

		updateButtonBarVisibility();
	}
	
	public void setCancelVisible(boolean visible){
		cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		buttonDivider.setVisibility(okButton.getVisibility() == View.VISIBLE
				&& cancelButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		updateButtonBarVisibility();
	}

	private void updateButtonBarVisibility() {
		// The bar is hidden only when both buttons are GONE. An INVISIBLE button keeps the bar
		// shown.
		if (okButton.getVisibility() == View.GONE
				&& cancelButton.getVisibility() == View.GONE) {
			buttonBar.setVisibility(View.GONE);
		} else {
			buttonBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置标题布局可视性
	 * 
	 * @param visibility
	 *            use {@link View#GONE}, {@link View#VISIBLE} or
	 *            {@link View#INVISIBLE}
	 */
	public void setTitleVisibility(int visibility) {
		titleLayout.setVisibility(visibility);
	}

	/**
	 * 设置按钮栏可视性
	 * 
	 * @param visibility
	 *            use {@link View#GONE}, {@link View#VISIBLE} or
	 *            {@link View#INVISIBLE}
	 */
	public void setButtonBarVisibility(int visibility) {
		// Applied directly. A later setOkVisible or setCancelVisible call recomputes the bar and
		// overrides this.
		buttonBar.setVisibility(visibility);
	}

	/**
	 * 创建内容区的view，由继承该类的子类实现
	 */
	protected abstract View createContentView();

	@Override
	public void onClick(View v) {
		// OK and cancel run their listener first and then dismiss; close only dismisses. Any other
		// id is ignored.
		int id = v.getId();
		if (id == ResourceLookup.Id.cyCommonDialogBtnOk) {
			if (okListener != null) {
				okListener.onClick(v);
			}
			dismiss();
		} else if (id == ResourceLookup.Id.cyCommonDialogBtnCancel) {
			if (cancelListener != null) {
				cancelListener.onClick(v);
			}
			dismiss();
		} else if (id == ResourceLookup.Id.cyCommonDialogCloseImg) {
			dismiss();
		}
	}
}
