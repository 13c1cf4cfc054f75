/*
 * Screen for setting a new password on an account whose user name, unixtime and token arrive as
 * intent extras. The form validates input as the user types, and on confirm hides the form, shows
 * a loading view and queues a background message. The background handler calls
 * UserManager.resetPassword and passes the outcome to handleUiMessage, which shows either the
 * result layout or the form again with a toast. Every back route goes through backToLogin, which
 * broadcasts an action, opens LoginActivity and finishes this screen.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelia.platform.core.api.interfaces.OnResetPasswordListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseCommonTitleFragmentActivity {

    /**
     * Message codes: the first is handled by handleBackgroundMessage, and the other two are
     * handled by handleUiMessage.
     */
    private final int MSG_RESET_PASSWORD_CODE = 1;
    private final int MSG_RESET_PASSWORD_SUCCESS = 2;
    private final int MSG_RESET_PASSWORD_FAILE = 3;

    private LinearLayout mResetPsdUiLayout = null;
    private LinearLayout mResetPsdResultLayout = null;
    private LoadingView mLoadingView;
    private TextView mUserNameText = null;
    private EditText mNewPasswordEdit = null;
    private ImageView mNewPasswordClear = null;
    private ImageView mNewPasswordCheck = null;

    private Button mConfirmButton = null;
    private Button mBackToLoginButton = null;

    private boolean mResetResult = false;
    private String mUserName;
    private String mNewPassword;
    /**
     * The unixtime and token are copied from the intent extras in onCreate and forwarded unchanged
     * to resetPassword.
     */
    private String mUnixtime;
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtils.getLayoutId(this, "library_reset_password_activity");
        // A layout id of 0 means the named layout resource was not found, so initViews is skipped
        // and every view field stays null.
        if (layoutId != 0) {
            setContentView(layoutId);
            setCommonTitle(ResourceUtils.getStringId(this, "library_get_back_password"));
            setCommonTipsBarContent(ResourceUtils.getStringId(this, "library_get_password_back_top_tips"));
            mUserName = getIntent().getStringExtra("user_nickname_key");
            mUnixtime = getIntent().getStringExtra("unixtime");
            mToken = getIntent().getStringExtra("token");
            initViews();
        } else {
            showToast(ResourceUtils.getStringId(this, "library_layout_not_found"));
        }
    }

    private void initViews() {
        mResetPsdUiLayout = (LinearLayout) findViewById(ResourceUtils.getViewId(this, "library_layout_userlogin"));
        mResetPsdResultLayout = (LinearLayout) findViewById(ResourceUtils.getViewId(this, "library_layout_login_success"));

        mLoadingView = (LoadingView) findViewById(ResourceUtils.getViewId(this, "library_loading"));

        mUserNameText = (TextView) findViewById(ResourceUtils.getViewId(this, "library_get_forgot_password_accout"));
        mUserNameText.setText(mUserName);

        mNewPasswordEdit = (EditText) findViewById(ResourceUtils.getViewId(this, "library_login_phone_number"));
        // On any focus change with non-empty trimmed text, the password is re-validated so the
        // check icon reflects it. The clear icon shows only while the field has focus and is
        // non-empty.
        mNewPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String pwd = mNewPasswordEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(pwd)) {
                    checkPassword();
                }
                if (hasFocus && !TextUtils.isEmpty(pwd)) {
                    mNewPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    mNewPasswordClear.setVisibility(View.GONE);
                }
            }
        });
        // Only the clear icon is toggled while typing; validation waits for a focus change. The
        // untrimmed text is tested here, so text made only of spaces still shows the clear icon.
        mNewPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(mNewPasswordEdit.getText().toString())) {
                    mNewPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    mNewPasswordClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mNewPasswordClear = (ImageView) findViewById(ResourceUtils.getViewId(this, "library_login_phone_clear"));
        mNewPasswordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides the clear icon; the check
                // icon is hidden here directly.
                mNewPasswordEdit.setText("");
                mNewPasswordCheck.setVisibility(View.GONE);
            }
        });

        mNewPasswordCheck = (ImageView) findViewById(ResourceUtils.getViewId(this, "library_login_phone_number_check"));

        mConfirmButton = (Button) findViewById(ResourceUtils.getViewId(this, "library_summit_get_password_back_button"));
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mBackToLoginButton = (Button) findViewById(ResourceUtils.getViewId(this, "library_summit_get_password_button"));
        mBackToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLogin();
            }
        });
    }

    @Override
    protected void onBackBtnClick() {
        backToLogin();
    }

    /**
     * Shared by the title back button, the hardware back key and the result screen's button.
     */
    private void backToLogin() {
        //back to game
        sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public boolean submit() {
        // Only emptiness of the trimmed text is tested here; isPasswordCorrect affects only the
        // check icon. The method returns true on both paths.
        if (!TextUtils.isEmpty(mNewPasswordEdit.getText().toString().trim())) {
            hideSoftInput(this);
            // The loading view replaces both layouts until handleUiMessage picks one to show.
            mLoadingView.setVisibility(View.VISIBLE);
            mResetPsdResultLayout.setVisibility(View.GONE);
            mResetPsdUiLayout.setVisibility(View.GONE);
            sendEmptyBackgroundMessage(MSG_RESET_PASSWORD_CODE);
        } else {
            showToast("请输入新密码");
            return true;
        }
        return true;
    }

    /**
     * Makes the check icon visible and sets a success or fail image. The untrimmed text is tested,
     * so " abc123" with a leading space shows the fail image.
     */
    private boolean checkPassword() {
        mNewPasswordCheck.setVisibility(View.VISIBLE);
        String password = mNewPasswordEdit.getText().toString();
        if (isPasswordCorrect(password)) {
            mNewPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_success_flag"));
            return true;
        } else {
            mNewPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_fail_flag"));
            return false;
        }
    }

    /**
     * 验证密码合法性
     */
    public boolean isPasswordCorrect(String password) {
        if (!TextUtils.isEmpty(password)) {
            // The pattern is anchored at both ends, so find() must match the whole string: 6 to 16
            // ASCII letters or digits. "abc123" passes, while "abc12" (5 chars) and "abc_123"
            // (underscore) fail.
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
            Matcher matcher = pattern.matcher(password);
            return matcher.find();
        }
        return false;
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case MSG_RESET_PASSWORD_CODE:
                int merchantId = ConfigManager.getInstance().getMerchantId();
                long appId = ConfigManager.getInstance().getAppId();
                String appKey = ConfigManager.getInstance().getAppKey();
                // The trimmed text is sent, so it can differ from the untrimmed value that
                // checkPassword judged.
                String newPsd = mNewPasswordEdit.getText().toString().trim();
                // The listener fills in this one message, which is sent only after resetPassword
                // returns. Its what is therefore whatever a callback has set by then; a what of 0
                // matches no case in handleUiMessage.
                final Message message = new Message();

                UserManager.getInstance().resetPassword(merchantId, appId, appKey, mUserName, newPsd, mUnixtime, mToken, new OnResetPasswordListener() {

                    @Override
                    public void onSuccess() {
                        message.what = MSG_RESET_PASSWORD_SUCCESS;
                    }

                    @Override
                    public void onFailed(String hint) {
                        message.what = MSG_RESET_PASSWORD_FAILE;
                        message.obj = hint;
                    }
                });
                sendUiMessage(message);
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_RESET_PASSWORD_SUCCESS:
                // On success, the tips bar text changes and only the result layout stays visible.
                setCommonTipsBarContent(ResourceUtils.getStringId(this, "library_get_back_password_tips"));
                mResetPsdResultLayout.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mResetPsdUiLayout.setVisibility(View.GONE);
                break;

            case MSG_RESET_PASSWORD_FAILE:
                // On failure, the form comes back with the entered password intact, and the hint
                // from onFailed is shown as a toast.
                mResetPsdUiLayout.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mResetPsdResultLayout.setVisibility(View.GONE);
                String hint = (String) msg.obj;
                showToast(hint);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes to LoginActivity via backToLogin, and the event is still passed on
            // to the superclass afterwards.
            case KeyEvent.KEYCODE_BACK:
                backToLogin();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
