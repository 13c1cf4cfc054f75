/*
 * Shows a game forum page in a WebView after fetching the game's info in the background. onCreate
 * posts a background message that switches the screen to loading and asks GameManager for the app
 * info. The listener sends success or failure back to the UI handler, which either loads the forum
 * URL with the current user's credentials appended or shows the result view with a retry button.
 * Links stay inside the WebView and each page start records its URL, which the KgSdkOperator
 * JavaScript bridge checks against the forum host before returning credentials. Back steps through
 * WebView history before closing.
 */
package com.fenrelia.platform.ui.forum.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.api.entity.AppInfo;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnRequestGameInfoListener;
import com.fenrelia.platform.core.api.util.CoreAPIUtil;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.GameManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.utils.DeviceUtil;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;

import java.util.HashMap;

/**
 * <strong>论坛界面</strong> <br>
 */
public class GameForumActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {
    /**
     * MSG_BACK_ codes are handled in handleBackgroundMessage and MSG_UI_ codes in handleUiMessage.
     */
    private final int MSG_BACK_REQUEST_GAME_INFO = 1;
    private final int MSG_UI_REQUEST_START = 2;
    private final int MSG_UI_REQUEST_GAME_INFO_SUCCESS = 3;
    private final int MSG_UI_REQUEST_GAME_INFO_FAILED = 4;

    private WebView wvGameForum;
    private LoadingView loadingView;//加载中视图
    private View layoutResult;//结果视图
    private TextView tvResult;//结果描述
    private Button btnAgain;//再试一次按钮
    /**
     * Written on the UI thread and read by the JavaScript bridge on its own background thread,
     * hence volatile; forumHost stays null when the game info carries no forum URL.
     */
    private volatile String forumHost;//论坛页面所在主机
    private volatile String pageUrl;//当前加载的页面地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtils.getLayoutId(this, "library_activity_game_forum");
        if (0 != layoutId) {
            setContentView(layoutId);

            setCommonTitle(ResourceUtils.getStringId(this, "library_game_forum"));
            initViews();

            setCommonLeftImageViewVisibility(View.GONE);
            setCommonRightImageViewVisibility(View.VISIBLE);
            setCommonRightImageResource(ResourceUtils.getDrawableId(this, "library_selector_close_btn"));
            setCommonRightImgListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            showToast(ResourceUtils.getStringId(this, "library_layout_not_found"));
        }
        // Starts the first game-info request; the retry button sends this same message.
        sendEmptyBackgroundMessage(MSG_BACK_REQUEST_GAME_INFO);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        loadingView = (LoadingView) findViewById(ResourceUtils.getViewId(this, "library_loadingView"));
        layoutResult = findViewById(ResourceUtils.getViewId(this, "library_layout_result"));
        btnAgain = (Button) findViewById(ResourceUtils.getViewId(this, "library_btn_again"));
        btnAgain.setOnClickListener(this);
        tvResult = (TextView) findViewById(ResourceUtils.getViewId(this, "library_tv_result"));

