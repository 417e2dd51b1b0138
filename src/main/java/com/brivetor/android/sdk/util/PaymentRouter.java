package com.brivetor.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivetor.android.sdk.PaymentWebActivity;
import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.ui.FillFormPaymentFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PaymentRouter {


	public static Bitmap loadLogo(Context context) {
		return PaymentRouter.loadBitmap(context, "brivetor_logo", "brivetor/logo");
	}

	public static Bitmap loadImage(Context context, String name) {
		return PaymentRouter.loadBitmap(context, name, "brivetor");
	}

	public static Bitmap loadPaymentMethodIcon(Context context, String name) {
        return PaymentRouter.loadBitmap(context, name, "brivetor/pm");
    }

	public static Bitmap loadCountryFlag(Context context, String name) {
        return PaymentRouter.loadBitmap(context, name, "brivetor/country");
    }


	/**
	 * Reads "<dir>/<name>.png" from assets; a missing file is logged through printStackTrace and
	 * gives null, and the stream is closed in finally whether or not decoding worked.
	 */
	public static Bitmap loadBitmap(Context context, String name, String dirWithoutExtension) {
		Bitmap image = null;
		if (context != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Marks the decoded bitmap as having the device's own density, with scaling enabled.
			options.inDensity = context.getResources().getDisplayMetrics().densityDpi;
			options.inScaled = true;
			InputStream is = null;
			try {
				is = context.getAssets().open(dirWithoutExtension + File.separator + name + ".png");
				image = BitmapFactory.decodeStream(is, null, options);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return image;
	}

	/**
	 * getFirstTodoStr must not return null, since equals is called on it. The return value is
	 * always true.
	 */
	public static boolean routePayment(BrivetorActivity activity, PayResponse payResponse) {
		boolean asSDKPmRoutedContry = true;

		String todoStr = payResponse.getFirstTodoStr();
		if (todoStr.equals("redirect")) {
			Intent intent = new Intent(activity, PaymentWebActivity.class);
			intent.putExtra("intent_key", payResponse);
			// Request code 1 lets the activity's result handler tell a redirect apart from the
			// instruct flow's code 2.
			activity.startActivityForResult(intent, 1);
		} else if (todoStr.equals("fillform")) {
			FillFormPaymentFragment.newInstance(activity, payResponse)
					.show(activity.getSupportFragmentManager(),
							FillFormPaymentFragment.TAG);

		} else if (todoStr.equals("instruct")) {
			Intent offlineintent = new Intent(activity, PaymentWebActivity.class);
			offlineintent.putExtra("intent_key", payResponse);
			// This extra is the only thing, besides the request code, that separates the instruct
			// launch from the redirect launch.
			offlineintent.putExtra("tips_key", "tips_VALUE");
			activity.startActivityForResult(offlineintent, 2);
		} else {
			activity.showState(payResponse.getStateStr());
		}
		return asSDKPmRoutedContry;
	}


}
