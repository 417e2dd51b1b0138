/*
 * Shows a loading animation and the user name, then after a delay either logs the passed-in user
 * in or runs real-name verification, and reports the outcome as SDK events. startDelayedLogin
 * schedules a main-thread runnable that posts background message 32 for login or 33 for real-name.
 * The background handler runs the blocking request, stores the user and pay modes, and replies
 * with UI message 16 or 18 on success and 17 or 19 on failure. The cancelled flag is set by the
 * cancel view or setCancelled and checked before the request and again when results reach the UI,
 * but a request already running still completes and updates UserCache.
 */
package com.zenlanor.sdk.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.framework.base.BaseWorkerFragment;
import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.session.UserCache;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.LoginInit;
import com.zenlanor.sdk.request.LoginInit.LoginInitResult;
import com.zenlanor.sdk.request.RealNameApi;
import com.zenlanor.sdk.request.RealNameApi.RealNameResult;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;

/**
 * 登录进度界面
 * 
 *
 */
public class LoginProgressFragment extends BaseWorkerFragment {

	private AutoLoginActivity loginActivity;

	private TextView userNameText;
	private TextView tipText;

	private ImageView loadingImage;
	private View cancelView;

	/**
	 * User from the arguments; when it is null the real-name path runs instead of login.
	 */
	private User user;

	/**
	 * Set by the cancel view or setCancelled and cleared by startDelayedLogin. While true, the
	 * delayed runnable sends nothing and UI results are dropped.
	 */
	private boolean cancelled;

	public LoginProgressFragment() {

	}

