/*
 * Registers a user by phone number: it pre-fills the device's own number when the telephony
 * service returns one, checks the number against an 11-digit mobile pattern, and asks the server
 * for an SMS validation code. The request runs through the background message path, which posts
 * its result to handleUiMessage. On success the locally stored request count is decremented and an
 * SmsMonitor waits for the code. However the wait ends, gotoSetPsdActivity opens the password page
 * with the number and any code that was read, submits a statistics result taken from
 * autoRegErrorType, and finishes this page. Intent extras can supply a number and start the
 * request at once; otherwise a notice dialog may appear, depending on where the page was opened
 * from.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnRequestValidateCodeListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.sms.SmsMonitor;
import com.fenrelia.platform.ui.api.IEventCode;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.diagnostics.StatisticsTaskLauncher;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.utils.DensityUtils;
import com.fenrelia.platform.ui.utils.NetworkUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.utils.KYSdkPreferences;
import com.fenrelia.platform.ui.widgets.LoadingView;
import com.fenrelia.platform.ui.widgets.MessageDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * desc:一键注册界面
 */
public class RegisterByPhoneActivity extends
        BaseCommonTitleFragmentActivity {

    /**
     * MSG_REQUEST_VALIDATE_CODE is the only code handled by handleBackgroundMessage; the other
     * codes are posted to handleUiMessage, where all view changes happen.
     */
    private static final int MSG_REQUEST_VALIDATE_CODE = 1;
    private static final int MSG_REQUEST_VALIDATE_SUCCESS = 2;
    private static final int MSG_REQUEST_VALIDATE_FAILE = 3;
    private static final int MSG_AUTO_GET_VALIDATE_CODE = 4;
    private static final int MSG_USE_OUT_VALIDATE_TIMES = 5;
    private static final int MSG_START_LOADING = 6;

    /**
     * onCreateDialog builds the shared MessageDialog only for these three ids; any other id goes
     * to the superclass.
     */
    private static final int DIALOG_SHOW_REGISTER_TIPS = 10;// 跳转到注册页面弹出的提示弹出框
    private static final int DIALOG_SHOW_REGISTER_TEMPORARY = 20;// 游客注册的提示
    private static final int DIALOG_SHOW_FROM_FORUM = 30;// 论坛跳转注册界面弹框

    /**
     * The scroll view and the loading view are switched against each other: loading is shown while
     * a code request or the SMS wait is running, and the form comes back on a failure or when no
     * requests are left.
     */
    private ScrollView mLayoutScrollView;
    private LoadingView mLoadingView;
    /**
     * mLayoutPhoneOk shows a number read from the device and mLayoutPhoneFaile shows manual input;
     * showPhoneNumLayout and the "other number" link decide which one is visible.
     */
    private LinearLayout mLayoutPhoneOk;
    private LinearLayout mLayoutPhoneFaile;

    private TextView mPhoneNumText;
    private TextView mOtherNumText;
    /**
     * The number used for every request and passed to the next page is always read from this
     * field, even when only mLayoutPhoneOk is visible, because showPhoneNumLayout copies the
     * device number into it.
     */
    private EditText mPhoneNumEdit;
    private ImageView mPhoneNumClear;
    private ImageView mPhoneNumCheck;

    private Button mRequstValidateCodeBtn;
    private TextView mRegisterByAccText;
    private MessageDialog mMessageDialog;

    private int mFrom;// 页面来源
    private int fixedNum;//用户指定金额

    /**
     * Holds -1 when the intent has no "cmd" extra.
     */
    private int mCmd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ResourceUtils looks up resources by name; a result of 0 means the layout was not found,
        // and then no views are set up and only a toast is shown.
        int layoutId = ResourceUtils.getLayoutId(this, "library_register_one_key_input_phone_activity");
        if (layoutId != 0) {
            setContentView(layoutId);
            setCommonTitle(ResourceUtils.getString(this,"library_register_title"));
            initViews();
            // showPhoneNumLayout runs before the extras are read, so in the cmd path the "phone"
            // extra overwrites any number pre-filled from the device.
            showPhoneNumLayout();
            mFrom = getIntent().getIntExtra("from_key", FROM_NORMAL);
            fixedNum = getIntent().getIntExtra("fixed_money_num", -1);

            /**
             * cmd 为 100 时直接用传入的手机号请求验证码
             */
            mCmd = getIntent().getIntExtra("cmd", -1);

            // REQUEST_VALIDATE_CODE and the FROM_* values are inherited constants. In the cmd path
            // no notice dialog is shown, and the request goes through the same validation as a
            // button click.
            if (mCmd == REQUEST_VALIDATE_CODE) {
                String phoneNum = getIntent().getStringExtra("phone");
                mPhoneNumEdit.setText(phoneNum);
                requestValidateCode();
            } else {
                if (mFrom == FROM_FORUM) {
                    showDialog(DIALOG_SHOW_FROM_FORUM);
                } else if(mFrom == FROM_RECHARGE){
                    showDialog(DIALOG_SHOW_REGISTER_TIPS);
                }else{
                    // For any other source, the temporary-account notice appears only when a
                    // current user exists and is not registered; with no current user nothing is
                    // shown.
                    User userData = UserManager.getInstance().getCurrentUserInternal();
                    if (userData != null) {
                        if (!userData.isRegistered()) {
                            showDialog(DIALOG_SHOW_REGISTER_TEMPORARY);
                        }
                    }
                }
            }
        } else {
            showToast(ResourceUtils.getString(this, "library_layout_not_found"));
        }

    }

    /**
     * 展示手机号布局
     */
    private void showPhoneNumLayout() {
        // An empty result, whether there is no number or the service returned null, selects the
        // manual-input layout.
        String phonenum = readLocalPhoneNum();
        if (!TextUtils.isEmpty(phonenum)) {
            /**
             * 处理前缀(如果有)
             */
            phonenum = handlePrefix(phonenum);

            mLayoutPhoneOk.setVisibility(View.VISIBLE);
            mLayoutPhoneFaile.setVisibility(View.GONE);
            mPhoneNumText.setText(phonenum);
            mPhoneNumEdit.setText(phonenum);
            setCommonTipsBarContent(ResourceUtils.getString(
                    this, "library_register_retrieve_local_num_ok"));
        } else {
            mLayoutPhoneOk.setVisibility(View.GONE);
            mLayoutPhoneFaile.setVisibility(View.VISIBLE);
            setCommonTipsBarContent(ResourceUtils.getString(
                    this, "library_register_retrieve_local_num_fail"));
        }
    }

    /**
     * 例如 剔除 这些 +86/86 等前缀
     */
    private String handlePrefix(String phonenum) {
        //剔除 +86
        if (phonenum.contains("+86")) {
            // replace removes every "+86", so "+8613812345678" becomes "13812345678". A bare
            // leading "86" is cut only when no "+86" was found, so "8613812345678" also becomes
            // "13812345678".
            phonenum = phonenum.replace("+86", "");
            return phonenum;
        }

        //剔除 86
        if (phonenum.startsWith("86")) {
            phonenum = phonenum.substring(2);
            return phonenum;
        }

        //正常的 不处理
        return phonenum;
    }

    /**
     * 从系统API 获取 自动读取 本机手机号
     */
    private String readLocalPhoneNum() {
        // getLine1Number can return null or an empty string, and TextUtils.isEmpty covers both;
        // each outcome submits its own statistics command before returning.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = tm.getLine1Number();
        if (TextUtils.isEmpty(phoneNum)) {
            StatisticsTaskLauncher.submitCommand(this, 3, 1);
            return "";
        } else {
            StatisticsTaskLauncher.submitCommand(this, 6, 0);
            return phoneNum;
        }
    }

    /**
     * Only binds views and listeners; onCreate calls it before showPhoneNumLayout, which needs the
     * layouts and the edit text found here.
     */
    private void initViews() {
        mLayoutScrollView = (ScrollView) findViewById(ResourceUtils.getViewId(this,
                "library_layout_scrollview"));
        mLoadingView = (LoadingView) findViewById(ResourceUtils.getViewId(this,
                "library_loading"));
        mLoadingView.setText("正在请求验证码，请稍候...");

        mLayoutPhoneOk = (LinearLayout) findViewById(ResourceUtils.getViewId(
                this, "library_layout_register_get_phone_num_ok"));
        mPhoneNumText = (TextView) findViewById(ResourceUtils.getViewId(
                this, "library_tv_register_phone_num"));
        mOtherNumText = (TextView) findViewById(ResourceUtils.getViewId(
                this, "library_tv_register_use_other_num"));
        mOtherNumText.setText(Html.fromHtml("<u>" + "使用其他号码"
                + "</u>"));
        // This listener uses mLayoutPhoneFaile, which is assigned further down; that works because
        // a click can only happen after initViews has finished.
        mOtherNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutPhoneFaile.setVisibility(View.VISIBLE);
                mLayoutPhoneOk.setVisibility(View.GONE);
                // Clearing the text also hides the clear and check icons through the TextWatcher
                // below.
                mPhoneNumEdit.setText("");
            }
        });

        mLayoutPhoneFaile = (LinearLayout) findViewById(ResourceUtils
                .getViewId(this,
                        "library_layout_register_get_phone_num_fail"));
        mPhoneNumEdit = (EditText) findViewById(ResourceUtils
                .getViewId(this, "library_et_register_input_phone_num"));
        mPhoneNumClear = (ImageView) findViewById(ResourceUtils
                .getViewId(this, "library_iv_register_phone_num_clear"));
        mPhoneNumCheck = (ImageView) findViewById(ResourceUtils
                .getViewId(this, "library_iv_register_phone_num_check"));
        // The watcher only hides or shows icons; the check icon becomes visible again only when
        // checkPhoneNum runs.
        mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    mPhoneNumClear.setVisibility(View.INVISIBLE);
                    mPhoneNumCheck.setVisibility(View.INVISIBLE);
                } else {
                    mPhoneNumClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPhoneNumEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Validation runs whenever text is present, on gaining focus as well as on
                        // losing it, so the check icon updates as the user leaves the field.
                        String str = mPhoneNumEdit.getText().toString()
                                .trim();
                        if (!TextUtils.isEmpty(str))
                            checkPhoneNum();
                        if (hasFocus && (!TextUtils.isEmpty(str))) {
                            mPhoneNumClear.setVisibility(View.VISIBLE);
                        } else {
                            mPhoneNumClear.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        mPhoneNumClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneNumEdit.setText("");
                mPhoneNumCheck.setVisibility(View.INVISIBLE);
            }
        });

        // requestValidateCode is shared by this button and by the cmd path in onCreate.
        mRequstValidateCodeBtn = (Button) findViewById(ResourceUtils.getViewId(
                this, "library_btn_request_validate_code"));
        mRequstValidateCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestValidateCode();
            }
        });

        mRegisterByAccText = (TextView) findViewById(ResourceUtils.getViewId(
                this, "library_tv_register_by_account"));
        mRegisterByAccText.setText(Html.fromHtml("<u>" + "用户名注册"
                + "</u>"));
        mRegisterByAccText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到用户名注册
                Intent intent = new Intent(RegisterByPhoneActivity.this,
                        RegisterActivity.class);
                // The source and the amount are passed on unchanged, and this page finishes so it
                // is not left underneath the account page.
                intent.putExtra("from_key", mFrom);
                intent.putExtra("fixed_money_num", fixedNum);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * 请求获取验证码
     */
    private void requestValidateCode() {
        // The keyboard is hidden first, so this happens on every outcome, including an invalid
        // number.
        hideSoftInput(this);

        // The number is checked before the network, so an invalid number reports the number error
        // even when offline; only a valid number with a connection reaches the background request.
        if (checkPhoneNum()) {
            if (!NetworkUtils.isNetworkConnected(this)) {
                showToast("请检查您的网络连接");
                return;
            }

            submitRequestValidateCode();
        } else {
            showToast(ResourceUtils
                    .getString(this, "library_phone_num_error"));
        }
    }

    private boolean checkPhoneNum() {
        mPhoneNumCheck.setVisibility(View.VISIBLE);
        // checkPhoneNum always makes the check icon visible and sets it to success or failure. The
        // value is trimmed, so surrounding spaces do not fail the pattern.
        String num = mPhoneNumEdit.getText().toString().trim();
        if (isPhoneNumCorrect(num)) {
            mPhoneNumCheck.setImageResource(ResourceUtils
                    .getDrawableId(getApplicationContext(),
                            "library_edittext_success_flag"));
            return true;
        }

        mPhoneNumCheck.setImageResource(ResourceUtils                                                     .getDrawableId(getApplicationContext(),
                        "library_edittext_fail_flag"));
        return false;
    }

    /**
     * The pattern ^1[3-9]\d{9}$ needs exactly 11 digits, where the first is 1 and the second is 3
     * to 9. "13812345678" passes; "12812345678" and "1381234567" fail. Null or empty input returns
     * false without compiling the pattern.
     */
    private boolean isPhoneNumCorrect(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            String regex = "^1[3-9]\\d{9}$";
            Pattern pt = Pattern.compile(regex);
            Matcher mc = pt.matcher(phone);
            return mc.matches();
        } else {
            return false;
        }
    }

    /**
     * 提交获取验证码请求
     */
    private void submitRequestValidateCode() {
        // The request itself is made in handleBackgroundMessage, not on the calling thread.
        sendEmptyBackgroundMessage(MSG_REQUEST_VALIDATE_CODE);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // message starts with what 0 and is sent after the switch in every case. A message whose
        // what is still 0 matches no case in handleUiMessage and is ignored there.
        final Message message = new Message();
        switch (msg.what) {
            case MSG_REQUEST_VALIDATE_CODE:
                // times is the stored count of remaining requests. It is decremented only in
                // handleUiMessage after a success, so a failed request does not use one up. At 0
                // or below no request is made.
                int times = KYSdkPreferences.getInstance().getTimes();
                if (times > 0) {
                    // The loading view is requested before the server call so that it shows while
                    // the call is in progress.
                    sendEmptyUiMessage(MSG_START_LOADING);
                    int merchantId = ConfigManager.getInstance().getMerchantId();
                    long appId = ConfigManager.getInstance().getAppId();
                    String appKey = ConfigManager.getInstance().getAppKey();
                    String phoneNum = mPhoneNumEdit.getText().toString().trim();
                    // The listener only fills in message; the message is posted by sendUiMessage
                    // after the switch, once requestValidateCode has returned.
                    UserManager.getInstance().requestValidateCode(merchantId,
                            appId, appKey, phoneNum, 2, phoneNum,
                            new OnRequestValidateCodeListener() {
                                @Override
                                public void onSuccess() {
                                    message.what = MSG_REQUEST_VALIDATE_SUCCESS;
                                }

                                @Override
                                public void onFailed(String errorMsg,
                                                     String errorCode) {
                                    message.what = MSG_REQUEST_VALIDATE_FAILE;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("errorMsg", errorMsg);
                                    bundle.putString("errorCode", errorCode);
                                    message.setData(bundle);
                                }
                            });
                } else {
                    sendEmptyUiMessage(MSG_USE_OUT_VALIDATE_TIMES);
                }
                break;
        }
        sendUiMessage(message);
    }

    /**
     * 0 表示自动获取验证码成功，其余值为失败类型
     */
    private int autoRegErrorType = 0;
    int time = 0;
    /**
     * The SMS monitor fills this in on success; if the monitor fails, it keeps its initial value
     * and is passed on as it stands.
     */
    String validateCode = "";
    /**
     * A monitor is created for each successful request and released in onDestroy.
     */
    SmsMonitor monitor;

    @Override
    protected void handleUiMessage(Message msg) {
        Bundle bundle;
        String errorMsg;
        String errorCode;
        switch (msg.what) {
            case MSG_REQUEST_VALIDATE_SUCCESS:
                // autoRegErrorType values set in this class: 0 for success, 1 for server error
                // code "44", 2 for any other request failure, 4 for monitor code 1 and 3 for
                // monitor code 2. A success resets it to 0 before the SMS wait starts.
                autoRegErrorType = 0;
                /**
                 * 每天获取验证码的次数有限，这里在本地更新剩余次数
                 */
                updateValidateLeftTimes();

                // The SMS wait is started by posting another UI message rather than directly from
                // this case.
                sendEmptyUiMessage(MSG_AUTO_GET_VALIDATE_CODE);
                break;
            case MSG_REQUEST_VALIDATE_FAILE:
                // Restores the form so the user can edit the number and try again.
                mLayoutScrollView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                bundle = msg.getData();
                if (bundle == null) return;
                errorMsg = bundle.getString("errorMsg");
                errorCode = bundle.getString("errorCode");
                // A failed request sets the type but does not leave the page; a later successful
                // request sets it back to 0.
                if (!TextUtils.isEmpty(errorCode) && "44".equals(errorCode)) {
                    autoRegErrorType = 1;
                } else {
                    autoRegErrorType = 2;
                }
                showToast(errorMsg);
                break;
            case MSG_AUTO_GET_VALIDATE_CODE: {
                mLoadingView.setText("验证码发送成功，正在自动识别...");

                // The first argument to start is 30 * 1000 = 30000.
                monitor = new SmsMonitor(this);
                monitor.start(30 * 1000, new SmsMonitor.Callback() {

                    @Override
                    public void onSuccess(String authCode) {
                        // Both callbacks lead to gotoSetPsdActivity, so the password page opens
                        // whether or not the code was read; the loading view is not hidden on this
                        // path.
                        validateCode = authCode;
                        gotoSetPsdActivity();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Monitor codes other than 1 and 2 leave autoRegErrorType at 0, and
                        // gotoSetPsdActivity then reports success.
                        switch (errorCode) {
                            case 1:
                                autoRegErrorType = 4;
                                break;
                            case 2:
                                autoRegErrorType = 3;
                                break;
                        }
                        gotoSetPsdActivity();
                    }
                });
            }
            break;
            case MSG_USE_OUT_VALIDATE_TIMES:
                // Reached only from the background path when the stored count is 0 or less; no
                // request was sent.
                mLayoutScrollView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                showToast("您今天的验证次数已用完");
                break;
            case MSG_START_LOADING:
                mLayoutScrollView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 剩余验证次数减1
     */
    private void updateValidateLeftTimes() {
        // Read, decrement and write back the stored count: 5 becomes 4.
        int num = KYSdkPreferences.getInstance().getTimes();
        num = num - 1;
        KYSdkPreferences.getInstance().setTimes(num);
    }

    private void gotoSetPsdActivity() {
        // Passes on the source, the amount, the trimmed number and the code, which is still its
        // initial value when the SMS could not be read.
        Intent intent = new Intent(this, RegisterSetPasswordActivity.class);
        intent.putExtra("from_key", mFrom);
        intent.putExtra("fixed_money_num", fixedNum);
        intent.putExtra("phone", mPhoneNumEdit.getText().toString().trim());
        intent.putExtra("validate_code", validateCode);
        startActivity(intent);
        // A zero type submits one statistics command, and any other type submits a different
        // command carrying the type. finish then removes this page, so Back from the password page
        // does not return here.
        if (autoRegErrorType == 0)
            StatisticsTaskLauncher.submitCommand(this, 5, 0);
        else {
            StatisticsTaskLauncher.submitCommand(this, 2, autoRegErrorType);
        }
        finish();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_SHOW_REGISTER_TIPS:
                // One MessageDialog serves all three ids, so the message and height are set here
                // every time it is shown: 250dp for the recharge tips and 200dp for the other two.
                mMessageDialog.setMessage(getString(ResourceUtils
                        .getString(this, "library_register_tips")));
                mMessageDialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(this, 250));
                break;
            case DIALOG_SHOW_REGISTER_TEMPORARY:
                mMessageDialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(this, 200));
                mMessageDialog.setMessage(getString(ResourceUtils
                        .getString(this, "library_register_temporary")));
                break;
            case DIALOG_SHOW_FROM_FORUM:
                mMessageDialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(this, 200));
                mMessageDialog.setMessage(getString(ResourceUtils
                        .getString(this, "library_register_forum_notice")));
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_SHOW_REGISTER_TIPS ||
                id == DIALOG_SHOW_REGISTER_TEMPORARY || id == DIALOG_SHOW_FROM_FORUM) {
            int ThemeId = ResourceUtils.getStyleId(this, "library_user_center_dialog_button");
            // The dialog is built once and reused for all three ids; its button only dismisses it,
            // and a touch outside it cancels it.
            if (mMessageDialog == null) {
                mMessageDialog = new MessageDialog(this, ThemeId);
                mMessageDialog.setContentView(ResourceUtils.getLayoutId(this, "library_user_center_dialog"));
                mMessageDialog.setCanceledOnTouchOutside(true);
                mMessageDialog.setmActivateAccountClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessageDialog.dismiss();
                    }
                });
            }
            return mMessageDialog;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onBackBtnClick() {
        // The title-bar back button and the Back key both go through exitRegisterPage.
        exitRegisterPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // After exitRegisterPage the key event still goes to super.onKeyDown, which
                // supplies the return value.
                exitRegisterPage();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void exitRegisterPage() {
        // EXIT_REGISTER_PAGE is sent only for the recharge source and the two enter-game sources;
        // every source finishes the page.
        if (mFrom == FROM_RECHARGE
                || mFrom == FROM_BEFORE_ENTER_GAME_REGISTER
                || mFrom == FROM_AFTER_ENTER_GAME_REGISTER) {
            KYPlatform.sendEvent(IEventCode.EXIT_REGISTER_PAGE, null);
            LogUtil.d("callback", "RegisterActivity:EXIT_REGISTER_PAGE");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the monitor only if one was started by a successful request.
        if (monitor != null) {
            monitor.release();
        }
        try {
            // A dialog still showing when its activity is destroyed leaks its window, so it is
            // dismissed here; any exception is only printed.
            if (mMessageDialog != null) {
                mMessageDialog.dismiss();
                mMessageDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
