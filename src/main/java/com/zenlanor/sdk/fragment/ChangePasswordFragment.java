/*
 * Screen for changing an account's username and password. It starts from the user in its arguments
 * or, if none was passed, the current cached user. A valid submit switches the host
 * AutoLoginActivity to fragment 20 and sends background message 34. That message calls
 * ChangePasswordRequest with the edited name and password and the stored old password. The result
 * returns to the UI thread as 20 with the updated User, or as 21 with an error text. With entrance
 * type 19 the screen hides back and change-account, shows back-to-game, and after success returns
 * to the game instead of reporting a login.
 */
package com.zenlanor.sdk.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.framework.base.BaseWorkerFragment;
import com.zenlanor.sdk.activity.AutoLoginActivity;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.OrderResultDialog;
import com.zenlanor.sdk.request.ChangePasswordRequest;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup.Id;
import com.zenlanor.sdk.resource.ResourceLookup.Layout;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;
import com.zenlanor.pay.CoinCalculator;

/**
 * 修改密码页面
 */
public class ChangePasswordFragment extends BaseWorkerFragment {

    /**
     * With a null user the arguments stay unset, and onCreate falls back to
     * UserCache.getCurrentUser.
     */
    public static ChangePasswordFragment newInstance(User user) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        if (user != null) {
            Bundle args = new Bundle();
            args.putSerializable("user", user);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Set in onActivityCreated; the cast ties this fragment to AutoLoginActivity as its host.
     */
    private AutoLoginActivity activity;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView usernameErrorText;
    private TextView passwordErrorText;
    private Button resetButton;
    private Button backToGameButton;
    private TextView changeAccountText;
    private ImageView backImage;

    /**
     * Supplies the user id and old password sent with the request.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("user")) {
            user = (User) args.getSerializable("user");
        } else {
            // 没有本地保存的账号时(如支付结果页直接调起)，修改当前登录的账号
            user = UserCache.getCurrentUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not resolved against
        // the container.
        return inflater.inflate(Layout.cyFragmentLoginResetAccount, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameEdit = (EditText) view.findViewById(Id.cyEtResetUsername);
        passwordEdit = (EditText) view.findViewById(Id.cyEtResetPassword);
        usernameErrorText = (TextView) view.findViewById(Id.cyTvResetUsernameWrongTips);
        passwordErrorText = (TextView) view.findViewById(Id.cyTvResetPasswordWrongTips);
        resetButton = (Button) view.findViewById(Id.cyBtnResetAccount);
        backToGameButton = (Button) view.findViewById(Id.cyBtnBackToGame);
        changeAccountText = (TextView) view.findViewById(Id.cyTvChangeAccount);
        backImage = (ImageView) view.findViewById(Id.cyIvBack);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AutoLoginActivity) getActivity();
        //如果是用直接调起的方式进入，那么只显示重置密码，并且不需要更换账号和返回图标
        if (activity.getEntranceType() == 19) {
            backImage.setVisibility(View.GONE);
            changeAccountText.setVisibility(View.GONE);
            backToGameButton.setVisibility(View.VISIBLE);
            backToGameButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the game with the order id held in
                    // OrderResultDialog.currentOrderId, then closes the host activity.
                    OrderResultDialog.backToGame(activity,
                            OrderResultDialog.currentOrderId);
                    activity.finish();
                }
            });
        }
        // A null user leaves both fields empty; otherwise the password field is prefilled with the
        // stored password.
        String userName = user == null ? "" : user.getUserName();
        String password = user == null ? "" : user.getPassword();
        usernameEdit.setText(userName);
        passwordEdit.setText(password);
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the username tip until validation shows it again.
                usernameErrorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the username also clears the password field, so both must be retyped.
                if (TextUtils.isEmpty(s.toString())) {
                    passwordEdit.setText("");
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the password tip until validation shows it again.
                passwordErrorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        changeAccountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-account text and the back image both switch the host to fragment 16.
                activity.showFragment(16);
            }
        });
        resetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // validateInput short-circuits, so when the username fails the password is not
                // checked and only the username tip appears.
                if (validateInput()) {
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        ToastUtils.show(Str.cyCheckYourNetwork);
                    } else {
                        hideSoftInput(getActivity());
                        // Fragment 20 stays shown while the request runs; an error result switches
                        // the host back to fragment 19.
                        activity.showFragment(20);
                        requestChangePassword();
                    }
                }
            }
        });
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(16);
            }
        });
    }

    private boolean validateInput() {
        return validateUsername()
                && validatePassword();
    }

    private boolean validateUsername() {
        boolean result = false;
        String username = usernameEdit.getText().toString();
        // An empty or wrong-length name shows the tip and takes focus; the password check shows
        // its tip without moving focus.
        if (TextUtils.isEmpty(username) || !SdkUtils.isValidUserNameLength(username)) {
            usernameErrorText.setVisibility(View.VISIBLE);
            usernameEdit.requestFocus();
        } else {
            usernameErrorText.setVisibility(View.INVISIBLE);
            result = true;
        }
        return result;
    }

    private boolean validatePassword() {
        boolean result = false;
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password) || !SdkUtils.isValidPassword(password)) {
            passwordErrorText.setVisibility(View.VISIBLE);
        } else {
            passwordErrorText.setVisibility(View.INVISIBLE);
            result = true;
        }
        return result;
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 20: {
                // 如果是修改密码外部跳转的页面，直接返回游戏
                if (activity.getEntranceType() == 19) {
                    OrderResultDialog.backToGame(activity,
                            OrderResultDialog.currentOrderId);
                } else {
                    // The event and toast are skipped when the fragment is detached, but
                    // activity.finish below still runs.
                    if (!isDetached() && msg.obj != null && msg.obj instanceof User) {
                        User userResult = (User)msg.obj;
                        Bundle data = new Bundle();
                        // Listeners of CODE_LOGIN_SUCCESS read the updated User from key
                        // extra_user.
                        data.putSerializable("extra_user", userResult);
                        // 通知登录成功
                        EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_SUCCESS, data);
                        ToastUtils.show(Str.cyModifyAccountAndLoginSuccess);
                    }
                }
                // The activity closes after every success result, in both entrance modes.
                activity.finish();
                break;
            }
            case 21: {
                // While attached, the host switches back to fragment 19 and shows the error text,
                // leaving the activity open for another attempt.
                if (msg.obj != null && msg.obj instanceof String && !isDetached()) {
                    activity.showFragment(19);
                    String errorText = (String) msg.obj;
                    ToastUtils.show(errorText);
                }
                break;
            }
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case 34: {
                // The old password comes from the stored user; the new name and password are read
                // from the fields when this message runs.
                String userid = user.getUserId();
                String newUserName = usernameEdit.getText().toString();
                String oldPassword = user.getPassword();
                String newPassword = passwordEdit.getText().toString();
                long appid = SdkCore.getAppId();
                ChangePasswordRequest requestHandler = new ChangePasswordRequest();
                ChangePasswordRequest.ChangePasswordResult result = requestHandler.execute(userid, newUserName,
                        oldPassword, newPassword, appid);
                // A null result is shown as the generic network-failure text; a non-success result
                // passes the server's own message through.
                if (result != null) {
                    if (result.isSuccess()) {
                        User loginedUser = result.getUser();
                        // The returned User gets the newly entered password before it is cached as
                        // the current user.
                        loginedUser.setPassword(newPassword);
                        UserCache.setCurrentUser(loginedUser);
                        // Pay modes and config from the same response are stored before the UI is
                        // told of success.
                        CoinCalculator.setPayModes(result.getPayModes());
                        SdkUtils.saveConfigToCore(result);
                        // 成功发送到UI线程
                        notifySuccess(loginedUser);
                    } else {
                        // 失败信息发送到UI线程处理
                        notifyError(result.getMessage());
                    }
                } else {
                    // 网络不通或服务器挂掉
                    notifyError(getString(Str.cyRequestNetworkFailed));
                }
                break;
            }
        }
    }

    /**
     * Sends 34 to the background handler, so the network call in handleBackgroundMessage runs off
     * the UI thread.
     */
    private void requestChangePassword() {
        Message msg = obtainBackgroundMessage();
        msg.what = 34;
        sendBackgroundMessage(msg);
    }

    /**
     * Passes the updated user to the UI handler as message 20.
     */
    private void notifySuccess(User user) {
        Message msg = obtainUiMessage();
        msg.what = 20;
        msg.obj = user;
        sendUiMessage(msg);
    }

    /**
     * Passes the error text to the UI handler as message 21.
     */
    private void notifyError(String error) {
        Message msg = obtainUiMessage();
        msg.what = 21;
        msg.obj = error;
        sendUiMessage(msg);
    }
}
