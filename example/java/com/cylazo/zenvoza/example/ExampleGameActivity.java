package com.cylazo.zenvoza.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.sdk.api.AbsSDKConfig;
import com.zenlanor.sdk.api.ISDKEventHandler;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.api.RoleInfo;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.api.online.CYouSDK;

/**
 * The example game: calls CYouSDK.init with its app id and key, then the SDK's public calls behind plain buttons,
 * and prints every event it gets (on screen and to stdout).
 */
public class ExampleGameActivity extends Activity implements ISDKEventHandler {

    public static final long APP_ID = 1001;
    public static final String APP_KEY = "example-key";

    private TextView log;
    private int orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CYouSDK.init(getApplicationContext(), new AbsSDKConfig() {
            public long getAppId() {
                return APP_ID;
            }

            public String getAppKey() {
                return APP_KEY;
            }

            public int getOrientation() {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        }, this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "登录", v -> CYouSDK.invokeLogin(this));
        addButton(layout, "支付6元", v -> {
            PayInfo payInfo = new PayInfo();
            payInfo.setMoney(6);
            payInfo.setOrderId("game-order-" + (++orderNo));
            payInfo.setServerId("1");
            payInfo.setServerName("一区");
            payInfo.setRoleId("r1");
            payInfo.setRoleName("勇者");
            payInfo.setRoleLevel("1");
            CYouSDK.invokePayActivity(this, payInfo);
        });
        addButton(layout, "提交角色", v -> {
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId("r1");
            roleInfo.setRoleName("勇者");
            roleInfo.setRoleLevel("1");
            roleInfo.setServerId("1");
            roleInfo.setServerName("一区");
            CYouSDK.submitRoleInfo(roleInfo);
        });
        addButton(layout, "当前用户", v -> {
            User user = CYouSDK.isLogin() ? CYouSDK.getCurrentUser() : null;
            print(user == null ? "未登录" : "当前用户: " + user.getUserName() + " (" + user.getUserId() + ")");
        });
        addButton(layout, "退出", v -> CYouSDK.release(false));
        log = new TextView(this);
        layout.addView(log);
        setContentView(layout);
        print("CYouSDK " + CYouSDK.getVersionName() + " init, app id " + APP_ID);
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    @Override
    public void handleEvent(int eventCode, Bundle data) {
        StringBuilder b = new StringBuilder("event ").append(eventCode).append(":");
        if (data != null) {
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value instanceof User) {
                    User user = (User) value;
                    value = "User{userid=" + user.getUserId() + ", username=" + user.getUserName() + ", isauto="
                            + user.getIsAuto() + ", coin=" + user.getCoinNum() + "}";
                }
                b.append(' ').append(key).append('=').append(value);
            }
        }
        print(b.toString());
    }

    private void print(String line) {
        System.out.println("[game] " + line);
        log.append(line + "\n");
    }
}