        wvGameForum = (WebView) findViewById(ResourceUtils.getViewId(this, "library_wv_game_forum"));
        wvGameForum.setVerticalScrollBarEnabled(false);
        // 设置WebView属性，能够执行Javascript脚本
        WebSettings set = wvGameForum.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDefaultTextEncodingName("utf-8"); //设置字符编码
        // No cache plus clearCache makes every visit fetch the forum page fresh.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        set.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        set.setLoadWithOverviewMode(false); //设置以非概览模式加载页面
        wvGameForum.clearCache(true); //清除网页访问留下的缓存
        // 设置WebViewClient，让WebView进行页面跳转，而不是用默认的浏览器进行页面跳转
        wvGameForum.setWebViewClient(new AppWebViewClient());
        wvGameForum.setWebChromeClient(new AppWebChromeClient());
        // 把本地对象设置给JS对象，"KgSdkOperator"是JS对象。
        wvGameForum.addJavascriptInterface(new AndroidMethodProvider(), "KgSdkOperator");
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case MSG_BACK_REQUEST_GAME_INFO:
                // Views are switched through the UI handler rather than directly from this
                // background handler.
                sendEmptyUiMessage(MSG_UI_REQUEST_START);
                requestGameInfo();
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_REQUEST_START:
                showLoadingLayout();
                break;
            case MSG_UI_REQUEST_GAME_INFO_SUCCESS:
                // A success message without an AppInfo is dropped, leaving the loading view on
                // screen.
                if (null != msg.obj && msg.obj instanceof AppInfo) {
                    //加载web页面
                    refreshWebView((AppInfo) msg.obj);
                }
                break;
            case MSG_UI_REQUEST_GAME_INFO_FAILED:
                // An empty or non-String error keeps tvResult's previous text, but the result view
                // is still shown.
                if (null != msg.obj && msg.obj instanceof String) {
                    String errorMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showToast(errorMsg);
                        tvResult.setText(errorMsg);
                    }
                }
                showResultLayout();
                break;
        }
    }

    /**
     * 加载web页面
     *
     * @param appInfo
     */
    private void refreshWebView(AppInfo appInfo) {
        String bbsUrl = appInfo.getBbsUrl();
        // The host is saved before loading so isForumPage can compare each later page against it.
        forumHost = null == bbsUrl ? null : Uri.parse(bbsUrl).getHost();
        wvGameForum.loadUrl(getUrl(bbsUrl));
    }

    /**
     * 当前页面是否属于论坛主机
     */
    private boolean isForumPage() {
        String host = forumHost;
        String url = pageUrl;
        // Before the game info arrives or before any page starts, one of these is empty and the
        // bridge reports no user.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the host is compared, ignoring letter case; scheme, port and path may differ.
        return host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Both callbacks only wrap their result in a Message for the UI handler, so views are touched
     * only in handleUiMessage.
     */
    OnRequestGameInfoListener onRequestGameInfoListener = new OnRequestGameInfoListener() {

        @Override
        public void onSuccess(AppInfo appInfo) {
            Message msg = new Message();
            msg.what = MSG_UI_REQUEST_GAME_INFO_SUCCESS;
            msg.obj = appInfo;
            sendUiMessage(msg);
        }

        @Override
        public void onFailed(String errorMsg) {
            Message msg = new Message();
            msg.what = MSG_UI_REQUEST_GAME_INFO_FAILED;
            msg.obj = errorMsg;
            sendUiMessage(msg);
        }
    };

    /**
     * 请求游戏信息
     */
    private void requestGameInfo() {
        int merchantId = ConfigManager.getInstance().getMerchantId();
        long appId = ConfigManager.getInstance().getAppId();
        String appKey = ConfigManager.getInstance().getAppKey();
        int gameId = ConfigManager.getInstance().getGameId();
        // All four identifiers are read from ConfigManager at the moment of each request,
        // including retries.
        GameManager.requestGameInfo(merchantId, appId, appKey, gameId, onRequestGameInfoListener);
    }

    /**
     * 显示加载结果视图的主线程方法
     */
    private void showResultLayout() {
        loadingView.setVisibility(View.GONE);
        wvGameForum.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);
    }

    /**
     * 显示web页面的主线程方法
     */
    private void showWebView() {
        loadingView.setVisibility(View.GONE);
        wvGameForum.setVisibility(View.VISIBLE);
        layoutResult.setVisibility(View.GONE);
    }

    /**
     * 显示加载视图的主线程方法
     */
    private void showLoadingLayout() {
        loadingView.setVisibility(View.VISIBLE);
        wvGameForum.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
    }

    private String getUrl(String forumUrl) {
        User user = UserManager.getInstance().getCurrentUserInternal();
        // Without a current user the forum URL is loaded as is, with no sdk_ parameters.
        if (null == user) {
            return forumUrl;
        }
        String userName = user.getNickName();
        String password = user.getPassword();
        String psw = "";
        if (!TextUtils.isEmpty(password)) {
            psw = CoreAPIUtil.getRASEncryptForForum(password);
        }
        // The sign is computed from the encrypted password before URL encoding, so the encoded
        // form goes only into the query string; an empty password leaves psw empty.
        String sign = CoreAPIUtil.getMd5StrForForum(userName, psw);
        if (!TextUtils.isEmpty(psw)) {
            psw = UrlEncodeUtil.encode(psw, "utf-8");
        }
        StringBuilder sb = new StringBuilder();
        // Parameters follow forumUrl after "&" rather than "?", null name, password or sign become
        // empty values, and sdk_plat is always 1.
        sb.append(forumUrl).append("&")
                .append("sdk_username=").append(null == userName ? "" : userName).append("&")
                .append("sdk_password=").append(null == psw ? "" : psw).append("&")
                .append("sdk_sign=").append(null == sign ? "" : sign).append("&")
                .append("sdk_plat=1");
        return sb.toString();
    }

    class AppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this WebView, so onPageStarted records it and the bridge's host
            // check applies to it.
            view.loadUrl(url);
            return true;// 设置WebView能够跳转
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded for isForumPage; once a page on another host starts, the bridge returns
            // empty strings.
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each page load, so the first finished page swaps the loading view for the
            // WebView.
            showWebView();
        }
    }

    class AppWebChromeClient extends WebChromeClient {
        /**
         * 覆盖默认的window.alert展示界面
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Releasing the JsResult lets the page's alert call return; returning
                            // true stops the WebView showing its own dialog.
                            result.cancel();
                        }
                    });
            builder.show();
            return true;
        }
    }

    class AndroidMethodProvider {
        @JavascriptInterface
        public String getCurrentUser() {
            // Returns the same data as getUrl's query parameters, as JSON text, and only to pages
            // on the forum host.
            if (!isForumPage()) {
                return "";
            }
            User user = UserManager.getInstance().getCurrentUserInternal();
            if (null == user) {
                return "";
            }
            String userName = user.getNickName();
            String password = user.getPassword();
            String psw = "";
            if (!TextUtils.isEmpty(password)) {
                psw = CoreAPIUtil.getRASEncryptForForum(password);
            }
            String sign = CoreAPIUtil.getMd5StrForForum(userName, psw);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            hash.put("username", null == userName ? "" : userName);
            hash.put("password", null ==  psw ? "" : psw);
            hash.put("sign", null == sign ? "" : sign);
            hash.put("plat", 1);
            // replace strips every backslash from the JSON text, e.g. \/ becomes /.
            return DeviceUtil.toJson(hash).replace("\\", "");
        }
    }

    @Override
    protected void onBackBtnClick() {
        // Back first walks the WebView history and closes the screen only when there is none left.
        if (wvGameForum.canGoBack()) {
            wvGameForum.goBack();
        } else {
            super.onBackBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same history logic as the title bar button.
        onBackBtnClick();
    }

    @Override
    public void onClick(View v) {
        if (v == btnAgain) {
            // Retry repeats the whole request cycle, showing the loading view again.
            sendEmptyBackgroundMessage(MSG_BACK_REQUEST_GAME_INFO);
        }
    }
}
