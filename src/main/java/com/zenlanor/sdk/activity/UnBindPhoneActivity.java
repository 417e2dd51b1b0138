/*
 * Implements phone unbinding, which is confirmed by an SMS code. Clicks on the get-code link and
 * the confirm button post background messages 32 and 33. Message 32 starts the countdown (UI 16)
 * and sends the SMS, replying 18 on success or 19 on failure. Message 33 shows the progress dialog
 * (UI 17) and verifies the code, replying 20 or 21. Success clears the bound number on the stored
 * user, broadcasts a state-change intent and closes the screen. countdownSeconds is shared by the
 * countdown and failure handling. A per-key remaining-send counter in SendCountManager gates new
 * requests and is reduced after each successful send.
 */
package com.zenlanor.sdk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.BaseCommonTitleFragmentActivity;
import com.zenlanor.sdk.data.SendCountManager;
import com.zenlanor.sdk.request.PhoneSmsVerifyRequest;
import com.zenlanor.sdk.request.SendSmsRequest;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;

/**
 * 解除绑定手机.
 */
public class UnBindPhoneActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {

    /** 用户名. */
    private TextView accountView;
    /** 手机号. */
    private TextView mobileView;
    /** 获取验证码按钮. */
    private TextView getCodeButton;
    /** 验证码输入框. */
    private EditText checkCodeInput;
    /** 解除绑定按钮. */
    private Button unbindButton;
    /** 显示操作提示. */
    private ProgressDialog progressDialog;
    /** 当前还剩余的发送验证码次数. */
    private TextView remainingTimesView;
    /** 获取验证码倒计时. */
    private int countdownSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourceLookup.Layout.cyActivityUnbindPhone);
        
        // 为功能页面设置标题
        setTitleText(getString(ResourceLookup.Str.cyUnbindedPhone));
        // 查找视图
        findViews();
        initViews();
    }

    /**
     * 绑定视图.
     */
    private void findViews() {
        accountView = (TextView) findViewById(ResourceLookup.Id.cyTvUsername);
        mobileView = (TextView) findViewById(ResourceLookup.Id.cyTvPhone);
        getCodeButton = (TextView) findViewById(ResourceLookup.Id.cyTvGetcaptcha);
        checkCodeInput = (EditText) findViewById(ResourceLookup.Id.cyEtCaptchanum);
        unbindButton = (Button) findViewById(ResourceLookup.Id.cyBtnOk);
        remainingTimesView = (TextView) findViewById(ResourceLookup.Id.cyTvSmsRemainTime);
    }

    /**
     * Account and phone labels come from the session when logged in, otherwise from cached values;
     * the same source rule is applied again in handleBackgroundMessage.
     */
    private void initViews() {
        getCodeButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        
        if (UserCache.isLoggedIn()) {
            accountView.setText(UserCache.getUserName());
            mobileView.setText(UserCache.getBindPhoneNum());
            
        } else {
            accountView.setText(UserCache.getCachedUserName());
            mobileView.setText(UserCache.getCachedBindPhoneNum());
        }
        
        // One dialog is created here and reused: UI message 17 shows it, and 20 or 21 dismiss it.
        progressDialog = new ProgressDialog(UnBindPhoneActivity.this);
        // 请稍候
        progressDialog.setMessage(getString(ResourceLookup.Str.cyWaitingForMoment));
    }

    @Override
    public void onClick(View onClickView) {
        // Clicks are told apart by view id; clicks from views with any other id are ignored.
        if (onClickView.getId() == ResourceLookup.Id.cyTvGetcaptcha) { // 获取验证码
            // 检查网络状态
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // 网络异常，请检查网络连接状态
                ToastUtils.show(getString(ResourceLookup.Str.cyCheckYourNetwork));
                
            } else if (SendCountManager.getInstance().getCount(3) <= 0) {
                // When the stored count for key 3 is zero or below, no request is sent and the
                // toast reports a remaining balance of 0.
                ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndBalanceNum, 0));
            } else {
                hideSoftInput(UnBindPhoneActivity.this);
                // 发送验证码
                getCodeButton.setEnabled(false);
                // The button stays disabled until the countdown reaches its end or a failure (code
                // 19) re-enables it.
                sendEmptyBackgroundMessage(32);
            }
            
        } else if (onClickView.getId() == ResourceLookup.Id.cyBtnOk) { // 解绑
            hideSoftInput(UnBindPhoneActivity.this);
            
            // 检查网络状态
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // 网络异常，请检查网络连接状态
                ToastUtils.show(getString(ResourceLookup.Str.cyCheckYourNetwork));
                
            } else if (TextUtils.isEmpty(checkCodeInput.getText().toString().trim())) {
                // 请输入验证码
                ToastUtils.show(getString(ResourceLookup.Str.cyInputYourAuthcode));
                
            } else {
                // Only a non-empty trimmed code is required here; the code itself is checked by
                // the server in message 33.
                sendEmptyBackgroundMessage(33);
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        
        switch (msg.what) {
            // 更新获取验证码按钮
            case 16:
                // The current value is shown and then decremented. Starting at 60, the text runs
                // "60秒" down to "1秒", with one UI message 16 each second.
                getCodeButton.setText(countdownSeconds-- + "秒");
                
                // After "1秒" the counter becomes 0, so the else branch re-enables the button,
                // resets the counter to 60 and shows the "get again" label.
                if (countdownSeconds > 0 && countdownSeconds < 60) {
                    getCodeButton.setEnabled(false);
                    sendEmptyUiMessageDelayed(16, 1000);
                    
                } else {
                    getCodeButton.setEnabled(true);
                    countdownSeconds = 60;
                    // 重新获取
                    getCodeButton.setText(getString(ResourceLookup.Str.cyGetAgain));
                }
                break;
            
            // 获取验证码失败
            case 19:
                // Pending countdown ticks are removed so a failed send stops the timer at once and
                // does not later overwrite the "get again" label.
                removeUiMessages(16);
                getCodeButton.setEnabled(true);
                countdownSeconds = 60;
                getCodeButton.setText(getString(ResourceLookup.Str.cyGetAgain));
                
                // A server-supplied text is preferred; an empty message (code 19 with no obj)
                // falls back to the generic send-failure hint.
                if (msg.obj != null && msg.obj instanceof String) {
                    ToastUtils.show((String) msg.obj);
                    
                } else {
                    // 提示 获取验证码失败，请稍候尝试
                    ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeFailedAndTryAgain));
                }
                break;
            
            // 发送短信验证码成功
            case 18: {
                ToastUtils.show(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndWaitSms));
                remainingTimesView.setVisibility(View.VISIBLE);
                
                // The remaining count is reduced only after a confirmed send: a stored 5 is shown
                // and saved as 4.
                int numbers = SendCountManager.getInstance().getCount(3);
                numbers = numbers - 1;
                remainingTimesView.setText(getString(ResourceLookup.Str.cySendAuthcodeSuccessAndBalanceNum, numbers));
                
                SendCountManager.getInstance().setCount(3, numbers);
                break;
            }
            
            // 正在解绑
            case 17:
                progressDialog.show();
                break;
            
            // 解绑成功
            case 20:
                progressDialog.dismiss();
                // 提示解绑成功
                ToastUtils.show(getString(ResourceLookup.Str.cyHasUnbindedPhone));
                User user = null;
                if (UserCache.isLoggedIn()) {
                    user = UserCache.getCurrentUser();
                    
                } else {
                    user = UserCache.getCachedUser();
                }
                
                // The bound number is cleared on whichever user object matched the login state and
                // saved; with no user, only the broadcast below happens.
                if (user != null) {
                    user.setBindPhoneNum("");
                    UserFileStore.saveUser(user);
                }
                
                // Receivers registered for this action are told the binding changed before the
                // screen closes.
                Intent intent = new Intent("com.zenlanor.sdk.action_bind_phone_state_change");
                sendBroadcast(intent);
                
                finish();
                break;
            
            // 解绑失败
            case 21:
                progressDialog.dismiss();
                // An empty or missing server message falls back to the network-failure text.
                if (msg.obj != null && msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                    ToastUtils.show((String) msg.obj);
                } else {
                    ToastUtils.show(getString(ResourceLookup.Str.cyRequestNetworkFailed));
                }
                break;
            
            default:
                break;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        // The base handler runs first for every message, before the credentials and code are read.
        super.handleBackgroundMessage(msg);
        String userName = "";
        String password = "";
        String phoneNumber = "";
        if (UserCache.isLoggedIn()) {
            userName = UserCache.getUserName();
            password = UserCache.getPassword();
            phoneNumber = UserCache.getBindPhoneNum();
            
        } else {
            userName = UserCache.getCachedUserName();
            password = UserCache.getCachedPassword();
            phoneNumber = UserCache.getCachedBindPhoneNum();
        }
        
        // The code is read for every message but is only used by the unbind request in case 33.
        String vcode = checkCodeInput.getText().toString().trim();
        
        switch (msg.what) {
            // 发送短信请求
            case 32:
                // The countdown starts before the SMS request returns; code 19 cancels it if the
                // send fails.
                sendEmptyUiMessage(16);
                // The value 4 is passed unchanged as the third request argument together with the
                // user name and bound phone.
                SendSmsRequest.SendSmsResult sendResult = new SendSmsRequest().execute(userName, phoneNumber, 4);
                if (sendResult != null) {
                    if (sendResult.isSuccess()) {
                        // 发送成功
                        sendEmptyUiMessage(18);
                    } else {
                        // The failure reply carries the server message, which handleUiMessage
                        // shows instead of the generic hint.
                        Message obtainMessage = obtainUiMessage();
                        obtainMessage.what = 19;
                        obtainMessage.obj = sendResult.getMessage();
                        obtainMessage.sendToTarget();
                    }
                    
                } else {
                    sendEmptyUiMessage(19);
                }
                break;
            
            case 33:// 解绑
                // The progress dialog is requested before the blocking verify call, so it is
                // visible while waiting.
                sendEmptyUiMessage(17);
                PhoneSmsVerifyRequest phoneVerifyRequest = new PhoneSmsVerifyRequest();
                PhoneSmsVerifyRequest.PhoneSmsVerifyResult verifyResult = phoneVerifyRequest.execute(userName, password, phoneNumber, vcode);
                if (verifyResult != null) {
                    Message obtainMessage = obtainUiMessage();
                    if (verifyResult.isSuccess()) {
                        // 解绑成功
                        obtainMessage.what = 20;
                        
                    } else {
                        // 解绑失败
                        obtainMessage.what = 21;
                        obtainMessage.obj = verifyResult.getMessage();
                    }
                    obtainMessage.sendToTarget();
                    
                } else {
                    // A null result sends code 21 with no text, which handleUiMessage turns into
                    // the network-failure toast.
                    sendEmptyUiMessage(21);
                }
                break;
            
            default:
                break;
        }
    }
}
