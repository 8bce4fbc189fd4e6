/*
 * Configures the WebView for a WebViewFragment subclass: JavaScript and DOM storage on, network
 * images blocked, wide-viewport fit-to-screen layout, pinch zoom without on-screen controls, fixed
 * 100% text zoom, and http content allowed inside https pages. The override only changes settings
 * and loads no page itself.
 */
package com.lk.produce.core.doc;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.commonsdk.web.WebViewFragment;

public class PdfWebFragment extends WebViewFragment {
    @Override
    public void initWebSettings(WebView webView) {
        // Every setting below goes on the single WebSettings object of the passed WebView, so it
        // applies to whatever that view loads afterwards.
        WebSettings webSettings = webView.getSettings();

        //禁止file协议下的JavaScript访问任意来源
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        //不保存密码
        webSettings.setSavePassword(false);

        //保存表单数据
        webSettings.setSaveFormData(true);

        //默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);

        //阻止加载网络图片
        webSettings.setBlockNetworkImage(true);

        //启用DOM存储
        webSettings.setDomStorageEnabled(true);

        //页面布局方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //支持多窗口
        webSettings.setSupportMultipleWindows(true);

        //允许https页面加载http内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //页面字体的缩放百分比
        webSettings.setTextZoom(100);

        //支持viewport
        webSettings.setUseWideViewPort(true);

        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        //启用内置缩放
        webSettings.setBuiltInZoomControls(true);

        //隐藏缩放控件
        webSettings.setDisplayZoomControls(false);

        //支持缩放
        webSettings.setSupportZoom(true);
    }
}
