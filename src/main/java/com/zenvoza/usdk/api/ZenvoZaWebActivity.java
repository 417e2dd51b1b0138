package com.zenvoza.usdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenvoza.usdk.core.SdkDirectories;
import com.zenvoza.usdk.core.SdkState;
import com.zenvoza.usdk.core.WebViewManager;
import com.zenvoza.usdk.device.ResIds;
import com.zenvoza.usdk.device.ToastUtil;
import com.zenvoza.usdk.model.PushMsgInfo;
import com.zenvoza.usdk.plugin.PluginLoader;
import com.zenvoza.usdk.storage.SdkSettings;

/**
 * H5游戏壳的启动界面：加载渠道插件，在WebView中打开app字符串url指定的页面，
 * 页面通过JavaScript对象zenvoza调用SDK，SDK事件回调到页面
 */
public class ZenvoZaWebActivity extends Activity implements IEventHandler {

    private WebViewManager webViewManager;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkState.setAppContext(getApplicationContext());
        SdkState.setCurrentActivity(this);
        ResIds.setContext(getApplicationContext());
        SdkDirectories.ensureDirectories();
        SdkState.setSdkPlugin(PluginLoader.createSdkPlugin(this));

        webViewManager = new WebViewManager(this);
        webView = (WebView) webViewManager.createWebView(new JsBridge(this));
        setContentView(webView);
        requestStartInfo();
        loadUrl(getString(getResources().getIdentifier("url", "string", getPackageName())));
    }

    /**
     * 更新服务器列表，再显示没有显示过的消息
     */
    private void requestStartInfo() {
        SdkState.runInBackground(new Runnable() {
            @Override
            public void run() {
                SdkSettings settings = SdkSettings.getPrefs();
                ServerListApi.ServerListResponse serverList = new ServerListApi().requestServerList();
                if (serverList != null && serverList.isSuccess()) {
                    if (serverList.getUseDefault() == 1) {
                        settings.clearBaseInterfaceUrls();
                        settings.clearSdkInterfaceUrls();
                        settings.clearPushInterfaceUrls();
                    } else {
                        settings.setBaseInterfaceUrls(serverList.getBaseUrls());
                        settings.setSdkInterfaceUrls(serverList.getSdkUrls());
                        settings.setPushInterfaceUrls(serverList.getPushUrls());
                    }
                }
                MessageApi.MessageResponse messages = new MessageApi().requestMessages();
                if (messages != null && messages.isSuccess()) {
                    for (PushMsgInfo msg : new PushMsgInfo[] { messages.textMessage, messages.appPushMessage,
                            messages.updateMessage }) {
                        if (msg != null && !settings.hasPushMsgId(msg.msgId)) {
                            settings.addPushMsgId(msg.msgId);
                            ToastUtil.showLongToast(msg.title + "\n" + msg.content);
                        }
                    }
                }
            }
        });
    }

    public void loadUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void handleEvent(int eventId, Bundle data) {
        webViewManager.handleEvent(eventId, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkState.getSdkPlugin().onActivityResult(requestCode, resultCode, data);
    }
}
