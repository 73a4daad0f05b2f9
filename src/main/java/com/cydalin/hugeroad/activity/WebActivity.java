/*
 * Hosts a portrait WebView that loads the intent's "url" extra and bridges the page to the React
 * Native side of the app. Page scripts call the JSHook methods exposed as "androidWeb", and those
 * calls, like the page-finished callback, become "dzEvent" events with a "type" code emitted
 * through AndroidModule.context. In the other direction, an EventMessage posted on EventBus is
 * passed to the page's PABUTLER_LOGIN_USER function. The EventBus registration made at the end of
 * onCreate is undone in onDestroy.
 */
package com.cydalin.hugeroad.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cydalin.hugeroad.R;
import com.cydalin.hugeroad.event.EventMessage;
import com.cydalin.hugeroad.natives.AndroidModule;
import com.cydalin.hugeroad.statusbar.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WebActivity extends AppCompatActivity {

    /**
     * Kept as a field so that setUserInfo, the back-button listener and onPageFinished reach the
     * same WebView after onCreate returns.
     */
    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //强制为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtils.setDarkMode(getWindow());
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.center_title)).setText(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.wv);
        webView.setVisibility(View.VISIBLE);
        // The true argument also clears the disk cache, so each opening of this screen fetches the
        // page afresh.
        webView.clearCache(true);
        String url = getIntent().getStringExtra("url");
        // The bridge is added before loadUrl, so the first page load can already see
        // window.androidWeb. Page scripts can call only the @JavascriptInterface methods of
        // JSHook.
        webView.addJavascriptInterface(new JSHook(), "androidWeb");
        findViewById(R.id.left_image).setOnClickListener(v-> {
            // Back first walks the WebView's history, so pages opened from links inside it are
            // unwound one at a time. Only on the first page does it close the activity.
            if (webView.canGoBack()){
                webView.goBack();
            }else{
                finish();
            }
        });

        // The close text skips the history and leaves at once.
        findViewById(R.id.text_close).setOnClickListener(v->{finish();});
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);// 使网页支持JavaScript命令，可与页面交互，实现相关功能
        ws.setUseWideViewPort(true); //将图片调整到适合webView的大小
        ws.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        ws.setSavePassword(false);//WebView是否保存密码
        ws.setAllowFileAccess(true);//设置启用或禁用在 WebView 中对文件的访问
        ws.setBuiltInZoomControls(false);//不使用内置缩放控件
        ws.setBlockNetworkImage(false); //不阻止加载网络图片
        ws.setDomStorageEnabled(true); //启用DOM存储API
        ws.setGeolocationEnabled(true);// 启用地理定位
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);// HTTPS页面不加载HTTP内容
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条在WebView内侧显示
        webView.loadUrl(url);
        webView.requestFocus();

        //绑定webview客户端
        webView.setWebChromeClient(new WebChromeClient() {
            // The last false argument means the answer is not remembered, so the page is asked
            // about again on each request. Dismissing the dialog counts as a denial, so the
            // callback is always answered.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 由用户决定是否允许该网页获取位置
                new AlertDialog.Builder(WebActivity.this)
                        .setMessage(origin + " 请求获取您的位置")
                        .setPositiveButton("允许", (d, w) -> callback.invoke(origin, true, false))
                        .setNegativeButton("拒绝", (d, w) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(d -> callback.invoke(origin, false, false))
                        .show();
            }

            // Page alerts are dropped without showing anything. Returning true tells the WebView
            // the dialog was handled, and cancel releases the waiting script.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.cancel();
                return true;
            }

            // Confirm dialogs are suppressed the same way, and cancelling makes window.confirm
            // return false to the page.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                result.cancel();
                return true;
            }

            // Prompts are suppressed as well, and a cancelled prompt gives the page script null.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时由默认实现取消加载
                super.onReceivedSslError(view, handler, error);
            }

            // This overload forwards the request's URL to the string version, so both entry points
            // follow one rule.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix test matches both http and https, so web links stay in this WebView
                // by returning false. Any other scheme is handed to the system as an ACTION_VIEW
                // intent. Returning true even when no app can open it keeps the WebView from
                // trying to load a scheme it cannot display.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        WebActivity.this.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                }
                return false;
            }

            // Runs after each finished page load, including pages reached through links inside
            // this WebView, and each time sends a "dzEvent" with type "1".
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("type", "1");
                AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", writableMap);
            }
        });
        /*
         * H5页面WebView下载文件监听
         */
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Nothing is saved here: the download URL is offered to whichever app handles
            // ACTION_VIEW for it, and if none does, the failure is only logged.
            Uri uri = Uri.parse(downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        // 在初始化的时候注册
        EventBus.getDefault().register(this);
    }

    // 销毁时解绑
    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration at the end of onCreate. Without it, EventBus
        // would keep delivering messages to this destroyed screen.
        super.onDestroy();
        // 解绑主要是避免内存泄漏。
        EventBus.getDefault().unregister(this);
    }

    // 接收EventMessage并把用户信息传给页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message){
        // The MAIN thread mode keeps the WebView call in setUserInfo on the UI thread, and a null
        // message is ignored.
        if(message != null){
            setUserInfo(message.getMessage());
        }
    }
    /**
     * JSONObject.quote wraps the string in double quotes and escapes quotes and backslashes. An
     * input of {"id":1} becomes PABUTLER_LOGIN_USER("{\"id\":1}"), which the script reads as one
     * string argument. A javascript: URL runs in the page already shown without navigating away.
     */
    private void setUserInfo(String userinfo){
        System.out.println("setUserInfo==========="+userinfo);
        String javascript = "javascript:PABUTLER_LOGIN_USER(" + JSONObject.quote(userinfo) + ")";
        webView.loadUrl(javascript);
    }

    /**
     * Exposed to page scripts as window.androidWeb. Each method takes its argument as one string.
     */
    public class JSHook {
        /**
         * 调起分享H5
         */
        @JavascriptInterface
        public void shareUrl(String data){
            // The argument must be a JSON object string. optString turns a missing field into an
            // empty string, while malformed JSON is caught and logged, so nothing is emitted. For
            // example, {"title":"A"} emits type "3" with title "A" and the other three fields
            // empty.
            try{
                JSONObject jsonObject = new JSONObject(data);
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("type", "3");
                writableMap.putString("content", jsonObject.optString("content"));
                writableMap.putString("title", jsonObject.optString("title"));
                writableMap.putString("linkUrl", jsonObject.optString("linkUrl"));
                writableMap.putString("imageUrl", jsonObject.optString("imageUrl"));
                AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", writableMap);
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
        /**
         *
         * @param data
         * 调起APP或者H5
         * "type"为"0"（调APP）时读取"content"、"goodsId"、"plateform"
         * "type"为"1"（调H5）时读取"url"
         */
        @JavascriptInterface
        public void startApp(String data){
            // Only type values "0" and "1" act, and any other value, including a missing one, does
            // nothing.
            try{
                JSONObject jsonObject = new JSONObject(data);
                String type = jsonObject.optString("type");
                if ("0".equals(type)){
                    // 调APP
                    String content = jsonObject.optString("content");
                    String goodsId = jsonObject.optString("goodsId");
                    String platform = jsonObject.optString("plateform");
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("type", "2");
                    writableMap.putString("content", content);
                    writableMap.putString("goodsId", goodsId);
                    writableMap.putString("plateform", platform);
                    AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", writableMap);
                    // After relaying the fields as a type "2" event, the screen closes itself. The
                    // key "plateform" is used both when reading and when emitting.
                    finish();
                }else if ("1".equals(type)){
                    String url = jsonObject.optString("url");
                    // For type "1", a new WebActivity opens on the given url only when the package
                    // checked below is absent. When that package is installed, this call does
                    // nothing.
                    if(!checkHasInstalledApp()){
                        // 调H5
                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "详情");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
        /**
         * getPackageInfo throws when the package is not installed, and any throwable, not just
         * that one, is taken to mean absent.
         */
        private boolean checkHasInstalledApp() {
            boolean haveTaobao = false;
            try {
                WebActivity.this.getPackageManager().getPackageInfo("com.taobao.taobao", PackageManager.GET_GIDS);
                haveTaobao = true;
            }catch(Throwable t){
                haveTaobao = false;
            }
            return haveTaobao;
        }
        /**
         * 监听手机号码
         * @param text
         */
        @JavascriptInterface
        public void showSource(String text){
            // Blank or null text is ignored. Otherwise the text, prefixed with "android:", goes
            // out as a "phone" field on a dzEvent that has no type, and the same value is shown to
            // the user in a long toast.
            if(!TextUtils.isEmpty(text)){
                // 上报手机号
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("phone", "android:" + text);
                AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", writableMap);
                Toast.makeText(WebActivity.this.getApplicationContext(),"监听到手机号码android:" + text, Toast.LENGTH_LONG).show();
            }
        }

    }
}
