package com.zenlanor.sdk.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenlanor.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

/**
 * 以对话框样式显示的Activity：标题、内容区（由 createContentView() 提供）、确定和取消按钮
 *
 */
public abstract class AbsDialogActivity extends BaseSDKWorkerFragmentActivity {

	private TextView titleText;
	private Button ensureButton;
	private Button cancelButton;
	/**确定和取消按钮的分割线*/
	private View buttonDivider;

	private OnClickListener ensureListener;
	/**点击确定后是否关闭界面*/
	private boolean closeOnEnsure = true;
	private OnClickListener cancelListener;
	/**是否允许back键关闭*/
	private boolean dialogCancelable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = getLayoutInflater().inflate(
				ResourceLookup.Layout.cyCommonDialog, null);
		titleText = (TextView) view
				.findViewById(ResourceLookup.Id.cyCommonDialogTitleText);
		ensureButton = (Button) view
				.findViewById(ResourceLookup.Id.cyCommonDialogBtnOk);
		cancelButton = (Button) view
				.findViewById(ResourceLookup.Id.cyCommonDialogBtnCancel);
		buttonDivider = view
				.findViewById(ResourceLookup.Id.cyCommonDialogBtnDivider);
		view.findViewById(ResourceLookup.Id.cyCommonDialogCloseImg)
				.setVisibility(View.GONE);

		ensureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ensureListener != null) {
					ensureListener.onClick(v);
				}
				if (closeOnEnsure) {
					finish();
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
				finish();
			}
		});

		ViewGroup contentLayout = (LinearLayout) view
				.findViewById(ResourceLookup.Id.cyCommonDialogContent);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentLayout.addView(createContentView(), layoutParams);

		setContentView(view);
		setFinishOnTouchOutside(false);

		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		int[] size = SdkUtils.getScreenSize(this);
		// 竖屏宽度占屏幕较小尺寸的80%，横屏占较大尺寸的50%
		if (SdkCore.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			p.width = (int) (Math.min(size[0], size[1]) * 0.8);
		} else {
			p.width = (int) (Math.max(size[0], size[1]) * 0.5);
		}
		window.setAttributes(p);
	}

	/**
	 * 创建内容区的view，由继承该类的子类实现，在 onCreate 中调用
	 */
	protected abstract View createContentView();

	public void setDialogTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * 是否允许back键和点击外部关闭
	 */
	public void setDialogCancelable(boolean cancelable) {
		dialogCancelable = cancelable;
		setFinishOnTouchOutside(cancelable);
	}

	public void setCancelVisible(boolean visible) {
		cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		buttonDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	/**
	 * 点击取消后执行，之后关闭界面
	 */
	public void setCancelListener(OnClickListener listener) {
		cancelListener = listener;
	}

	public void setEnsureText(String text) {
		ensureButton.setText(text);
	}

	/**
	 * 点击确定后执行，之后关闭界面
	 */
	public void setEnsureListener(OnClickListener listener) {
		bindEnsureListener(listener, true);
	}

	public void bindEnsureListener(OnClickListener listener, boolean closeOnClick) {
		ensureListener = listener;
		closeOnEnsure = closeOnClick;
	}

	public void setEnsureEnabled(boolean enabled) {
		ensureButton.setEnabled(enabled);
	}

	/**
	 * 按屏幕比例设置大小，-1 表示不变
	 */
	public void setSizePercent(double widthPercent, double heightPercent) {
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		DisplayMetrics d = getResources().getDisplayMetrics();
		if (widthPercent != -1) {
			p.width = (int) (d.widthPixels * widthPercent);
		}
		if (heightPercent != -1) {
			p.height = (int) (d.heightPixels * heightPercent);
		}
		window.setAttributes(p);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !dialogCancelable) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
