/*
 * Shows a payment page in a WebView and reports the result through the static syfResultListener.
 * The page comes from the Intent's "url" extra, and the title bar is styled from its
 * "barStyleInfo" extra. onCreate builds the layout, views, data and listeners in that order. Each
 * navigation goes through CustomViewClient to shouldOverrideUrlLoadingPay: WeChat and Alipay
 * schemes are handed to external apps, a "resultCode=200" URL reports success, and a
 * "shuyufuCloseFlag=1" URL reports cancel, the last two also finishing the activity. The back icon
 * reports cancel, while the hardware back key first steps back through the web history.
 */
package com.melvetec.wappay.wap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetec.wappay.interfaces.ISyfPayListener;
import com.melvetec.wappay.utils.ResUtils;
import com.melvetec.wappay.utils.StringUtils;

import java.util.Map;

public class SyfPayActivity extends Activity {
   
   private RelativeLayout mRelativeLayout;
   private ImageView      mBackIv;
   private TextView       mTitleTv;
   private WebView        mWebView;
   private WebSettings    mWebSettings;
   private final String     WEIXIN   = "weixin://";
   private final String     ZHIFUBAO = "alipay://";
   private final String     ZHIFUBAO_S = "alipays://";
   /**
    * Static, so it must be assigned before the activity starts. While it is null, initData loads
    * no page and no result callbacks fire.
    */
   public static ISyfPayListener syfResultListener;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Window features must be requested before any content is set, so this runs ahead of
      // setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      setContentView(getLayoutId());
      initView();
      initData();
      initClickListener();
   }
   
   protected int getLayoutId() {
      return ResUtils.layout(this, "wappay_layout");
   }
   
   protected void initView() {
      mRelativeLayout = (RelativeLayout) findViewById(ResUtils.id(this, "rl_title"));
      mBackIv = (ImageView) findViewById(ResUtils.id(this, "syf_back"));
      mTitleTv = (TextView) findViewById(ResUtils.id(this, "syf_title"));
      mWebView = (WebView) findViewById(ResUtils.id(this, "syf_web"));
      // Installing this client routes every link the page follows through
      // shouldOverrideUrlLoadingPay.
      mWebView.setWebViewClient(new CustomViewClient());
      mWebView.setWebChromeClient(new CustomChromeClient());
      mWebSettings = mWebView.getSettings();
      mWebSettings.setJavaScriptEnabled(true);// 设置支持JS脚本
      mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()
      mWebSettings.setLoadsImagesAutomatically(true);// 设置自动加载图片
      mWebSettings.setBlockNetworkImage(false);// 设置网页是否加载图片
      mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 优先网页单列布局显示
   }
   
   protected void initData() {
      // This is null when no extra was passed, and initBarStyle then leaves the layout's defaults.
      // The back bitmap always arrives null here because its field is transient.
      BarStyleInfo barStyleInfo = (BarStyleInfo) getIntent().getSerializableExtra("barStyleInfo");
      initBarStyle(barStyleInfo);
      String url = StringUtils.toString(getIntent().getStringExtra("url"));
      if (syfResultListener != null) {
         loadUrl(mWebView, url, null);
      }
   }
   
   protected void initClickListener() {
      mBackIv.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            if (syfResultListener != null) {
               syfResultListener.onPayCancel();
            }
            finish();
         }
      });
      goBackListener();
   }
   private void initBarStyle(BarStyleInfo barStyleInfo) {
      // 初始化 BarStyle 样式
      if (barStyleInfo != null) {
         mTitleTv.setText(StringUtils.toString(barStyleInfo.getTitleContent()));
         mTitleTv.setTextSize(barStyleInfo.getTitleSize());
         mTitleTv.setTextColor(barStyleInfo.getTitleColor());
         // The bitmap takes priority over the resource ID. The resource is set as the view's
         // background, not as its image.
         if (barStyleInfo.getBackBitmap() != null) {
            mBackIv.setImageBitmap(barStyleInfo.getBackBitmap());
         } else if (barStyleInfo.getBackResId() > 0) {
            mBackIv.setBackgroundResource(barStyleInfo.getBackResId());
         }
         if (barStyleInfo.getBarBackgroundResId() > 0) {
            mRelativeLayout.setBackgroundResource(barStyleInfo.getBarBackgroundResId());
         }
         if(barStyleInfo.getLayoutHeightDP() > 0){
            android.view.ViewGroup.LayoutParams layoutParams = mRelativeLayout.getLayoutParams();
            // Converts dp to pixels and rounds to nearest: 45 dp at density 1.5 gives 67.5 + 0.5 =
            // 68 px. The params object is changed in place.
            layoutParams.height = (int) (barStyleInfo.getLayoutHeightDP() * getResources().getDisplayMetrics().density + 0.5f);
         }
      }
   }
   
   public void loadUrl(WebView webView, String url, Map<String, String> headers) {
      webView.setVisibility(View.VISIBLE);
      if (headers != null) {
         webView.loadUrl(url, headers);
      } else {
         webView.loadUrl(url);
      }
   }
   
   private void goBackListener() {
      mWebView.setOnKeyListener(new View.OnKeyListener() {
         
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are acted on, and the matching key-up falls through to return
            // false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               // isGoBack navigates back as a side effect, and returning true consumes the key so
               // the activity stays open.
               if (keyCode == KeyEvent.KEYCODE_BACK && isGoBack()) {
                  return true;
               } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                  if (syfResultListener != null) {
                     syfResultListener.onPayCancel();
                  }
               }
            }
            return false;
         }
      });
   }
   
   private boolean isGoBack() {
      boolean isgoback = false;
      if (mWebView.canGoBack()) {
         isgoback = true;
         mWebView.goBack();
      }
      return isgoback;
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      destroy();
   }
   
   @SuppressLint("NewApi")
   public void destroy() {
      // The WebView is detached from its parent and stopped before destroy. Any Throwable from
      // destroy is swallowed so teardown cannot crash onDestroy.
      if (mWebView != null) {
         ViewParent parent = mWebView.getParent();
         if (parent != null) {
            ((ViewGroup) parent).removeView(mWebView);
         }
         mWebView.stopLoading();
         mWebView.getSettings().setJavaScriptEnabled(false);
         mWebView.clearHistory();
         mWebView.clearView();
         mWebView.removeAllViews();
         try {
            mWebView.destroy();
         } catch (Throwable ex) {
         }
      }
   }
   
   /**
    * Returns true only for the WeChat and Alipay branches, telling the WebView not to load the URL
    * itself. The success and cancel branches finish the activity but return false.
    */
   public boolean shouldOverrideUrlLoadingPay(WebView view, String url) {
      System.out.println("url======>" + url);
      // The WeChat scheme must start the URL, while the Alipay schemes match anywhere in it.
      if (url != null && url.startsWith(WEIXIN)) {
         try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
         } catch (Exception e) {
            if (syfResultListener != null) {
               // Code 999 signals that the external app could not be launched, for example
               // ActivityNotFoundException when no app handles the URI.
               syfResultListener.onPayError(999, e.getMessage());
            }
            e.printStackTrace();
         }
         return true;
      } else if (url != null && (url.contains(ZHIFUBAO) || url.contains(ZHIFUBAO_S))) {
         try {
            // Parses intent-scheme URIs as well as plain ones. The component is cleared and
            // BROWSABLE is added, so the Intent is resolved by its data and category rather than
            // by a target the page names.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            // 防止网页通过 selector 指定目标组件
            intent.setSelector(null);
            startActivity(intent);
         } catch (Exception e) {
            if (syfResultListener != null) {
               syfResultListener.onPayError(999, e.getMessage());
            }
            e.printStackTrace();
         }
         return true;
      } else if (url != null && url.contains("resultCode=200")) {
         if (syfResultListener != null) {
            syfResultListener.onPaySuccess();
         }
         finish();
         return false;
      } else if (url != null && url.contains("shuyufuCloseFlag=1")) {
         if (syfResultListener != null) {
            syfResultListener.onPayCancel();
         }
         finish();
         return false;
      }
      return false;
   }
   
   public class CustomViewClient extends WebViewClient {
      
      @Override
      public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
      }
      
      @Override
      public void onLoadResource(WebView view, String url) {
         super.onLoadResource(view, url);
         // Asks for a fresh layout after every resource load, so the page's layout can adjust as
         // content arrives.
         view.requestLayout();
      }
      
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // Falls back to the default handling only when the payment check did not claim the URL.
         if (shouldOverrideUrlLoadingPay(view, url)) {
            return true;
         } else {
            return super.shouldOverrideUrlLoading(view, url);
         }
      }
      
   }
   
   /**
    * Each override simply defers to the default dialog handling.
    */
   public class CustomChromeClient extends WebChromeClient {
      
      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
         return super.onJsAlert(view, url, message, result);
      }
      
      @Override
      public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
         return super.onJsConfirm(view, url, message, result);
      }
      
      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
         return super.onJsPrompt(view, url, message, defaultValue, result);
      }
      
   }

}
