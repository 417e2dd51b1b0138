/*
 * Phone-number registration screen: the user requests an SMS code, then submits phone, code,
 * password and, depending on SdkConfig.realNameAuthReg, optional or required real-name data. Both
 * network calls run in handleBackgroundMessage: message 1 sends the code and message 2 registers.
 * They report back to handleUiMessage with 17/18 for the code and 19/20 for the registration.
 * Message 21 drives a one-second countdown on the send-code button; the background handler starts
 * it before the SMS request, and a failed send (18) cancels it. A successful registration caches
 * the user, pay modes and config, announces the login event, broadcasts the return-to-game action
 * and closes the screen.
 */
package com.zenlanor.sdk.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanor.framework.utils.ResourceUtil;
import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.sdk.api.SDKEventCode;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.BaseCommonTitleFragmentActivity;
import com.zenlanor.sdk.core.EventDispatcher;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.dialog.MessageDialog;
import com.zenlanor.sdk.request.PhoneLoginRequest;
import com.zenlanor.sdk.request.SendSmsRequest;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.sdk.widget.LoadingView;
import com.zenlanor.session.UserCache;

/**
 * 手机注册页
 */
public class RegisterByPhoneActivity extends BaseCommonTitleFragmentActivity {
    
    private EditText phoneInput;
    private EditText smsCodeInput;
    private EditText passwordInput;
    private TextView getSmsCodeButton;
    
    private Button registerButton;
    private ScrollView scrollView;
    private LoadingView loadingView;
    private TextView licenseLink;
    private CheckBox agreeCheckBox;
    
    /**
     * Holds the user from message 19 just before it is put into the login event's extras.
     */
    private User registeredUser;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because its lookups resolve ids in this layout
        // and would return null without it.
        setContentView(ResourceLookup.Layout.cyActivityRegisterByPhone);
        setTitleText(getString(ResourceLookup.Str.cyPhoneRegister));
        initViews();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(ResourceLookup.Id.cyLayoutScrollview);
        // For platform value 0 the form is inset by 90 dp on each side, converted with the screen
        // density, e.g. 90 × 3.0 = 270 px on a density-3 screen.
        if (SdkCore.getPlatform() == 0) {
            int margin = (int) (90 * getResources().getDisplayMetrics().density);
            scrollView.setPadding(margin, 0, margin, 0);
        }

        phoneInput = (EditText) findViewById(ResourceLookup.Id.cyEtPhone);
        smsCodeInput = (EditText) findViewById(ResourceLookup.Id.cyEtSmscode);
        passwordInput = (EditText) findViewById(ResourceLookup.Id.cyEtPassword);
        
