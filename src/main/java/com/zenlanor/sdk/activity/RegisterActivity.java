/*
 * Account-and-password registration screen: initViews wires the input fields, their clear icons,
 * the optional real-name panel and the agreement link, and onRegisterClicked allows a submit only
 * when the agreement box is ticked, the network is available and every field check passes. A
 * passing submit hides the form behind the loading view and posts background message 1. Its
 * handler reads the fields, calls Register, and caches the returned user, pay modes and config
 * before posting 2 (success) or 3 (failure) to the UI handler. The UI handler restores the form;
 * on success it announces the login event, broadcasts the return-to-game action and closes the
 * screen, and on failure it toasts the server or network message.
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
import com.zenlanor.sdk.request.Register;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.sdk.widget.LoadingView;
import com.zenlanor.session.UserCache;

/**
 * 账号注册页
 */
public class RegisterActivity extends BaseCommonTitleFragmentActivity {

    private EditText usernameInput;
    private ImageView clearUsernameButton;
    /**
     * Visible only while the most recent validateUsername call failed; validatePassword toggles
     * passwordError the same way.
     */
    private TextView usernameError;
    private EditText passwordInput;
    private ImageView clearPasswordButton;
    private TextView passwordError;
    private Button registerButton;
    private ScrollView scrollView;
    private LoadingView loadingView;
    private TextView licenseLink;
    private CheckBox agreeCheckBox;
    
    private View headerView;
    /**
     * Set from the success message in handleUiMessage just before it is put into the login event's
     * extras.
     */
    private User registeredUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there looks up ids
        // in this layout and would return null without it.
        setContentView(ResourceLookup.Layout.cyActivityRegisterByAccount);
        setTitleText(getString(ResourceLookup.Str.cyAccountRegister));
        initViews();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(ResourceLookup.Id.cyLayoutScrollview);
        // For platform value 0 the form is inset on both sides by 90 dp, converted to pixels with
        // the screen density, e.g. 90 × 2.0 = 180 px on a density-2 screen.
        if (SdkCore.getPlatform() == 0) {
            int margin = (int) (90 * getResources().getDisplayMetrics().density);
            scrollView.setPadding(margin, 0, margin, 0);
        }

        headerView = findViewById(ResourceLookup.Id.cyHiddenView);
        loadingView = (LoadingView) findViewById(ResourceLookup.Id.cyLoading);
        // This text is shown only while startRegister has the loading view up.
        loadingView.setText(getString(ResourceLookup.Str.cyRegisteringAndWait));
        
        agreeCheckBox = (CheckBox) findViewById(ResourceLookup.Id.cyAgreeServiceLicense);
        licenseLink = (TextView) findViewById(ResourceLookup.Id.cyAgreeServiceLicenseText);

        licenseLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicenseDialog();
            }
        });
        
        usernameInput = (EditText) findViewById(ResourceLookup.Id.cyLoginUsername);
        clearUsernameButton = (ImageView) findViewById(ResourceLookup.Id.cyLoginUsernameClear);

        // Each text field gets a watcher that shows its clear icon only while the field holds
        // text. Tapping the icon sets empty text, which fires the watcher again and hides the
        // icon.
        usernameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearUsernameButton.setVisibility(View.INVISIBLE);
                } else {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });

        clearUsernameButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                usernameInput.setText("");
            }
        });

        usernameError = (TextView) findViewById(ResourceLookup.Id.cyRegisterAccountTips);

        passwordInput = (EditText) findViewById(ResourceLookup.Id.cyLoginPassword);
        clearPasswordButton = (ImageView) findViewById(ResourceLookup.Id.cyLoginPasswordClear);

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });

        clearPasswordButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        advancedToggle = (TextView) findViewById(ResourceLookup.Id.cySubmitUserinfoTips);
        advancedPanel = (RelativeLayout) findViewById(ResourceLookup.Id.cyLayoutUserInfo);
        realNameInput = (EditText) findViewById(ResourceLookup.Id.cyChineseUsername);
        // These watchers use clearRealNameButton and clearIdNumberButton, which are assigned a few
        // lines below. That works because a watcher only runs on a later text change, after
        // initViews has returned.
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
            advancedToggle.setVisibility(View.VISIBLE);
            advancedToggle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // For any nonzero setting the underlined toggle flips the panel between VISIBLE and
            // GONE, so the user can still hide it even when the fields are required.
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

            // Only with 2 does the panel start open; other nonzero values keep the layout's
            // initial visibility until the toggle is tapped.
            if (SdkConfig.realNameAuthReg == 2) {
                advancedPanel.setVisibility(View.VISIBLE);
            }
        } else {
            // With 0 the toggle is hidden, and validateRealName treats the fields as optional
            // because the setting is not 2.
            advancedToggle.setVisibility(View.GONE);
        }
        passwordError = (TextView) findViewById(ResourceLookup.Id.cyRegisterTips);

        registerButton = (Button) findViewById(ResourceLookup.Id.cySummitRegisterButton);
        registerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onRegisterClicked();
            }
        });
        
        //切换到手机注册
        switchToPhoneLink = (TextView) findViewById(ResourceLookup.Id.cyTvPhoneRegister);
        switchToPhoneLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone screen is started and this one finished, so going back and forth
                // between the two never stacks copies.
                startActivity(new Intent(RegisterActivity.this, RegisterByPhoneActivity.class));
                finish();
            }
        });
    }

    private void showLicenseDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        // The agreement text is read from a raw resource on every tap, so each tap builds a fresh
        // dialog.
        String license = ResourceUtil.getFileFromRaw(context, ResourceLookup.Raw.cyLicense);
        dialog.setTitle(getString(ResourceLookup.Str.cyUserAgreement));
        // Every '|' in the raw text becomes a line break before it is shown.
        dialog.setMessage(license.replace("|", "\n"));
        dialog.setSizePercent(0.8D, 0.8D);
        dialog.setGravity(Gravity.LEFT);
        // Only the OK button is offered, and it simply dismisses the dialog; the checkbox state is
        // not touched.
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

    private boolean validateInputs() {
        // The && chain stops at the first failure, so only that check updates its error view or
        // toast. For example, a bad username shows usernameError and leaves passwordError in its
        // earlier state.
        return validateUsername() && validatePassword() && validateRealName();
    }

    private boolean validateUsername() {
        // The trimmed value is checked, which is the same trimmed value that
        // handleBackgroundMessage sends.
        String username = usernameInput.getText().toString().trim();

        boolean isValid = false;

        if (SdkUtils.isValidUserName(username)) {
            usernameError.setVisibility(View.GONE);
            isValid = true;
        } else {
            usernameError.setVisibility(View.VISIBLE);
            // Only the username check moves focus to its field on failure.
            usernameInput.requestFocus();
        }

        return isValid;
    }

    private boolean validatePassword() {
        // The password is checked exactly as typed; handleBackgroundMessage trims it before
        // sending.
        String password = passwordInput.getText().toString();

        boolean isValid = false;

        if (SdkUtils.isValidPassword(password)) {
            passwordError.setVisibility(View.GONE);
            isValid = true;
        } else {
            passwordError.setVisibility(View.VISIBLE);
        }

        return isValid;
    }

    private boolean validateRealName() {
        String chineseName = realNameInput.getText().toString();
        String identity = idNumberInput.getText().toString();

        // Starts valid, so the fields pass unless one of the branches below finds a gap.
        boolean isValid = true;

        // When not mandatory, both fields empty is valid, but filling only one of them fails. For
        // example, an ID number with no name gives the name toast, and a name with no ID number
        // gives the ID toast.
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
            // Mandatory mode (2): the name is checked first, so with both fields empty only the
            // name toast appears.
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
        // The keyboard is hidden first, so it does not cover the toast or the loading view.
        hideSoftInput(this);
        
        // The agreement and network checks come before field validation, so their toasts take
        // priority and no field errors are shown while either check fails.
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.show(getString(ResourceLookup.Str.cyAgreeToCheckUserAgreement));
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(getString(ResourceLookup.Str.cyCheckYourNetwork));
            return;
        }

        if (validateInputs()) {
            startRegister();
        }
    }

    private void startRegister() {
        // The form stays hidden until handleUiMessage restores it, which it does for every result
        // message.
        scrollView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // 后台注册
        sendEmptyBackgroundMessage(1);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Fields are read when message 1 is handled, not when the button was tapped.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String realName = realNameInput.getText().toString();
                String identity = idNumberInput.getText().toString();
                long appId = SdkCore.getAppId();

                Message message = new Message();
                Register task = new Register();
                // The password passed here is trimmed while validation checked the untrimmed text.
                Register.RegisterResult result = task.register(username, password, realName, identity, appId);
                // A null result is reported as a network failure, with the same message code (3)
                // as a server-side rejection.
                if (result != null) {
                    if (result.isSuccess()) {
                        User user = result.getUser();
                        // The cached user carries the trimmed password that was sent.
                        user.setPassword(password);
                        UserCache.setCurrentUser(user);
                        CoinCalculator.setPayModes(result.getPayModes());
                        // Cache, pay modes and config are all stored before the success message is
                        // posted, so they are in place when handleUiMessage dispatches the login
                        // event.
                        SdkUtils.saveConfigToCore(result);
                        
                        // 注册成功
                        message.what = 2;
                        message.obj = user;
                    } else {
                        // 注册失败
                        message.what = 3;
                        message.obj = result.getMessage();
                    }
                } else {
                    message.what = 3;
                    message.obj = getString(ResourceLookup.Str.cyRequestNetworkFailed);
                }
                
                // The reply goes to handleUiMessage, which alone touches the views after the
                // request.
                sendUiMessage(message);
            }
            break;

            default:
            break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The form is restored before the switch for any message code, so even a failure leaves
        // the typed values visible for correction.
        scrollView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        switch (msg.what) {
            case 2: {
                StringBuilder builder = new StringBuilder();
                builder.append(getString(ResourceLookup.Str.cyRegisterSuccess));
                // The coin line is appended only when registerCoin is non-empty. The combined
                // string goes through Html.fromHtml, so markup in either resource is rendered in
                // the toast.
                if (!TextUtils.isEmpty(SdkConfig.registerCoin)) {
                    builder.append(getString(ResourceLookup.Str.cyAccountReceiveCCoinNum, SdkConfig.registerCoin));
                }
                Spanned spanned = Html.fromHtml(builder.toString());
                ToastUtils.show(spanned);
                
                registeredUser = (User) msg.obj;
                Bundle extras = new Bundle();
                extras.putSerializable("extra_user", registeredUser);
                // Registration is reported to listeners as a login success, with the user stored
                // under "extra_user".
                EventDispatcher.dispatchEvent(SDKEventCode.CODE_LOGIN_SUCCESS, extras);
                
                // The return-to-game broadcast is sent before finish, so this screen closes after
                // its listeners have been notified.
                sendBroadcast(new Intent("com.zenlanor.sdk.action_back_to_game"));
                
                finish();
            }
            break;
            
            case 3: {
                // An empty or null message shows no toast; the form is simply left as it was.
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
        // The back button only closes this screen; a registration in progress still posts its
        // result to the handlers.
        finish();
    }

    /**
     * Fields for the real-name panel and the switch link are assigned in initViews like the fields
     * at the top of the class.
     */
    private RelativeLayout advancedPanel;
    private EditText realNameInput;
    private EditText idNumberInput;
    private ImageView clearRealNameButton;
    private ImageView clearIdNumberButton;
    private TextView advancedToggle;
    private TextView switchToPhoneLink;
    
}
