/*
 * Builds the user-center screen, which shows the current user's nickname, head photo, age, sex,
 * signature and unread-mail badge, and links to the profile, registration, login, charge-history,
 * message-list and app-center screens. onCreate snapshots the current user into currentUser and,
 * for a registered user, posts MSG_REQUEST_PERSONAL_INFO to the background handler. That handler
 * calls UserManager.requestUserInfo and forwards the listener's outcome to handleUiMessage, which
 * fills the views. A separate UI message triggers a one-time province/city download into
 * AddressOperator, and EmailReceiver lowers the badge count when a mail is read or deleted
 * elsewhere.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelia.appcenter.AppCenterSDK;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnRequestProvinceCityListener;
import com.fenrelia.platform.core.api.interfaces.OnRequestUserInfoListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.db.operates.AddressOperator;
import com.fenrelia.platform.ui.utils.HeadPhotoUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.utils.SettingPrefs;
import com.fenrelia.platform.ui.widgets.BaseCommonDialog;

import java.util.HashMap;

/**
 * 个人中心界面类
 *
 */
public class UserCenterActivity extends BaseCommonTitleFragmentActivity {

    /**
     * 请求年龄、性别、个性签名等用户信息
     */
    private static final int MSG_REQUEST_PERSONAL_INFO = 0;

    /**
     * 请求年龄、性别、个性签名等用户信息(成功)
     */
    private static final int MSG_REQUEST_PERSONAL_INFO_SUCCESS = 1;

    /**
     * 请求年龄、性别、个性签名等用户信息(失败)
     */
    private static final int MSG_REQUEST_PERSONAL_INFO_FAILE = 2;

    /**
     * 显示临时账户提醒Dialog
     */
    private static final int DIALOG_SHOW_TEMPORARY_ACCOUNT_TIP = 10;

    /**
     * 请求码
     */
    private static final int REQUEST_CODE = 100;

    /**
     * 同步省市信息
     */
    private final int MSG_UI_REQUEST_ADRESS = 5;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 个人信息布局
     */
    private RelativeLayout mPersonalMessageLayout;

    /**
     * 昵称
     */
    private TextView mAccount;

    /**
     * 邮件数字显示文本信息
     */
    private TextView mailNumText;

    /**
     * 年龄
     */
    private TextView mAge;

    /**
     * 性别
     */
    private ImageView mSex;

    /**
     * 个性签名
     */
    private TextView mPersonalSign;

    /**
     * 头像显示
     */
    private ImageView mUserHeadImage;

    /**
     * 邮件短信
     */
    private FrameLayout mMailMessage;

    /**
     * 临时账户
     */
    private RelativeLayout mTemporaryAccount;

    /**
     * 切换账户
     */
    private RelativeLayout mChangeAccountLayout;

    /**
     * 消费记录
     */
    private RelativeLayout mCostRecordLayout;

    /**
     * 热门游戏布局
     */
    private RelativeLayout mHotGameLayout;

    /**
     * 当前用户
     */
    private User currentUser;

    /**
     * 接收修改邮件信息
     */
    private EmailReceiver receiver;

    /**
     * 游客方式登录对话框
     */
    private BaseCommonDialog dialog;