        getSmsCodeButton = (TextView) findViewById(ResourceLookup.Id.cyTvSendCode);
        getSmsCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked before requesting a code; the number's format is left
                // to the server.
                String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                // 后台获取短信验证码
                sendEmptyBackgroundMessage(1);
            }
        });
        
        loadingView = (LoadingView) findViewById(ResourceLookup.Id.cyLoading);
        // The loading view appears only during registration (message 2); sending the SMS code
        // never shows it.
        loadingView.setText(getString(ResourceLookup.Str.cyRegisteringAndWait));
        
        agreeCheckBox = (CheckBox) findViewById(ResourceLookup.Id.cyAgreeServiceLicense);
        licenseLink = (TextView) findViewById(ResourceLookup.Id.cyAgreeServiceLicenseText);

        licenseLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicenseDialog();
            }
        });
        
        advancedToggle = (TextView) findViewById(ResourceLookup.Id.cySubmitUserinfoTips);
        advancedPanel = (RelativeLayout) findViewById(ResourceLookup.Id.cyLayoutUserInfo);
        realNameInput = (EditText) findViewById(ResourceLookup.Id.cyChineseUsername);
        // The real-name watchers use clear buttons that are assigned further down. That is safe
        // because a watcher only fires on later edits, after initViews has returned.
        realNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearRealNameButton.setVisibility(View.INVISIBLE);
                } else {
                    clearRealNameButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        idNumberInput = (EditText) findViewById(ResourceLookup.Id.cyUserIdentity);
        idNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearIdNumberButton.setVisibility(View.INVISIBLE);
                } else {
                    clearIdNumberButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearRealNameButton = (ImageView) findViewById(ResourceLookup.Id.cyChineseUsernameClear);
        clearRealNameButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                realNameInput.setText("");
            }
        });
        clearIdNumberButton = (ImageView) findViewById(ResourceLookup.Id.cyUserIdentityClear);
        clearIdNumberButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                idNumberInput.setText("");
            }
        });

        // 0: 不显示实名信息, 2: 必须填写实名信息
        if (SdkConfig.realNameAuthReg != 0) {
            // Any nonzero setting shows the underlined toggle, which flips the panel between
            // VISIBLE and GONE.
            advancedToggle.setVisibility(View.VISIBLE);
            advancedToggle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            advancedToggle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (advancedPanel.getVisibility() == View.VISIBLE) {
                        advancedPanel.setVisibility(View.GONE);
                    } else {
                        advancedPanel.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Only 2 opens the panel at start; validateRealNameFields then also requires both
            // fields.
            if (SdkConfig.realNameAuthReg == 2) {
                advancedPanel.setVisibility(View.VISIBLE);
            }
        } else {
            // With 0 the toggle is hidden and the real-name fields stay optional in validation.
            advancedToggle.setVisibility(View.GONE);
        }

        registerButton = (Button) findViewById(ResourceLookup.Id.cySummitRegisterButton);
        registerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onRegisterClicked();
            }
        });
        
        //切换到账号注册
        switchToAccountLink = (TextView) findViewById(ResourceLookup.Id.cyTvPhoneRegister);
        switchToAccountLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterByPhoneActivity.this, RegisterActivity.class));
                // Finishing here means switching screens replaces this activity instead of
                // stacking a new one on it.
                finish();
            }
        });
    }

    private void showLicenseDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        // The agreement is loaded fresh from the raw resource each time the link is tapped.
        String license = ResourceUtil.getFileFromRaw(context, ResourceLookup.Raw.cyLicense);
        dialog.setTitle(getString(ResourceLookup.Str.cyUserAgreement));
        // Every '|' in the raw text becomes a line break before display.
        dialog.setMessage(license.replace("|", "\n"));
        dialog.setSizePercent(0.8D, 0.8D);
        dialog.setGravity(Gravity.LEFT);
        dialog.setCancelVisible(false);
        dialog.setOkText(getString(ResourceLookup.Str.cyIKnow));
        dialog.setOkListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean validateAll() {
        boolean isValid = false;
        // The phone form is checked first, then the real-name fields, and only then the agreement
        // box. Because onRegisterClicked already returned on an unticked box, this last check
        // passes on the normal path.
        if (validatePhoneForm() && validateRealNameFields()) {
            if (!agreeCheckBox.isChecked()) {
                ToastUtils.show(getString(ResourceLookup.Str.cyAgreeToCheckUserAgreement));
            } else {
                isValid = true;
            }
        }
        return isValid;
    }
    
    private boolean validatePhoneForm() {
        String phone = phoneInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Only the first missing or invalid field produces a toast, checked in the order phone,
        // code, password; e.g. with phone filled and the code empty, only the code toast appears.
        boolean isValid = false;
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else if (TextUtils.isEmpty(smsCode)) {
            showToast("请输入验证码");
        } else if (TextUtils.isEmpty(password) || !SdkUtils.isValidPassword(password)) {
            showToast("请输入6-16位密码");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private boolean validateRealNameFields() {
        String chineseName = realNameInput.getText().toString();
        String identity = idNumberInput.getText().toString();

        boolean isValid = true;

        // Not mandatory: both fields blank is valid, while filling exactly one of them fails with
        // a toast naming the missing one.
        if (SdkConfig.realNameAuthReg != 2) {
            if (!TextUtils.isEmpty(chineseName) || !TextUtils.isEmpty(identity)) {
                if (TextUtils.isEmpty(chineseName)) {
                    showToast(ResourceLookup.Str.cyEnterUserNameTips);
                    isValid = false;
                } else if (TextUtils.isEmpty(identity)) {
                    showToast(ResourceLookup.Str.cyEnterUserIdentityTips);
                    isValid = false;
                }
            }
        } else {
            // Mandatory (2): a blank name is reported first, even if the ID number is blank too.
            if (TextUtils.isEmpty(chineseName)) {
                showToast(ResourceLookup.Str.cyEnterUserNameTips);
                isValid = false;
            } else if (TextUtils.isEmpty(identity)) {
                showToast(ResourceLookup.Str.cyEnterUserIdentityTips);
                isValid = false;
            }
        }
        return isValid;
    }

    private void onRegisterClicked() {
        // The keyboard is hidden first so the toasts and loading view are not covered.
        hideSoftInput(this);
        
        // Agreement and network are checked before validateAll, so a field error never shows while
        // either of these fails.
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.show(getString(ResourceLookup.Str.cyAgreeToCheckUserAgreement));
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(getString(ResourceLookup.Str.cyCheckYourNetwork));
            return;
        }

        if (validateAll()) {
            startRegister();
        }
    }

    private void startRegister() {
        // The form stays hidden until handleUiMessage receives 19 or 20.
        scrollView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // 后台手机注册
        sendEmptyBackgroundMessage(2);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
        // SMS request: message 21 is posted before the request runs, so the countdown starts (and
        // the button is disabled) while the request is still in flight.
        case 1:
        {
            // 开始倒计时
            sendEmptyUiMessage(21);
            String phone = phoneInput.getText().toString();
            SendSmsRequest request = new SendSmsRequest();
            SendSmsRequest.SendSmsResult result = request.execute("", phone, 1);
            // A null result and a rejected send both end in 18; only the rejection carries a
            // server message.
            if (result != null) {
                if (result.isSuccess()) {
                    // 验证码已发送
                    sendEmptyUiMessage(17);
                } else {
                    // 验证码发送失败
                    Message message = obtainUiMessage();
                    message.what = 18;
                    message.obj = result.getMessage();
                    message.sendToTarget();
                }
            } else {
                // With no obj attached, handleUiMessage falls back to the generic send-failed
                // text.
                Message message = obtainUiMessage();
                message.what = 18;
                message.sendToTarget();
            }
        }
            break;
        case 2:
        {
            // Fields are read when message 2 is handled, not when the button was tapped.
            String phone = phoneInput.getText().toString();
            String smsCode = smsCodeInput.getText().toString();
            String password = passwordInput.getText().toString();
            String realName = realNameInput.getText().toString();
            String identity = idNumberInput.getText().toString();
            long appId = SdkCore.getAppId();

            PhoneLoginRequest task = new PhoneLoginRequest();
            // The arguments are passed in the order phone, password, code, then the real-name
            // fields and app id.
            PhoneLoginRequest.PhoneLoginResult resp = task.execute(phone, password, smsCode, realName, identity, appId);
            Message message = new Message();
            // A null response is treated as a network failure and reported with the same code (20)
            // as a server rejection.
            if (resp != null) {
                if (resp.isSuccess()) {
                    User user = resp.getUser();
                    user.setPassword(password);
                    UserCache.setCurrentUser(user);
                    CoinCalculator.setPayModes(resp.getPayModes());
                    // User, pay modes and config are stored before 19 is posted, so they are in
                    // place when the login event is dispatched.
                    SdkUtils.saveConfigToCore(resp);
                    
                    // 注册成功
                    message.what = 19;
                    message.obj = user;
                } else {
                    // 注册失败
                    message.what = 20;
                    message.obj = resp.getMessage();
                }
            } else {
                message.what = 20;
                message.obj = getString(ResourceLookup.Str.cyRequestNetworkFailed);
            }
            sendUiMessage(message);
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Only the registration results (19, 20) restore the form; the SMS messages (17, 18, 21)
        // arrive while it is already visible. Message 17 falls to the default branch and leaves
        // the countdown running.
        if (msg.what == 19 || msg.what == 20) {
            scrollView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        switch (msg.what) {
            case 21:
                // The counter is decremented before display, so a fresh 60 shows "59" plus the
                // seconds text on the first tick.
                getSmsCodeButton.setText(--countdownSeconds + getString(ResourceLookup.Str.cySecond));
                // While 1 to 59 seconds remain, the button stays disabled and the next tick is
                // scheduled one second later. When the count reaches 0, the else branch runs.
                if (countdownSeconds > 0 && countdownSeconds < 60) {
                    getSmsCodeButton.setEnabled(false);
                    sendEmptyUiMessageDelayed(21, 1 * 1000);
                } else {
                    // The button is re-enabled and the counter reset to 60, so the next request
                    // again starts at 59.
                    getSmsCodeButton.setEnabled(true);
                    countdownSeconds = 60;
                    getSmsCodeButton.setText(getString(ResourceLookup.Str.cyGetAgain));
                }
                break;
            case 18:
                // Pending ticks are removed so the cancelled countdown cannot keep rewriting the
                // button text.
                removeUiMessages(21);
                getSmsCodeButton.setEnabled(true);
                countdownSeconds = 60;
                getSmsCodeButton.setText(getString(ResourceLookup.Str.cyGetAgain));
                // A String obj comes from the server's failure message; otherwise, as in the
                // null-result case, the generic failure text is shown.
                if (msg.obj != null && (msg.obj instanceof String)) {
                    ToastUtils.show((String) msg.obj);
                } else {
                    ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeFailedAndTryAgain));
                }
                break;
    
            case 19: {
                StringBuilder builder = new StringBuilder();
                // The coin line is appended only for a non-empty registerCoin. The whole string is
                // parsed with Html.fromHtml, so any markup in the resources shows up styled in the
                // toast.
                builder.append(getString(ResourceLookup.Str.cyRegisterSuccess));
                if (!TextUtils.isEmpty(SdkConfig.registerCoin)) {
                    builder.append(getString(ResourceLookup.Str.cyAccountReceiveCCoinNum, SdkConfig.registerCoin));
                }
                Spanned spanned = Html.fromHtml(builder.toString());
                ToastUtils.show(spanned);
                
                registeredUser = (User) msg.obj;
                Bundle extras = new Bundle();
                extras.putSerializable("extra_user", registeredUser);
                // The registration is announced as a login success, with the user under
                // "extra_user".
                EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_SUCCESS, extras);
                
                // The broadcast is sent before finish, so this screen closes after listeners are
                // told to return to the game.
                sendBroadcast(new Intent("com.zenlanor.sdk.action_back_to_game"));
                
                finish();
            }
            break;
            
            case 20: {
                // An empty or null message shows no toast, and the form keeps the user's entries.
                String tips = (String) msg.obj;
                if (!TextUtils.isEmpty(tips)) {
                    ToastUtils.show(tips);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onBackClick(View backButton) {
        // Closing does not cancel pending handler messages; the results of requests already sent
        // are still posted.
        finish();
    }

    private RelativeLayout advancedPanel;
    private EditText realNameInput;
    private EditText idNumberInput;
    private ImageView clearRealNameButton;
    private ImageView clearIdNumberButton;
    private TextView advancedToggle;
    private TextView switchToAccountLink;
    /**
     * Seconds left on the send-code button; 60 is the idle value that handleUiMessage restores
     * after a countdown ends or a send fails.
     */
    private int countdownSeconds = 60;
    
}
