/*
 * Lets the current user bind a phone number or, if one is already bound, unbind it, using an SMS
 * verification code. A click validates the inputs and posts a background message. The background
 * handler posts MSG_UI_START_REQUEST and calls UserManager with the ConfigManager credentials. The
 * listener callbacks turn each result into a UI message, which switches the screen between the
 * form, loading and result panels. Code requests are capped by a counter in SettingPrefs and
 * throttled by a 180-second countdown of delayed UI messages, and the IS_COME_FROM_RECHARGE extra
 * decides whether the result buttons reopen a recharge screen or broadcast a return to the game.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.content.Context;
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
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnBindPhoneListener;
import com.fenrelia.platform.core.api.interfaces.OnRequestValidateCodeListener;
import com.fenrelia.platform.core.api.interfaces.OnUnbindPhoneListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeByAliOrUnionActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeByKubiActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeByMobileCardActivity;
import com.fenrelia.platform.ui.utils.SettingPrefs;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机绑定界面
 */
public class BindPhoneActivity extends BaseCommonTitleFragmentActivity
		implements View.OnClickListener {
	
	/** bundle.key, 标记:是否由充值界面跳转过来的, 值 {true/false}*/
	public static final String IS_COME_FROM_RECHARGE = "is_come_from_recharge";

	/**
	 * Holds this activity; it is the context for every ResourceUtils lookup and the source of the
	 * Intent in startRechargeActivity.
	 */
	private Context context;

	private TextView tvUsername;
	private TextView tvPhoneNumber;
	/**
	 * Shown only after a code is sent, with the number of code requests still allowed.
	 */
	private TextView tvAuthCodeState;

	private TextView tvResult;

	private EditText etPhoneNumber;
	private EditText etAuthCode;

	private ImageView imgClearPhoneNumber;
	private ImageView imgCheckPhoneNumber;

	private ImageView imgClearAuthCode;
	private ImageView imgCheckAuthCode;

	private ImageView imgRusultFlag;

	private Button btnGetAuthCode;
	private Button btnConfirm;
	private Button btnLaterOn;
	private Button btnContinue;
	private Button btnBackToGameOrRecharge;

	private LoadingView loadingView;

	/**
	 * Form panel; showLayoutBindPhone, showLoadingView and showLayoutBindResult each leave exactly
	 * one of this panel, the result panel and loadingView visible.
	 */
	private View layoutBindPhone;
	private View layoutBindRusult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initView, because every view lookup there resolves ids through this
		// context.
		context = this;
		int layoutId = ResourceUtils.getLayoutId(this,
				"library_bind_phone_activity");
		setContentView(layoutId);
		setCommonTitle(ResourceUtils.getStringId(this,
				"library_kugou_bind_phone_title"));
		setCommonTipsBarContent(ResourceUtils.getStringId(this,
				"library_bind_phone_tips"));
		initView();
		// Runs after initView because it writes into the views found there; it may finish the
		// activity if no user is logged in.
		setViewStateByBindState();
	}

	private void initView() {
		layoutBindPhone = findViewById(ResourceUtils.getViewId(context,
				"library_layout_bind_phone"));
		layoutBindRusult = findViewById(ResourceUtils.getViewId(context,
				"library_layout_bind_result"));
		tvUsername = (TextView) findViewById(ResourceUtils.getViewId(context,
				"library_tv_username"));
		tvPhoneNumber = (TextView) findViewById(ResourceUtils.getViewId(
				context, "library_tv_phone_number"));

		tvAuthCodeState = (TextView) findViewById(ResourceUtils.getViewId(
				context, "library_tv_auth_code_state"));
		tvResult = (TextView) findViewById(ResourceUtils.getViewId(context,
				"library_tv_result"));
		etPhoneNumber = (EditText) findViewById(ResourceUtils.getViewId(
				context, "library_et_phone_number"));
		etAuthCode = (EditText) findViewById(ResourceUtils.getViewId(context,
				"library_et_auth_code"));
		// Keeps the code field from taking input until a code has been sent; the success handler
		// makes it focusable in touch mode again.
		etAuthCode.setFocusable(false);

		imgClearPhoneNumber = (ImageView) findViewById(ResourceUtils
				.getViewId(context, "library_img_clear_phone_number"));
		imgCheckPhoneNumber = (ImageView) findViewById(ResourceUtils
				.getViewId(context, "library_img_check_phone_number"));

		imgClearAuthCode = (ImageView) findViewById(ResourceUtils.getViewId(
				context, "library_img_clear_auth_code"));
		imgCheckAuthCode = (ImageView) findViewById(ResourceUtils.getViewId(
				context, "library_img_check_auth_code"));

		imgRusultFlag = (ImageView) findViewById(ResourceUtils.getViewId(
				context, "library_img_result_flag"));
		btnGetAuthCode = (Button) findViewById(ResourceUtils.getViewId(context,
				"library_btn_get_auth_code"));
		btnConfirm = (Button) findViewById(ResourceUtils.getViewId(context,
				"library_btn_confirm"));
		btnLaterOn = (Button) findViewById(ResourceUtils.getViewId(context,
				"library_btn_later_on"));
		btnContinue = (Button) findViewById(ResourceUtils.getViewId(context,
				"library_btn_continue"));
		btnBackToGameOrRecharge = (Button) findViewById(ResourceUtils
				.getViewId(context, "library_btn_back_to_game_or_recharge"));

		loadingView = (LoadingView) findViewById(ResourceUtils.getViewId(
				context, "library_loadingView"));

		// Registers listeners only after every view field is assigned, since the listeners
		// reference those fields.
		setListener();
	}

	/**
	 * 为按钮或输入框注册监听器
	 */
	private void setListener() {

		imgClearPhoneNumber.setOnClickListener(this);

		imgClearAuthCode.setOnClickListener(this);

		btnGetAuthCode.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnLaterOn.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		btnBackToGameOrRecharge.setOnClickListener(this);

		// Only toggles the check icon's visibility by emptiness; whether it shows the success or
		// fail image is decided later by checkEtPhoneNumber.
		etPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					imgCheckPhoneNumber.setVisibility(View.INVISIBLE);
				} else {
					imgCheckPhoneNumber.setVisibility(View.VISIBLE);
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

		// Same emptiness rule for the code field's icon; its image is chosen by checkEtAuthCode.
		etAuthCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					imgCheckAuthCode.setVisibility(View.INVISIBLE);
				} else {
					imgCheckAuthCode.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据绑定状态\是否需显示"稍后绑定"按钮, 设置界面显示:
	 * <ul>
	 * 	<li>未绑定手机显示绑定界面, 已绑定手机显示取消绑定界面
	 * 	<li>不需要展示"稍后绑定"按钮, 就隐藏; 否则就显示
	 * </ul>
	 */
	private void setViewStateByBindState() {
		// With no user, the screen shows a toast and finishes. requestValidateCode, bindPhone and
		// unbindPhone call getNickName without a null check and rely on this early exit.
		User user = UserManager.getInstance().getCurrentUserInternal();

		if (user == null) {
			showToast("请合法访问");
			finish();
			return;
		}

		// In the bound state the stored number is shown as text and the input is hidden;
		// checkEtPhoneNumber then skips validation, so an unbind needs only the code.
		if (UserManager.getInstance().isBindPhone()) {
			tvUsername.setText(user.getNickName());
			tvPhoneNumber.setVisibility(View.VISIBLE);
			tvPhoneNumber.setText(user.getBindPhoneNum());

			etPhoneNumber.setVisibility(View.GONE);

			btnLaterOn.setVisibility(View.GONE);
			btnConfirm.setText("取消手机绑定");
		} else {
			tvUsername.setText(user.getNickName());

			tvPhoneNumber.setVisibility(View.GONE);
			etPhoneNumber.setVisibility(View.VISIBLE);

			btnLaterOn.setVisibility(View.VISIBLE);
			btnConfirm.setText("免费绑定手机");
		}


		// Runs after both branches and overrides them, so "later on" is visible only for an
		// unbound user who arrived from recharge.
		if (!getIntent().getBooleanExtra(IS_COME_FROM_RECHARGE, false)) {
			// 非充值界面跳转过来的
			btnLaterOn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by identity against the view fields, since all of them share this one
		// listener.
		if (v == imgClearPhoneNumber) { // 清楚手机号
			etPhoneNumber.setText("");
			imgCheckPhoneNumber.setVisibility(View.GONE);
		} else if (v == imgClearAuthCode) { // 清楚验证码
			etAuthCode.setText("");
			imgCheckAuthCode.setVisibility(View.GONE);
		} else if (v == btnGetAuthCode) { // 获取验证码
			if (checkEtPhoneNumber()) {
				requestAuthCode(); // 请求用户获取绑定所需的验证码
			}
		} else if (v == btnConfirm) { // 免费绑定手机\取消手机绑定
			// The && short-circuits: if the phone number fails, checkEtAuthCode is not called and
			// the code field's icon is not updated.
			if (checkEtPhoneNumber() && checkEtAuthCode()) {
				if (UserManager.getInstance().isBindPhone()) {
					loadingView.setText("正在解除绑定，请稍后…");
					// The request itself runs in handleBackgroundMessage; the loading text is set
					// here so it is ready when MSG_UI_START_REQUEST shows the loading view.
					sendEmptyBackgroundMessage(MSG_BACK_REQUEST_UNBIND_PHONE);
				} else {
					loadingView.setText("正在绑定手机，请稍后…");
					sendEmptyBackgroundMessage(MSG_BACK_REQUEST_BIND_PHONE);
				}
			}
		} else if (v == btnLaterOn) { // 稍后绑定
			if (getIntent().getBooleanExtra(IS_COME_FROM_RECHARGE, false)) {
				// 从充值界面来的, 回到充值界面
				startRechargeActivity();
			}
		} else if (v == btnContinue) { // 继续绑定\继续解绑
			// Returns to the form and re-reads the bind state, so after a result the form matches
			// the user's current binding.
			showLayoutBindPhone();
			setViewStateByBindState();// load view data
		} else if (v == btnBackToGameOrRecharge) {// 进入游戏\进入充值
			if (getIntent().getBooleanExtra(IS_COME_FROM_RECHARGE, false)) {
				// 从充值界面来的, 回到充值界面
				startRechargeActivity();
			} else {
				// 广播通知返回游戏
				Intent intent = new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME");
				// Sends the broadcast without finishing this activity, so the screen stays in the
				// stack.
				sendBroadcast(intent);
			}
		}
	}

	/** 开始充值 */
	private void startRechargeActivity(){
		// Defaults to 8, which opens the mobile card screen. For example, index 12 selects
		// RechargeByAliOrUnionActivity, and any index outside 8–15 sets no class.
		int activityIndex = getIntent().getIntExtra("activity_index_key", 8);
		int fixedMoneyNum = getIntent().getIntExtra("fixed_money_num",
				-1);
		Intent intent = new Intent();
		// Forwards both extras unchanged so the recharge screen receives the same index and fixed
		// amount it passed in.
		intent.putExtra("activity_index_key", activityIndex);
		intent.putExtra("fixed_money_num", fixedMoneyNum);
		switch (activityIndex) {
			case 8:
			case 9:
			case 10:
				intent.setClass(context, RechargeByMobileCardActivity.class);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
				intent.setClass(context, RechargeByAliOrUnionActivity.class);
				break;
			case 15:
				intent.setClass(context, RechargeByKubiActivity.class);
				break;
			default:
				break;
		}
		startActivity(intent);
		// Finishes so that Back from the recharge screen does not return here.
		finish();
	}

	/** 手机号码获取限制次数 */
	private final int MAX_SEND_SMS_CODE_TIMES = 5;
	/** 请求用户获取绑定所需的验证码 */
	private void requestAuthCode() {
		// If the stored date is more than 86,400,000 ms (24 hours) old, the counter is reset
		// before it is checked.
		long date = SettingPrefs.getShowEveryZeroDate(this);
		if(System.currentTimeMillis() - date > 1000 * 60 * 60 * 24){
			SettingPrefs.resetSmsCodeTimes(this);
		}

		int times = SettingPrefs.getSmsCodeTimes(this);
		if(times < MAX_SEND_SMS_CODE_TIMES ){
			loadingView.setText("正在请求发送验证码，请稍后…");
			sendEmptyBackgroundMessage(MSG_BACK_REQUEST_AUTH_CODE);
			// The date is saved again on every allowed request, not only the first. The counter is
			// raised only on success, in handleUiMessage, so failed sends do not count.
			SettingPrefs.saveShowEveryZeroDate(this);
		}else {
			showToast("获取验证码次数过多, 请明天再试");
		}
	}

	/** 检测手机号码输入框 */
	private boolean checkEtPhoneNumber() {
		// 若已绑定, 不需要检测输入
		if (UserManager.getInstance().isBindPhone()) {
			return true;
		} else {
			// Makes the icon visible even when the field is empty, so an empty submit shows the
			// fail image.
			imgCheckPhoneNumber.setVisibility(View.VISIBLE);
			String etPhoneNumberStr = etPhoneNumber.getText().toString()
					.trim();
			if (isPhoneNumber(etPhoneNumberStr)) {
				imgCheckPhoneNumber.setImageResource(ResourceUtils
						.getDrawableId(getApplicationContext(),
								"library_edittext_success_flag"));
				return true;
			} else {
				imgCheckPhoneNumber.setImageResource(ResourceUtils
						.getDrawableId(getApplicationContext(),
								"library_edittext_fail_flag"));
				return false;
			}
		}
	}

	/** 判断手机号码的格式 */
	private boolean isPhoneNumber(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			// Requires exactly 11 digits, a leading 1 and a second digit from 3 to 8. For example,
			// "13912345678" matches, "12912345678" fails on the second digit, and ten digits fail.
			// Because of the ^ and $ anchors, find() acts as a full match.
			String regex = "^[1][3-8]\\d{9}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(phone);
			return matcher.find();
		} else {
			return false;
		}
	}

	/** 检测验证码输入框 */
	private boolean checkEtAuthCode() {
		// Checks only that the field is not empty; it does not check length or format.
		imgCheckAuthCode.setVisibility(View.VISIBLE);
		String etAuthCodeStr = etAuthCode.getText().toString().trim();
		if (!TextUtils.isEmpty(etAuthCodeStr)) {
			imgCheckAuthCode.setImageResource(ResourceUtils.getDrawableId(
					getApplicationContext(), "library_edittext_success_flag"));
			return true;
		} else {
			imgCheckAuthCode.setImageResource(ResourceUtils.getDrawableId(
					getApplicationContext(), "library_edittext_fail_flag"));
			return false;
		}
	}

	private void showLayoutBindPhone() {
		loadingView.setVisibility(View.GONE);
		layoutBindPhone.setVisibility(View.VISIBLE);
		layoutBindRusult.setVisibility(View.GONE);
	}

	private void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		layoutBindPhone.setVisibility(View.GONE);
		layoutBindRusult.setVisibility(View.GONE);
	}

	private void showLayoutBindResult() {
		loadingView.setVisibility(View.GONE);
		layoutBindPhone.setVisibility(View.GONE);
		layoutBindRusult.setVisibility(View.VISIBLE);
	}

	/**
	 * Codes 1–3 go through handleBackgroundMessage and codes 4–11 through handleUiMessage; values
	 * need only be unique within each handler.
	 */
	private final int MSG_BACK_REQUEST_AUTH_CODE = 1;
	private final int MSG_BACK_REQUEST_BIND_PHONE = 2;
	private final int MSG_BACK_REQUEST_UNBIND_PHONE = 3;

	private final int MSG_UI_START_REQUEST = 4;
	private final int MSG_UI_REQUEST_AUTH_CODE_SUCCESS = 5;
	private final int MSG_UI_REQUEST_AUTH_CODE_FAILED = 6;
	private final int MSG_UI_REQUEST_BIND_PHONE_SUCCESS = 7;
	private final int MSG_UI_REQUEST_BIND_PHONE_FAILED = 8;
	private final int MSG_UI_REQUEST_UNBIND_PHONE_SUCCESS = 9;
	private final int MSG_UI_REQUEST_UNBIND_PHONE_FAILED = 10;
	private final int MSG_UI_COUNT = 11;
	
	/**
	 * Each callback only wraps the outcome in a UI message; the failure text travels as msg.obj,
	 * and the failure handlers call toString on it.
	 */
	OnUnbindPhoneListener onUnbindPhoneListener = new OnUnbindPhoneListener() {
		@Override
		public void onSuccess() {
			Message msg = new Message();
			msg.what = MSG_UI_REQUEST_UNBIND_PHONE_SUCCESS;
			sendUiMessage(msg);
		}

		@Override
		public void onFailed(String errorMsg) {
			Message msg = new Message();
			msg.what = MSG_UI_REQUEST_UNBIND_PHONE_FAILED;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};
	OnBindPhoneListener onBindPhoneListener = new OnBindPhoneListener() {
		@Override
		public void onSuccess() {
			Message msg = new Message();
			msg.what = MSG_UI_REQUEST_BIND_PHONE_SUCCESS;
			sendUiMessage(msg);
		}

		@Override
		public void onFailed(String errorMsg) {
			Message msg = new Message();
			msg.what = MSG_UI_REQUEST_BIND_PHONE_FAILED;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};
	/**
	 * The errCode argument is dropped; only errorMsg reaches the UI.
	 */
	OnRequestValidateCodeListener onValidateCodeListener = new OnRequestValidateCodeListener() {
		@Override
		public void onSuccess() {
			Message msg = new Message();
			msg.what = MSG_UI_REQUEST_AUTH_CODE_SUCCESS;
			sendUiMessage(msg);
		}

		@Override
		public void onFailed(String errorMsg, String errCode) {
			Message msg = new Message();
			msg.what = MSG_UI_REQUEST_AUTH_CODE_FAILED;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};

	/** 请求用户绑定所需的验证码 */
	private void requestValidateCode() {
		int merchantId = ConfigManager.getInstance().getMerchantId();
		long appId = ConfigManager.getInstance().getAppId();
		String appKey = ConfigManager.getInstance().getAppKey();

		User user = UserManager.getInstance().getCurrentUserInternal();
		String userName = user.getNickName();
		String phoneNumber = "";
		// A bound user receives the code on the stored number, and an unbound user on the number
		// typed into the form.
		if (UserManager.getInstance().isBindPhone()) {
			phoneNumber = user.getBindPhoneNum();
		} else {
			phoneNumber = etPhoneNumber.getText().toString().trim();
		}

		UserManager.getInstance().requestValidateCode(merchantId, appId,
				appKey, userName, 1,
				phoneNumber, onValidateCodeListener);
	}

	/** 绑定手机 */
	private void bindPhone() {
		int merchantId = ConfigManager.getInstance().getMerchantId();
		long appId = ConfigManager.getInstance().getAppId();
		String appKey = ConfigManager.getInstance().getAppKey();

		User user = UserManager.getInstance().getCurrentUserInternal();
		String userName = user.getNickName();
		// Reads the typed number, which checkEtPhoneNumber validated before the background message
		// was sent.
		String phoneNumber = etPhoneNumber.getText().toString().trim();
		String validateCode = etAuthCode.getText().toString().trim();
		UserManager.getInstance().bindPhone(merchantId, appId, appKey,
				userName, phoneNumber, validateCode, onBindPhoneListener);
	}
	
	/** 解绑当前手机 */
	private void unbindPhone() {
		int merchantId = ConfigManager.getInstance().getMerchantId();
		long appId = ConfigManager.getInstance().getAppId();
		String appKey = ConfigManager.getInstance().getAppKey();
		
		User user = UserManager.getInstance().getCurrentUserInternal();
		String userName = user.getNickName();
		// Uses the stored bound number, not the input field, which is hidden in the bound state.
		String phoneNumber = user.getBindPhoneNum();
		String validateCode = etAuthCode.getText().toString().trim();
		UserManager.getInstance().unbindPhone(merchantId, appId, appKey,
				userName, phoneNumber, validateCode, onUnbindPhoneListener);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		// Each request first posts MSG_UI_START_REQUEST so the loading view appears, then calls
		// UserManager; the result returns through the listener fields.
		switch (msg.what) {
			case MSG_BACK_REQUEST_AUTH_CODE:
				sendEmptyUiMessage(MSG_UI_START_REQUEST);
				requestValidateCode();
				break;
			case MSG_BACK_REQUEST_BIND_PHONE:
				sendEmptyUiMessage(MSG_UI_START_REQUEST);
				bindPhone();
				break;
			case MSG_BACK_REQUEST_UNBIND_PHONE:
				sendEmptyUiMessage(MSG_UI_START_REQUEST);
				unbindPhone();
				break;
			default:
				break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
			case MSG_UI_START_REQUEST: // 开始请求, 显示统一的等待界面
				showLoadingView();
				break;
			case MSG_UI_REQUEST_AUTH_CODE_SUCCESS: // 请求验证码成功
				showLayoutBindPhone();
				// Raised before the remaining count is computed. For example, a count of 2 after
				// raising shows 5 − 2 = 3 requests left.
				SettingPrefs.incrementSmsCodeTimes(this);
				tvAuthCodeState.setVisibility(View.VISIBLE);
				tvAuthCodeState
						.setText(
								getString(ResourceUtils.getStringId(context, "library_smsCode_toast_head"))
										+ (MAX_SEND_SMS_CODE_TIMES - SettingPrefs.getSmsCodeTimes(this))
										+ getString(ResourceUtils.getStringId(context, "library_smsCode_toast_tail")));
				showToast("发送成功，请等待短信通知");
				etAuthCode.setFocusable(false);
				etAuthCode.setFocusableInTouchMode(true);
				// Starts the resend countdown one second after success. Each MSG_UI_COUNT tick
				// reposts itself every 1000 ms until countDownSeconds reaches 0.
				sendEmptyUiMessageDelayed(MSG_UI_COUNT, 1000);
				break;
			case MSG_UI_REQUEST_AUTH_CODE_FAILED: // 请求验证码失败
				showLayoutBindPhone();
				// An empty failure text leaves the form without a toast.
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					showToast(msg.obj.toString());
				}
				break;
			case MSG_UI_REQUEST_BIND_PHONE_SUCCESS: // 绑定手机号码成功
				showLayoutBindResult();
				imgRusultFlag.setImageResource(ResourceUtils.getDrawableId(
						getApplicationContext(),
						"library_edittext_success_flag"));
				tvResult.setText("恭喜你成功绑定手机号码！");
				// Continue is hidden in both branches, so only the back button's label depends on
				// the recharge flag.
				if (getIntent().getBooleanExtra(IS_COME_FROM_RECHARGE, false)) {
					// 从充值界面来的
					btnBackToGameOrRecharge.setText("进入充值");
					btnContinue.setVisibility(View.GONE);
				} else {
					btnBackToGameOrRecharge.setText("进入游戏");
					btnContinue.setVisibility(View.GONE);
				}
				break;
			case MSG_UI_REQUEST_BIND_PHONE_FAILED: // 绑定手机号码失败
				showLayoutBindResult();
				// Continue stays available on failure; clicking it returns to the form with the
				// typed number still in place.
				btnContinue.setVisibility(View.VISIBLE);
				if (getIntent().getBooleanExtra(IS_COME_FROM_RECHARGE, false)) {
					// 从充值界面来的
					btnContinue.setText("返回继续绑定");
					btnBackToGameOrRecharge.setText("进入充值");
				} else {
					btnBackToGameOrRecharge.setText("进入游戏");
					btnContinue.setText("返回继续绑定");
				}
				imgRusultFlag.setImageResource(ResourceUtils.getDrawableId(
						getApplicationContext(), "library_edittext_fail_flag"));
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					tvResult.setText(msg.obj.toString());
				}
				break;
			case MSG_UI_REQUEST_UNBIND_PHONE_SUCCESS: // 解绑成功
				showLayoutBindResult();
				btnContinue.setVisibility(View.GONE);
				// The label is set even though the button is hidden here, and the back button
				// reads "进入游戏" whatever the recharge flag is.
				btnContinue.setText("重新绑定");
				btnBackToGameOrRecharge.setText("进入游戏");
				
				imgRusultFlag.setImageResource(ResourceUtils.getDrawableId(
						getApplicationContext(),
						"library_edittext_success_flag"));
				tvResult.setText("您已成功解除手机号码绑定！");
				break;
			case MSG_UI_REQUEST_UNBIND_PHONE_FAILED: // 解绑失败
				showLayoutBindResult();
				btnContinue.setVisibility(View.VISIBLE);
				btnContinue.setText("返回继续解绑");
				btnBackToGameOrRecharge.setText("进入游戏");
				imgRusultFlag.setImageResource(ResourceUtils.getDrawableId(
						getApplicationContext(), "library_edittext_fail_flag"));
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					tvResult.setText(msg.obj.toString());
				}
				break;
			case MSG_UI_COUNT:
				// The text is set before the check. Starting from 180, ticks show 180 down to 1,
				// one per second, and the tick that finds 0 shows it and then restores the button
				// at once.
				btnGetAuthCode.setText(countDownSeconds + "秒后可重新获取验证码");
				if (countDownSeconds > 0) {
					btnGetAuthCode.setEnabled(false);
					btnGetAuthCode.setBackgroundDrawable(getResources()
							.getDrawable(ResourceUtils.getDrawableId(this, "library_white_button_bg_pressed")));
					countDownSeconds--;
					sendEmptyUiMessageDelayed(MSG_UI_COUNT, 1000);// 倒计时
				} else {
					// The reset branch restores the button, its background and its prompt. It sets
					// the counter back to 180 so the next successful request runs the full
					// countdown.
					imgClearPhoneNumber.setVisibility(View.VISIBLE);
					etPhoneNumber.setEnabled(true);
					countDownSeconds = 180;
					btnGetAuthCode.setEnabled(true);
					btnGetAuthCode.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(this, "library_bind_mobile_button_bg_selector")));
					btnGetAuthCode.setText("点击获取验证码");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shared between successive MSG_UI_COUNT ticks. It is decremented only while above zero, and
	 * the button stays disabled until it reaches zero.
	 */
	private int countDownSeconds = 180;
}
