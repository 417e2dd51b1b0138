package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvoza.usdk.api.TokenApi;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.core.EventDispatcher;
import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.device.ResIds;
import com.zenvoza.usdk.device.ToastUtil;
import com.zenvoza.usdk.storage.SdkSettings;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 没有配置渠道插件时使用的调试插件：测试账号的登录、注册界面和模拟支付界面
 */
public class DebugPlugin extends AbsSDKPlugin {

    public DebugPlugin(Context context) {
        super(context);
    }

    @Override
    public void login(final Activity activity) {
        final Dialog dialog = new Dialog(activity, ResIds.Style.cgxSdkDialog);
        dialog.setContentView(ResIds.Layout.dialogDebugLogin);
        final EditText etUsername = (EditText) dialog.findViewById(ResIds.Id.etUsername);
        final EditText etPassword = (EditText) dialog.findViewById(ResIds.Id.etPassword);
        dialog.findViewById(ResIds.Id.tvUseTestAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUsername.setText(SdkSettings.getPrefs().getDebugUserName());
                etPassword.setText(SdkSettings.getPrefs().getDebugUserPwd());
            }
        });
        dialog.findViewById(ResIds.Id.tvGotoRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRegister(activity);
            }
        });
        dialog.findViewById(ResIds.Id.commonDialogBtnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestToken(dialog, 101, etUsername.getText().toString(), etPassword.getText().toString());
            }
        });
        dialog.show();
    }

    private void showRegister(final Activity activity) {
        final Dialog dialog = new Dialog(activity, ResIds.Style.cgxSdkDialog);
        dialog.setContentView(ResIds.Layout.dialogDebugRegister);
        final EditText etUsername = (EditText) dialog.findViewById(ResIds.Id.etUsername);
        final EditText etPassword = (EditText) dialog.findViewById(ResIds.Id.etPassword);
        dialog.findViewById(ResIds.Id.tvGotoLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                login(activity);
            }
        });
        dialog.findViewById(ResIds.Id.commonDialogBtnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestToken(dialog, 102, etUsername.getText().toString(), etPassword.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * 登录(101)或注册(102)，成功后保存为测试账号并发出登录成功事件
     */
    private void requestToken(final Dialog dialog, final int cmd, final String userName, final String password) {
        SdkState.runInBackground(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, Object> data = new Hashtable<String, Object>();
                data.put("cmd", cmd);
                data.put("username", userName);
                data.put("password", password);
                TokenApi.TokenResponse resp = new TokenApi().requestToken(data);
                if (resp == null) {
                    ToastUtil.showToast("网络异常，请稍后再试");
                    return;
                }
                try {
                    JSONObject result = new JSONArray(resp.getResponseJson()).getJSONObject(0);
                    if (result.getInt("code") != 1) {
                        ToastUtil.showToast(result.getString("message"));
                        return;
                    }
                    JSONObject user = result.getJSONObject("data");
                    SdkSettings.getPrefs().setDebugUserName(userName);
                    SdkSettings.getPrefs().setDebugUserPwd(password);
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_user", new UserInfo(user.getString("userid"), user.getString("token")));
                    EventDispatcher.sendEvent(17, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        EventDispatcher.sendEvent(23, null);
    }

    @Override
    public void pay(Activity activity, PayResponse order, final String outOrderId, int money) {
        final Dialog dialog = new Dialog(activity, ResIds.Style.cgxSdkDialog);
        dialog.setContentView(ResIds.Layout.dialogDebugPay);
        ((TextView) dialog.findViewById(ResIds.Id.tvMoney)).setText(String.valueOf(money));
        ((TextView) dialog.findViewById(ResIds.Id.tvPayIntro)).setText(order.getOrderId());
        dialog.findViewById(ResIds.Id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("key_out_order_id", outOrderId);
                EventDispatcher.sendEvent(20, bundle);
            }
        });
        dialog.findViewById(ResIds.Id.commonDialogBtnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                EventDispatcher.sendEvent(22, null);
            }
        });
        dialog.show();
    }
}
