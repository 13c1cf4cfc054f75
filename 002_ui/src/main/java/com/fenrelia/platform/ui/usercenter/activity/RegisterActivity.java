/*
 * Registration screen that collects a user name and password, checks each against a pattern when
 * its field changes focus and again on submit, then hides the form behind a loading view and posts
 * a background message that calls UserManager.register. The register listener records its outcome
 * in one Message, which is posted to the UI handler once register returns. The UI handler routes a
 * success by the entry mode mFrom, restores the form with a toast on failure, or shows a popup of
 * suggested names. register() sets mRegistered before submission and the success branch reads it
 * again, so the change-account path depends on that order. Dialogs use the activity's showDialog,
 * onCreateDialog and onPrepareDialog callbacks, and three dialog ids share one MessageDialog.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelia.appcenter.AppCenterSDK;
import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnRegisterListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.api.IEventCode;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.api.StaticsParams;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeSelectActivity;
import com.fenrelia.platform.ui.utils.DensityUtils;
import com.fenrelia.platform.ui.utils.DeviceUtil;
import com.fenrelia.platform.ui.utils.NetworkUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;
import com.fenrelia.platform.ui.widgets.MessageDialog;
import com.fenrelia.platform.ui.widgets.RechargeConfirmDialog;
import com.fenrelia.platform.ui.widgets.RecomendUsernamePopWindow;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseCommonTitleFragmentActivity {

    /**
     * Codes carried in msg.what: the first goes to the background handler, and the other three are
     * the outcomes sent back to the UI handler.
     */
    private static final int MSG_REQUEST_REGISTER = 1;

    private static final int MSG_REGISTER_SUCCESS = 2;

    private static final int MSG_REGISTER_FAILE = 3;

    private static final int MSG_SHOW_RECOMMEND_NAME = 4;

    /**
     * Ids passed to showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
     * fills in its text and size.
     */
    private static final int DIALOG_SHOW_REGISTER_TIPS = 10;

    private static final int DIALOG_SHOW_LICENSE = 20;

    private static final int DIALOG_SHOW_REGISTER_TEMPORARY = 30;

    private static final int DIALOG_REBOOT_CONFIRM = 40;
    
    private LoadingView mLoadingView;
    
    private LinearLayout mMainView;

    private EditText mUserName;

    private EditText mPassword;
    
    private ImageView mUserNameClear;
    
    private ImageView mUserNameCheck;
    
    private ImageView mPasswordClear;
    
    private ImageView mPasswordCheck;
    
    private Button mRegister;
    
    private Button mCannel;
    
    private View mHiddenView;
    
    private TextView payRegisterTips;
    
    private TextView payAgreeKugouLicenseText;
    
    private CheckBox payAgreeKugouLicense;
    
    /**
     * Entry mode read from the "from_key" extra, FROM_NORMAL when absent; it selects the success
     * route and decides whether leaving fires EXIT_REGISTER_PAGE.
     */
    private int mFrom;
    
    private RecomendUsernamePopWindow mPopWindow = null;
    
    /**
     * Names from the latest recommend-name result; a popup item's tag is an index into this list.
     */
    private ArrayList<String> mRecommendUsernames;
    
    private RechargeConfirmDialog mRebootConfirmDialog = null;

    private MessageDialog mMessageDialog;
    
    private ScrollView mLayoutScrollView;
    
    /**
     * Set in register() from the current user before submission; the success handler only treats
     * the result as an account change when it is true.
     */
    private boolean mRegistered;

    /**
     * Amount from the "fixed_money_num" extra, -1 when absent, forwarded unchanged to
     * RechargeSelectActivity on the recharge route.
     */
    private int fixedNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name; 0 means it is missing, and then only a toast is shown, so
        // no view field is assigned and the extras are not read.
        int layoutId = ResourceUtils.getLayoutId(this, "library_register_activity");
        if (layoutId != 0) {
            setContentView(layoutId);
            setCommonTitle(ResourceUtils.getStringId(this, "library_register_title"));
            setCommonTipsBarContent(ResourceUtils.getStringId(this, "library_register_top_tips"));
            initViews();
            // Extras are read after initViews, and only when the layout loaded.
            mFrom = getIntent().getIntExtra("from_key", FROM_NORMAL);
            fixedNum = getIntent().getIntExtra("fixed_money_num", -1);
        } else {
            showToast(ResourceUtils.getStringId(this, "library_layout_not_found"));
        }
    }

    private void initViews(){
        mLayoutScrollView = (ScrollView)findViewById(ResourceUtils.getViewId(this, "library_layout_scrollview"));
        mMainView = (LinearLayout) findViewById(ResourceUtils.getViewId(this, "library_layout_user_register"));
        mHiddenView = findViewById(ResourceUtils.getViewId(this, "library_hidden_view"));
        
        mLoadingView = (LoadingView) findViewById(ResourceUtils.getViewId(this, "library_loading"));
        mLoadingView.setText("正在注册，请稍候...");
        
        int payAgreeKugouLicenseID = ResourceUtils.getViewId(this, "library_agree_kugou_license");
        payAgreeKugouLicense = (CheckBox)findViewById(payAgreeKugouLicenseID);
        int payAgreeKugouLicenseTextId = ResourceUtils.getViewId(this, "library_agree_kugou_license_text");
        payAgreeKugouLicenseText = (TextView)findViewById(payAgreeKugouLicenseTextId);
        // Tapping the license text opens the license dialog through DIALOG_SHOW_LICENSE.
        payAgreeKugouLicenseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_SHOW_LICENSE);
            }
        });

        int payRegisterTipsID = ResourceUtils.getViewId(this, "library_register_tips");
        payRegisterTips = (TextView)findViewById(payRegisterTipsID);

        mUserName = (EditText) findViewById(ResourceUtils.getViewId(this, "library_login_username"));
        mUserNameClear = (ImageView) findViewById(ResourceUtils.getViewId(this, "library_login_username_clear"));
        mUserNameCheck = (ImageView) findViewById(ResourceUtils.getViewId(this, "library_login_username_check"));
        // Typing only toggles the icons; an empty field also hides the check flag so an old result
        // is not left on screen, and no validation runs here.
        mUserName.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)){
                    mUserNameClear.setVisibility(View.INVISIBLE);
                    mUserNameCheck.setVisibility(View.INVISIBLE);
                } else {
                    mUserNameClear.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Runs on both focus gain and loss; validation reruns whenever the trimmed text is
        // non-empty, and the clear icon shows only while the field is focused and has text.
        mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = mUserName.getText().toString().trim();
                if(!TextUtils.isEmpty(str)){
                    checkUserName();
                }
                if(hasFocus && !TextUtils.isEmpty(str)){
                    mUserNameClear.setVisibility(View.VISIBLE);
                } else {
                    mUserNameClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        mUserNameClear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Resets the field and hides the result flag, so a cleared field shows neither
                // success nor failure.
                mUserName.setText("");
                mUserNameCheck.setVisibility(View.INVISIBLE);
            }
        });
        
        mPassword = (EditText) findViewById(ResourceUtils.getViewId(this, "library_login_password"));
        mPasswordClear = (ImageView) findViewById(ResourceUtils.getViewId(this, "library_login_password_clear"));
        mPasswordCheck = (ImageView) findViewById(ResourceUtils.getViewId(this, "library_login_password_check"));
        // Same icon handling as the user name field, applied to the password field.
        mPassword.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)){
                    mPasswordClear.setVisibility(View.INVISIBLE);
                    mPasswordCheck.setVisibility(View.INVISIBLE);
                } else {
                    mPasswordClear.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = mPassword.getText().toString().trim();
                if(!TextUtils.isEmpty(str)){
                    checkPassword();
                }
                if(hasFocus && !TextUtils.isEmpty(str)){
                    mPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    mPasswordClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        mPasswordClear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mPassword.setText("");
                mPasswordCheck.setVisibility(View.INVISIBLE);
            }
        });
        
        mRegister = (Button) findViewById(ResourceUtils.getViewId(this, "library_summit_register_button"));
        // Submission goes through register(), which checks the license box and the input before
        // anything is sent.
        mRegister.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                register();
            }
        });
        
        mCannel = (Button) findViewById(ResourceUtils.getViewId(this, "library_cancel_register_button"));
        // Cancel shares exitRegisterPage with the title back button and the back key.
        mCannel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exitRegisterPage();
            }
        });
    }
    
    /**
     * 检测用户所有输入信息是否合法
     * 
     * @return
     */
    private boolean checkAllInputInfo() {
        // The && short-circuits: if the user name fails, checkPassword is not called, so only the
        // user-name tip appears and the password flag keeps its previous state.
        if (checkUserName() && checkPassword()) {
            return true;
        }
        return false;
    }

    /**
     * 检测用户名输入信息是否合法，若不合法则显示提示
     * 
     * @return
     */
    private boolean checkUserName() {
        // The flag is made visible before the result is known, and its image is then set to
        // success or failure.
        mUserNameCheck.setVisibility(View.VISIBLE);
        String text = mUserName.getText().toString().trim();
        if (isUserNameCorrect(text)) {
            mUserNameCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_success_flag"));
            // Both fields share payRegisterTips, so a valid field hides a tip that the other field
            // may have shown earlier.
            hideRegisterTips();
            return true;
        } else {
            mUserNameCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_fail_flag"));
            showRegisterTips(getString(ResourceUtils.getStringId(this, "library_username_input_long_tips")));
            return false;
        }
    }

    /**
     * 检测密码输入信息是否合法，若不合法则显示提示
     * 
     * @return
     */
    private boolean checkPassword() {
        mPasswordCheck.setVisibility(View.VISIBLE);
        // Unlike the user name, the password is not trimmed, so leading or trailing spaces make it
        // fail the pattern.
        String text = mPassword.getText().toString();
        if (isPasswordCorrect(text)) {
            mPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_success_flag"));
            hideRegisterTips();
            return true;
        } else {
            mPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_fail_flag"));
            showRegisterTips(getString(ResourceUtils.getStringId(this, "library_password_input_long_tips")));
            return false;
        }
    }
    /**
     * 校验用户名是否要求
     * @param userName
     * @return
     */
    private boolean isUserNameCorrect(String userName){
        if(!TextUtils.isEmpty(userName)){
          // A letter followed by 3 to 19 letters or digits, 4 to 20 characters in all: "a123"
          // passes, "abc" is too short, and a 21-character name fails.
          String regex = "^[a-zA-Z]{1}[0-9a-zA-Z]{3,19}$";
          Pattern pattern = Pattern.compile(regex);
          Matcher matcher = pattern.matcher(userName);

          String regexnumber = "^[0-9]{1}[0-9a-zA-Z]{3,19}$";
          Pattern patternnumber = Pattern.compile(regexnumber);
          Matcher matchernumber = patternnumber.matcher(userName);
          //帐号要满足正则表达式并且首字母不能是数字
          if (matchernumber.find()){
              showToast("帐号首字母不能是数字");
              return  false;
          }
          return  matcher.find();
        }else {
            return false;
        }
    }

    /**
     * 校验密码是否符合要求
     * @param password
     * @return
     */
    private boolean isPasswordCorrect(String password){
        if(!TextUtils.isEmpty(password)){
          //6-16个字母或数字
          String regex = "^[0-9a-zA-Z]{6,16}$";
          Pattern pattern = Pattern.compile(regex);
          Matcher matcher = pattern.matcher(password);
          return matcher.find();
        }else {
            return false;
        }
    }
    /**
     * @function显示注册与登录的提示信息.
     */
    private void showRegisterTips(String tips) {
        payRegisterTips.setVisibility(View.VISIBLE);
        // Tip strings are rendered as HTML, so markup in the string resources is shown formatted.
        payRegisterTips.setText(Html.fromHtml(tips));
    }

    /**
     * @function隐藏注册与登录的提示信息
     */
    private void hideRegisterTips() {
        payRegisterTips.setVisibility(View.GONE);
    }

    /**
     * 处理用户输入的输入信息，调用注册接口完成用户的注册
     */
    private void register(){
        // The license box is checked first, before the keyboard is hidden or any field is
        // validated.
        if (!payAgreeKugouLicense.isChecked()) {
            showToast("请勾选“示例游戏服务条款”");
            return;
        }
        hideSoftInput(this);
        if(checkAllInputInfo()){
            // The network check runs only after input passes, so invalid input gets the input
            // toast even while offline.
            if(!NetworkUtils.isNetworkConnected(this)){
                showToast("请检查您的网络连接");
                return;
            }
            // The reboot confirmation appears only when a registered user came to change account
            // and the config requires a restart; its OK button then calls submitRegister. With no
            // current user, submission goes ahead at once.
            User userData = UserManager.getInstance().getCurrentUserInternal();
            if(userData != null){
                mRegistered = userData.isRegistered();
                if(mRegistered && mFrom == FROM_CHANGE_ACCOUNT && ConfigManager.getInstance().needRestartWhenAccountChanged()){
                    showDialog(DIALOG_REBOOT_CONFIRM);
                } else {
                    submitRegister();
                }
            } else {
                submitRegister();
            }
        } else {
            showToast(ResourceUtils.getStringId(this, "library_username_or_password_error"));
        }
    }
    
    /**
     * 处理用户注册请求，执行注册的动作
     */
    private void submitRegister(){
        // The form is hidden and the loading view shown; the request itself runs in
        // handleBackgroundMessage, off the UI thread.
        mLayoutScrollView.setVisibility(View.GONE);
        mMainView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        sendEmptyBackgroundMessage(MSG_REQUEST_REGISTER);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
        case MSG_REQUEST_REGISTER:
            // Config values and the field contents are read on the background thread at send time,
            // so the user name is trimmed here just as in checkUserName.
            int merchantId = ConfigManager.getInstance().getMerchantId();
            long appId = ConfigManager.getInstance().getAppId();
            int gameId = ConfigManager.getInstance().getGameId();
            int serverId = ConfigManager.getInstance().getServerId();
            String appKey = ConfigManager.getInstance().getAppKey();
            String userName = mUserName.getText().toString().trim();
            String password = mPassword.getText().toString();
            String imei = DeviceUtil.getImei(this);
            // tempName stays empty unless the latest user data belongs to an unregistered account,
            // whose name is then passed along. This reads getLatestUserData, while register()
            // reads getCurrentUserInternal.
            String tempName = "";
            User userData = UserManager.getInstance().getLatestUserData();
            if(userData != null && !userData.isRegistered()){
                tempName = userData.getUserName();
            }
            // One Message is filled in by whichever listener callback runs and is sent after
            // register returns; what and obj identify the outcome for handleUiMessage.
            final Message message = new Message();
            UserManager.getInstance().register(merchantId, appId, userName, tempName, password, gameId, serverId, appKey, imei, 0, "", 0L, new OnRegisterListener(){

                @Override
                public void onSuccess(User newUser) {
                    // The new user is stored on the device before the UI thread learns of the
                    // success.
                    DeviceUtil.saveUser(newUser);
                    message.what = MSG_REGISTER_SUCCESS;
                    message.obj = newUser;
                }
                @Override
                public void onFailed(String errorMsg,String errorCode) {
                    message.what = MSG_REGISTER_FAILE;
                    message.obj = errorMsg;
                }
                @Override
                public void onRecommendRegisterName(ArrayList<String> names) {
                    message.what = MSG_SHOW_RECOMMEND_NAME;
                    message.obj = names;
                }
                
            });
            sendUiMessage(message);
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        case MSG_REGISTER_SUCCESS:
            showToast("注册成功");
            User newUser = (User)msg.obj;
            // The nickname is passed to AppCenterSDK before any route is taken, so every success
            // path sets it.
            AppCenterSDK.setUserName(newUser.getNickName());
            Bundle bundle = new Bundle();
            // Recharge entry opens the recharge picker with the nickname and fixedNum, then closes
            // this screen; no event is sent on this route.
            if(mFrom == FROM_RECHARGE){ //直充跳转
                Intent intent = new Intent(this,RechargeSelectActivity.class);
                intent.putExtra("user_nickname_key", newUser.getNickName());
                intent.putExtra("fixed_money_num", fixedNum);
                startActivity(intent);
                finish();
            } else if(mRegistered && mFrom == FROM_CHANGE_ACCOUNT) { //切换账号
                bundle.putSerializable("extra_user", newUser);
                KYPlatform.sendEventNow(IEventCode.ACCOUNT_CHANGED_SUCCESS, bundle);
                LogUtil.d("callback", "RegisterActivity:ACCOUNT_CHANGED_SUCCESS");
                boolean isReboot = ConfigManager.getInstance().needRestartWhenAccountChanged();
                // Events 3 and 4 go to the game at once (sendEventNow): reStart kills this process,
                // so an event posted for later would never arrive.
                if(isReboot){
                    KYPlatform.sendEventNow(IEventCode.INTENT_TO_REBOOT_APP, bundle);
                    LogUtil.d("callback", "RegisterActivity:INTENT_TO_REBOOT_APP");
                    // reStart ends this process, so nothing after it in this branch runs.
                    reStart();
                } else {
                    // Without a restart the game is told to come back, but this branch does not
                    // finish the activity.
                    sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
                }
            } else if(mFrom == FROM_BEFORE_ENTER_GAME_LOGIN || mFrom == FROM_BEFORE_ENTER_GAME_REGISTER){
            	bundle.putSerializable("extra_user", newUser);
                // Before entering the game, success is reported as ENTER_GAME_SUCCESS and also
                // recorded as a login statistic, not as a registration.
                KYPlatform.sendEvent(IEventCode.ENTER_GAME_SUCCESS, bundle);
                LogUtil.d("callback", "RegisterActivity:ENTER_GAME_SUCCESS");
                StaticsParams statics = new StaticsParams();
                statics.setStaticsTypeId(StaticsParams.TYPE_LOGIN);
                KYPlatform.sendStatics(statics);
                sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
                finish();
            }else {
                // Any other entry mode reports a plain REGISTER_SUCCESS, returns to the game and
                // closes.
                bundle.putSerializable("extra_user", newUser);
                KYPlatform.sendEvent(IEventCode.REGISTER_SUCCESS, bundle);
                LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");
                sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
                finish();
            }
            break;
        case MSG_REGISTER_FAILE:
        	// Undoes submitRegister's hiding so the user can edit and retry; the toast shows the
        	// server's error text.
        	mLayoutScrollView.setVisibility(View.VISIBLE);
            mMainView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            String prompt = (String)msg.obj;
            showToast(prompt);
            break;
        case MSG_SHOW_RECOMMEND_NAME:
            // The form is restored, then the popup is anchored to the hidden view with an x offset
            // taken from the user name's screen position. For example, a field at x = 120 puts the
            // popup at 110 in landscape and at 120 otherwise.
            mLayoutScrollView.setVisibility(View.VISIBLE);
            mMainView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        	mRecommendUsernames = (ArrayList<String>)msg.obj;
            mPopWindow = new RecomendUsernamePopWindow(this, mRecommendUsernames, mRecommendNamesClickListener);
            int[] position = new int[2];
            mUserName.getLocationOnScreen(position);
            if(ConfigManager.getInstance().getActivityOrientation()
                    ==Configuration.ORIENTATION_LANDSCAPE){
                mPopWindow.showAsDropDown(mHiddenView, position[0]-10, 0);
            }else{
                mPopWindow.showAsDropDown(mHiddenView, position[0], 0);
            }
            break;
        default:
            break;
        }
    }
    
    private View.OnClickListener mRecommendNamesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the item's index in mRecommendUsernames; a view without a tag is ignored
            // and leaves the popup open.
            Object obj = v.getTag();
            if(obj != null){
                int pos = (Integer)obj;
                mUserName.setText(mRecommendUsernames.get(pos));
                // The cursor moves to the end of the chosen name so the user can keep typing.
                mUserName.setSelection(mUserName.length());
                if(mPopWindow != null){
                    mPopWindow.dismiss();
                }
            }
        }
    }; 


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_SHOW_LICENSE:
            // Called before every show, so the shared dialog gets its text and height each time:
            // 250 dp for the license and tips, 200 dp for the temporary-account notice.
            mMessageDialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 250.0F));
            mMessageDialog.setMessage(getString(ResourceUtils.getStringId(this, "library_license_long")));
            break;
        case DIALOG_SHOW_REGISTER_TIPS:
            mMessageDialog.setMessage(getString(ResourceUtils.getStringId(this, "library_register_tips")));
            mMessageDialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 250.0F));
            break;
        case DIALOG_SHOW_REGISTER_TEMPORARY: //临时账号提示框
            mMessageDialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 200.0F));
            mMessageDialog.setMessage(getString(ResourceUtils.getStringId(this, "library_register_temporary")));
            break;
        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_SHOW_LICENSE:
        case DIALOG_SHOW_REGISTER_TIPS:
        case DIALOG_SHOW_REGISTER_TEMPORARY:
            int ThemeId = ResourceUtils.getStyleId(this,"library_user_center_dialog_button");
            // The three message ids reuse a single MessageDialog, created on the first request;
            // its button only dismisses it.
            if (mMessageDialog == null) {
                mMessageDialog = new MessageDialog(this, ThemeId);
                mMessageDialog.setContentView(ResourceUtils.getLayoutId(this,"library_user_center_dialog"));
                mMessageDialog.setCanceledOnTouchOutside(true);
                mMessageDialog.setmActivateAccountClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mMessageDialog.dismiss();
                    }
                });
            }
            return mMessageDialog;
        case DIALOG_REBOOT_CONFIRM:
            // The reboot dialog is built once, and its OK button is the only path into
            // submitRegister after the restart confirmation.
            if(mRebootConfirmDialog == null){
                mRebootConfirmDialog = new RechargeConfirmDialog(this);
                mRebootConfirmDialog.setMessage(getString(ResourceUtils.getStringId(this, "library_register_account_confirm")));
                mRebootConfirmDialog.setOKClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRebootConfirmDialog.dismiss();
                        submitRegister();
                    }
                });
            }
            return mRebootConfirmDialog;
        default:
            return super.onCreateDialog(id);
        }
    }
    
    private void reStart(){

        // The user is logged out and the app's launch activity is started before the process is
        // killed, so the relaunch follows the logout.
        DeviceUtil.logout();
        clearAllActivityAndRestart();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    private void clearAllActivityAndRestart() {
        // The launch intent for this package, started in a new task because the current process is
        // about to end.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);
    }

    @Override
    protected void onBackBtnClick() {
        exitRegisterPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs exitRegisterPage and then still passes the event to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitRegisterPage();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void exitRegisterPage(){
        // EXIT_REGISTER_PAGE goes out only for the recharge and register entry modes; other modes
        // just finish.
        if(mFrom == FROM_RECHARGE
                || mFrom == FROM_BEFORE_ENTER_GAME_REGISTER
                || mFrom == FROM_AFTER_ENTER_GAME_REGISTER){
            KYPlatform.sendEvent(IEventCode.EXIT_REGISTER_PAGE, null);
            LogUtil.d("callback", "RegisterActivity:EXIT_REGISTER_PAGE");
        } 
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed and their references cleared; any exception from dismissing
        // is caught and printed so teardown continues.
        try{
            if(mRebootConfirmDialog != null){
                mRebootConfirmDialog.dismiss();
                mRebootConfirmDialog = null;
            }

            if (mMessageDialog!=null){
                mMessageDialog.dismiss();
                mMessageDialog = null ;
            }
        }
        catch (Exception e){
            e.printStackTrace() ;
        }
    }
}
