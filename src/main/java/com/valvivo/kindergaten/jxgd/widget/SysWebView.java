/*
 * Platform WebView that applies one fixed settings profile from every constructor through
 * setWebView. It switches on JavaScript, DOM storage, web databases, the app cache, geolocation,
 * form saving and multiple windows. Each constructor calls super first, so getSettings() is ready
 * before setWebView reads it.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 *         功能描述: WebView
 */
public class SysWebView extends WebView {

    public SysWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebView();
    }

    public SysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebView();

    }


    public SysWebView(Context context) {
        super(context);
        setWebView();

    }


    /**
     * Runs once per instance; anything set later through getSettings() replaces these values.
     */
    private void setWebView() {

        WebSettings ws = this.getSettings();


        ws.setBuiltInZoomControls(true);//设置显示缩放按钮
        ws.setSupportZoom(false);//不支持缩放
        ws.setSavePassword(true);
        ws.setSaveFormData(true);//保存表单数据
        ws.setGeolocationEnabled(true);//启用地理定位
        // Geolocation data goes to an app-private folder named geolocation, which getDir creates
        // if it does not exist yet.
        ws.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getAbsolutePath());
        ws.setSupportMultipleWindows(true);

        ws.setPluginState(WebSettings.PluginState.ON);

        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setEnableSmoothTransition(true);//启用网页平滑过渡动画
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);   //设置  Cache模式
        // One private webcache folder backs both the app cache and the web database path set
        // below.
        String dir = getContext().getDir("webcache", Context.MODE_PRIVATE).getAbsolutePath();
        ws.setAppCacheEnabled(true);//开启APP缓存

        ws.setAppCachePath(dir);//设置 Application Caches 缓存目录
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        ws.setAppCacheMaxSize(5 * 1024 * 1024);//设置 APP缓存容量，这里最大为5M
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);  //开启 database storage API功能
        ws.setDatabasePath(dir);  //设置 database 缓存路径
        ws.setJavaScriptEnabled(true);// 启用JavaScript

    }


}
