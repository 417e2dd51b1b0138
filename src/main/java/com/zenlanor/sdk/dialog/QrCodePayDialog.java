/*
 * QR-code payment dialog: showQrCode decodes and displays the code image and keeps the order id.
 * The query button disables itself and posts message 32; handleBackgroundMessage then asks
 * OrderQueryApi about that order and either reports 1 and dismisses, or re-enables the button and
 * shows a toast. Cancel reports 2 and dismisses. The result listener, order id and content views
 * must all be in place before a button is pressed.
 */
package com.zenlanor.sdk.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.OrderQueryApi;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.sdk.widget.TipsLayout;

public class QrCodePayDialog extends CommonDialog implements View.OnClickListener {
	public interface OnResultListener {
		/**
		 * @param result
		 *            1 表示支付成功，2 表示用户取消
		 */
		void onResult(int result);
	}

	private ImageView qrImage;
	private Button queryButton;
	private Button qrCancelButton;
	// 存储二维码
	private byte[] qrCodeData;
	/**
	 * Called with 1 after a successful query or 2 on cancel; it must be set before either button
	 * is pressed.
	 */
	private OnResultListener resultListener;
	private String orderId;

	private TipsLayout tipsLayout;
	// 二维码支付时的布局
	private LinearLayout contentLayout;

	public QrCodePayDialog(Activity activity) {
		super(activity);
		//不能被隐藏
        setCancelable(false);
        setCanceledOnTouchOutside(false); 
        
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// Same sizing as the pay-result dialog: 80% of the shorter side in portrait, 50% of the
		// longer side in landscape.
		int[] screenSize = SdkUtils.getScreenSize(activity);
		int activityOrientation = SdkCore.getOrientation();
		int dialogWidth;
		if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			dialogWidth = (int)(Math.min(screenSize[0], screenSize[1]) * 0.8);
		} else {
			//横屏
			dialogWidth = (int)(Math.max(screenSize[0], screenSize[1]) * 0.5);
		}

		lp.width = dialogWidth;
		window.setAttributes(lp);
		
		// With the title and button bar hidden and the dialog not cancelable, the query and cancel
		// buttons are the only controls.
		setTitleVisibility(View.GONE);
        setButtonBarVisibility(View.GONE);
	}

	public void showQrCode(byte[] qrCodeData, String orderId) {
		this.qrCodeData = qrCodeData;
		this.orderId = orderId;

		// qrImage exists only after createContentView has run; the bytes must hold an encoded
		// image, since decodeByteArray returns null otherwise.
		Bitmap bitmap = BitmapFactory.decodeByteArray(this.qrCodeData, 0, this.qrCodeData.length);
		qrImage.setImageBitmap(bitmap);
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(ResourceLookup.Layout.cyDialogWxQrPay, null);

		queryButton = (Button) view.findViewById(ResourceLookup.Id.cyBtnQrQuery);
		qrCancelButton = (Button) view.findViewById(ResourceLookup.Id.cyBtnQrCancel);

		qrImage = (ImageView) view.findViewById(ResourceLookup.Id.cyIvQrCode);
		tipsLayout = (TipsLayout) view.findViewById(ResourceLookup.Id.cyLayoutTips);
		contentLayout = (LinearLayout) view.findViewById(ResourceLookup.Id.cyLayoutQrCode);

		queryButton.setOnClickListener(this);
		qrCancelButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		// Message 32 is posted by the query button; the order is queried with the id passed to
		// showQrCode.
		case 32:
			
			OrderQueryApi orderQueryApi = new OrderQueryApi();
			final OrderQueryApi.OrderQueryResult resp = orderQueryApi.queryOrder(orderId);
			
			if (resp != null && resp.isSuccess()) {
				resultListener.onResult(1);
				dismiss();
			} else {
				// The button is updated through runOnUiThread; a null or unsuccessful response
				// restores it so the user can query again.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						queryButton.setText(ResourceLookup.Str.cyWxQrPayResultQuery);
						queryButton.setEnabled(true);
					}
				});
				
				ToastUtils.show("查询失败，请重试");
			}
			
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == queryButton) {
			queryButton.setText("正在查询, 请稍候..");
			// The button stays disabled until the query answers, which keeps repeated taps from
			// posting more query messages.
			queryButton.setEnabled(false);
			sendEmptyBackgroundMessage(32);
		} else if (v == qrCancelButton) {
			resultListener.onResult(2);
			dismiss();
		}
	}

	public void setResultListener(OnResultListener resultListener) {
		this.resultListener = resultListener;
	}
}
