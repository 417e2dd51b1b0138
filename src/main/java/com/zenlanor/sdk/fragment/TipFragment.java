/*
 * Shows an animated loading image with a waiting text, which the host can replace through
 * setTipText.
 */
package com.zenlanor.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.framework.base.BaseWorkerFragment;
import com.zenlanor.sdk.resource.ResourceLookup;

/**
 * 显示提示信息的fragment
 *
 */
public class TipFragment extends BaseWorkerFragment {

	private ImageView loadingImage;
	private TextView tipText;
	
	/**
	 * 创建新的TipFragment
	 * @return 返回新的TipFragment
	 */
	public static TipFragment newInstance() {
		return new TipFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceLookup.Layout.cyFragmentLoginLoading, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingImage = (ImageView) view.findViewById(ResourceLookup.Id.cyIvLoginLoading);
		tipText = (TextView) view.findViewById(ResourceLookup.Id.cyTvLoginLoadingMsg);
		
		// The animation starts as soon as the view exists and is not stopped anywhere in this
		// fragment.
		Animation animation = AnimationUtils.loadAnimation(
				getActivity(), ResourceLookup.Anim.loginLoading);
		loadingImage.startAnimation(animation);
		tipText.setText(getString(ResourceLookup.Str.cyWaitingForMoment));
	}

	/**
	 * 设置提示文字
	 * @param message 提示的文字内容
	 */
	public void setTipText(String message) {
		// tipText is assigned only in onViewCreated, so this must be called after the view is
		// created.
		tipText.setText(message);
	}
}
