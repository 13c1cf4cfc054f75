/*
 * Shows and edits the signed-in user's profile: nick name, bound phone, unread mail count,
 * signature, gender, birthday with derived age, region and head photo. On creation it loads the
 * stored head photo, then posts a background message whose handler asks UserManager for the
 * profile. The request listener forwards success or failure as UI messages, which switch between a
 * loading view, the profile scroll view and a retry layout. Edits made through dialogs and the
 * gender toggle are held in the views and in the gender, province and city fields until the user
 * goes back. At that point the signature, age and gender return to the caller as a result, and a
 * new thread sends the full set to UserManager. A broadcast receiver lowers the unread mail badge,
 * and the camera, gallery and crop results feed the head photo through HeadPhotoUtils.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnRequestUserInfoListener;
import com.fenrelia.platform.core.api.interfaces.OnUpdateUserInfoListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.usercenter.dialog.PersonInformationAddressdilog;
import com.fenrelia.platform.ui.usercenter.dialog.PersonInformationDialog;
import com.fenrelia.platform.ui.usercenter.dialog.PersonalModiyheadPhotoDialog;
import com.fenrelia.platform.ui.utils.CircleBitmapUtils;
import com.fenrelia.platform.ui.utils.DensityUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.utils.HeadPhotoUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;
import com.fenrelia.platform.ui.widgets.canAddContentViewDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 用户中心界面
 */
public class PersonalCenterActivity extends BaseCommonTitleFragmentActivity implements OnClickListener, OnTouchListener {
    /**
     * Code 1 goes through sendEmptyBackgroundMessage and is handled in handleBackgroundMessage;
     * codes 2 to 4 go through the UI message methods and are handled in handleUiMessage.
     */
    private final int MSG_BACK_REQUEST_USER_INFO = 1;
    private final int MSG_UI_REQUEST_START = 2;
    private final int MSG_UI_REQUEST_USER_INFO_SUCCESS = 3;
    private final int MSG_UI_REQUEST_USER_INFO_FAILED = 4;

    private ScrollView scrollView;
    private View layoutHeader;// 头像
    private View layoutModifyPassword;// 修改密码
    private View layoutBindPhone;// 绑定手机
    private View layoutEmail;// 邮箱
    private View layoutSignature;
    private View layoutGender;
    private View layoutBirthday;
    private View layoutAdress;
    /**
     * Failure panel holding tvResult, imgResultFlag and the retry button; showResultLayout makes
     * it the only visible one of the three content areas.
     */
    private View layoutResult;

    private TextView tvAccount;
    private TextView tvPhoneNumber;
    private TextView tvEmailNumber;
    private TextView tvSignature;
    private TextView tvGender;
    private TextView tvBirthday;
    private TextView tvAge;
    private TextView tvAdress;
    private TextView tvResult;
    private ImageView imgHeader;
    private ImageView imgHeadPhoto;
    private ImageView imgModifyHeadPhoto;
    private ImageView imgGenderModify;
    private ImageView imgResultFlag;

    private Button btnAgain;
    private LoadingView loadingView;

    /**
     * Built once in initSignatureDialog and reused on every tap; etSignatureDialog is the edit box
     * inside it.
     */
    private canAddContentViewDialog signatureDialog;
    private EditText etSignatureDialog;
    /**
     * Unlike the signature dialog, the birthday, address and head photo dialogs are created anew
     * on each tap, so every opening starts from the values currently on screen.
     */
    private PersonInformationDialog birthdayDialog;
    private PersonInformationAddressdilog dialogAddresss;
    private PersonalModiyheadPhotoDialog headPhotoModifyDialog;

    private Context context;
    /**
     * 0 is shown as female and 1 as male; it starts at 0 and changes only in refreshUserInfo and
     * the gender toggle in onClick, and its value is sent as is by updateUserInfo.
     */
    private int gender;
    /**
     * Province and city are shared by refreshUserInfo, the address dialog callbacks, the address
     * dialog's start values and updateUserInfo.
     */
    private String province;
    private String city;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it updates the badge only while
     * this activity exists.
     */
    private EmailReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so that anonymous listeners and the receiver can reach resources through
        // ResourceUtils.
        context = this;
        int layoutId = ResourceUtils.getLayoutId(this, "library_personal_center_acitvity");
        setContentView(layoutId);
        // initView has to come first, because getHeadPhoto writes into imgHeadPhoto and the
        // request's UI messages touch the views it finds.
        initView();
        getHeadPhoto();
        // Starts the first profile load; the retry button posts the same message, so a retry
        // repeats the whole loading, request and result sequence.
        sendEmptyBackgroundMessage(MSG_BACK_REQUEST_USER_INFO);
        initReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone number is read again from UserManager on each resume, so a change to the
        // current user made while another screen was on top shows when this one returns.
        User user = UserManager.getInstance().getCurrentUserInternal();
        if (user == null) {
            return;
        }

