/*
 * Runs the login screen: it fills the name and password fields from intent extras or from the last
 * saved user, checks both fields as the user types, and on Login runs the login call through the
 * background handler. `handleBackgroundMessage` does the call and passes a `Message` to
 * `handleUiMessage`, which routes the user according to `mFrom`: back to the game, on to recharge,
 * or through a restart. The `user` field is shared by prefill, validation, the account-picker
 * callbacks and the login call. It decides whether the password field holds a real password or the
 * saved user's login token. A receiver registered in `onCreate` and removed in `onDestroy` lets
 * another screen push a new name and password into the fields.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelia.appcenter.AppCenterSDK;
import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnLoginListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.api.IEventCode;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.api.StaticsParams;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeSelectActivity;
import com.fenrelia.platform.ui.utils.DeviceUtil;
import com.fenrelia.platform.ui.utils.NetworkUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.AllUserDialog;
import com.fenrelia.platform.ui.widgets.LoadingView;
import com.fenrelia.platform.ui.widgets.RechargeConfirmDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseCommonTitleFragmentActivity implements AllUserDialog.OnDeleteUserListener, AllUserDialog.OnSelectUserListener{
    /**
     * `what` code for the background login request; `handleBackgroundMessage` reacts only to this
     * value.
     */
    private final int MSG_LOGIN = 0x0A;

    /**
     * Result codes that `handleBackgroundMessage` writes into the message it forwards to
     * `handleUiMessage`.
     */
    protected static final int MSG_LOGIN_SUCCESS = 0x14;
    protected static final int MSG_LOGIN_FAIL = 0x1E;

    /**
     * Ids for the managed dialogs built in `onCreateDialog` and refreshed in `onPrepareDialog`.
     */
    private static final int DIALOG_REBOOT_CONFIRM = 0x02;
    private static final int DIALOG_SHOW_USERS = 0x01;

    /**
     * Caller context from the "from_key" extra, with `FROM_NORMAL` as the default; it picks the
     * post-login route, the reboot prompt and whether the exit event is sent.
     */
    private int mFrom;

    private EditText mNickName;
    private ImageView mNickNameClear;
    private ImageView mNickNameCheck;
    private EditText mPassword;
    private ImageView mPasswordClear;
    private ImageView mPasswordCheck;

    private LinearLayout mloginLayout;
    private ImageView mAccountSelect;
    private Button mLogin;
    private Button mRegister;
    private LoadingView mLoadingView;
    private TextView payLoginForgotPassword;

    private ScrollView mLayoutScrollView;

    private AllUserDialog mAllUserDialog;
    private RechargeConfirmDialog mRebootConfirmDialog = null;
    /**
     * Saved user shown in the fields, or null. Validation and `handleBackgroundMessage` treat the
     * password as a token only when the typed name and password both match this user's name and
     * token.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // `getLayoutId` returns 0 when the layout resource is missing; `onCreate` then only shows
        // a toast and returns, so no views, extras or receiver are set up.
        int layoutId = ResourceUtils.getLayoutId(this, "library_login_activity");
        if(layoutId != 0){
            setContentView(layoutId);
        }else{
            showToast(ResourceUtils.getString(this, "library_layout_not_found"));
            return;
        }
        setCommonTitle(ResourceUtils.getString(this, "library_game_center"));
        setCommonTipsBarContent(ResourceUtils.getString(this, "library_login_tips"));
        initViews();
        //获取intent参数
        mFrom = getIntent().getIntExtra("from_key", FROM_NORMAL);
        // Name and password extras win only when both are non-empty; with one or neither present,
        // the fields are filled from the last saved user instead.
        String nickName = getIntent().getStringExtra("user_nickname_key");
        String password = getIntent().getStringExtra("user_password_key");
                            
        if( !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(password)){
            mNickName.setText(nickName);
            mPassword.setText(password);
        }else{
            //显示用户上次登录成功的记录
            user = UserManager.getInstance().getLatestUserData();
            // When there is no saved user, or the saved user is not registered, the fields stay
            // empty. `user` still keeps the unregistered record.
            if(user != null){
                if(user.isRegistered()){
                    mNickName.setText(user.getNickName());
                    // Saved users without a stored password get their login token placed in the
                    // password field. `isPasswordCorrect` and the login call later recognise it by
                    // comparing against the same user.
                    if (TextUtils.isEmpty(user.getPassword())) {
                        mPassword.setText(user.getKugouToken());
                    } else {
                        mPassword.setText(user.getPassword());
                    }
                }else{
                    mNickName.setText("");
                    mPassword.setText("");
                }
                
            }
            
        }
        //注册广播
        IntentFilter filter=new IntentFilter();
        // Only this action is received; `mReceiver` copies its name and password extras into the
        // fields.
        filter.addAction("com.fenrelia.platform.KY_ACTION_GET_NEW_PASSWORD");
        // From API 33 a receiver registered at runtime must declare whether it is exported.
        // `RECEIVER_NOT_EXPORTED` limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }
    
    /**
     * Finds every view by resource name through `ResourceUtils` and wires the listeners. It must
     * run after `setContentView`, because every lookup reads the inflated layout.
     */
    private void initViews(){
        // The loading view stays in place the whole time; `login` and `MSG_LOGIN_FAIL` swap it
        // with the input layouts.
        mLoadingView = (LoadingView)findViewById(ResourceUtils.getViewId(this, "library_loading"));
        mLoadingView.setText("正在登录，请稍候...");
        
        int payloginScrollViewID = ResourceUtils.getViewId(this,"library_layout_scrollview");
        mLayoutScrollView = (ScrollView)findViewById(payloginScrollViewID);
        
        //存放登录控件的layout,用于控制显示登陆控件
        int payLayoutUserloginID = ResourceUtils.getViewId(this,"library_layout_userlogin");
        mloginLayout = (LinearLayout)findViewById(payLayoutUserloginID);

        mNickName = (EditText)findViewById(ResourceUtils.getViewId(this, "library_login_username"));
        mNickNameClear = (ImageView)findViewById(ResourceUtils.getViewId(this, "library_login_username_clear"));
        mNickNameCheck = (ImageView)findViewById(ResourceUtils.getViewId(this, "library_login_username_check"));
        // The clear icon starts hidden and is shown only while the field has text; the text
        // watcher and focus listener below keep it in sync.
        mNickNameClear.setVisibility(View.GONE);
        mNickName.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change runs through `DeviceUtil.isLogEnabled`; when it returns true, a
                // toast is shown and debug logging is turned on for this context.
                if(TextUtils.isEmpty(s)){
                    mNickNameClear.setVisibility(View.GONE);
                }else{
                    mNickNameClear.setVisibility(View.VISIBLE);
                    if(DeviceUtil.isLogEnabled(s.toString())){ 
                        showToast("turn on log...");
                        LogUtil.d("sdk", "SDK_VERSION:" + KYPlatform.getVersionName());
                        DeviceUtil.enableLog(LoginActivity.this);
                    }
                }
                // Validation runs live, but only on non-empty text, so clearing the field does not
                // turn the check icon to the fail image.
                if(!TextUtils.isEmpty(s)){
                    checkUserName();
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        mNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = mNickName.getText().toString();
                // The clear icon shows only when the field is focused and not empty. Leaving the
                // field hides it but still re-validates any text.
                if (hasFocus && !TextUtils.isEmpty(str)) {
                    mNickNameClear.setVisibility(View.VISIBLE);
                }else{
                    mNickNameClear.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(str)){
                    checkUserName();
                }
            }
        });
        mNickNameClear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the name also clears the password and hides both check icons, since a
                // password typed for one account has no use once the name is gone.
                mNickName.setText("");
                mNickNameCheck.setVisibility(View.INVISIBLE);
                mPassword.setText("");
                mPasswordCheck.setVisibility(View.INVISIBLE);
            }
        });

        mPassword = (EditText)findViewById(ResourceUtils.getViewId(this, "library_login_password"));
        mPasswordClear = (ImageView)findViewById(ResourceUtils.getViewId(this, "library_login_password_clear"));
        mPasswordCheck = (ImageView)findViewById(ResourceUtils.getViewId(this, "library_login_password_check"));
        mPasswordClear.setVisibility(View.GONE);
        mPassword.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)){
                    mPasswordClear.setVisibility(View.GONE);
                }else{
                    mPasswordClear.setVisibility(View.VISIBLE);
                }
                
                if(!TextUtils.isEmpty(s)){
                    checkPassword();
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = mPassword.getText().toString();
                if (hasFocus && !TextUtils.isEmpty(str)) {
                    mPasswordClear.setVisibility(View.VISIBLE);
                }else{
                    mPasswordClear.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(str)){
                    checkPassword();
                }
                
            }
        });
        mPasswordClear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the password leaves the name and its check icon as they are.
                mPassword.setText("");
                mPasswordCheck.setVisibility(View.INVISIBLE);
            }
        });

        int mAccountSelectId = ResourceUtils.getViewId(this, "library_account_select");
        mAccountSelect = (ImageView)findViewById(mAccountSelectId);
        // The account picker arrow appears only when at least one registered user is stored; a
        // null list is treated as empty.
        ArrayList<User> mAllUsers = UserManager.getInstance().getAllRegistedUsers();
        if(mAllUsers == null || mAllUsers.size() == 0){
            mAccountSelect.setVisibility(View.GONE);
        }else{
            mAccountSelect.setVisibility(View.VISIBLE);
        }
        mAccountSelect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_SHOW_USERS);
            }

        });

        mLogin = (Button)findViewById(ResourceUtils.getViewId(this, "library_start_login_button"));
        mLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When switching accounts with restart enabled, a confirm dialog appears first,
                // and its OK button calls `login`. Other flows log in directly.
                boolean needReboot = ConfigManager.getInstance().needRestartWhenAccountChanged();
                if(needReboot && (mFrom == FROM_CHANGE_ACCOUNT)){///账号修改后杀死进程
                    showDialog(DIALOG_REBOOT_CONFIRM);
                }else{
                    login();
                }
            }
        });

        mRegister = (Button) findViewById(ResourceUtils.getViewId(this, "library_start_reg_imdi_button"));
        mRegister.setOnClickListener(new View.OnClickListener() {//注册

            @Override
            public void onClick(View v) {
                register();
            }
        });
        
        int payLoginForgotPasswordID = ResourceUtils.getViewId(this,"library_login_forgot_password");
        payLoginForgotPassword = (TextView)findViewById(payLoginForgotPasswordID);
        // The label text is HTML so `Html.fromHtml` renders it underlined like a link.
        String content = "<u>忘记密码点这里</u>";
        payLoginForgotPassword.setText(Html.fromHtml(content));
        payLoginForgotPassword.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getBackPassword();
            }
        });
    }

    /**
     * Validates first, then checks the network, then hides the form and shows the loading view
     * before queueing `MSG_LOGIN`. The actual call therefore always sees a form that passed both
     * checks.
     */
    private void login(){
        if(checkAllInputInfo()){
            if(!NetworkUtils.isNetworkConnected(this)){
                showToast("请检查您的网络连接");
                return;
            }
            hideSoftInput(this);
            //登录请求前显示正在登录控件 隐藏输入部分
            mloginLayout.setVisibility(View.GONE);
            mLayoutScrollView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            // Queues the login on the background handler; the result comes back through
            // `handleUiMessage`.
            sendEmptyBackgroundMessage(MSG_LOGIN);
        }else{
            // A single combined error toast is shown; the per-field check icons set during
            // validation show which field failed.
            showToast(ResourceUtils.getString(this,"library_username_or_password_error"));
        }
    }

    private void register(){
        hideSoftInput(this);
        Intent intent = new Intent(LoginActivity.this, RegisterByPhoneActivity.class);
        // Forwards `mFrom` so the registration screen can route its own success the same way.
        intent.putExtra("from_key", mFrom);
        startActivity(intent);
    }

    private void getBackPassword(){
        hideSoftInput(this);
        Intent intent = new Intent(LoginActivity.this, GetPasswordActivity.class);
        // The current name, trimmed, is passed along so the recovery screen can start with it.
        intent.putExtra("user_nickname_key", mNickName.getText().toString().trim());
        startActivity(intent);
    }

    private boolean checkAllInputInfo(){
        // `&&` short-circuits, so when the name fails, `checkPassword` is not run and the password
        // icon is not refreshed.
        if(checkUserName() && checkPassword()){
            return true;
        }
        return false;
    }

    private boolean checkUserName(){
        // The icon is made visible on every check, then set to the success or fail image.
        // Validating has the side effect of showing the result.
        mNickNameCheck.setVisibility(View.VISIBLE);
        String text = mNickName.getText().toString();
        if(isUserNameCorrect(text)){///检测用户名是否输入规范
            mNickNameCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
                    "library_edittext_success_flag"));
            return true;
        }else {
            mNickNameCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
                    "library_edittext_fail_flag"));
            return false;
        }
    }

    private boolean checkPassword(){
        mPasswordCheck.setVisibility(View.VISIBLE);
        String text = mPassword.getText().toString();
        if(isPasswordCorrect(text)){///检测密码是否输入规范
            mPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
                    "library_edittext_success_flag"));
            return true;
        }else{
            mPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
                    "library_edittext_fail_flag"));
            return false;
        }
    }

    /**
     * 判断用户名是否合法 长度为4到20位，支持中文、数字、字母
     */
    private boolean isUserNameCorrect(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            // Matches 4 to 20 characters drawn from CJK ideographs U+4E00–U+9FA5, ASCII letters
            // and digits. "abc1" passes; "ab" (too short) and "ab_c" (underscore) fail. With ^ and
            // $ anchors, `find` behaves like a full match.
            Pattern p = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z\\d]{4,20}$");
            Matcher m = p.matcher(userName);
            return m.find();
        } else {
            return false;
        }
    }

    /**
     * 判断密码是否合法 长度为6到16位，只支持数字和字母；或为当前用户的登录令牌
     */
    private boolean isPasswordCorrect(String password) {
        if (!TextUtils.isEmpty(password)) {
            ///判断密码是否是普通密码
            Pattern p = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
            // A plain password is 6 to 16 ASCII letters or digits. "abc123" passes; "abc12" and
            // "abc-123" fail.
            Matcher m = p.matcher(password);
            if(m.find()){
                return true;
            }

            ///判断密码是否是当前用户的登录令牌
            String userName = mNickName.getText().toString();

            // Anything else is accepted only as the stored token of `user`, and only while the
            // name field still equals that user's name. Editing either field drops the token
            // exemption.
            if(user != null && userName.equals(user.getNickName()) && password.equals(user.getKugouToken())){
                return true;
            }
            return false;

        } else {
            return false;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch(msg.what){
            case MSG_LOGIN:
                // Reads both fields again at send time. They were hidden after validation, so they
                // hold the values that passed `checkAllInputInfo`.
                String userName = mNickName.getText().toString();
                String password = mPassword.getText().toString();
                // App credentials and the SDK version come from configuration and are sent with
                // every login.
                int merchantid = ConfigManager.getInstance().getMerchantId();
                long appId = ConfigManager.getInstance().getAppId();
                String appKey = ConfigManager.getInstance().getAppKey();
                final int SdkVersionCode = KYPlatform.getVersionCode();
                int source = 0;//0 普通登录 1 令牌登录
                long tAppId = 0;
                // The same name-and-token match as in `isPasswordCorrect` marks a token login:
                // `source` becomes 1 and the token's app id goes in `tAppId`. Otherwise `source`
                // is 0 and `tAppId` stays 0.
                if(user != null && userName.equals(user.getNickName()) && password.equals(user.getKugouToken())) {//令牌登录
                    source = 1;
                    tAppId = user.getKugouTokenAppId();
                }else{
                    source = 0;
                }
                
                // The listener writes its result into `myMsg`, which is posted right after `login`
                // returns. The UI message carries whatever `what` and `obj` the listener set
                // before that point.
                final Message myMsg = new Message();
                UserManager.getInstance().login(userName, password, merchantid, appId, appKey, SdkVersionCode, source, tAppId,new OnLoginListener() {
                    
                    @Override
                    public void onSuccess(User user) {
                        // On success the user is saved through `DeviceUtil` before the UI is told.
                        DeviceUtil.saveUser(user);
                        myMsg.obj = user;
                        myMsg.what = MSG_LOGIN_SUCCESS;
                    }
                    
                    @Override
                    public void onFailed(String errorMsg) {
                        //登录失败 显示登录界面
                        myMsg.obj = errorMsg;
                        myMsg.what = MSG_LOGIN_FAIL;
                    }
                });
                
                // A single message reaches the UI thread whether the login succeeded or failed.
                sendUiMessage(myMsg);
                break;

            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch(msg.what){
            case MSG_LOGIN_SUCCESS:
                // This local `user` is the freshly logged-in account and shadows the field of the
                // same name.
                User user = (User) msg.obj;
                AppCenterSDK.setUserName(user.getNickName());
                Bundle bundle = new Bundle();
                // An account switch sends `ACCOUNT_CHANGED_SUCCESS` at once with the user. It then
                // either restarts the app or broadcasts the back-to-game action; this branch
                // itself does not call `finish`.
                if(mFrom == FROM_CHANGE_ACCOUNT){//账号切换返回到游戏
                    boolean isReboot = ConfigManager.getInstance().needRestartWhenAccountChanged();
                    bundle.putSerializable("extra_user", user);
                    KYPlatform.sendEventNow(IEventCode.ACCOUNT_CHANGED_SUCCESS, bundle);
                    LogUtil.d("callback", "LoginActivity:ACCOUNT_CHANGED_SUCCESS");
                    
                    // With restart enabled, the reboot event goes out before `reStart`, because
                    // `reStart` ends the process.
                    if(isReboot){ //重启游戏
                        KYPlatform.sendEventNow(IEventCode.INTENT_TO_REBOOT_APP, bundle);
                        LogUtil.d("callback", "LoginActivity:INTENT_TO_REBOOT_APP");
                        reStart();
                        
                    }else{
                        sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
                    }
                }else if(mFrom == FROM_RECHARGE){//充值页面登录
                    // Logging in from recharge continues to recharge selection with the nickname,
                    // and this screen closes.
                    Intent intent = new Intent(this, RechargeSelectActivity.class);
                    intent.putExtra("user_nickname_key", user.getNickName());
                    startActivity(intent);
                    finish();
                }else{//进入游戏
                    // Normal entry sends `ENTER_GAME_SUCCESS` and a login statistics record,
                    // broadcasts the back-to-game action, then closes.
                    bundle.putSerializable("extra_user", user);
                    KYPlatform.sendEvent(IEventCode.ENTER_GAME_SUCCESS, bundle);
                    LogUtil.d("callback", "LoginActivity:ENTER_GAME_SUCCESS");
                    StaticsParams statics = new StaticsParams();
                    statics.setStaticsTypeId(StaticsParams.TYPE_LOGIN);
                    KYPlatform.sendStatics(statics);
                    sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
                    finish();
                }
                
                break;
            case MSG_LOGIN_FAIL:
            	// Failure reverses what `login` hid: the loading view goes away, the form comes
            	// back, and the error text from the listener is shown.
            	mLoadingView.setVisibility(View.GONE);
                mLayoutScrollView.setVisibility(View.VISIBLE);
                mloginLayout.setVisibility(View.VISIBLE);
                String errorMsg = (String)msg.obj;
                showToast(errorMsg);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id){
            case DIALOG_SHOW_USERS:
                // Runs each time the picker opens, so the list reflects deletions made since the
                // dialog was first created.
                mAllUserDialog.setEditFlag(false);
                ArrayList<User> users = UserManager.getInstance().getAllRegistedUsers();
                // The list is rebuilt only when users exist; with none, the dialog keeps the
                // entries it already had.
                if(users != null && users.size() > 0){
                    mAllUserDialog.clearDatas();
                    mAllUserDialog.addDatas(users);
                    mAllUserDialog.setCurrentUser(mNickName.getText().toString());
                    mAllUserDialog.notifyAdapterChage();
                }
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id){
            case DIALOG_SHOW_USERS:
                // Created once per managed id. This screen receives both select and delete
                // callbacks.
                mAllUserDialog = new AllUserDialog(this);
                mAllUserDialog.setContentView(ResourceUtils.getLayoutId(this, "library_all_user_dialog"));
                mAllUserDialog.setOnSelectUserListener(this);
                mAllUserDialog.setOnDeleteUserListener(this);
                return mAllUserDialog;
            case DIALOG_REBOOT_CONFIRM:
            	mRebootConfirmDialog = new RechargeConfirmDialog(this);
                mRebootConfirmDialog.setMessage(ResourceUtils.getString(this, "library_dialog_reboot_confirm"));
                mRebootConfirmDialog.setOKClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Dismisses the prompt before starting the login it confirms.
                        dismissDialog(DIALOG_REBOOT_CONFIRM);
                        login();
                    }
                });
                return mRebootConfirmDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**实现用户选择接口
     */
    @Override
    public void afterSelectUser(User userData) {
        // `user` is set first, so the token fallback below and later validation compare against
        // the picked account.
        this.user = userData;
        mNickName.setText(userData.getNickName());
        //密码为空时使用登录令牌
        if(TextUtils.isEmpty(user.getPassword())){
            mPassword.setText(user.getKugouToken());
        }else{
            mPassword.setText(user.getPassword());
        }
        // Clear icons are hidden because filling the fields by code also fires the text watchers,
        // which show them.
        mNickNameClear.setVisibility(View.GONE);
        mPasswordClear.setVisibility(View.GONE);
    }

    /**
     * 删除用户
     */
    @Override
    public void afterDeleteUser(int remainSize, String deleteNickName) {
        //若全部用户都删除了 相应布局改变
        if(remainSize == 0){
            // With no accounts left, the picker is hidden and the fields and `user` are reset,
            // which also drops any token exemption.
            mAccountSelect.setVisibility(View.GONE);
            mPassword.setText("");
            mNickName.setText("");
            user = null;
        }else{
            // Only when the deleted account is the one on screen are the fields switched to the
            // first remaining user. Deleting another account leaves the fields untouched.
            if(deleteNickName != null && deleteNickName.equals(mNickName.getText().toString())){
                ArrayList<User> allUser = UserManager.getInstance().getAllRegistedUsers();
                // The list is assumed non-empty here because `remainSize` is above zero.
                user = allUser.get(0);
                mNickName.setText(user.getNickName());
                //密码为空时使用登录令牌
                if(TextUtils.isEmpty(user.getPassword())){
                    mPassword.setText(user.getKugouToken());
                }else{
                    mPassword.setText(user.getPassword());
                }
            }
        }
    }

    /**
     * 重新启动游戏
     */
    private void reStart()
    {
        // Order matters: the user is logged out and the launcher activity started before the
        // process is killed, since nothing runs after killProcess.
        DeviceUtil.logout();
        this.clearAllActivityAndRestart();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 以新任务启动应用的入口Activity
     */
    private void clearAllActivityAndRestart(){
        // Builds the launch intent for this package so the app opens at its entry activity.
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * 设置5秒后发送重启游戏的广播
     */
    private void setWakeUpTime(Context context)
    {
        // The game id is turned into a string; it becomes part of the broadcast action and is also
        // sent as the "gameid" extra.
        String gameid = new StringBuilder().append(
                ConfigManager.getInstance().getGameId()).toString();

        AlarmManager am = (AlarmManager)context.
                getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("com.fenrelia.platform.KY_ACTION_REBOOT_THE_GAME" + gameid);
        intent.putExtra("gameid", gameid);

        // Request code 0 with `FLAG_UPDATE_CURRENT`: a later call reuses any matching pending
        // intent and replaces its extras, so there is one alarm per action.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Date t= new Date();
        // The trigger time is now plus 5000 ms. For example, a `currentTimeMillis` of 1000000
        // gives 1005000, and `RTC_WAKEUP` fires the broadcast then, even if the device is asleep.
        long delaytimer = 5000;
        t.setTime(System.currentTimeMillis() + delaytimer);
        am.set(AlarmManager.RTC_WAKEUP, t.getTime(), sender);
    }

    /**
     * 后退按钮点击 执行退出操作
     */
    @Override
    protected void onBackBtnClick() {
        // The title bar back button and the hardware back key share `exitLoginPage`, so both send
        // the same event.
        exitLoginPage();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            // `exitLoginPage` runs for the back key, then the key still goes on to the superclass
            // handler.
            case KeyEvent.KEYCODE_BACK:///退出登录界面
                exitLoginPage();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void exitLoginPage(){
        // `EXIT_LOGIN_PAGE` is sent only in the normal flow; account switch and recharge callers
        // just get the screen closed.
        if (mFrom != FROM_CHANGE_ACCOUNT && mFrom != FROM_RECHARGE) { // 通知退出登录界面
            KYPlatform.sendEvent(IEventCode.EXIT_LOGIN_PAGE, null);
            LogUtil.d("callback", "LoginActivity:EXIT_LOGIN_PAGE");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the receiver that `onCreate` registered so it does not outlive the activity.
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
        // The dialogs are dismissed and released inside a try, so an exception from dismissing
        // during teardown is only printed.
        try{
            if(mRebootConfirmDialog != null){
                mRebootConfirmDialog.dismiss();
                mRebootConfirmDialog = null;
            }
            if(mAllUserDialog != null){
                mAllUserDialog.dismiss();
                mAllUserDialog = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Lets another screen push fresh credentials into the form. It is held in a field so the same
     * instance can be unregistered.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.fenrelia.platform.KY_ACTION_GET_NEW_PASSWORD".equals(action)){
                String userName = intent.getStringExtra("user_nickname_key");
                String newPassword = intent.getStringExtra("user_password_key");
                // Missing extras become empty strings, so each broadcast overwrites both fields
                // rather than leaving old values behind.
                mNickName.setText(TextUtils.isEmpty(userName) ? "" : userName);
                mPassword.setText(TextUtils.isEmpty(newPassword) ? "" : newPassword);
            }
        }
    };
    
}
