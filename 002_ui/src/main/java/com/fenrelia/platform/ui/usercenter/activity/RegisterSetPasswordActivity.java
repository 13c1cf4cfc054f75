/*
 * Runs the second step of phone-number registration: it collects an SMS validation code, unless
 * one arrived in the launching intent, plus a password, then registers the phone number as the
 * account name. onCreate reads the caller mode, amount, phone and optional code from the intent.
 * initViews then wires the views, and initValidateUi picks one of two layouts. A register tap runs
 * register's local checks, may detour through a restart-confirm dialog, and ends in
 * submitRegister, which hides the form and posts a background message. handleBackgroundMessage
 * calls UserManager.register and forwards one result message to handleUiMessage, which routes
 * success by mFrom, restores the form on failure and also drives the resend countdown.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.fenrelia.platform.ui.diagnostics.StatisticsTaskLauncher;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeSelectActivity;
import com.fenrelia.platform.ui.utils.DensityUtils;
import com.fenrelia.platform.ui.utils.DeviceUtil;
import com.fenrelia.platform.ui.utils.NetworkUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;
import com.fenrelia.platform.ui.widgets.MessageDialog;
import com.fenrelia.platform.ui.widgets.RechargeConfirmDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterSetPasswordActivity extends BaseCommonTitleFragmentActivity {

    /**
     * Only MSG_REQUEST_REGISTER is posted to the background handler; the other codes, including
     * the countdown tick START_COUNT_TIME_LEFT, are handled in handleUiMessage.
     */
    private static final int MSG_REQUEST_REGISTER = 1;
    private static final int MSG_REGISTER_SUCCESS = 2;
    private static final int MSG_REGISTER_FAILE = 3;
    private static final int MSG_NAME_ALREADY_EXIST = 4;
    private static final int START_COUNT_TIME_LEFT = 5;

    /**
     * Ids passed to showDialog; onCreateDialog builds and caches one dialog for each, and
     * onPrepareDialog refreshes the license dialog before every showing.
     */
    private static final int DIALOG_SHOW_LICENSE = 10;//服务条款
    private static final int DIALOG_REBOOT_CONFIRM = 20;//重启提示


    private TextView mTopTipText;
    private RelativeLayout mValidateLayout;
    private RelativeLayout mSetPsdLayout;
    private TextView payAgreeKugouLicenseText;
    private CheckBox payAgreeKugouLicense;


    private EditText mValidateEdit;
    private EditText mPassword;

    private ImageView mValidateClear;
    private ImageView mValidateCheck;

    private ImageView mPasswordClear;
    private ImageView mPasswordCheck;

    private Button mRegisterBtn;
    private Button mRegetValidateCodeBtn;

    private LoadingView mLoadingView;

    /**
     * Caller mode from the from_key extra, FROM_NORMAL when absent; it picks the success route in
     * handleUiMessage, decides whether the restart dialog may appear, and whether leaving sends
     * EXIT_REGISTER_PAGE.
     */
    private int mFrom;
    //推荐的可用用户名
    private ArrayList<String> mRecommendUsernames;
    private MessageDialog mMessageDialog;

    //重启提示Dialog
    private RechargeConfirmDialog mRebootConfirmDialog = null;


    private ScrollView mLayoutScrollView;

    /**
     * Whether the current user was already registered, read in register just before submitting; it
     * stays false when there is no current user, and handleUiMessage needs it true to take the
     * account-change branch.
     */
    private boolean mRegistered;
    /**
     * Amount from fixed_money_num, -1 when absent; it is only passed on, to the phone page on
     * resend and to RechargeSelectActivity after a recharge-mode registration.
     */
    private int fixedNum;
    private String mPhoneNum;
    /**
     * Code handed over by the previous page; when non-empty it takes the place of the input field
     * in both checkValidateCode and getCheckCode.
     */
    private String mValidateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ResourceUtils returns 0 when the named layout is not found; then only a toast is shown,
        // and no view field is looked up and no intent extra is read.
        int layoutId = ResourceUtils.getLayout(this, "library_register_one_key_set_psd_activity");
        if (layoutId != 0) {
            setContentView(layoutId);
            setCommonTitle(ResourceUtils.getString(this, "library_register_title"));

            // Missing extras fall back to FROM_NORMAL and -1, while phone and validate_code become
            // null; a null or empty code leads initValidateUi into the mode that asks for an SMS
            // code.
            mFrom = getIntent().getIntExtra("from_key", FROM_NORMAL);
            fixedNum = getIntent().getIntExtra("fixed_money_num", -1);
            mPhoneNum = getIntent().getStringExtra("phone");
            mValidateCode = getIntent().getStringExtra("validate_code");

            initViews();
            initValidateUi();
        } else {
            showToast(ResourceUtils.getString(this, "library_layout_not_found"));
        }
    }

    /**
     * Looks up every view by resource name and attaches listeners; it must run before
     * initValidateUi, which writes to mValidateLayout, mRegetValidateCodeBtn and mTopTipText.
     */
    private void initViews() {

        int layoutID = ResourceUtils.getId(this, "library_layout_scrollview");
        mLayoutScrollView = (ScrollView) findViewById(layoutID);
        int loadingID = ResourceUtils.getId(this, "library_loading");
        mLoadingView = (LoadingView) findViewById(loadingID);
        mLoadingView.setText("正在注册，请稍候...");
        //顶部提示文本
        int tipTextID = ResourceUtils.getId(this, "library_tv_send_code_hints");
        mTopTipText = (TextView) findViewById(tipTextID);
        //验证码编辑框布局
        int validateLayoutID = ResourceUtils.getId(this, "library_layout_input_validate_code");
        mValidateLayout = (RelativeLayout) findViewById(validateLayoutID);
        //验证码编辑框
        int validateEditID = ResourceUtils.getId(this, "library_et_input_validate_code");
        mValidateEdit = (EditText) findViewById(validateEditID);
        int validateClearID = ResourceUtils.getId(this, "library_iv_validate_code_clear");
        mValidateClear = (ImageView) findViewById(validateClearID);
        int validateCheckID = ResourceUtils.getId(this, "library_iv_validate_code_check");
        mValidateCheck = (ImageView) findViewById(validateCheckID);
        mValidateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides both the clear button and the result mark; typing shows only
                // the clear button, so the mark keeps its last state until the next check.
                if (TextUtils.isEmpty(s)) {
                    mValidateClear.setVisibility(View.INVISIBLE);
                    mValidateCheck.setVisibility(View.INVISIBLE);
                } else {
                    mValidateClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mValidateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus: non-empty text is checked, and the clear
                // button shows only while the field is focused and holds non-blank text.
                String str = mValidateEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    checkValidateCode();
                }
                if (hasFocus && !TextUtils.isEmpty(str))
                    mValidateClear.setVisibility(View.VISIBLE);
                else
                    mValidateClear.setVisibility(View.INVISIBLE);
            }
        });
        mValidateClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged, which hides the clear button; the
                // mark is hidden here explicitly as well.
                mValidateEdit.setText("");
                mValidateCheck.setVisibility(View.INVISIBLE);
            }
        });
        //设置密码布局
        int setPsdLayoutID = ResourceUtils.getId(this, "library_layout_set_psd");
        mSetPsdLayout = (RelativeLayout) findViewById(setPsdLayoutID);
        //设置密码编辑框
        int passwordID = ResourceUtils.getId(this, "library_et_input_psd");
        mPassword = (EditText) findViewById(passwordID);
        int passwordClearID = ResourceUtils.getId(this, "library_iv_psd_clear");
        mPasswordClear = (ImageView) findViewById(passwordClearID);
        int passwordCheckID = ResourceUtils.getId(this, "library_iv_psd_check");
        mPasswordCheck = (ImageView) findViewById(passwordCheckID);
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mPasswordClear.setVisibility(View.INVISIBLE);
                    mPasswordCheck.setVisibility(View.INVISIBLE);
                } else {
                    mPasswordClear.setVisibility(View.VISIBLE);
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
                // Same pattern as the code field, but checkPassword makes the mark visible and
                // sets its success or fail image, so the password is judged each time focus moves
                // while it is non-blank.
                String str = mPassword.getText().toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    checkPassword();
                }
                if (hasFocus && !TextUtils.isEmpty(str))
                    mPasswordClear.setVisibility(View.VISIBLE);
                else
                    mPasswordClear.setVisibility(View.INVISIBLE);
            }
        });
        mPasswordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPassword.setText("");
                mPasswordCheck.setVisibility(View.INVISIBLE);
            }
        });
        //服务条款以及点击弹出对话框
        int payAgreeKugouLicenseID = ResourceUtils.getId(this, "library_agree_kugou_license");
        payAgreeKugouLicense = (CheckBox) findViewById(payAgreeKugouLicenseID);
        int payAgreeKugouLicenseTextId = ResourceUtils.getId(this, "library_agree_kugou_license_text");
        payAgreeKugouLicenseText = (TextView) findViewById(payAgreeKugouLicenseTextId);
        payAgreeKugouLicenseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the managed-dialog path: onCreateDialog builds the dialog on first use and
                // onPrepareDialog runs before every showing.
                showDialog(DIALOG_SHOW_LICENSE);
            }
        });
        //注册btn
        int registerBtnID = ResourceUtils.getId(this, "library_btn_register");
        mRegisterBtn = (Button) findViewById(registerBtnID);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        //重新获取验证码btn
        int regetValidateCodeBtnID = ResourceUtils.getId(this, "library_btn_request_validate_code");
        mRegetValidateCodeBtn = (Button) findViewById(regetValidateCodeBtnID);
        mRegetValidateCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending is done by the phone page, which is reopened with
                // REQUEST_VALIDATE_CODE and the caller mode, amount and phone carried along; this
                // page then finishes, and the earlier validate_code is not forwarded.
                Intent intent = new Intent(RegisterSetPasswordActivity.this, RegisterByPhoneActivity.class);
                intent.putExtra("cmd", REQUEST_VALIDATE_CODE);
                intent.putExtra("from_key", mFrom);
                intent.putExtra("fixed_money_num", fixedNum);
                intent.putExtra("phone", mPhoneNum);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Chooses between two modes from mValidateCode. Without a code, the code input is shown, the
     * resend button is disabled and the first countdown tick is posted; with a code, the input
     * layout is removed and the resend button keeps its default state.
     */
    private void initValidateUi() {
        String topTipStr = null;
        if (TextUtils.isEmpty(mValidateCode)) {// 请求并输入短信获取的新验证码
            //没有验证码，显示提示文本带时间计时。并显示验证码输入布局
            topTipStr = getString(ResourceUtils.getString(RegisterSetPasswordActivity.this, "library_sent_validate_code_hints"));
            mValidateLayout.setVisibility(View.VISIBLE);
            mRegetValidateCodeBtn.setEnabled(false);
            sendEmptyUiMessage(START_COUNT_TIME_LEFT);
        } else {// 使用之前已发送的验证码
            topTipStr = getString(ResourceUtils.getString(RegisterSetPasswordActivity.this, "library_sent_validate_code_hints_two"));
            mValidateLayout.setVisibility(View.GONE);
        }
        // String.replace swaps every literal "d" in the loaded hint for mPhoneNum, so where the
        // number lands depends on where that character occurs in the resource text.
        String tip = topTipStr.replace("d", mPhoneNum);
        mTopTipText.setText(tip);
    }

    /**
     * 是否输入验证码
     */
    private boolean checkValidateCode() {
        // A code supplied by the intent counts as entered even while the field is empty; otherwise
        // the trimmed field just has to be non-empty, with no length or digit rule.
        if (!TextUtils.isEmpty(mValidateCode)) {
            return true;
        }
        String text = mValidateEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            return true;
        }
        return false;
    }

    /**
     * 校验密码格式并显示校验结果
     */
    private boolean checkPassword() {
        // The mark is made visible before the test, and both branches set an image, so every call
        // leaves a success or fail image showing.
        mPasswordCheck.setVisibility(View.VISIBLE);
        // Unlike the code, the password is not trimmed, so a leading or trailing space makes the
        // pattern fail.
        String text = mPassword.getText().toString();
        if (isPasswordCorrect(text)) {
            mPasswordCheck.setImageResource(ResourceUtils.getDrawable(getApplicationContext(), "library_edittext_success_flag"));
            return true;
        } else {
            mPasswordCheck.setImageResource(ResourceUtils.getDrawable(getApplicationContext(), "library_edittext_fail_flag"));
            return false;
        }
    }

    /**
     * 密码是否满足格式要求
     */
    private boolean isPasswordCorrect(String password) {
        if (!TextUtils.isEmpty(password)) {
            // Accepts 6 to 16 ASCII letters or digits and nothing else; the anchors make find
            // cover the whole string. For example abc123 passes, abc12 is too short, abc_123 fails
            // on the underscore and any 17-character string is too long.
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
            Matcher matcher = pattern.matcher(password);
            return matcher.find();
        }
        return false;
    }

    private void register() {
        // Checks run in this order and stop at the first failure with a toast: license box, code
        // present, password format, network. The soft keyboard is hidden once the license box is
        // ticked, even if a later check fails.
        if (!payAgreeKugouLicense.isChecked()) {
            showToast("请勾选“示例游戏服务条款”");
            return;
        }

        hideSoftInput(RegisterSetPasswordActivity.this);

        if (!checkValidateCode()) {
            showToast("请输入验证码！");
            return;
        }
        if (!checkPassword()) {
            showToast("请输入格式正确的密码！");
            return;
        }
        if (!NetworkUtils.isNetworkConnected(RegisterSetPasswordActivity.this)) {
            showToast("请检查您的网络连接");
            return;
        }
        // The confirm dialog appears only when the current user is already registered, the caller
        // is changing accounts and restart is configured; its OK button then calls submitRegister,
        // and every other case submits directly.
        User userData = UserManager.getInstance().getCurrentUserInternal();
        if (userData != null) {
            mRegistered = userData.isRegistered();
            if (mRegistered && mFrom == FROM_CHANGE_ACCOUNT && ConfigManager.getInstance().needRestartWhenAccountChanged()) {
                showDialog(DIALOG_REBOOT_CONFIRM);
            } else {
                submitRegister();
            }
        } else {
            submitRegister();
        }
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        // Swaps the form for the loading view; only the failure and name-exists results switch
        // them back, so on success the form stays hidden.
        mLayoutScrollView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        sendEmptyBackgroundMessage(MSG_REQUEST_REGISTER);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_REGISTER:
                // Gathers the configured merchant, app, game, server and key, then registers the
                // phone number as the user name, the password exactly as typed and the code chosen
                // by getCheckCode.
                int merchantId = ConfigManager.getInstance().getMerchantId();
                long appId = ConfigManager.getInstance().getAppId();
                int gameId = ConfigManager.getInstance().getGameId();
                int serverId = ConfigManager.getInstance().getServerId();
                String appKey = ConfigManager.getInstance().getAppKey();
                String userName = mPhoneNum;
                String checkCode = getCheckCode();
                String password = mPassword.getText().toString();
                int gender = 0;
                String imei = DeviceUtil.getImei(RegisterSetPasswordActivity.this);
                // If the latest user data belongs to an unregistered account, its user name is
                // sent as tempName; otherwise an empty string is sent.
                User userData = UserManager.getInstance().getLatestUserData();
                String tempName = "";
                if (userData != null && !userData.isRegistered()) {
                    tempName = userData.getUserName();
                }
                // One message is shared by the three callbacks and sent once register returns, so
                // it carries whatever result the listener set by then; if none was set, what stays
                // 0 and handleUiMessage ignores it in its default branch.
                final Message message = new Message();

                UserManager.getInstance().register(merchantId, appId, userName, tempName, password, gameId, serverId,
                        appKey, imei, gender, checkCode, 0L, new OnRegisterListener() {
                            @Override
                            public void onSuccess(User newUser) {
                                DeviceUtil.saveUser(newUser);
                                message.what = MSG_REGISTER_SUCCESS;
                                message.obj = newUser;
                            }

                            @Override
                            public void onFailed(String error, String errorCode) {
                                message.what = MSG_REGISTER_FAILE;
                                Bundle data = new Bundle();
                                data.putString("errorMsg", error);
                                data.putString("errorCode", errorCode);
                                message.setData(data);
                            }

                            @Override
                            public void onRecommendRegisterName(ArrayList<String> names) {
                                message.what = MSG_NAME_ALREADY_EXIST;
                                message.obj = names;
                            }
                        });
                sendUiMessage(message);
                break;
            default:
                break;
        }
    }

    /**
     * 获取输入的验证码
     */
    private String getCheckCode() {
        // The intent's code wins over the field, matching checkValidateCode, so whatever is typed
        // is ignored once a code was passed in.
        if (!TextUtils.isEmpty(mValidateCode)) {
            return mValidateCode;
        }
        return mValidateEdit.getText().toString().trim();
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            // Common success steps (toast, statistic, nickname to AppCenterSDK) run first; then
            // the first matching mode wins: recharge, then account change with an
            // already-registered user, then before-game login or register, then all others.
            case MSG_REGISTER_SUCCESS:
                showToast("注册成功");
                StatisticsTaskLauncher.submitCommand(this, 4, 0);
                User newUser = (User) msg.obj;
                AppCenterSDK.setUserName(newUser.getNickName());
                Bundle bundle = new Bundle();
                // Recharge mode sends no platform event; it moves on to RechargeSelectActivity
                // with the new nickname and the carried amount.
                if (mFrom == FROM_RECHARGE) { // 充值页面注册
                    Intent intent = new Intent(RegisterSetPasswordActivity.this, RechargeSelectActivity.class);
                    intent.putExtra("user_nickname_key", newUser.getNickName());
                    intent.putExtra("fixed_money_num", fixedNum);
                    startActivity(intent);
                    finish();
                } else if (mRegistered && mFrom == FROM_CHANGE_ACCOUNT) {
                    bundle.putSerializable("extra_user", newUser);
                    KYPlatform.sendEventNow(IEventCode.ACCOUNT_CHANGED_SUCCESS, bundle);
                    LogUtil.d("callback", "RegisterActivity:ACCOUNT_CHANGED_SUCCESS");

                    // 根据配置判断账号切换后是否需要重启
                    boolean isReboot = ConfigManager.getInstance().needRestartWhenAccountChanged();
                    if (isReboot) { // 重启
                        KYPlatform.sendEventNow(IEventCode.INTENT_TO_REBOOT_APP, bundle);
                        LogUtil.d("callback", "RegisterActivity:INTENT_TO_REBOOT_APP");

                        // reStart logs out, launches the app again and kills this process, so code
                        // after it in this branch does not run.
                        reStart();
                    } else { // 不重启，返回游戏
                        sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
                    }
                } else if (mFrom == FROM_BEFORE_ENTER_GAME_LOGIN || mFrom == FROM_BEFORE_ENTER_GAME_REGISTER) {
                    bundle.putSerializable("extra_user", newUser);
                    KYPlatform.sendEvent(IEventCode.ENTER_GAME_SUCCESS, bundle);
                    LogUtil.d("callback", "RegisterActivity:ENTER_GAME_SUCCESS");
                    StaticsParams staticsParams = new StaticsParams();
                    staticsParams.setStaticsTypeId(StaticsParams.TYPE_LOGIN);
                    KYPlatform.sendStatics(staticsParams);
                    sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
                    finish();
                } else {
                    bundle.putSerializable("extra_user", newUser);
                    KYPlatform.sendEvent(IEventCode.REGISTER_SUCCESS, bundle);
                    LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");
                    sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
                    finish();
                }
                break;
            case MSG_REGISTER_FAILE:
                // 恢复参数的显示
                mLayoutScrollView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);

                Bundle data = msg.getData();
                if (data == null) {
                    return;
                }
                String errorMsg = data.getString("errorMsg");
                String errorCode = data.getString("errorCode");
                showToast(errorMsg);
                // The toast shows the error text from the listener, and the error code is mapped
                // to a statistic.
                sendRegFaileStatics(errorCode);
                break;

            case MSG_NAME_ALREADY_EXIST:// 用户名已被注册
                // 恢复参数显示
                mLayoutScrollView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                showToast("该用户名已注册");
                break;
            case START_COUNT_TIME_LEFT:
                // Countdown: time starts at 30, so the button first reads 30, then each tick
                // lowers it and reposts itself one second later; the tick that finds 0, about 30
                // seconds after the first, re-enables the button and sets its text. Nothing resets
                // time, so the count runs once per page instance.
                if (time > 0) {
                    mRegetValidateCodeBtn.setText(time + "秒后重新获取");
                    time--;
                    sendEmptyUiMessageDelayed(START_COUNT_TIME_LEFT, 1000L);
                } else {
                    mRegetValidateCodeBtn.setEnabled(true);
                    mRegetValidateCodeBtn.setText("重新获取");
                }
                break;
            default:
                break;
        }
    }

    private void sendRegFaileStatics(String errorCode) {
        // Null or empty codes record nothing. Codes 42 and 43 share one statistic, as do 1 and 2,
        // code 3 has its own, and any other code is ignored.
        if (TextUtils.isEmpty(errorCode)) {
            return;
        }
        if ("42".equals(errorCode) || "43".equals(errorCode)) {
            StatisticsTaskLauncher.submitCommand(this, 1, 1);
        } else if ("3".equals(errorCode)) {
            StatisticsTaskLauncher.submitCommand(this, 1, 3);
        } else if ("1".equals(errorCode) || "2".equals(errorCode)) {
            StatisticsTaskLauncher.submitCommand(this, 1, 2);
        }
    }


    /**
     * Seconds left on the resend countdown; only the START_COUNT_TIME_LEFT branch reads and lowers
     * it.
     */
    private int time = 30;

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_SHOW_LICENSE:
                // Runs before every showing, after onCreateDialog has stored mMessageDialog, so
                // the license dialog is sized to full width and 250 dp height and its text
                // reloaded each time.
                mMessageDialog.setLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,DensityUtils.dip2px(RegisterSetPasswordActivity.this,250.0F));
                mMessageDialog.setMessage(getString(ResourceUtils
                        .getString(RegisterSetPasswordActivity.this, "library_license_long")));
                break;
            default:
                break;
        }

        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each dialog is built once and kept in its field, so later showings reuse it; onDestroy
        // dismisses and clears both.
        if (id == DIALOG_SHOW_LICENSE) {
            int ThemeId = ResourceUtils.getStyle(
                    RegisterSetPasswordActivity.this, "library_user_center_dialog_button");
            if (mMessageDialog == null) {
                mMessageDialog = new MessageDialog(RegisterSetPasswordActivity.this, ThemeId);
                mMessageDialog
                        .setContentView(ResourceUtils.getLayout(RegisterSetPasswordActivity.this,
                                "library_user_center_dialog"));
                mMessageDialog.setCanceledOnTouchOutside(true);
                mMessageDialog.setmActivateAccountClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessageDialog.dismiss();
                    }
                });
            }
            return mMessageDialog;
        } else if (id == DIALOG_REBOOT_CONFIRM) {
            if (mRebootConfirmDialog == null) {
                mRebootConfirmDialog = new RechargeConfirmDialog(RegisterSetPasswordActivity.this);
                mRebootConfirmDialog.setMessage(getString(ResourceUtils
                        .getString(RegisterSetPasswordActivity.this, "library_register_account_confirm")));
                // OK is the only way from the restart prompt to submitRegister; closing the prompt
                // any other way leaves the form in place.
                mRebootConfirmDialog.setOKClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mRebootConfirmDialog.dismiss();
                        submitRegister();
                    }
                });
            }
            return mRebootConfirmDialog;
        }
        return super.onCreateDialog(id);
    }

    private void reStart() {
        // Order matters: the user is logged out first, then the launch intent is started, and only
        // after that is the current process killed.
        DeviceUtil.logout();

        //重启应用
        clearAllActivityAndRestart();

        //关闭当前进程
        Process.killProcess(Process.myPid());

    }

    /**
     * 重启程序
     */
    private void clearAllActivityAndRestart() {
        // Uses the package's own launch intent; FLAG_ACTIVITY_NEW_TASK is needed to start it as a
        // new task.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    @Override
    protected void onBackBtnClick() {
        exitRegisterPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back leads to exitRegisterPage, and super.onKeyDown still runs afterwards for
                // every key, back included.
                exitRegisterPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitRegisterPage() {
        // Only recharge and the two register-entry modes report EXIT_REGISTER_PAGE; every mode
        // finishes the page.
        if (mFrom == FROM_RECHARGE ||
                mFrom == FROM_BEFORE_ENTER_GAME_REGISTER ||
                mFrom == FROM_AFTER_ENTER_GAME_REGISTER) {
            KYPlatform.sendEvent(IEventCode.EXIT_REGISTER_PAGE, null);
            LogUtil.d("callback", "RegisterActivity:EXIT_REGISTER_PAGE");
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        // Dismissal sits in try so that an exception while closing a dialog is printed rather than
        // thrown out of onDestroy.
        super.onDestroy();
        try {
            if (mRebootConfirmDialog != null) {
                mRebootConfirmDialog.dismiss();
                mRebootConfirmDialog = null;
            }
            if (mMessageDialog != null) {
                mMessageDialog.dismiss();
                mMessageDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