    /**
     * 消息ID
     */
    private int messageId;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The province/city listener uses this field as its Context, so it has to be set before
        // that download can start.
        context = this;
        // This snapshot is taken once and reused by clickPersonalInfoBtn, initViews and
        // onActivityResult; the change-account and cost-record clicks read the user from
        // UserManager again instead.
        currentUser = UserManager.getInstance().getCurrentUserInternal();
        int layoutId = ResourceUtils.getLayout(this, "library_user_center_acitvity");
        // A return of 0 means the named layout resource was not found; the views are then never
        // bound, and only the toast and the steps after this branch run.
        if (layoutId != 0) {
            setContentView(layoutId);
            setCommonTitle(ResourceUtils.getString(this, "library_kugou_game_center"));
            initViews();
            setCommonRightImageViewVisibility(View.VISIBLE);
            setCommonRightImgListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    clickPersonalInfoBtn();
                }
            });
            
            // Only registered users get the nickname, cached head photo and the background request
            // for age, sex, signature and unread mails; a guest keeps the layout defaults.
            if (currentUser != null
                    && currentUser.isRegistered()) {
                mAccount.setText(TextUtils.isEmpty(currentUser.getNickName()) ? "" : currentUser.getNickName());
                Bitmap bitmap = HeadPhotoUtils.getHeadPhoto(currentUser);
                if (bitmap != null) {
                    mUserHeadImage.setImageBitmap(bitmap);
                }
                sendEmptyBackgroundMessage(MSG_REQUEST_PERSONAL_INFO);
            }
        } else {
            showToast(ResourceUtils.getString(this, "library_layout_not_found"));
        }
        // The receiver is registered whether or not the layout loaded, so the unregisterReceiver
        // call in onDestroy always has a matching registration.
        initReceiver();
        
        // Posted on every creation, but handleUiMessage only starts the download while
        // SettingPrefs reports that provinces and cities have not yet been stored.
        sendEmptyUiMessage(MSG_UI_REQUEST_ADRESS);
    }
    
    private void initReceiver() {
        receiver = new EmailReceiver();
        // The filter actions match the two actions that EmailReceiver.onReceive checks again
        // before changing the badge.
        IntentFilter filter = new IntentFilter("com.fenrelia.platform.KY_ACTION_READ_ONE_EMAIL");
        filter.addAction("com.fenrelia.platform.KY_ACTION_DELETE_ONE_UNREAD_EMAIL");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in initReceiver, so broadcasts stop reaching this
        // activity and its views after it is destroyed.
        unregisterReceiver(receiver);
    }
    
    private void clickPersonalInfoBtn() {
        Intent intent = null;
        // Both the title-bar image and the personal-info row send registered users to
        // PersonalCenterActivity and everyone else to RegisterActivity.
        if (currentUser != null && currentUser.isRegistered()) {
            intent = new Intent(UserCenterActivity.this, PersonalCenterActivity.class);
        } else {
            intent = new Intent(UserCenterActivity.this, RegisterActivity.class);
        }
        // Both targets are started with REQUEST_CODE, and onActivityResult refreshes the photo and
        // profile views when either returns RESULT_OK.
        startActivityForResult(intent, REQUEST_CODE);
    }
    
    /**
     * 控件初始化
     */
    private void initViews() {
        // Every lookup resolves its view id by resource name through ResourceUtils, so renaming a
        // layout id requires the matching string to change here too.
        mPersonalMessageLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "library_user_center_personal_information"));
        mPersonalMessageLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clickPersonalInfoBtn();
            }
        });
        mAccount = (TextView) findViewById(ResourceUtils.getId(this, "library_user_center_account"));
        mSex = (ImageView) findViewById(ResourceUtils.getId(this, "library_user_center_sex"));
        mAge = (TextView) findViewById(ResourceUtils.getId(this, "library_user_center_age"));
        mPersonalSign = (TextView) findViewById(ResourceUtils.getId(this, "library_user_center_personal_sign"));
        mailNumText = (TextView) findViewById(ResourceUtils.getId(this, "library_user_center_email_message_numbers"));
        // The unread-mail badge stays hidden until a successful info request reports a non-zero
        // count.
        mailNumText.setVisibility(View.GONE);
        mMailMessage = (FrameLayout) findViewById(ResourceUtils.getId(this, "library_user_center_email_message_framelayout"));
        mUserHeadImage = (ImageView) findViewById(ResourceUtils.getId(this, "library_user_center_head_photo_one"));
        mTemporaryAccount = (RelativeLayout) findViewById(ResourceUtils.getId(this, "library_user_center_temporary_account"));
        // The guest-account row and the personal-info row exclude each other: registered users see
        // only their profile, and guests see only the prompt to activate their account.
        if (currentUser != null && currentUser.isRegistered()) {
            mTemporaryAccount.setVisibility(View.GONE);
        } else {
        	mPersonalMessageLayout.setVisibility(View.GONE);
        }
        mTemporaryAccount.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this,
                        RegisterByPhoneActivity.class);
                startActivity(intent);
            }
        });
        
        mChangeAccountLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "library_user_center_changer_account"));
        mChangeAccountLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The registration state is read fresh at click time, so a user who registered
                // after this screen opened can switch accounts directly.
                User user = UserManager.getInstance().getCurrentUserInternal();
                Intent intent = null;
                if (user != null && user.isRegistered()) {
                    intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                    // FROM_CHANGE_ACCOUNT is passed under "from_key" to LoginActivity, just as
                    // mChangeAccountListener does for guests who confirm in the dialog.
                    intent.putExtra("from_key", FROM_CHANGE_ACCOUNT);
                    startActivity(intent);
                } else {
                    // Guests get a warning dialog, built in onCreateDialog, before their temporary
                    // account is replaced.
                    showDialog(DIALOG_SHOW_TEMPORARY_ACCOUNT_TIP);
                }
            }
        });
        
        mCostRecordLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "library_user_center_cost_record"));
        mCostRecordLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                User user = UserManager.getInstance().getCurrentUserInternal();
                // Charge history is only available to registered users; guests get a toast and
                // stay on this screen.
                if (user != null && user.isRegistered()) {
                    Intent intent = new Intent(UserCenterActivity.this, ChargeHistoryActivity.class);
                    startActivity(intent);
                } else {
                    showToast("非正式帐号，不能查看消费记录");
                }
            }
        });
        // The charge-history row is hidden when ConfigManager asks for the pay module to be
        // hidden, and the hot-game row below is handled the same way through needHideGameCenter.
        if (ConfigManager.getInstance().needHidePayModule()) {
            mCostRecordLayout.setVisibility(View.GONE);
        }
        
        mHotGameLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "library_user_center_hot_game"));
        mHotGameLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AppCenterSDK.enterAppCenter(UserCenterActivity.this);
            }
        });
        if (ConfigManager.getInstance().needHideGameCenter()) {
            mHotGameLayout.setVisibility(View.GONE);
        }
        
        mMailMessage.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this,
                        MessageListActivity.class);
                startActivity(intent);
            }
        });
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // With the showDialog API, Android calls this once per id and then reuses the returned
        // dialog, so the dialog field keeps pointing at that single instance for both button
        // listeners.
        switch (id) {
            case DIALOG_SHOW_TEMPORARY_ACCOUNT_TIP:
                int ThemeId = ResourceUtils.getStyle(this, "library_user_center_dialog_button");
                dialog = new BaseCommonDialog(this, ThemeId);
                dialog.setContentView(ResourceUtils.getLayout(this, "library_user_center_dialog"));
                // The message is HTML, so the line break, the non-breaking spaces and the coloured
                // word are turned into styled text before the dialog shows it.
                dialog.setmTxtOneTextSpanned(Html.fromHtml("尊敬的星河用户：<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; 你当前是<font color=#FE8E35>游客</font>方式登录，若切换帐号，将会导致游客帐号丢失，建议你激活帐号，以便转移时保留帐户信息。"));
                dialog.setHidemTxtOne(false);
                dialog.setCanceledOnTouchOutside(true);
                // The two buttons lead to different places: activation opens phone registration
                // and keeps this screen open, while changing the account opens login and finishes
                // this activity.
                dialog.setmActivateAccountClickListener(mActivateAccountListener);
                dialog.setmChangerAccountClickListener(mChangeAccountListener);
                return dialog;
        }
        return super.onCreateDialog(id);
    }
    
    /**
     * 激活账号事件监听器
     */
    private OnClickListener mActivateAccountListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before navigating so it is not left showing when the user
            // returns to this screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            Intent intent = new Intent(UserCenterActivity.this,
                    RegisterByPhoneActivity.class);
            intent.putExtra("from_key", FROM_NORMAL);
            startActivity(intent);
        }
    };
    
    /**
     * 切换帐号事件监听器
     */
    private OnClickListener mChangeAccountListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Intent intent = new Intent(UserCenterActivity.this,
                    LoginActivity.class);
            // Empty nickname and password extras are passed to LoginActivity together with
            // FROM_CHANGE_ACCOUNT.
            intent.putExtra("from_key", FROM_CHANGE_ACCOUNT);
            intent.putExtra("user_nickname_key", "");
            intent.putExtra("user_password_key", "");
            startActivity(intent);
            // This screen is finished after a guest switches accounts, while the other launches
            // here keep it on the back stack.
            finish();
        }
    };

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Runs on the background handler; only MSG_REQUEST_PERSONAL_INFO is handled, and it is
        // posted from onCreate only for registered users.
        switch (msg.what) {
            case MSG_REQUEST_PERSONAL_INFO:
                int merchantId = ConfigManager.getInstance().getMerchantId();
                long appId = ConfigManager.getInstance().getAppId();
                String appKey = ConfigManager.getInstance().getAppKey();
                // The user is read again here rather than taken from currentUser; without a
                // current user no request is made and no UI message follows.
                final User user = UserManager.getInstance().getCurrentUserInternal();
                if (user == null) {
                    return;
                }
                String userName = user.getNickName();
                String pwd = null;
                int source = 0;
                // Chooses the credential: a non-empty password is sent with source 0, otherwise
                // the token from getKugouToken is sent with source 1. For example, a user with an
                // empty password is sent as (token, 1).
                if(TextUtils.isEmpty(user.getPassword())){
                	pwd = user.getKugouToken();
                	source = 1;
                }else{
                	pwd = user.getPassword();
                	source = 0;
                }
                // The listener only sets what and obj on this shared message; the message itself
                // is posted after requestUserInfo returns.
                final Message message = new Message();
                UserManager.getInstance().requestUserInfo(merchantId, appId,
                        appKey, userName, pwd, source,user.getKugouTokenAppId(),new OnRequestUserInfoListener() {

                            @Override
                            public void onSuccess(User user) {
                                message.what = MSG_REQUEST_PERSONAL_INFO_SUCCESS;
                                message.obj = user;
                            }

                            @Override
                            public void onFailed(String errorMsg) {
                                message.what = MSG_REQUEST_PERSONAL_INFO_FAILE;
                                message.obj = errorMsg;
                            }
                        });
                // A new Message has what 0, which handleUiMessage does not handle, so if neither
                // callback has set a value by this point nothing changes on screen.
                sendUiMessage(message);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_PERSONAL_INFO_SUCCESS:
                User user = (User) msg.obj;
                if (user != null) {
                    // An empty age or "0" leaves the age view unchanged; otherwise "25" is shown
                    // as "25" followed by the years suffix. onActivityResult applies the same
                    // rules to the user returned by the profile screen.
                    if (!TextUtils.isEmpty(user.getAge()) && !"0".equals(user.getAge())) {
                        mAge.setText(new StringBuilder(String.valueOf(user.getAge())).append("岁").toString());
                    }
                    int menSexImage = ResourceUtils.getDrawable(this, "library_person_men");
                    int womenSexImage = ResourceUtils.getDrawable(this, "library_person_women");
                    Drawable menDrawable = getResources().getDrawable(menSexImage);
                    Drawable womenDrawable = getResources().getDrawable(womenSexImage);
                    // A sex value of "1" shows the men icon, any other non-empty value shows the
                    // women icon, and an empty value leaves the image as it is.
                    if (!TextUtils.isEmpty(user.getSex())) {
                        if (user.getSex().equals("1")) {
                            mSex.setImageDrawable(menDrawable);
                        } else {
                            mSex.setImageDrawable(womenDrawable);
                        }
                    }
                    if (user.getSignature() != null) {
                        mPersonalSign.setText(user.getSignature());
                    }
                    String unreadMailsNum = user.getUnreadmails();
                    // An empty or "0" unread count hides the badge; "4" shows 4. EmailReceiver
                    // later lowers this displayed number in place.
                    if (TextUtils.isEmpty(unreadMailsNum) || "0".equals(unreadMailsNum)) {
                    	mailNumText.setVisibility(android.view.View.GONE);
                    } else {
                    	mailNumText.setText(user.getUnreadmails());
                    	mailNumText.setVisibility(android.view.View.VISIBLE);
                    }
                }
                break;
            case MSG_REQUEST_PERSONAL_INFO_FAILE:
                String errorMsg = (String) msg.obj;
                showToast(errorMsg);
                break;
            case MSG_UI_REQUEST_ADRESS:
                // The flag saved in SettingPrefs makes the download run until one success; after a
                // failure or an empty result the flag stays false, so the next opening of this
                // screen tries again.
                if (!SettingPrefs.isDownloadProvinceAndCity(this)) {
                    requestProvinceCityInfo();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Runs the province/city request on a new plain thread rather than the background handler, and
     * reports the result through onRequestProvinceCityListener.
     */
    private void requestProvinceCityInfo() {
        new Thread (new Runnable() {
            public void run() {
                UserManager.getInstance().requestProvinceCityInfo(onRequestProvinceCityListener);
            }
        }).start();
    }

    OnRequestProvinceCityListener onRequestProvinceCityListener = new OnRequestProvinceCityListener() {
        
        @Override
        public void onSuccess(HashMap<String, String> datas) {
            // Addresses are imported and the downloaded flag is set only when the map is
            // non-empty, so a null or empty reply counts the same as a failure.
            if (datas != null && datas.size() > 0) {
                AddressOperator.getInstance().importAddresses(context, datas);
                // The flag is set after the import call, so it is only recorded once
                // importAddresses has returned.
                SettingPrefs.setDownloadProvinceAndCity(context, true);
            }
        }
        
        @Override
        public void onFailed(String errorMsg) {
            
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, for example when the user backs out, leaves the views
        // untouched.
        if (resultCode == RESULT_OK) {
            if (currentUser != null) {
                Bitmap bitmap = HeadPhotoUtils.getHeadPhoto(currentUser);
                if (bitmap != null) {
                    mUserHeadImage.setImageBitmap(bitmap);
                }
            }
            // The returned intent may carry a "user" extra with edited profile fields, which
            // refresh age, sex and signature by the same rules as handleUiMessage.
            User user = (User) intent.getSerializableExtra("user");
            if (user != null) {
                if (!TextUtils.isEmpty(user.getAge()) && !"0".equals(user.getAge())) {
                    mAge.setText(new StringBuilder(String.valueOf(user.getAge())).append("岁").toString());
                }
                int menSexImage = ResourceUtils.getDrawable(this, "library_person_men");
                int womenSexImage = ResourceUtils.getDrawable(this, "library_person_women");
                Drawable menDrawable = getResources().getDrawable(menSexImage);
                Drawable womenDrawable = getResources().getDrawable(womenSexImage);
                if (!TextUtils.isEmpty(user.getSex())) {
                    if (user.getSex().equals("1")) {
                        mSex.setImageDrawable(menDrawable);
                    } else {
                        mSex.setImageDrawable(womenDrawable);
                    }
                }
                if (user.getSignature() != null) {
                    mPersonalSign.setText(user.getSignature());
                }
            }
        }
    }
    
    /**
     * 接收邮件状态变更信息
     */
    class EmailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only admits these two actions.
            String action = intent.getAction();
            if (action != null && ("com.fenrelia.platform.KY_ACTION_READ_ONE_EMAIL".equals(action)
                    || "com.fenrelia.platform.KY_ACTION_DELETE_ONE_UNREAD_EMAIL".equals(action))) {
                CharSequence charSequence = mailNumText.getText();
                int msgId = intent.getIntExtra("msg_id", -1);
                // The badge only changes when it has text and the broadcast has a positive
                // "msg_id"; without the extra, getIntExtra returns the default -1 and the
                // broadcast is ignored.
                if (!TextUtils.isEmpty(charSequence) && msgId > 0) {
                    // messageId holds the last id applied, so a repeated broadcast for the same
                    // message does not lower the count twice. Only consecutive repeats are caught:
                    // ids 7, 8, 7 would lower it three times.
                    if (messageId == msgId) {
                        return;
                    }
                    messageId = msgId;
                    // The count is read back from the badge's own text, which handleUiMessage
                    // filled from the server's unread-mail string.
                    int num = Integer.valueOf(charSequence.toString());
                    // Example: a badge of "3" with new id 7 becomes "2"; a badge of "1" gives 0,
                    // so the badge is hidden but keeps the text "1".
                    if ( (num - 1) <= 0) {
                        mailNumText.setVisibility(android.view.View.GONE);
                    } else {
                    	mailNumText.setText(String.valueOf(num - 1));
                    }
                }
            }
        }
    }
}
