/*
 * Recovers a forgotten password in two phases: the user first requests an SMS code for a phone
 * number, then submits the account, phone and code to get a token for the reset screen. The
 * request button checks the phone, enforces a daily count kept in SettingPrefs under type 1, and
 * posts MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT. The code is requested only when the phone bound to
 * the account equals the typed one, and a successful request starts a 180-second countdown that
 * locks the inputs. Submit posts MSG_START_CHECK_PHONE_BINDED_OR_NOT, and a successful check opens
 * ResetPasswordActivity with the user name, unixtime and token. Each background call fills one
 * shared Message, which is passed to handleUiMessage.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.interfaces.OnCheckPhoneIsBindedListener;
import com.fenrelia.platform.core.api.interfaces.OnCheckUserBindedPhoneListener;
import com.fenrelia.platform.core.api.interfaces.OnRequestValidateCodeListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.utils.SettingPrefs;
import com.fenrelia.platform.ui.widgets.LoadingView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class GetPasswordActivity extends BaseCommonTitleFragmentActivity {
    /**
     * Codes 1, 4 and 7 go to handleBackgroundMessage, and the remaining codes arrive in
     * handleUiMessage. MSG_TIME_COUNTDOWN shares the value 7 with
     * MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT, but the two are read by different handlers.
     */
    private final int MSG_START_CHECK_PHONE_BINDED_OR_NOT = 1;
    private static final int MSG_CHECK_PHONE_BIND_SUCCESS = 2;
    private static final int MSG_CHECK_PHONE_BIND_FAILE = 3;
    private final int MSG_REQUEST_VALIDATE_CODE = 4;
    private static final int MSG_REQUEST_VALIDATE_CODE_SUCCESS = 5;
    private static final int MSG_REQUEST_VALIDATE_CODE_FAILE = 6;
    private static final int MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT = 7;
    private static final int MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT_SUCCESS = 8;
    private static final int MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT_FAILE = 9;
    // 重新获取验证码 时间计时器开关
    private final int MSG_TIME_COUNTDOWN = 7;
    /**
     * Counts the seconds left before another code can be requested. It is decremented once per
     * countdown tick and set back to 180 when the countdown ends.
     */
    private int countDownSeconds = 180;

    private EditText mUserName;
    private EditText mPhoneNum;
    private Button mSubmit;
    private LinearLayout mMainView, mMainTextView;
    private LoadingView mLoadingView;
    private ImageView mUserNameClear, mPhoneNumClear, mUserNameCheck, mPassPhoneCheck;
    private ScrollView mLayoutScrollView;
    /**
     * Non-null only between a tap on the request button and closeProgress. It is shown while the
     * bound-phone check and the code request run.
     */
    private ProgressDialog mProgressDialog = null;
    private Button mRequestValidateCodeButton;
    private TextView mRemainTimesHintsText;
    private EditText mInputValidateCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = ResourceUtils.getLayoutId(this, "library_get_back_password_activity");
        // A missing layout leaves the activity with only a toast, and initViews is never called,
        // so none of the view fields are set.
        if (layoutId != 0) {
            setContentView(layoutId);
            setCommonTitle(ResourceUtils.getString(this, "library_modify_get_password_back_title"));
            setCommonTipsBarContent(ResourceUtils.getString(this, "library_get_back_password_tips"));
            initViews();
        } else {
            showToast(ResourceUtils.getString(this, "library_layout_not_found"));
        }
    }

    private void initViews() {
        mLayoutScrollView = (ScrollView) findViewById(ResourceUtils.getId(this, "library_layout_scrollview"));
        mMainView = (LinearLayout) findViewById(ResourceUtils.getId(this, "library_layout_bind_phone"));
        mMainTextView = (LinearLayout) findViewById(ResourceUtils.getId(this, "library_layout_bind_phone_description"));
        mLoadingView = (LoadingView) findViewById(ResourceUtils.getId(this, "library_loading"));
        mLoadingView.setText("正在操作，请稍候...");

        mUserName = (EditText) findViewById(ResourceUtils.getId(this, "library_get_password_accout"));
        // The nickname passed in the intent is set before the text watcher is added. That order
        // keeps the watcher from firing while mUserNameClear is still unassigned.
        mUserName.setText(getIntent().getStringExtra("user_nickname_key"));
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon follows only whether the field has text, whatever the focus. The
                // focus listener below also hides it when the field loses focus.
                if (TextUtils.isEmpty(s)) {
                    mUserNameClear.setVisibility(View.INVISIBLE);
                } else {
                    mUserNameClear.setVisibility(View.VISIBLE);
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

        mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = mUserName.getText().toString();
                // Any focus change on a non-empty field runs the full check, so leaving or
                // entering an invalid name updates the flag icon and shows a toast.
                if (!TextUtils.isEmpty(str)) {
                    checkUserName();
                }
                if (hasFocus && !TextUtils.isEmpty(str)) {
                    mUserNameClear.setVisibility(View.VISIBLE);
                } else {
                    mUserNameClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        mUserNameClear = (ImageView) findViewById(ResourceUtils.getId(this, "library_login_username_clear"));
        mUserNameClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the field also hides the flag icon, so no stale success or failure mark
                // stays next to an empty field.
                mUserName.setText("");
                mUserNameCheck.setVisibility(View.INVISIBLE);
            }
        });

        mUserNameCheck = (ImageView) findViewById(ResourceUtils.getId(this, "library_login_username_check"));

        mPhoneNum = (EditText) findViewById(ResourceUtils.getId(this, "library_get_password_phone"));
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mPhoneNumClear.setVisibility(View.INVISIBLE);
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

        mPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = mPhoneNum.getText().toString();
                // Works like the user name listener: a non-empty phone is re-checked on every
                // focus change, and the clear icon shows only while the field is focused.
                if (!TextUtils.isEmpty(str)) {
                    checkPhoneNum();
                }
                if (hasFocus && !TextUtils.isEmpty(str)) {
                    mPhoneNumClear.setVisibility(View.VISIBLE);
                } else {
                    mPhoneNumClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        mPassPhoneCheck = (ImageView) findViewById(ResourceUtils.getId(this, "library_login_phone_check"));
        mPhoneNumClear = (ImageView) findViewById(ResourceUtils.getId(this, "library_login_phone_clear"));
        mPhoneNumClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhoneNum.setText("");
                mPassPhoneCheck.setVisibility(View.INVISIBLE);
            }
        });

        mRemainTimesHintsText = (TextView) findViewById(ResourceUtils.getId(this, "library_get_Dynamic_password_text"));

        mRequestValidateCodeButton = (Button) findViewById(ResourceUtils.getId(this, "library_get_Dynamic_password"));
        mInputValidateCodeEdit = (EditText) findViewById(ResourceUtils.getId(this, "library_get_Dynamic_password_edittext"));
        mRequestValidateCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the phone number is checked before a code is requested. The user name is
                // sent to the server unchecked at this step.
                if (checkPhoneNum()) {
                    // The stored count for type 1 is read here and increased only after a code is
                    // actually sent. For example, a stored 4 still passes the check and becomes 5
                    // after success, while a stored 5 is refused with a toast.
                    int times = SettingPrefs.getTimesByType(GetPasswordActivity.this, 1);
                    if (times < 5) {
                        mProgressDialog = new ProgressDialog(GetPasswordActivity.this);
                        mProgressDialog.setTitle("提示");
                        mProgressDialog.setMessage("发送中");
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.show();

                        mUserNameClear.setVisibility(View.INVISIBLE);
                        mPhoneNumClear.setVisibility(View.INVISIBLE);
                        // The first server step checks which phone is bound to the account. The
                        // code itself is requested later, from handleUiMessage.
                        sendEmptyBackgroundMessage(MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT);
                    } else {
                        showToast("您今天的获取验证码次数已用完");
                    }
                }
            }
        });

        mSubmit = (Button) findViewById(ResourceUtils.getId(this, "library_summit_get_password_back_button"));
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Nothing changes on screen unless all three checks pass. Each failing check shows its own
        // toast, and the checks stop at the first failure.
        if (checkAllInputInfo()) {
            //收起键盘
            hideSoftInput(this);
            // The form panels are hidden and the loading view is shown until
            // MSG_CHECK_PHONE_BIND_SUCCESS or MSG_CHECK_PHONE_BIND_FAILE brings them back.
            mLoadingView.setText("正在验证，请稍后");
            mLoadingView.setVisibility(View.VISIBLE);
            mLayoutScrollView.setVisibility(View.GONE);
            mMainView.setVisibility(View.GONE);
            mMainTextView.setVisibility(View.GONE);
            sendEmptyBackgroundMessage(MSG_START_CHECK_PHONE_BINDED_OR_NOT);
        }
    }

    private boolean checkAllInputInfo() {
        // The && chain runs the checks in order and stops at the first failure, so only one toast
        // appears. For example, an invalid name skips the phone and code checks.
        if (checkUserName() && checkPhoneNum() && checkValidateCode()) {
            return true;
        }
        return false;
    }

    private boolean checkValidateCode() {
        String mValidateCode = mInputValidateCodeEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(mValidateCode)) {
            return true;
        } else {
            showToast("请输入验证码");
            return false;
        }
    }

    private boolean checkUserName() {
        // The flag icon is made visible on every check, so after any check it shows either the
        // success or the failure drawable.
        mUserNameCheck.setVisibility(View.VISIBLE);
        String userName = mUserName.getText().toString();
        if (isUserNameCorrect(userName)) {
            mUserNameCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
                    "library_edittext_success_flag"));
            return true;
        } else {
            mUserNameCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
                    "library_edittext_fail_flag"));
            showToast("请输入正确的用户名");
            return false;
        }
    }

    private boolean isUserNameCorrect(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            // The name must be 4 to 20 ASCII letters or digits with nothing else. "abc1" passes,
            // while "ab_c" and "abc" fail. The name is not trimmed, so surrounding spaces make it
            // fail.
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{4,20}$");
            Matcher matcher = pattern.matcher(userName);
            return matcher.find();
        } else {
            return false;
        }
    }

    private boolean checkPhoneNum() {
        mPassPhoneCheck.setVisibility(View.VISIBLE);
        // The phone number is trimmed before matching.
        String phoneNum = mPhoneNum.getText().toString().trim();
        if (isPhoneCorrect(phoneNum)) {
            mPassPhoneCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
                    "library_edittext_success_flag"));
            return true;
        } else {
            mPassPhoneCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
                    "library_edittext_fail_flag"));
            showToast("请输入正确的手机号码");
            return false;
        }
    }

    private boolean isPhoneCorrect(String telephones) {
        if (!TextUtils.isEmpty(telephones)) {
            // Accepts exactly 11 digits that begin with 1 and have 3 to 8 as the second digit.
            // "13812345678" passes, while "12812345678" and a 10-digit number fail.
            Pattern pattern = Pattern.compile("^[1][3-8]\\d{9}$");
            Matcher matcher = pattern.matcher(telephones);
            return matcher.find();
        } else {
            return false;
        }
    }

    /**
     * Clearing the field after dismiss turns a second call into a no-op, so both the failure paths
     * and the success path can call it safely. Exceptions from dismiss are printed rather than
     * thrown.
     */
    private void closeProgress() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Config values and the field contents are read for every code, even though each case uses
        // only some of them. The phone is trimmed, but the user name is sent exactly as typed.
        int merchantId = ConfigManager.getInstance().getMerchantId();
        long appId = ConfigManager.getInstance().getAppId();
        String appKey = ConfigManager.getInstance().getAppKey();
        String userName = mUserName.getText().toString();
        String mobilePhone = mPhoneNum.getText().toString().trim();
        // One message is shared by all three cases. The listeners only set its what and obj, and
        // it is sent after the switch, so it carries whatever was set by the time the UserManager
        // call returned.
        final Message message = new Message();
        switch (msg.what) {
            case MSG_START_CHECK_PHONE_BINDED_OR_NOT: {
                String smsCheckCode = mInputValidateCodeEdit.getText().toString();
                // The SMS code is sent untrimmed, even though checkValidateCode trimmed it only to
                // test that it was not empty.
                UserManager.getInstance().checkPhoneIsBinded(merchantId, appId, userName,
                        mobilePhone, smsCheckCode, appKey, new OnCheckPhoneIsBindedListener() {

                            @Override
                            public void onSuccess(String unixtime, String token) {
                                message.what = MSG_CHECK_PHONE_BIND_SUCCESS;
                                Bundle bundle = new Bundle();
                                // unixtime and token travel in a Bundle because obj holds a single
                                // object. They are unpacked in handleUiMessage.
                                bundle.putString("unixtime", unixtime);
                                bundle.putString("token", token);
                                message.obj = bundle;
                            }

                            @Override
                            public void onFailed(String errorMsg) {
                                message.what = MSG_CHECK_PHONE_BIND_FAILE;
                                message.obj = errorMsg;
                            }
                        });
            }
            break;
            case MSG_REQUEST_VALIDATE_CODE: {
                // Type 1 is passed here, the same type used for the daily count in SettingPrefs.
                UserManager.getInstance().requestValidateCode(merchantId, appId, appKey,
                        userName, 1, mobilePhone, new OnRequestValidateCodeListener() {

                            @Override
                            public void onSuccess() {
                                message.what = MSG_REQUEST_VALIDATE_CODE_SUCCESS;
                            }

                            @Override
                            public void onFailed(String errorMsg, String errorCode) {
                                message.what = MSG_REQUEST_VALIDATE_CODE_FAILE;
                                message.obj = errorMsg;
                            }
                        });
            }
            break;
            case MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT: {
                UserManager.getInstance().checkUserBindedPhone(merchantId, appId, appKey, userName,
                        new OnCheckUserBindedPhoneListener() {

                            @Override
                            public void onFailed(String errorMsg) {
                                message.what = MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT_FAILE;
                                message.obj = errorMsg;
                            }

                            @Override
                            public void onSuccess(String phoneNo) {
                                message.what = MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT_SUCCESS;
                                message.obj = phoneNo;
                            }
                        });
            }
            break;
        }
        // A code that matches no case still sends the fresh message with what 0, which
        // handleUiMessage ignores.
        sendUiMessage(message);
    }

    @SuppressLint("NewApi")
    @Override
    protected void handleUiMessage(Message msg) {

        switch (msg.what) {
            case MSG_CHECK_PHONE_BIND_SUCCESS: {
                // Null unixtime or token values become empty strings in the intent. The user name
                // is trimmed here but was sent untrimmed in the server check.
                Bundle bundle = (Bundle) msg.obj;
                String unixtime = bundle.getString("unixtime");
                String token = bundle.getString("token");

                Intent intent = new Intent(GetPasswordActivity.this, ResetPasswordActivity.class);
                intent.putExtra("user_nickname_key", mUserName.getText().toString().trim());
                intent.putExtra("unixtime", unixtime == null ? "" : unixtime);
                intent.putExtra("token", token == null ? "" : token);
                // The form comes back in place of the loading view, for a return by back.
                mLayoutScrollView.setVisibility(View.VISIBLE);
                mMainView.setVisibility(View.VISIBLE);
                mMainTextView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                startActivity(intent);
            }
            break;
            case MSG_CHECK_PHONE_BIND_FAILE: {
                String errorMsg = (String) msg.obj;

                // A failed check clears the typed SMS code, so the next submit needs the code to
                // be entered again.
                mInputValidateCodeEdit.setText("");

                mLayoutScrollView.setVisibility(View.VISIBLE);

                mMainView.setVisibility(View.VISIBLE);
                mMainTextView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(errorMsg)) {
                    showToast(errorMsg);
                } else {
                    showToast("请求失败");
                }

            }
            break;
            case MSG_REQUEST_VALIDATE_CODE_SUCCESS: {
                showToast("验证码发送成功，请等待短信通知");

                // Both inputs are locked while the countdown runs, so a later submit uses the same
                // name and phone the code was sent for. The countdown's final tick unlocks them.
                mPhoneNum.setEnabled(false);
                mUserName.setEnabled(false);

                closeProgress();
                mInputValidateCodeEdit.setEnabled(true);
                mRemainTimesHintsText.setVisibility(View.VISIBLE);
                int numbers = SettingPrefs.getTimesByType(GetPasswordActivity.this, 1);
                // The shown count is derived from the increased value: with 2 stored, numbers
                // becomes 3, the text shows 5 - 3 = 2 left, and 3 is saved.
                numbers++;
                mRemainTimesHintsText.setText("短信验证码已发送（今天剩余" + (5 - numbers) + "次）");

                SettingPrefs.setTimesByType(GetPasswordActivity.this, 1, numbers);
                sendEmptyUiMessage(MSG_TIME_COUNTDOWN);
            }
            break;
            case MSG_REQUEST_VALIDATE_CODE_FAILE: {
                closeProgress();
                // A failed code request puts the button back in its idle state, because the
                // countdown was never started.
                mRequestValidateCodeButton.setEnabled(true);
                mRequestValidateCodeButton.setBackgroundDrawable(getResources().getDrawable(
                        ResourceUtils.getDrawableId(this, "library_bind_mobile_button_bg_selector")));
                mRequestValidateCodeButton.setText("点击获取验证码");
                showToast("请求验证码失败");
            }
            break;
            case MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT_SUCCESS: {
                String phoneNo = (String) msg.obj;
                // The code is requested only if the server's bound phone equals the trimmed input
                // exactly. The progress dialog stays open through that second request and closes
                // when its result arrives.
                if (!TextUtils.isEmpty(phoneNo) && phoneNo.equals(mPhoneNum.getText().toString().trim())) {
                    sendEmptyBackgroundMessage(MSG_REQUEST_VALIDATE_CODE);
                } else {
                    closeProgress();
                    showToast("您输入的手机号码和帐号还未绑定");
                }
            }
            break;
            case MSG_REQUEST_BINDED_PHONE_OF_ACCOUNT_FAILE: {
                closeProgress();
                String errorMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(errorMsg)) {
                    showToast(errorMsg);
                } else {
                    showToast("请求网络失败");
                }
            }
            break;
            case MSG_TIME_COUNTDOWN: {
                // The text is set before the check, so the first tick shows 180, and a last tick
                // shows 0 and then restores the button. From 180 that makes 181 ticks, about one
                // second apart.
                mRequestValidateCodeButton.setText(String.valueOf(countDownSeconds) + "秒后可重新获取验证码");
                if (countDownSeconds > 0) {
                    mRequestValidateCodeButton.setBackgroundDrawable(getResources().getDrawable(
                            ResourceUtils.getDrawableId(this, "library_white_button_bg_pressed")));
                    mRequestValidateCodeButton.setEnabled(false);
                    --countDownSeconds;
                    sendEmptyUiMessageDelayed(MSG_TIME_COUNTDOWN, 1000L);
                } else {
                    // The counter is reset here so the next successful request counts down from
                    // 180 again.
                    countDownSeconds = 180;
                    mRequestValidateCodeButton.setEnabled(true);
                    mRequestValidateCodeButton.setBackgroundDrawable(getResources().getDrawable(
                            ResourceUtils.getDrawableId(this, "library_bind_mobile_button_bg_selector")));
                    mRequestValidateCodeButton.setText("点击获取验证码");
                    mPhoneNum.setEnabled(true);
                    mUserName.setEnabled(true);
                }
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a dialog that is still showing is dismissed, which covers leaving the screen while
        // a request is in progress.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
