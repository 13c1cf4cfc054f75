/*
 * Base activity for SDK screens that share a title bar. When setContentView triggers
 * onContentChanged, it finds the back button, title text and right button by resource name. It
 * also looks for an optional tips bar, a money-number view and a customer-service phone view. The
 * protected setters then change those views, and the text setters do nothing when their view is
 * absent. Tapping the phone view opens a confirm dialog whose OK button dismisses it and starts a
 * dial intent for the number shown. The class also holds shared string keys and int codes.
 */
package com.fenrelia.platform.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.RechargeConfirmDialog;

public class BaseCommonTitleFragmentActivity extends
        BaseSDKWorkerFragmentActivity {
    /**
     * Same string as the literal key BaseSDKWorkerFragmentActivity uses to save and restore the
     * current user in the instance-state bundle.
     */
    public static final String USER = "user";
    public static final String TITLE_KEY = "title_key";
    /**
     * 登录用户名
     */
    public static final String USER_NICKNAME_KEY = "user_nickname_key";
    /**
     * 登录密码
     */
    public static final String USER_PASSWORD_KEY = "user_password_key";
    /**
     * 验证码
     */
    public static final String VALIDATE_CODE = "validate_code";
    /**
     * 手机号
     */
    public static final String PHONE = "phone";

    /**
     * 后台请求时的业务代码
     */
    public static final String CMD = "cmd";

    public static final String TOKEN = "token";
    /**
     * 时间戳
     */
    public static final String UNIXTIME = "unixtime";

    /**
     * 请求验证码
     */
    protected static final int REQUEST_VALIDATE_CODE = 100;

    public static final String MSG_ID = "msg_id";
    public static final String MSG_POSITION = "msg_position";


    public static final String ACTIVITY_INDEX_KEY = "activity_index_key";

    public static final String FROM_ACTION_KEY = "from_key";

    /**
     * The FROM_* codes here and below run from 1 to 8, and each value is used once.
     */
    public static final int FROM_NORMAL = 1;//普通
    public static final int FROM_RECHARGE = 2;//充值
    public static final int FROM_CHANGE_ACCOUNT = 3;//切换账号

    public static final int FROM_BEFORE_ENTER_GAME_LOGIN = 4;
    public static final int FROM_AFTER_ENTER_GAME_LOGIN = 5;

    public static final int FROM_BEFORE_ENTER_GAME_REGISTER = 6;
    public static final int FROM_AFTER_ENTER_GAME_REGISTER = 7;

    public static final int FROM_FORUM = 8;//论坛

    private Button mBackImg;

    private TextView mTitle;

    protected Button commonRightImg;

    /**
     * Set to this activity in onContentChanged; the dialog's OK listener starts the ACTION_DIAL
     * activity through it.
     */
    protected Context commonContext;

    protected TextView commonTipsBarContent;

    protected TextView commonTipsBarMoneyNum;

    protected TextView bottomBarPhoneCall;

    /**
     * Built at the end of onContentChanged, after the required-view checks. The phone-view click
     * sets its message and shows it, and its own OK button dismisses it and dials.
     */
    private RechargeConfirmDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        commonContext = this;

        // ResourceUtils.getId resolves ids by name at run time rather than through R. The three
        // title-bar views are looked up here but checked for null only further down.
        int backImgId = ResourceUtils.getId(this, "library_layer_back_image");
        mBackImg = (Button) findViewById(backImgId);
        int titleId = ResourceUtils.getId(this, "library_layer_title_text");
        mTitle = (TextView) findViewById(titleId);
        int rightId = ResourceUtils.getId(this, "library_layer_right_image");
        commonRightImg = (Button) findViewById(rightId);

        int contentTipsId = ResourceUtils.getId(this,
                "library_common_tips_bar_content_text");
        // An id of 0 is taken to mean the layout has no such view, so the optional field keeps its
        // previous value, which is null for a first layout.
        if (contentTipsId != 0) {
            commonTipsBarContent = (TextView) findViewById(contentTipsId);
        }
        int moneyNumId = ResourceUtils.getId(this,
                "library_common_tips_bar_money_num");
        if (moneyNumId != 0) {
            commonTipsBarMoneyNum = (TextView) findViewById(moneyNumId);
        }

        int bottomPhoneId = ResourceUtils.getId(this,
                "library_ring_custom_service");
        if (bottomPhoneId != 0) {
            bottomBarPhoneCall = (TextView) findViewById(bottomPhoneId);
            if (bottomBarPhoneCall != null) {
                // The listener reads mConfirmDialog when tapped, not now, so it can use the dialog
                // created later in this method. Example: with the view showing 12345, the dialog
                // message ends in 12345, and OK dials tel:12345.
                bottomBarPhoneCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mConfirmDialog.setMessage("是否确定拨打7x24小时客服热线电话："
                                + bottomBarPhoneCall.getText().toString());
                        mConfirmDialog.show();
                    }
                });
            }
        }

        // Every layout used with this base class must contain all three title-bar views. A missing
        // one aborts with IllegalArgumentException before the back listener and the dialog are set
        // up.
        if (mBackImg == null) {
            throw new IllegalArgumentException(
                    "can not find R.id.library_layer_back_image.");
        }

        if (mTitle == null) {
            throw new IllegalArgumentException(
                    "can not find R.id.library_layer_title_text.");
        }
        if (commonRightImg == null) {
            throw new IllegalArgumentException(
                    "can not find R.id.library_layer_right_image.");
        }

        // Routed through onBackBtnClick so that a subclass can replace the default finish().
        mBackImg.setOnClickListener(mBackBtnClickListener);

        mConfirmDialog = new RechargeConfirmDialog(this);
        mConfirmDialog.setTextGravity(Gravity.CENTER);
        mConfirmDialog.setOKClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is read from the view at tap time, so any text set after layout is
                // what gets dialed.
                final String phoneNum = bottomBarPhoneCall.getText().toString();
                Uri data = Uri.parse("tel:" + phoneNum);
                intent.setData(data);
                commonContext.startActivity(intent);
            }
        });
    }

    /**
     * The null check matters only if this is called before a layout is set, because
     * onContentChanged throws unless the title view exists.
     */
    protected void setCommonTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    protected void setCommonTitle(int strResId) {
        if (mTitle != null) {
            mTitle.setText(strResId);
        }
    }

    private View.OnClickListener mBackBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackBtnClick();
        }
    };

    /**
     * Override point for the back button; the default simply closes this activity.
     */
    protected void onBackBtnClick() {
        finish();
    }

    /**
     * These right-button setters call the view directly, so they are valid only after
     * onContentChanged has found it.
     */
    public void setCommonRightImgListener(View.OnClickListener listener) {
        commonRightImg.setOnClickListener(listener);
    }

    protected void setCommonRightImageViewVisibility(int visibility) {
        commonRightImg.setVisibility(visibility);
    }

    /**
     * Sets the button's background, so the drawable sits behind any text from
     * setCommonRightImageText; setCommonRightImageResource does the same from a resource id.
     */
    protected void setCommonRightImgDrawable(Drawable drawable) {
        commonRightImg.setBackgroundDrawable(drawable);
    }

    protected void setCommonRightImageResource(int resId) {
        commonRightImg.setBackgroundResource(resId);
    }

    protected void setCommonRightImageText(String text) {
        commonRightImg.setText(text);
    }

    protected void setCommonLeftImageViewVisibility(int visibility) {
        mBackImg.setVisibility(visibility);
    }

    /**
     * The three overloads take plain text, a string resource or styled Spanned text. Each is
     * ignored when the layout has no tips bar.
     */
    protected void setCommonTipsBarContent(String tipsText) {
        if (commonTipsBarContent != null) {
            commonTipsBarContent.setText(tipsText);
        }
    }

    protected void setCommonTipsBarContent(int resId) {
        if (commonTipsBarContent != null) {
            commonTipsBarContent.setText(resId);
        }
    }

    protected void setCommonTipsBarContent(Spanned tipsText) {
        if (commonTipsBarContent != null) {
            commonTipsBarContent.setText(tipsText);
        }
    }

    /**
     * Same three-overload pattern as the tips bar, ignored when the layout has no money-number
     * view.
     */
    protected void setCommonTipsBarMoneyNum(String tipsText) {
        if (commonTipsBarMoneyNum != null) {
            commonTipsBarMoneyNum.setText(tipsText);
        }
    }

    protected void setCommonTipsBarMoneyNum(int resId) {
        if (commonTipsBarMoneyNum != null) {
            commonTipsBarMoneyNum.setText(resId);
        }
    }

    protected void setCommonTipsBarMoneyNum(Spanned tipsText) {
        if (commonTipsBarMoneyNum != null) {
            commonTipsBarMoneyNum.setText(tipsText);
        }
    }

    /**
     * Requires a layout that includes the money-number view, since this calls the view directly
     * without the null check used by the text setters.
     */
    protected void setCommonTipsBarMoneyNumVisiable(int visibility) {
        commonTipsBarMoneyNum.setVisibility(visibility);
    }

}
