/*
 * Builds Android layout containers, layout parameters, dividers and list views in code, with no
 * XML involved. The linear and relative layout builders all give their container the same
 * background color, and the sized and margin variants build on createLinearLayout or
 * createRelativeLayout and then attach matching layout parameters. Width and height arguments may
 * be pixel sizes or LayoutParams constants such as MATCH_PARENT, since they pass straight through
 * to the platform constructors.
 */
package com.brivetor.android.sdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class LayoutFactory {

	/**
	 * ARGB color given to each linear and relative layout built here; dividers and list views
	 * don't get it.
	 */
	private static final int BACKGROUND_COLOR = 0xFFEEEEEE;

	public static LinearLayout.LayoutParams createLinearLayoutParams(
			int width, int height) {
		return new LinearLayout.LayoutParams(
				width, height);
	}

	/**
	 * gravity sets where the child sits inside its LinearLayout parent, not how the child arranges
	 * its own content.
	 */
	public static LinearLayout.LayoutParams createLinearLayoutParamsWithGravity(
			int width, int height, int gravity) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		layoutParams.gravity = gravity;
		return layoutParams;
	}

	public static LinearLayout.LayoutParams createLinearLayoutParamsWithMargins(
			int width, int height, int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		layoutParams.setMargins(left, top, right, bottom);
		return layoutParams;
	}

	public static LinearLayout.LayoutParams createLinearLayoutParamsWithMarginsAndGravity(
			int width, int height, int left, int top, int right, int bottom,
			int gravity) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		layoutParams.setMargins(left, top, right, bottom);
		layoutParams.gravity = gravity;
		return layoutParams;
	}

	public static LinearLayout createLinearLayout(Context context,
			int orientation) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundColor(BACKGROUND_COLOR);
		linearLayout.setOrientation(orientation);

		return linearLayout;
	}

	/**
	 * The returned layout's parameters are LinearLayout ones, so it must be added to a
	 * LinearLayout parent for them to take effect.
	 */
	public static LinearLayout createSizedLinearLayout(Context context,
			int orientation, int width, int height) {
		LinearLayout linearLayout = createLinearLayout(context, orientation);
		linearLayout.setBackgroundColor(BACKGROUND_COLOR);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				width, height);
		linearLayout.setLayoutParams(linearLayoutParams);

		return linearLayout;
	}

	public static LinearLayout createMarginLinearLayout(Context context,
			int orientation, int width, int height, int left, int top,
			int right, int bottom) {
		LinearLayout linearLayout = createLinearLayout(context, orientation);
		linearLayout.setBackgroundColor(BACKGROUND_COLOR);
		linearLayout
				.setLayoutParams(createLinearLayoutParamsWithMargins(width,
						height, left, top, right, bottom));

		return linearLayout;
	}

	public static RelativeLayout createRelativeLayout(Context context) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundColor(BACKGROUND_COLOR);
		return relativeLayout;
	}

	public static RelativeLayout createSizedRelativeLayout(Context context,
			int width, int height) {
		RelativeLayout relativeLayout = createRelativeLayout(context);
		relativeLayout.setBackgroundColor(BACKGROUND_COLOR);
		// Takes RelativeLayout parameters, so this container fits inside a RelativeLayout parent.
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));
		return relativeLayout;
	}

	public static View createDivider(Context context) {
		View view = new View(context);
		// The 5 is run through pxToDp and the result is used as the margin on all four sides: at
		// density 2.0 that gives 3.
		int margin = DeviceUtils.pxToDp(context, 5f);
		view.setBackgroundColor(context.getResources().getColor(
				android.R.color.darker_gray));
		// A full-width bar 2 pixels high, centered, colored with the platform's darker gray.
		view.setLayoutParams(createLinearLayoutParamsWithMarginsAndGravity(
				LayoutParams.MATCH_PARENT, 2, margin, margin, margin, margin,
				Gravity.CENTER));

		return view;
	}

	public static RelativeLayout.LayoutParams createRelativeLayoutParams(
			int width, int height) {
		return new RelativeLayout.LayoutParams(
				width, height);
	}

	public static ListView createListView(Context context) {
		// Built on the application context rather than the context passed in, fills its parent
		// both ways, and has its vertical scroll bar hidden.
		ListView listView = new ListView(context.getApplicationContext());

		listView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		listView.setVerticalScrollBarEnabled(false);

		return listView;
	}

}
