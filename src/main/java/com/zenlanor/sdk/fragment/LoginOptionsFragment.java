/*
 * Shows the account management screen for a user passed in the arguments, which may be null. Each
 * button routes either to another fragment of the hosting AutoLoginActivity through showFragment
 * or to a separate activity. newInstance stores the user in the arguments, onCreate reads it back,
 * onViewCreated binds the views, and onActivityCreated fills labels, sets visibility and attaches
 * listeners. The bind-phone button's label and target come from refreshBindPhoneState, which runs
 * at setup and again when the bind-phone state action reaches handleBroadcast. Register and
 * forgot-password finish the host activity after starting their screens.
 */
package com.zenlanor.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.framework.base.BaseWorkerFragment;
import com.zenlanor.session.UserCache;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.activity.BindPhoneActivity;
import com.zenlanor.sdk.activity.ForgetPasswordActivity;
import com.zenlanor.sdk.activity.RegisterActivity;
import com.zenlanor.sdk.activity.SubmitUserInfoActivity;
import com.zenlanor.sdk.activity.UnBindPhoneActivity;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.dialog.PhoneRegisterActivity;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.ResourceLookup.Str;

import java.util.ArrayList;

/**
 * 账号管理界面
 */
public class LoginOptionsFragment extends BaseWorkerFragment {

	/**
	 * Set in onActivityCreated by a cast, so hosting this fragment in any other activity throws
	 * ClassCastException there.
	 */
	private AutoLoginActivity loginActivity;

	private TextView userNameText;

	private ImageView backButton;

	private Button resetAccountButton;
	private Button switchAccountButton;
	private Button registerButton;
	private Button bindPhoneButton;
	private Button forgetPasswordButton;
	/**
	 * User from the arguments. It is null when newInstance got null, and then the reset,
	 * bind-phone and submit-info buttons are hidden.
	 */
	private User user;
	private Button submitInfoButton;
	/**
	 * Written only by refreshBindPhoneState; decides whether the bind-phone button opens the bind
	 * or the unbind activity.
	 */
	private boolean phoneBound;

	/**
	 * 登录选项界面
	 */
	public LoginOptionsFragment() {
	}

	/**
	 * 实例化对象
	 */
	public static LoginOptionsFragment newInstance(User cacheUser) {
		LoginOptionsFragment fragment = new LoginOptionsFragment();
		// A null user leaves the fragment without arguments, and onCreate then keeps user null.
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
		return inflater.inflate(ResourceLookup.Layout.cyFragmentLoginAccountManager, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		backButton = (ImageView) view.findViewById(Id.cyIvBack);
		userNameText = (TextView) view.findViewById(Id.cyTvCurrentUserName);
		resetAccountButton = (Button) view.findViewById(Id.cyBtnResetAccount);
		switchAccountButton = (Button) view.findViewById(Id.cyBtnChangeAccount);
		registerButton = (Button) view.findViewById(Id.cyBtnRegisterAccount);
		bindPhoneButton = (Button) view.findViewById(Id.cyBtnBindOrUnbindPhone);
		forgetPasswordButton = (Button) view.findViewById(Id.cyBtnFindPwd);
		submitInfoButton = (Button) view.findViewById(Id.cyBtnSubmitUserinfo);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loginActivity = (AutoLoginActivity) getActivity();
		if (user != null) {
			// The label joins the current-account string, a separator character and the user name.
			String format = getString(Str.cyCurrAccount) + "\uff1a" + user.getUserName();
			userNameText.setText(format);
		} else {
			userNameText.setText(getString(Str.cyAccountManager));
		}
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginActivity.showFragment(16);
			}
		});
		// Reset is offered only for a user whose getIsAuto() is 1.
		if (user != null && user.getIsAuto() == 1) {
			resetAccountButton.setVisibility(View.VISIBLE);
		} else {
			resetAccountButton.setVisibility(View.GONE);
		}
		resetAccountButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginActivity.showFragment(19);
			}
		});
		switchAccountButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginActivity.showFragment(17);
			}
		});

		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// phoneRegState 2 picks the phone registration screen, and any other value opens
				// RegisterActivity. In both cases the host activity is finished right after.
				if (SdkConfig.phoneRegState == 2) {
					startActivity(new Intent(loginActivity, PhoneRegisterActivity.class));
				} else {
					openRegister();
				}
				loginActivity.finish();
			}
		});
		// Must run after the views are bound, since it writes bindPhoneButton.
		refreshBindPhoneState();
		bindPhoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// phoneBound reflects the last refresh, which happens at setup or on the
				// bind-phone broadcast.
				if (!phoneBound) {
					startActivity(new Intent(getActivity(), BindPhoneActivity.class));
				} else {
					startActivity(new Intent(getActivity(), UnBindPhoneActivity.class));
				}
			}
		});
		forgetPasswordButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openForgetPassword();
				loginActivity.finish();
			}
		});
		submitInfoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SubmitUserInfoActivity.class));
			}
		});
		if (user != null) {
			submitInfoButton.setVisibility(View.VISIBLE);
		} else {
			submitInfoButton.setVisibility(View.GONE);
		}
	}

	private void openForgetPassword() {
		// A null user passes an empty user name in the extra.
		final String username = user == null ? "" : user.getUserName();
		final Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
		intent.putExtra("user_username_key", username);
		getActivity().startActivity(intent);
	}

	/**
	 * 打开注册界面
	 */
	private void openRegister() {
		final Intent intent = new Intent(getActivity(), RegisterActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void setupActions(ArrayList<String> actions) {
		super.setupActions(actions);
		// Adds the bind-phone state action to the list passed in; handleBroadcast reacts to the
		// same string.
		actions.add("com.zenlanor.sdk.action_bind_phone_state_change");
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		final String action = intent.getAction();
		if ("com.zenlanor.sdk.action_bind_phone_state_change".equals(action)) {
			refreshBindPhoneState();
		}
	}

	private void refreshBindPhoneState() {
		// Visibility follows only the argument user, while the label below follows whichever user
		// the lookup finds.
		if (user != null) {
			bindPhoneButton.setVisibility(View.VISIBLE);
		} else {
			bindPhoneButton.setVisibility(View.GONE);
		}
		// Lookup order is the logged-in current user, then the cached user, then the argument
		// user. For example, when nobody is logged in and nothing is cached, user is used, and if
		// user is also null phoneBound becomes false.
		User currentUser = null;
		if (UserCache.isLoggedIn()) {
			currentUser = UserCache.getCurrentUser();
		} else {
			currentUser = UserCache.getCachedUser();
		}
		if (currentUser == null) {
			currentUser = user;
		}
		String bindPhoneNumber = "";
		if (currentUser != null) {
			bindPhoneNumber = currentUser.getBindPhoneNum();
		}
		// A null phone number also counts as unbound, since TextUtils.isEmpty accepts null.
		if (TextUtils.isEmpty(bindPhoneNumber)) {
			phoneBound = false;
		} else {
			phoneBound = true;
		}
		if (!phoneBound) {
			bindPhoneButton.setText(getString(Str.cyBindPhoneText));
		} else {
			bindPhoneButton.setText(getString(Str.cyUnbindedPhone));
		}
	}
}
