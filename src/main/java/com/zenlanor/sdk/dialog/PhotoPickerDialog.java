/*
 * Bottom sheet offering take-photo, album and cancel actions. The constructor sets the layout,
 * sizes the window to full width at the bottom, and wraps each button in a click handler that
 * forwards to a listener the caller sets through the setters.
 */
package com.zenlanor.sdk.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlanor.framework.base.BaseDialog;
import com.zenlanor.sdk.resource.ResourceLookup;

public class PhotoPickerDialog extends BaseDialog {

	private View.OnClickListener takePhotoListener;
	private View.OnClickListener albumListener;
	private View.OnClickListener cancelModifyListener;

	private TextView takePhotoButton;
	private TextView albumButton;
	private TextView cancelButton;

	public PhotoPickerDialog(Activity activity) {
		this(activity, ResourceLookup.Style.sdkDialog);
	}

	public PhotoPickerDialog(Activity activity, int theme) {
		super(activity, theme);
		// Touching outside the sheet closes it.
		setCanceledOnTouchOutside(true);

		setContentView(ResourceLookup.Layout.cyDialogModifyUserPhoto);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full screen width, content height and bottom gravity make the picker a sheet pinned to
		// the bottom edge.
		lp.width = dm.widthPixels;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		initViews();
	}

	private void initViews() {
		takePhotoButton = (TextView) findViewById(ResourceLookup.Id.cyTvTakePhoto);
		albumButton = (TextView) findViewById(ResourceLookup.Id.cyTvAlbum);
		cancelButton = (TextView) findViewById(ResourceLookup.Id.cyTvCancel);

		// Each wrapper reads its listener at click time, so setters may be called after
		// construction; a null listener makes the click do nothing, and none of these wrappers
		// dismisses the dialog.
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (takePhotoListener != null) {
					takePhotoListener.onClick(v);
				}
			}
		});

		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (albumListener != null) {
					albumListener.onClick(v);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelModifyListener != null) {
					cancelModifyListener.onClick(v);
				}
			}
		});
	}

	public void setTakePhotoListener(View.OnClickListener onTakePhotoListener) {
		this.takePhotoListener = onTakePhotoListener;
	}

	public void setCancelModifyListener(View.OnClickListener onCancelModifyListener) {
		this.cancelModifyListener = onCancelModifyListener;
	}

	public void setAlbumListener(View.OnClickListener onAlbumListener) {
		this.albumListener = onAlbumListener;
	}

}
