/*
 * Shows a portrait-only page for the "url" extra of the launching intent, with the "title" extra
 * in the header, inside a WebView that has JavaScript, DOM storage and geolocation turned on. All
 * work happens in onCreate, and no WebView or Chrome client is set here.
 */
package com.cydalin.hugeroad.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydalin.hugeroad.R;
import com.cydalin.hugeroad.statusbar.StatusBarUtils;

public class TaoBaoWebActivity extends AppCompatActivity {

    @SuppressLint({"SetJavaScriptEnabled", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //强制为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtils.setDarkMode(getWindow());
        setContentView(R.layout.activity_webview);
        // The header's back arrow closes the screen outright instead of stepping back through the
        // page's history, and the separate close text is hidden.
        findViewById(R.id.left_image).setOnClickListener(v->{finish();});
        findViewById(R.id.text_close).setVisibility(View.GONE);
        // Both extras are read exactly as given, and neither is checked before use.
        String url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.center_title)).setText(getIntent().getStringExtra("title"));
        WebView wv = findViewById(R.id.wv);
        // The WebView is made visible before it is configured, so it takes its space in the layout
        // before the first load.
        wv.setVisibility(View.VISIBLE);

        WebSettings ws = wv.getSettings();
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
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条在WebView内侧显示
        // Loading starts only after every setting above is applied, so the first page already sees
        // them.
        wv.loadUrl(url);
    }
}