	public static LoginProgressFragment newInstance(User cacheUser) {
		LoginProgressFragment fragment = new LoginProgressFragment();
		if (cacheUser != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", cacheUser);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("user")) {
			user = (User) bundle.getSerializable("user");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourceLookup.Layout.cyFragmentLoginAuto, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingImage = (ImageView) view.findViewById(Id.cyIvLoading);
		userNameText = (TextView) view.findViewById(Id.cyTvUsername);
		cancelView = view.findViewById(Id.cyLayoutAccountManager);
		tipText = (TextView) view.findViewById(Id.cyTvAccountManager);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loginActivity = (AutoLoginActivity) getActivity();
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), ResourceLookup.Anim.loginLoading);
		loadingImage.startAnimation(animation);
		String username = user == null ? "" : user.getUserName();
		userNameText.setText(username);
		tipText.setText(getString(Str.cyChangeBindGetbackAccount));
		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before switching fragments, so any result arriving afterwards is
				// ignored.
				cancelled = true;
				loginActivity.showFragment(21);
			}
		});
	}

	/**
	 * 延迟后发起自动登录或实名制认证，期间可被取消
	 */
	public void startDelayedLogin() {
		// Resets cancelled so an earlier cancel does not block a new attempt. A cancel within the
		// 1700 ms delay keeps the request from being sent at all.
		cancelled = false;
		long delayTime = 1700L;
		EventDispatcher.postToMainDelayed(new Runnable() {

			@Override
			public void run() {
				if (!cancelled) {
					// 自动登录,调用登录接口
					if (user != null) {
						postLoginRequest(user);
					} else {
						// 获取游戏数据，做实名制认证
						postRealNameRequest();
					}
				}
			}
		}, delayTime);

	}

	private void postLoginRequest(User user) {
		final Message msg = obtainBackgroundMessage();
		msg.what = 32;
		msg.obj = user;
		sendBackgroundMessage(msg);
	}

	private void postRealNameRequest() {
		final Message msg = obtainBackgroundMessage();
		msg.what = 33;
		sendBackgroundMessage(msg);
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Only UI delivery is suppressed. handleBackgroundMessage has no such check, so the
		// current user and config may already be updated.
		if (cancelled) {
			return;
		}
		switch (msg.what) {
		case 16: {
			// Success needs a User payload and an attached fragment. The user goes into the event
			// bundle under "extra_user" and the host activity finishes.
			if (msg.obj != null && msg.obj instanceof User && !isDetached()) {
				final User user = (User) msg.obj;
				final Bundle data = new Bundle();
				data.putSerializable("extra_user", user);
				EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_SUCCESS, data);
				loginActivity.finish();
			}
			break;
		}
		// Failure switches the host to fragment 17, dispatches CODE_LOGIN_FAILED with the message,
		// and toasts it when it is not empty. Case 19 does the same without the toast.
		case 17: {
			if (msg.obj != null && msg.obj instanceof String && !isDetached()) {
				final String errorMessage = (String) msg.obj;
				loginActivity.showFragment(17);
				final Bundle data = new Bundle();
				data.putString("extra_error_message", errorMessage);
				EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_FAILED, data);
				if (!TextUtils.isEmpty(errorMessage)) {
					ToastUtils.show(errorMessage);
				}
			}
			break;
		}
		case 18: {
			if (msg.obj != null && msg.obj instanceof User && !isDetached()) {
				// The real-name success toast is HTML, built from a string resource formatted with
				// SdkConfig.registerCoin.
				final Spanned tips = Html.fromHtml(getString(Str.cyAutoDistributionAccountAndGetCCion, SdkConfig.registerCoin));
				ToastUtils.show(tips);
				final User user = (User) msg.obj;
				final Bundle data = new Bundle();
				data.putSerializable("extra_user", user);
				EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_SUCCESS, data);
				loginActivity.finish();
			}
			break;
		}
		case 19: {
			if (msg.obj != null && msg.obj instanceof String && !isDetached()) {
				final String errorMessage = (String) msg.obj;
				loginActivity.showFragment(17);
				final Bundle data = new Bundle();
				data.putString("extra_error_message", errorMessage);
				EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_FAILED, data);
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 32: {
			// Runs on the background handler, so initSession may block. A null response is
			// reported with the network-failed string.
			if (msg.obj != null && msg.obj instanceof User) {
				final User userTemp = (User) msg.obj;
				final String username = userTemp.getUserName();
				final String password = userTemp.getPassword();
				final long appid = SdkCore.getAppId();
				final LoginInit task = new LoginInit();
				final LoginInitResult response = task.initSession(username, password, appid);
				if (response != null) {
					if (response.isSuccess()) {
						final User user = response.getUser();
						// The submitted password is copied onto the returned user before it
						// becomes the current user.
						user.setPassword(password);
						UserCache.setCurrentUser(user);
						// Pay modes and the response config are stored before the UI is notified,
						// so they are already in place when CODE_LOGIN_SUCCESS is dispatched.
						CoinCalculator.setPayModes(response.getPayModes());
						SdkUtils.saveConfigToCore(response);
						sendLoginSuccessUi(user);
					} else {
						sendErrorUi(response.getMessage());
					}
				} else {
					sendErrorUi(getString(Str.cyRequestNetworkFailed));
				}
			}
			break;
		}
		case 33: {
			// 调用实名制认证登录接口
			final long appid = SdkCore.getAppId();
			// Verification uses name and ID values held statically in SdkCore, not the fragment's
			// user.
			final String name = SdkCore.realName;
			final String idcard = SdkCore.idCardNumber;
			final RealNameApi task = new RealNameApi();
			final RealNameResult response = task.verify(appid, name, idcard);
			if (response != null) {
				if (response.isSuccess()) {
					final User user = response.getUser();
					UserCache.setCurrentUser(user);
					CoinCalculator.setPayModes(response.getInfos());
					SdkUtils.saveConfigToCore(response);
					sendRealNameSuccessUi(user);
				} else {
					sendRealNameErrorUi(response.getMessage());
				}
			} else {
				sendRealNameErrorUi(getString(Str.cyRequestNetworkFailed));
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	private void sendLoginSuccessUi(User user) {
		final Message msg = obtainUiMessage();
		msg.what = 16;
		msg.obj = user;
		sendUiMessage(msg);
	}

	private void sendErrorUi(String errorMessage) {
		final Message msg = obtainUiMessage();
		msg.what = 17;
		msg.obj = errorMessage;
		sendUiMessage(msg);
	}

	private void sendRealNameSuccessUi(User user) {
		final Message msg = obtainUiMessage();
		msg.what = 18;
		msg.obj = user;
		sendUiMessage(msg);
	}

	private void sendRealNameErrorUi(String errorMessage) {
		final Message msg = obtainUiMessage();
		msg.what = 19;
		msg.obj = errorMessage;
		sendUiMessage(msg);
	}

	/**
	 * Lets the host stop a pending attempt; setting it to false does not schedule a new one.
	 */
	public void setCancelled(boolean isInterrupted) {
		this.cancelled = isInterrupted;
	}
}