        // A blank number, or the literal text "null" in any letter case with surrounding spaces,
        // is shown as an empty field.
        if (TextUtils.isEmpty(user.getBindPhoneNum()) || "null".equalsIgnoreCase(user.getBindPhoneNum().trim())) {
            tvPhoneNumber.setText("");
        } else {
            tvPhoneNumber.setText(user.getBindPhoneNum() + "");
        }

    }

    @Override
    protected void onBackBtnClick() {
        // The result is set before the base handler runs, so it is in place if that handler ends
        // the activity.
        setResultToPreActivity();
        super.onBackBtnClick();
        // The update is sent from a new thread; it reads tvSignature and tvBirthday as they stand
        // when the thread runs.
        new Thread(new Runnable() {

            @Override
            public void run() {
                updateUserInfo();
            }
        }).start();
    }

    @SuppressWarnings("static-access")
    private void setResultToPreActivity() {
        // Returns only the fields editable here that the caller may show: for example, signature
        // "hi", age "30" and gender 1 go back as a User with sex "1", under the extra key "user"
        // with RESULT_OK.
        User user = new User();
        CharSequence charSign = tvSignature.getText();
        String signature = charSign == null ? "" : charSign.toString();
        charSign = tvAge.getText();
        String age = charSign == null ? "" : charSign.toString();
        user.setAge(age);
        user.setSignature(signature);
        user.setSex(gender + "");
        Intent intent = new Intent();
        intent.putExtra("user", user);
        this.setResult(this.RESULT_OK, intent);
    }

    private void getHeadPhoto() {
        // If no stored photo exists for the current user, the layout's default image stays in
        // place.
        Bitmap bm = HeadPhotoUtils.getHeadPhoto(UserManager.getInstance().getCurrentUserInternal());
        if (bm != null) {
            imgHeadPhoto.setImageBitmap(bm);
            
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key and the title bar back button both take the same path, so both set
        // the result and send the update.
        onBackBtnClick();

    }

    private void initView() {
        // Every view is looked up by resource name through ResourceUtils rather than through
        // generated ids.
        setCommonTitle(ResourceUtils.getString(context, "library_kugou_personal_center"));
        scrollView = (ScrollView) findViewById(ResourceUtils.getId(context, "library_scrollView"));
        layoutHeader = findViewById(ResourceUtils.getId(context, "library_layout_header"));
        layoutModifyPassword = findViewById(ResourceUtils.getId(context, "library_layout_modify_password"));
        layoutBindPhone = findViewById(ResourceUtils.getId(context, "library_layout_bind_phone"));
        layoutEmail = findViewById(ResourceUtils.getId(context, "library_layout_email"));
        layoutSignature = findViewById(ResourceUtils.getId(context, "library_layout_signature"));
        layoutGender = findViewById(ResourceUtils.getId(context, "library_layout_gender"));
        layoutBirthday = findViewById(ResourceUtils.getId(context, "library_layout_birthday"));
        layoutAdress = findViewById(ResourceUtils.getId(context, "library_layout_adress"));
        layoutResult = findViewById(ResourceUtils.getId(context, "library_layout_result"));

        tvAccount = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_account"));
        tvPhoneNumber = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_phone_number"));
        tvEmailNumber = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_email_number"));
        tvSignature = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_signature"));
        tvGender = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_gender"));
        tvBirthday = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_birthday"));
        tvAge = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_age"));
        tvAdress = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_adress"));
        tvResult = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_result"));

        imgHeader = (ImageView) findViewById(ResourceUtils.getId(context, "library_img_header"));
        imgHeadPhoto = (ImageView) findViewById(ResourceUtils.getId(context, "library_img_head_photo"));
        imgModifyHeadPhoto = (ImageView) findViewById(ResourceUtils.getId(context, "library_img_modify_head_photo"));
        imgGenderModify = (ImageView) findViewById(ResourceUtils.getId(context, "library_img_gender_modify"));
        imgResultFlag = (ImageView) findViewById(ResourceUtils.getId(context, "library_img_result_flag"));

        btnAgain = (Button) findViewById(ResourceUtils.getId(context, "library_btn_again"));

        loadingView = (LoadingView) findViewById(ResourceUtils.getId(context, "library_loadingView"));

        // This must follow the tvSignature lookup, because building the dialog content copies
        // tvSignature's text into the edit box.
        initSignatureDialog();

        setListener();

    }

    private void initReceiver() {
        // 注册邮件读/删广播
        receiver = new EmailReceiver();
        // One filter covers both the read-one-mail and the delete-one-unread-mail actions, and
        // EmailReceiver treats the two the same.
        IntentFilter ift = new IntentFilter("com.fenrelia.platform.KY_ACTION_READ_ONE_EMAIL");
        ift.addAction("com.fenrelia.platform.KY_ACTION_DELETE_ONE_UNREAD_EMAIL");
        registerReceiver(receiver, ift);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in initReceiver.
        unregisterReceiver(receiver);
    }

    private void initSignatureDialog() {
        signatureDialog = new canAddContentViewDialog(this);
        signatureDialog.setCommonTitle("个性签名");
        signatureDialog.addContentView(getSignatureDialogContentView());
        signatureDialog.setSureClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming copies the edit box into tvSignature; the text is only shown here,
                // and updateUserInfo sends it later.
                signatureDialog.dismiss();
                tvSignature.setText(etSignatureDialog.getText().toString());

            }
        });
        signatureDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resets the edit box from tvSignature whenever the dialog closes, so text typed
                // and then closed without confirming is dropped on the next opening.
                etSignatureDialog.setText(tvSignature.getText().toString());

            }
        });

    }

    private View getSignatureDialogContentView() {
        // The view is inflated with no parent, so the dialog's addContentView decides its layout
        // parameters.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "library_personal_sign_dialog_item"), null);
        etSignatureDialog = (EditText) view.findViewById(ResourceUtils.getId(context, "library_personal_sign_dialog_txt"));
        etSignatureDialog.setText(tvSignature.getText().toString());

        return view;

    }

    private void setListener() {
        // The header, gender icon and retry button react to clicks, while the other rows react to
        // touch in onTouch.
        layoutHeader.setOnClickListener(this);
        layoutModifyPassword.setOnTouchListener(this);
        layoutBindPhone.setOnTouchListener(this);
        layoutEmail.setOnTouchListener(this);
        layoutBirthday.setOnTouchListener(this);
        layoutAdress.setOnTouchListener(this);
        layoutSignature.setOnTouchListener(this);

        imgGenderModify.setOnClickListener(this);
        btnAgain.setOnClickListener(this);
    }

    /**
     * The three show methods each leave exactly one of the loading view, the profile scroll view
     * and the result panel visible.
     */
    private void showLoadingLayout() {
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
    }

    private void showUserInfoLayout() {
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        layoutResult.setVisibility(View.GONE);
    }

    private void showResultLayout() {
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);
    }

    /** 将获取到的用户信息设置到页面上
     */
    private void refreshUserInfo(User user) {
        // A null user leaves every view as it was.
        if (user == null) {
            return;
        }
        tvAccount.setText(user.getNickName());

        if (TextUtils.isEmpty(user.getBindPhoneNum()) || "null".equalsIgnoreCase(user.getBindPhoneNum().trim())) {
            tvPhoneNumber.setText("");
        } else {
            tvPhoneNumber.setText(user.getBindPhoneNum() + "");
        }
        String unreadMailsNum = user.getUnreadmails();
        // The badge is hidden for an empty count or the text "0"; any other text, such as "3", is
        // shown as it stands.
        if (!TextUtils.isEmpty(unreadMailsNum) && !"0".equals(unreadMailsNum)) {
            tvEmailNumber.setText(user.getUnreadmails());
            tvEmailNumber.setVisibility(View.VISIBLE);
        } else {
            tvEmailNumber.setVisibility(View.GONE);
        }
        tvSignature.setText(user.getSignature());
        // Keeps the signature dialog's edit box in step with the newly loaded signature.
        etSignatureDialog.setText(tvSignature.getText().toString());
        tvAge.setText(user.getAge());
        // Missing parts are shown as empty strings; the block further down also stores province
        // and city in the fields, but only when both are present.
        tvAdress.setText((user.getProvince() == null ? "" : user.getProvince()) + (user.getCity() == null ? "" : user.getCity()));
        // 性别
        if ("0".equals(user.getSex())) {
            // Sex "0" gives gender 0 with the girl icon, and "1" gives gender 1 with the boy icon;
            // any other value leaves the gender text, icon and field unchanged.
            tvGender.setText("女");
            gender = 0;
            imgGenderModify.setImageResource(ResourceUtils.getDrawableId(context, "library_personal_information_girl"));
        } else if ("1".equals(user.getSex())) {
            gender = 1;
            tvGender.setText("男");
            imgGenderModify.setImageResource(ResourceUtils.getDrawableId(context, "library_personal_information_boy"));
        }
        // 出生日期
        if (!TextUtils.isEmpty(user.getBirthday())) {
            // Expects a date such as "1990-05-03 00:00:00": the part before the first space is
            // split on "-" into year, month and day, giving "1990年05月03日" with the zeros kept.
            String date = user.getBirthday();
            String[] split = date.split(" ");
            split = split[0].split("-");
            tvBirthday.setText(split[0] + "年" + split[1] + "月" + split[2] + "日");

        }
        // 所在地区
        if (!TextUtils.isEmpty(user.getProvince()) && !TextUtils.isEmpty(user.getCity())) {
            // If either part is empty, the fields keep their earlier values, and the address
            // dialog and the next update use those.
            province = user.getProvince();
            city = user.getCity();
            tvAdress.setText(province + city);
        }

    }

    /** 用户信息获取回调
     */
    OnRequestUserInfoListener onRequestUserInfoListener = new OnRequestUserInfoListener() {

        @Override
        public void onSuccess(User user) {
            // Both callbacks only wrap their result in a Message for handleUiMessage, so the views
            // are changed there and not inside the listener.
            Message msg = new Message();
            msg.what = MSG_UI_REQUEST_USER_INFO_SUCCESS;
            msg.obj = user;
            sendUiMessage(msg);
        }

        @Override
        public void onFailed(String errorMsg) {
            Message msg = new Message();
            msg.what = MSG_UI_REQUEST_USER_INFO_FAILED;
            msg.obj = errorMsg;
            sendUiMessage(msg);
        }
    };

    /** 用户修改信息回调
     */
    OnUpdateUserInfoListener onUpdateUserInfoListener = new OnUpdateUserInfoListener() {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailed(String errorMsg) {

        }
    };

    /** 请求用户信息方法
     */
    private void requestUserInfo() {
        // App credentials come from ConfigManager; the request is skipped silently if no user is
        // signed in, which leaves the loading view visible.
        int merchantId = ConfigManager.getInstance().getMerchantId();
        long appId = ConfigManager.getInstance().getAppId();
        String appKey = ConfigManager.getInstance().getAppKey();
        User user = UserManager.getInstance().getCurrentUserInternal();
        if (user == null) {
            return;
        }
        String userName = user.getNickName();

        // Source tells the server what pwd holds: 0 for the stored password, 1 for the token used
        // when the password is empty.
        String pwd = null;
        int source = 0;
        if (TextUtils.isEmpty(user.getPassword())) {

            // 无密码时改用 token
            pwd = user.getKugouToken();
            source = 1;

        } else {
            pwd = user.getPassword();
            source = 0;
        }

        // The outcome comes back through onRequestUserInfoListener, which posts the success or
        // failure UI message.
        UserManager.getInstance().requestUserInfo(merchantId, appId, appKey, userName, pwd, source, user.getKugouTokenAppId(),
                onRequestUserInfoListener);
    }

    /** 用户修改信息(签名/性别/生日/地区)
     */
    private void updateUserInfo() {
        int merchantId = ConfigManager.getInstance().getMerchantId();
        long appId = ConfigManager.getInstance().getAppId();
        String appKey = ConfigManager.getInstance().getAppKey();
        User user = UserManager.getInstance().getCurrentUserInternal();
        if (user == null) {
            return;
        }
        String userName = user.getNickName();

        CharSequence charSign = tvSignature.getText();
        String signature = charSign == null ? "" : charSign.toString();
        // Null province or city are replaced with "" in the fields themselves, so later reads also
        // see empty strings.
        province = province == null ? "" : province;
        city = city == null ? "" : city;
        String birthday = "";
        if (!TextUtils.isEmpty(tvBirthday.getText())) {
            // The shown date is turned back into dash form, for example "1990年5月3日" becomes
            // "1990-5-3"; with no birthday shown an empty string is sent.
            birthday = replaceSub(tvBirthday.getText().toString().trim());
        }
        String pwd = null;
        int source = 0;
        if (TextUtils.isEmpty(user.getPassword())) {
            // 无密码时改用 token
            pwd = user.getKugouToken();
            source = 1;

        } else {
            pwd = user.getPassword();
            source = 0;
        }

        // The signature, gender and region come from this screen's state rather than from the
        // stored user, so only the edits made here reach the server.
        UserManager.getInstance().updateUserInfo(merchantId, appId, appKey, userName, pwd, signature, gender, birthday, province, city,
                source, user.getKugouTokenAppId(), onUpdateUserInfoListener);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case MSG_BACK_REQUEST_USER_INFO:
                // The loading view is shown before the request starts, so a retry from the failure
                // panel also passes through the loading state.
                sendEmptyUiMessage(MSG_UI_REQUEST_START);
                requestUserInfo();
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_REQUEST_START:
                // Hides both the profile and the failure panel while the request is pending.
                showLoadingLayout();
                break;
            case MSG_UI_REQUEST_USER_INFO_SUCCESS:
                showUserInfoLayout();
                // The profile layout is shown even if the message carries no User; in that case
                // the views keep the values they had before.
                if (msg.obj != null && msg.obj instanceof User) {
                    refreshUserInfo((User) msg.obj);
                }
                break;
            case MSG_UI_REQUEST_USER_INFO_FAILED:
                // An empty or missing error text still switches to the failure panel, but without
                // a toast.
                if (msg.obj != null && msg.obj instanceof String) {
                    String errorMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showToast(errorMsg);
                    }
                }
                showResultLayout();
                break;
        }
    }

    private void layoutBirthdayOnTouchListener() {
        // The dialog is styled with the theme looked up under this style name through
        // ResourceUtils.
        int ThemeId = ResourceUtils.getStyleId(this, "library_user_center_dialog_button");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> list = new ArrayList<String>();
        // The year list runs from the current year down to 100 years earlier, 101 entries in all,
        // newest first.
        for (int index = year; index >= year - 100; index--) {
            list.add(index + "");
        }
        // The shown date is passed to the picker in dash form, for example "1990年5月3日" becomes
        // "1990-5-3", so the picker can open at the user's current birthday.
        String datedes = replaceSub(tvBirthday.getText().toString().trim());
        // With no birthday set the screen shows no date to parse, so the picker starts at this year.
        if (TextUtils.isEmpty(datedes)) datedes = year + "-1-1";
        // The callback set below receives the picked date and updates both the birthday and the
        // age.
        birthdayDialog = new PersonInformationDialog(this, ThemeId, list, 0, datedes);
        birthdayDialog.setContentView(ResourceUtils.getLayoutId(this, "library_user_center_dialog"));
        birthdayDialog.init();
        birthdayDialog.setLinearLayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 250));
        birthdayDialog.setmTextTitleText("选择您的出生年份");
        birthdayDialog.setHidemLinearLayoutButton(true);
        birthdayDialog.setHidemLinearLayout(false);
        birthdayDialog.setInterfaceListener(DateBirthListener);
        birthdayDialog.show();
    }

    private void layoutAdressOnTouchListener() {
        int ThemeId = ResourceUtils.getStyleId(this, "library_user_center_dialog_button");
        // The dialog opens at the current province and city; either may be null if none has been
        // loaded or picked yet.
        dialogAddresss = new PersonInformationAddressdilog(this, ThemeId, 0, province, city);
        dialogAddresss.setContentView(ResourceUtils.getLayoutId(this, "library_user_center_dialog"));
        dialogAddresss.init();
        dialogAddresss.setLinearLayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 250));
        dialogAddresss.setHidemLinearLayoutButton(true);
        dialogAddresss.setInterfaceListener(AddressCallBackListener);
        dialogAddresss.setHidemLinearLayout(false);
        dialogAddresss.show();
    }

    private PersonInformationAddressdilog.dialogAddressCallback AddressCallBackListener = new PersonInformationAddressdilog.dialogAddressCallback() {
        // Each callback updates one field as the picker moves; the screen text changes only when
        // addressCallback runs, which then joins province and city without a separator.
        public void provinceUpdateCallback(String provincedes) {
            province = provincedes;
        }

        public void cityUpdateCallback(String citydes) {
            city = citydes;
        }

        public void addressCallback() {
            tvAdress.setText(province + city);
        }
    };

    /**
     * Turns the displayed "Y年M月D日" form back into "Y-M-D", for example "2001年12月9日" becomes
     * "2001-12-9"; text without these characters is returned unchanged.
     */
    public String replaceSub(String date) {
        date = date.replace("年", "-");
        date = date.replace("月", "-");
        date = date.replace("日", "");
        return date;

    }

    private PersonInformationDialog.dialogdatecallback DateBirthListener = new PersonInformationDialog.dialogdatecallback() {
        public void dateUpdateCallback(String date) {
            tvBirthday.setText(date);
            // The year is the text before the first "年", for example "1990" from "1990年5月3日".
            String year = date.substring(0, date.indexOf("年"));
            int nowyear = Calendar.getInstance().get(Calendar.YEAR);
            // Age is the current calendar year minus the birth year, so if Calendar reports 2020,
            // a birth year of 1990 gives "30"; the month and day are not considered.
            tvAge.setText(nowyear - Integer.parseInt(year) + "");

        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == event.ACTION_DOWN) {

        } else if (event.getAction() == event.ACTION_UP) {
            // Rows act on finger lift, and the first four open other screens, while birthday,
            // region and signature open dialogs on this screen.
            if (v == layoutModifyPassword) {
                // 修改密码
                startActivity(new Intent(context, ModifyPasswordActivity.class));
            } else if (v == layoutBindPhone) {
                // 绑定手机
                startActivity(new Intent(context, BindPhoneActivity.class));
            } else if (v == layoutEmail) {
                // 邮件列表
                Intent intent = new Intent(context, MessageListActivity.class);
                startActivity(intent);
            } else if (v == layoutBirthday) {
                layoutBirthdayOnTouchListener();
            } else if (v == layoutAdress) {
                // 地区
                layoutAdressOnTouchListener();
            } else if (v == layoutSignature) {
                // 签名
                signatureDialog.show();
            }
        }
        // Returning false leaves the touch unconsumed, so the row's normal touch handling still
        // runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The gender toggle flips between the two values: from 0 it goes to 1, and from any other
        // value it goes to 0, updating the text and the icon to match.
        if (v == imgGenderModify) {
            // 改变性别
            if (gender == 0) {
                gender = 1;
                tvGender.setText("男");
                imgGenderModify.setImageResource(ResourceUtils.getDrawableId(context, "library_personal_information_boy"));
            } else {
                gender = 0;
                tvGender.setText("女");
                imgGenderModify.setImageResource(ResourceUtils.getDrawableId(context, "library_personal_information_girl"));
            }
        } else if (v == btnAgain) {
            // 失败重试
            sendEmptyBackgroundMessage(MSG_BACK_REQUEST_USER_INFO);
        } else if (v == layoutHeader) {
            layoutHeaderOnClickListener();
        }

    }

    private void layoutHeaderOnClickListener() {
        int ThemeId = ResourceUtils.getStyleId(this, "library_user_center_dialog_button");
        headPhotoModifyDialog = new PersonalModiyheadPhotoDialog(this, ThemeId);
        int layoutId = ResourceUtils.getLayoutId(this, "library_modify_head_photo_dialog");
        // ResourceUtils gives 0 when no layout with this name exists, and then a toast is shown
        // instead of the dialog.
        if (layoutId != 0) {
            headPhotoModifyDialog.setContentView(layoutId);
            headPhotoModifyDialog.setLinearLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            headPhotoModifyDialog.setHidemLinearLayout(false);
            headPhotoModifyDialog.setHidemTxtTwo(true);
            headPhotoModifyDialog.setHidemTxtThree(true);
            headPhotoModifyDialog.setHidemTxtOne(true);
            headPhotoModifyDialog.init();
            headPhotoModifyDialog.setCanceledOnTouchOutside(true);
            headPhotoModifyDialog.setmTextTitleText("头像");
            // The dialog's first button is used for taking a photo and its second for picking one
            // from the album, each with its own listener set below.
            headPhotoModifyDialog.setActivateAccountText("拍照");
            headPhotoModifyDialog.setChangerAccountText("从相册中选取");
            headPhotoModifyDialog.setActivateAccountTextColor(Color.RED);
            int bgColorId = ResourceUtils.getDrawableId(this, "library_user_center_changer_account_button_selector");
            headPhotoModifyDialog.setActivateAccountTextBGColor(bgColorId);
            headPhotoModifyDialog.setmActivateAccountClickListener(mTakePhotoListener);
            headPhotoModifyDialog.setmChangerAccountClickListener(mPickPhotoListener);
            // The dialog previews the stored head photo when there is one; otherwise no preview
            // image is set.
            User user = UserManager.getInstance().getCurrentUserInternal();
            Bitmap photo = HeadPhotoUtils.getHeadPhoto(user);
            if (photo != null) {
                headPhotoModifyDialog.headImage(photo);
            }
            
            headPhotoModifyDialog.show();
        } else {
            showToast(ResourceUtils.getString(context, "library_layout_not_found"));
        }
    }

    private View.OnClickListener mTakePhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is told to write its full image to temp.jpg at the root of external
            // storage; onActivityResult reads the same path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
            // Request code 1 marks the camera path in onActivityResult.
            startActivityForResult(intent, 1);
            headPhotoModifyDialog.dismiss();
        }
    };
    private View.OnClickListener mPickPhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 从相册选取
            headPhotoModifyDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 2 marks the album path; the picked image's Uri comes back as the
            // result's data.
            startActivityForResult(intent, 2);
        }
    };

    class EmailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions in the filter are handled, and both lower the unread badge by
            // one.
            if (action != null
                    && ("com.fenrelia.platform.KY_ACTION_READ_ONE_EMAIL".equals(action) || "com.fenrelia.platform.KY_ACTION_DELETE_ONE_UNREAD_EMAIL".equals(action))) {
                CharSequence charSequence = tvEmailNumber.getText();
                // A missing msg_id reads as -1 and is ignored, as is any id of zero or below, and
                // nothing happens if the badge text is empty.
                int msgId = intent.getIntExtra("msg_id", -1);
                if (!TextUtils.isEmpty(charSequence) && msgId > 0) {
                    // 同一封邮件只计一次
                    if (messageId == msgId) {
                        return;
                    } else {
                        messageId = msgId;
                    }
                    // The badge text is parsed as a number and lowered by one; for example "1"
                    // hides the badge, and "3" becomes "2".
                    int num = Integer.valueOf(charSequence.toString());
                    if (num - 1 <= 0) {
                        tvEmailNumber.setVisibility(View.GONE);
                    } else {
                        tvEmailNumber.setText(String.valueOf(num - 1));
                    }
                }
            }
        }

    }

    /**
     * Last mail id counted by EmailReceiver; it starts at 0, which no accepted id can equal, so
     * the first broadcast always counts, while a repeat of the same id in a row is skipped.
     */
    private int messageId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, album or crop result stops here without reaching the base class
        // handler.
        if (resultCode == this.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            // The camera writes to temp.jpg, not to the returned Intent, so this case comes before
            // the null check on data. The path must match the one given in mTakePhotoListener.
            case 1:
                File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");

                HeadPhotoUtils.cropPhoto(this, Uri.fromFile(temp));
                break;
        }

        // The album and crop results below need the returned Intent, unlike the camera result
        // handled above.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // The picked image's Uri goes straight to cropping, just as the camera file does.
            case 2:
                // 从相册选取
                HeadPhotoUtils.cropPhoto(this, data.getData());
                break;
        }
        switch (requestCode) {
            case 3:
                // 从剪切图片返回的数据
                Bundle extras = data.getExtras();
                // The cropped bitmap is read from the "data" extra; any failure while saving or
                // showing it is only printed, and the current photo stays.
                if (extras != null) {
                    try {
                        Bitmap photo = extras.getParcelable("data");
                        // 保存头像
                        User user = UserManager.getInstance().getCurrentUserInternal();
                        // The square bitmap is saved for the current user before it is rounded, so
                        // the stored photo is the unrounded one.
                        HeadPhotoUtils.saveHeadPhoto(user, photo);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        // Only the copy shown on this screen is made round, through
                        // CircleBitmapUtils.
                        photo = CircleBitmapUtils.toRoundBitmap(photo);
                        imgHeadPhoto.setImageBitmap(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
        }
        // The base class sees every result that was not cancelled, including those already handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
