/*
 * Implements a real-name binding screen: it looks up the account's existing identity record when
 * it opens, and lets the user submit a name and an ID number. Background message 1 runs
 * RealNameQuery. Only a successful result is forwarded as UI message 17, which fills the fields
 * and locks them when the state is 1. The submit button checks that both fields are non-empty,
 * hides the form, and posts background message 2. That message runs IdentityVerifyRequest and
 * replies with code 18 (success, screen closes) or 19 (failure text). Both background steps use
 * the same credentials, taken from the logged-in session or otherwise from the cached account.
 */
package com.zenlanor.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zenlanor.sdk.base.BaseCommonTitleFragmentActivity;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.request.IdentityVerifyRequest;
import com.zenlanor.sdk.request.RealNameQuery;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.widget.LoadingView;
import com.zenlanor.session.UserCache;

/**
 * 提交用户信息.
 */
public class SubmitUserInfoActivity extends BaseCommonTitleFragmentActivity {

    /** 滚动视图. */
    private ScrollView scrollView;
    /** 加载进度Loading视图. */
    private LoadingView loadingView;
    /** 用户名输入框. */
    private EditText nameInput;
    /** 清除用户名按钮. */
    private ImageView clearNameButton;
    /** 身份证输入框. */
    private EditText identityInput;
    /** 清除用户身份证按钮. */
    private ImageView clearIdentityButton;
    /** 绑定按钮. */
    private Button submitButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourceLookup.Layout.cyActivitySubmitUserinfo);

        setTitleText(getString(ResourceLookup.Str.cyBindUserIdentity));
        // 初始化视图
        initViews();
    }

    /**
     * 初始化视图.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(ResourceLookup.Id.cyLayoutScrollview);
        
        // Extra side padding is applied only when the platform value is 0. The value 90 is in dp
        // and is converted with the screen density, so a density of 2.0 gives 180 pixels on each
        // side.
        if (SdkCore.getPlatform() == 0) {
            // 横屏模式，水平间距更大
            int paddingHorizontal = (int) (90 * getResources().getDisplayMetrics().density);
            scrollView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        }
        
        loadingView = (LoadingView) findViewById(ResourceLookup.Id.cyLoading);
        loadingView.setText(getString(ResourceLookup.Str.cyOperatingAndWaitMoment));
        
        nameInput = (EditText) findViewById(ResourceLookup.Id.cyChineseUsername);
        clearNameButton = (ImageView) findViewById(ResourceLookup.Id.cyChineseUsernameClear);
        // The clear icon tracks the field contents: it is shown whenever the text is non-empty and
        // hidden (space still reserved) when empty.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearNameButton.setVisibility(View.INVISIBLE);
                } else {
                    clearNameButton.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above with an empty value, which hides the
                // clear icon again.
                nameInput.setText("");
            }
        });
        
        identityInput = (EditText) findViewById(ResourceLookup.Id.cyUserIdentity);
        clearIdentityButton = (ImageView) findViewById(ResourceLookup.Id.cyUserIdentityClear);
        identityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearIdentityButton.setVisibility(View.INVISIBLE);
                } else {
                    clearIdentityButton.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        clearIdentityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identityInput.setText("");
            }
        });
        
        submitButton = (Button) findViewById(ResourceLookup.Id.cyBtnSummit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input has already produced a toast in checkInput, so the form stays
                // visible and nothing is sent.
                if (!checkInput()) {
                    return;
                }
                
                // The form is hidden before the request is posted; every handleUiMessage call
                // makes it visible again.
                scrollView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                
                // 提交实名认证
                sendEmptyBackgroundMessage(2);
            }
        });
        //查询实名认证状态——是否已通过认证
        sendEmptyBackgroundMessage(1);
    }

    /**
     * 检查用户输入.
     * 
     * @return 只有当用户的输入是合法时才返回<code>true</code>, 否则返回<code>false</code>
     */
    private boolean checkInput() {
        String userChineseName = nameInput.getText().toString();
        String userIdentity = identityInput.getText().toString();
        
        // Only emptiness is checked, with the name tested before the ID number; just the first
        // missing field is reported, and no format rule is applied to either value.
        if (TextUtils.isEmpty(userChineseName)) {
            showToast(ResourceLookup.Str.cyEnterUserNameTips);
            return false;
            
        } else if (TextUtils.isEmpty(userIdentity)) {
            showToast(ResourceLookup.Str.cyEnterUserIdentityTips);
            return false;
        }
        
        return true;
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The form is restored for every UI message; a failed status query sends no UI message, so
        // nothing on screen changes after it.
        scrollView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        
        switch (msg.what) {
            
            case 17:{
                //查询实名认证状态成功，填充页面
                RealNameQuery.RealNameQueryResult result = (RealNameQuery.RealNameQueryResult) msg.obj;
                // Server values are copied into both fields even when not yet verified, so a
                // partly filled record can be completed and resubmitted.
                if (result != null) {
                    nameInput.setText(result.getName());
                    identityInput.setText(result.getIdcard());
                    // State 1 locks both fields, removes the clear icons and disables submit with
                    // a completed-status label; any other state leaves the form editable.
                    if (result.getState() == 1) {
                        nameInput.setEnabled(false);
                        clearNameButton.setVisibility(View.GONE);
                        identityInput.setEnabled(false);
                        clearIdentityButton.setVisibility(View.GONE);
                        submitButton.setText(ResourceLookup.Str.cySubmitUserinfoOkTips);
                        submitButton.setEnabled(false);
                    }
                }
                break;
            }
        
            // 提示绑定成功
            case 18:
                showToast(ResourceLookup.Str.cySubmitSuccess);
                finish();
                break;
            
            // 提示绑定失败
            case 19:
                // obj is either the server's failure message or the network-failure string set in
                // handleBackgroundMessage, so it is always a String for code 19.
                String msgString = (String) msg.obj;
                showToast(msgString);
                break;
                
            default:
                break;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        String userName = "";
        String password = "";
        // Credentials come from the active session when logged in, otherwise from the cached
        // account; both branches run for every message, including ones the switch ignores.
        if (UserCache.isLoggedIn()) {
            userName = UserCache.getUserName();
            password = UserCache.getPassword();
        } else {
            userName = UserCache.getCachedUserName();
            password = UserCache.getCachedPassword();
        }
        
        switch (msg.what) {
            //查询实名认证状态
            case 1:{
                RealNameQuery realNameQuery = new RealNameQuery();
                RealNameQuery.RealNameQueryResult result = realNameQuery.queryRealName(userName, password);
                // A null or unsuccessful query sends no UI message, so the fields stay empty and
                // editable and the user can still submit.
                if (result != null && result.isSuccess()) {
                    Message message = obtainUiMessage();
                    message.what = 17;
                    message.obj = result;
                    sendUiMessage(message);
                }
                break;
            }
            //提交实名认证
            case 2:{
                // 调用网络请求，提交实名认证，根据返回结果发送ui message
                String userChineseName = nameInput.getText().toString();
                String userIdentity = identityInput.getText().toString();
                SdkCore.getAppId();
                Message message = new Message();
                IdentityVerifyRequest request = new IdentityVerifyRequest();
                // The name and ID number are read from the views at the time this message is
                // handled and sent along with the chosen credentials.
                IdentityVerifyRequest.IdentityVerifyResult verifyResult = request.execute(userName, password, userChineseName, userIdentity);
                // A null result counts as a network failure and uses the local network-failure
                // text; a non-null failure passes on the server's message.
                if (verifyResult != null) {
                    if (verifyResult.isSuccess()) {
                        message.what = 18;
                    } else {
                        message.what = 19;
                        message.obj = verifyResult.getMessage();
                    }
                } else {
                    message.what = 19;
                    message.obj = getString(ResourceLookup.Str.cyRequestNetworkFailed);
                }
                sendUiMessage(message);
                break;
            }
            
            default:
                break;
        }
    }
}
