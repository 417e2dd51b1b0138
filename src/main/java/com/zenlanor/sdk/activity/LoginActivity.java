/*
 * Shows an account login form, checks the typed name and password locally, then logs in through
 * the base class's message pair. startLogin posts code 32, and handleBackgroundMessage calls
 * LoginInit and answers with code 16 for success or 17 for an error. handleUiMessage then restores
 * the form and either dispatches a login-success event and closes, or shows a toast. Both fields
 * are prefilled from the stored login user. Closing without a logged-in user sends a
 * login-activity-closed broadcast.
 */
package com.zenlanor.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.BaseCommonTitleFragmentActivity;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.LoginInit;
import com.zenlanor.sdk.request.LoginInit.LoginInitResult;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.ResourceLookup.Layout;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.sdk.widget.LoadingView;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseCommonTitleFragmentActivity {
	private View formContainer;
	private LoadingView loadingView;
	private EditText usernameInput;
	private EditText passwordInput;
	private TextView usernameError;
	private TextView passwordError;
	private Button loginButton;
	private TextView registerLink;
	private TextView forgetPasswordLink;
	/**
	 * Stored login user, read in bindListeners and used only to prefill the two fields; null when
	 * none is stored.
	 */
	private User cachedUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.cyActivityLogin);
		setTitleText(getString(Str.cyAccountLogin));
		// Views must be looked up first, because bindListeners attaches listeners to them and
		// writes the prefilled text.
		initViews();
		bindListeners();
	}

	private void initViews() {
		formContainer = findViewById(Id.cyLayoutScrollview);
		loadingView = (LoadingView) findViewById(Id.cyLoading);
		loadingView.setText(getString(Str.cyLoggingAndWait));
		usernameInput = (EditText) findViewById(Id.cyEtUsername);
		passwordInput = (EditText) findViewById(Id.cyEtPassword);
		usernameError = (TextView) findViewById(Id.cyTvUsernameWrongTips);
		passwordError = (TextView) findViewById(Id.cyTvPasswordWrongTips);
		loginButton = (Button) findViewById(Id.cyBtnLogin);
		registerLink = (TextView) findViewById(Id.cyTvRegister);
		forgetPasswordLink = (TextView) findViewById(Id.cyTvFindPassword);
	}

	private void bindListeners() {
		registerLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openRegister();
				// Login closes as register opens, so onDestroy runs and, unless a user is logged
				// in, sends the closed broadcast.
				finish();
			}
		});

		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证
				if (validateInputs()) {
					// The network check runs only after both fields pass validation; with no
					// network only a toast appears and the form stays usable.
					boolean enabled = NetworkUtils.isNetworkAvailable(getBaseContext());
					if (!enabled) {
						ToastUtils.show(getString(Str.cyCheckYourNetwork));
					} else {
						hideSoftInput(getBaseContext());
						// A fresh User carries the raw typed text to the login call; nothing is
						// trimmed here.
						User user = new User();
						user.setUserName(usernameInput.getText().toString());
						user.setPassword(passwordInput.getText().toString());
						startLogin(user);
					}
				}
			}
		});

		forgetPasswordLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openForgetPassword();
				finish();
			}
		});

		usernameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit hides the name error tip until the next validation.
				usernameError.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the user name also clears the password, so a password never stays
				// beside a blank name.
				if (TextUtils.isEmpty(s.toString())) {
					passwordInput.setText("");
				}
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passwordError.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 用户名设置
		cachedUser = UserFileStore.findLoginUser();
		// Prefill runs after the watchers are attached, so setting the name fires them. The
		// password is set afterwards so the name watcher's clearing cannot wipe it. With no stored
		// user both fields get empty text.
		String username = cachedUser == null ? "" : cachedUser.getUserName();
		String password = cachedUser == null ? "" : cachedUser.getPassword();
		usernameInput.setText(username);
		passwordInput.setText(password);
	}

	/**
	 * 打开忘记密码界面
	 */
	private void openForgetPassword() {
		hideSoftInput(getBaseContext());
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		// The typed name, possibly empty, is passed on so the next screen can start from it.
		intent.putExtra("user_username_key", usernameInput.getText().toString());
		startActivity(intent);
	}

	/**
	 * 打开注册界面
	 */
	private void openRegister() {
		hideSoftInput(getBaseContext());
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 验证登陆表单
	 */
	private boolean validateInputs() {
		// The && short-circuits: if the name fails, the password check does not run and its tip is
		// not updated on that click.
		return validateUsername() && validatePassword();
	}

	private boolean validateUsername() {
		boolean pass = false;
		String username = usernameInput.getText().toString();
		// Both the empty check and the SdkUtils rule must pass; on failure the tip is shown and
		// focus moves to the name field.
		pass = !TextUtils.isEmpty(username) && SdkUtils.isValidUserName(username);

		if (pass) {
			usernameError.setVisibility(View.INVISIBLE);
		} else {
			usernameError.setVisibility(View.VISIBLE);
			usernameInput.requestFocus();
		}
		return pass;
	}

	private boolean validatePassword() {
		boolean pass = false;
		String password = passwordInput.getText().toString();
		pass = !TextUtils.isEmpty(password) && SdkUtils.isValidPassword(password);

		if (pass) {
			passwordError.setVisibility(View.INVISIBLE);
		} else {
			// Unlike the name check, a failed password does not move focus.
			passwordError.setVisibility(View.VISIBLE);
		}
		return pass;
	}

	/**
	 * 开始登陆
	 */
	private void startLogin(User user) {
		// The form stays hidden behind the loading view until handleUiMessage shows it again for
		// either outcome.
		loadingView.setVisibility(View.VISIBLE);
		formContainer.setVisibility(View.GONE);
		Message msg = obtainBackgroundMessage();
		// 32 is the code handleBackgroundMessage switches on; the User travels in obj.
		msg.what = 32;
		msg.obj = user;
		sendBackgroundMessage(msg);
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		// Form and loading state are restored before the switch, so this happens for every UI
		// message, including codes not handled below.
		formContainer.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		switch (msg.what) {
		case 16:
			if (msg.obj != null && msg.obj instanceof User) {
				// If the screen is already finishing, no success event is dispatched.
				if (!isFinishing()) {
					User user = (User) msg.obj;
					Bundle data = new Bundle();
					data.putSerializable("extra_user", user);
					EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_SUCCESS, data);
					finish(); 
				}
			}
			break;
		case 17:
			if (msg.obj != null && msg.obj instanceof String && !isFinishing()) {
				String error = (String) msg.obj;
				// Empty error text produces no toast.
				if (!TextUtils.isEmpty(error)) {
					ToastUtils.show(error);
				}
			}
			break;
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 32:
			if (msg.obj != null && msg.obj instanceof User) {
				User userTemp = (User) msg.obj;
				String userName = userTemp.getUserName();
				String password = userTemp.getPassword();
				long appId = SdkCore.getAppId();
				LoginInit loginInit = new LoginInit();
				// A null result is reported below as a network failure; a non-null result either
				// succeeds or carries its own message.
				LoginInitResult response = loginInit.initSession(userName, password, appId);
				if (response != null) {
					if (response.isSuccess()) {
						// 登陆成功
						User user = response.getUser();
						// The typed password is copied onto the returned user before it is cached.
						user.setPassword(password);
						UserCache.setCurrentUser(user); // 登陆成功，设置当前用户到缓存
						CoinCalculator.setPayModes(response.getPayModes()); // 设置支付方式
						SdkUtils.saveConfigToCore(response); // 保存配置。
						// Cache, pay modes and config are all stored before the success message is
						// posted, so they are in place when the UI dispatches the event and
						// finishes.
						sendLoginSuccess(user);
					} else {
						// 登陆失败
						sendLoginError(response.getMessage());
					}
				} else {
					sendLoginError(getString(Str.cyRequestNetworkFailed));
				}
			}
			break;
		}
	}

	private void sendLoginSuccess(User user) {
		Message msg = obtainUiMessage();
		msg.what = 16;
		msg.obj = user;
		sendUiMessage(msg);
	}

	private void sendLoginError(String error) {
		Message msg = obtainUiMessage();
		msg.what = 17;
		msg.obj = error;
		sendUiMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every close without a logged-in user, including when the screen finishes to open
		// register or forgot password.
		if (!UserCache.isLoggedIn()) {
			Context context = getBaseContext();
			context.sendBroadcast(new Intent("com.zenlanor.sdk.action_login_activity_closed"));
		}
	}
}
