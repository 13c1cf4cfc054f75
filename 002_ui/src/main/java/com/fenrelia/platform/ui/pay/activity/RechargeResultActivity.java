/*
 * Shows the outcome of a recharge order and, for charge type 28, polls the server until it gets a
 * final answer or a 180-second countdown runs out. onCreate reads the order from the intent and,
 * for type 28 only, posts the start message. handleUiMessage then drives the screen state, and
 * handleBackgroundMessage runs checkPay off the UI thread. The pay-check listener turns each
 * server reply back into a UI message. isStartChargeCheck is shared by the message handlers, the
 * back key and the exit buttons, and blocks leaving while a check is running.
 */
package com.fenrelia.platform.ui.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.PayCheckRequestParams;
import com.fenrelia.platform.core.api.interfaces.OnPayCheckListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.PayManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.api.IEventCode;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.api.KYSdkHelper;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;

public class RechargeResultActivity extends BaseCommonTitleFragmentActivity
		implements View.OnClickListener {
	/**
	 * UI-message codes and one background-message code that together make up the polling state
	 * machine handled below.
	 */
	private final int MSG_BACK_REQUEST_PHONE_CARD_RESULT = 1;
	private final int MSG_REQUEST_PHONE_CARD_RESULT_START = 2;
	private final int MSG_REQUEST_PHONE_CARD_RESULT_SUCCESS = 3;
	private final int MSG_REQUEST_PHONE_CARD_RESULT_WAITING = 4;
	private final int MSG_REQUEST_PHONE_CARD_RESULT_FAILED = 5;
	private final int MSG_COUNT_START = 6;
	/**
	 * Delay in milliseconds before each background pay check: 10 seconds after the start and after
	 * every WAITING reply.
	 */
	private final int INTERVAL_TIME = 10000;
	/** 结果标志 */
	private ImageView ImgResultFlag;
	/** 结果反馈 */
	private TextView tvResult;
	/**
	 * Remaining countdown shown on the check button. It is decremented once per second and reset
	 * to 180 only when it reaches zero.
	 */
	private int countDownSeconds = 180;
	private Button btnCheckResult;
	private Button btnQuitKugou;
	private Button btnBackToGame;
	private Button btnContinueToRecharge;
	private View layoutWaiting;
	private View layoutSuccess;

	private String orderId;
	private int chargeType;
	private int phoneCardType;
	private int activityIndex;

	private Context context;
	/**
	 * True from the start message until success, failure or timeout. While it is set, back and
	 * exit are refused, and WAITING replies schedule another check.
	 */
	private boolean isStartChargeCheck = false;

	/**
	 * Builds the launch intent. The extra keys must match those read back in getIntentContent.
	 */
	public static Intent createIntent(Context context, String orderId,
			int chargeType, int phoneCardType, int activityIndex) {
		Intent it = new Intent(context, RechargeResultActivity.class);
		it.putExtra("orderId", orderId);
		it.putExtra("chargeType", chargeType);
		it.putExtra("phoneCardType", phoneCardType);
		it.putExtra("activityIndex", activityIndex);
		return it;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layoutId = ResourceUtils.getLayoutId(RechargeResultActivity.this,"library_recharge_result_activity");
		setContentView(layoutId);
		initView();
		// The result layout is shown first. For charge type 28, the start message later swaps it
		// for the waiting layout.
		showRechargeSuscessOrFailView();
		// The intent must be read before requestRechargeRusult, because the switch there depends
		// on chargeType.
		getIntentContent();
		requestRechargeRusult();
	}

	private void requestRechargeRusult() {
		// Only charge type 28 starts polling. For any other type, the screen stays on the result
		// layout with no check.
		switch (chargeType) {
		case 28:
			sendEmptyUiMessage(MSG_REQUEST_PHONE_CARD_RESULT_START);
			break;
		default:
			break;
		}
	}

	private void initView() {
		layoutWaiting = findViewById(ResourceUtils.getId(context,"library_layout_waitting_result"));
		layoutSuccess = findViewById(ResourceUtils.getId(context,"library_layout_recharge_success"));
		btnCheckResult = (Button) findViewById(ResourceUtils.getId(context,"library_btn_check_result"));
		btnQuitKugou = (Button) findViewById(ResourceUtils.getId(context,"library_btn_quit_kugou"));
		btnBackToGame = (Button) findViewById(ResourceUtils.getId(context,"library_btn_back_to_game"));
		btnContinueToRecharge = (Button) findViewById(ResourceUtils.getId(context,"library_btn_continue_to_recharge"));
		// 结果标志,结果反馈
		ImgResultFlag = (ImageView) findViewById(ResourceUtils.getId(context,"library_img_result_flag"));
		tvResult = (TextView) findViewById(ResourceUtils.getId(context,"library_tv_result"));
		btnQuitKugou.setOnClickListener(this);
		btnContinueToRecharge.setOnClickListener(this);
		ImgResultFlag.setOnClickListener(this);
		tvResult.setOnClickListener(this);
		btnBackToGame.setOnClickListener(this);
		btnCheckResult.setOnClickListener(this);
		// The continue button is shown only when continued recharge is enabled in the config.
		// onBackPressed uses the same flag.
		if (ConfigManager.getInstance().isSupportContinueRecharge()) {
			btnContinueToRecharge.setVisibility(View.VISIBLE);
		} else {
			btnContinueToRecharge.setVisibility(View.GONE);
		}
		setCommonLeftImageViewVisibility(View.INVISIBLE);
		setCommonTitle(ResourceUtils.getString(context,
				"library_kugou_recharge_center"));
		setCommonTipsBarContent(ResourceUtils.getString(context,
				"library_recharge_processing"));
	}
	private void showWaittingResultView() {
		layoutWaiting.setVisibility(View.VISIBLE);
	}

	private void hideWaittingResultView() {
		layoutWaiting.setVisibility(View.GONE);
	}

	private void showRechargeSuscessOrFailView() {
		layoutSuccess.setVisibility(View.VISIBLE);
	}

	private void hideRechargeSuscessOrFailView() {
		layoutSuccess.setVisibility(View.GONE);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// Starts a polling round. It begins the per-second countdown, queues the first check 10 s
		// later, and greys out the check button so a second round cannot overlap.
		case MSG_REQUEST_PHONE_CARD_RESULT_START:
			isStartChargeCheck = true;
			hideRechargeSuscessOrFailView();
			showWaittingResultView();
			setCommonTipsBarContent("充值信息已经提交，请等待充值结果！");
			sendEmptyUiMessage(MSG_COUNT_START);
			sendEmptyBackgroundMessageDelayed(MSG_BACK_REQUEST_PHONE_CARD_RESULT,
					INTERVAL_TIME);
			btnCheckResult.setEnabled(false);
			btnCheckResult.setBackgroundResource(ResourceUtils.getDrawableId(context,"library_gray_button_bg"));
			break;
		// Final success. It stops the countdown and reports RECHARGE_SUCCESS through the API that
		// matches the configured game type. Other game types send no event.
		case MSG_REQUEST_PHONE_CARD_RESULT_SUCCESS:
			isStartChargeCheck = false;
			removeUiMessages(MSG_COUNT_START);
			hideWaittingResultView();
			showRechargeSuscessOrFailView();
			ImgResultFlag.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),"library_edittext_success_flag"));
			tvResult.setText("恭喜您，充值成功！");
			btnContinueToRecharge.setText("继续充值");
			int type = ConfigManager.getInstance().getGameType();
			if (type == ConfigManager.GAMETYPE_NET_GAME) {
				KYPlatform.sendEvent(IEventCode.RECHARGE_SUCCESS, null);
			} else if (type == ConfigManager.GAMETYPE_SINGLE_GAME) {
				KYSdkHelper.sendEvent(IEventCode.RECHARGE_SUCCESS, null);
			}
			break;
		case MSG_REQUEST_PHONE_CARD_RESULT_WAITING:
			showWaittingResultView();
			hideRechargeSuscessOrFailView();
			// The pending check is removed first so only one check is queued. Each WAITING reply
			// schedules the next one while the countdown runs.
			removeBackgroundMessages(MSG_BACK_REQUEST_PHONE_CARD_RESULT);
			if (isStartChargeCheck) {
				sendEmptyBackgroundMessageDelayed(MSG_BACK_REQUEST_PHONE_CARD_RESULT,
						INTERVAL_TIME);
			}
			break;
		// Final failure. The server's error text replaces the result text only when it is
		// non-empty; otherwise the existing text stays.
		case MSG_REQUEST_PHONE_CARD_RESULT_FAILED:
			isStartChargeCheck = false;
			removeUiMessages(MSG_COUNT_START);
			hideWaittingResultView();
			showRechargeSuscessOrFailView();
			ImgResultFlag.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),"library_edittext_fail_flag"));
			btnContinueToRecharge.setText("重新充值");
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				tvResult.setText(msg.obj.toString());
			}
			break;
		
		// Each tick shows the current value and then decrements it. Starting from 180, the label
		// reads 180 down to 0, so the round lasts about 181 seconds. At zero, the countdown
		// resets, pending checks are dropped, and the button is re-enabled as a retry.
		case MSG_COUNT_START:
			btnCheckResult.setText("("+ countDownSeconds + ")正在查询充值结果，请稍后…");
			if (countDownSeconds > 0) {
				countDownSeconds--;
				sendEmptyUiMessageDelayed(MSG_COUNT_START,1000);
			} else {
				countDownSeconds = 180;
				isStartChargeCheck = false;
				showToast("由于网络延时，未能及时查询到结果");
				removeBackgroundMessages(MSG_BACK_REQUEST_PHONE_CARD_RESULT);
				btnCheckResult.setText("重新查询");
				btnCheckResult.setEnabled(true);
				btnCheckResult.setBackgroundResource(ResourceUtils.getDrawableId(context,"library_green_button_bg_selector"));
				return;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_BACK_REQUEST_PHONE_CARD_RESULT:
			checkPay();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the check request from config and the order data, and hands it to PayManager. The
	 * reply comes back through onPayCheckListener. The user name comes from the current user's
	 * nickname for net games and from the account name for single games. For other game types it
	 * is left unset.
	 */
	private synchronized void checkPay() {
		PayCheckRequestParams params = new PayCheckRequestParams();
		params.setAppId(ConfigManager.getInstance().getAppId());
		int gametype = ConfigManager.getInstance().getGameType();
		if (gametype == ConfigManager.GAMETYPE_NET_GAME) {
			params.setUserName(UserManager.getInstance()
					.getCurrentUserInternal().getNickName());
		}else if (gametype == ConfigManager.GAMETYPE_SINGLE_GAME) {
			params.setUserName(UserManager.getInstance()
					.getAccount().getUserName());
		}
		params.setAppKey(ConfigManager.getInstance().getAppKey());
		params.setChargeType(chargeType);// 获取充值类型
		params.setMerchantId(ConfigManager.getInstance().getMerchantId());
		params.setOrderId(orderId);// 获取订单ID
		params.setGameType(ConfigManager.getInstance().getGameType());
		PayManager.checkPay(params, onPayCheckListener);
	}

	/**
	 * Converts each check outcome into a UI message so that view changes happen in
	 * handleUiMessage. The failure text travels in msg.obj.
	 */
	OnPayCheckListener onPayCheckListener = new OnPayCheckListener() {
		@Override
		public void onSuccess() {
			Message msg = new Message();
			msg.what = MSG_REQUEST_PHONE_CARD_RESULT_SUCCESS;
			sendUiMessage(msg);
		}

		@Override
		public void onWaiting() {
			Message msg = new Message();
			msg.what = MSG_REQUEST_PHONE_CARD_RESULT_WAITING;
			sendUiMessage(msg);
		}

		@Override
		public void onFailed(String error) {
			Message msg = new Message();
			msg.what = MSG_REQUEST_PHONE_CARD_RESULT_FAILED;
			msg.obj = error;
			sendUiMessage(msg);
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes only the countdown ticks. Background check messages are not removed here.
		removeUiMessages(MSG_COUNT_START);
	}
	@Override
	public void onBackPressed() {
		// Back is refused while checking. Otherwise it either closes this screen, when continued
		// recharge is supported, or broadcasts the back-to-game action.
		if (isStartChargeCheck) {
			showToast("正在查询充值结果...");
		} else {
			if (ConfigManager.getInstance().isSupportContinueRecharge()) {
				super.onBackPressed();
			} else {
				Intent BackToGameIntent = new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME");
				sendBroadcast(BackToGameIntent);
			}
		}
	}

	private void getIntentContent() {
		orderId = getIntent().getStringExtra("orderId");
		// Defaults when an extra is missing: charge type 28, card type 1 and index 8. A missing
		// chargeType therefore still starts polling.
		chargeType = getIntent().getIntExtra("chargeType",
				28);
		phoneCardType = getIntent().getIntExtra("phoneCardType",
				1);
		activityIndex = getIntent().getIntExtra("activityIndex",
				8);
	}
	@Override
	public void onClick(View v) {
		if (v == btnCheckResult) {
			sendEmptyUiMessage(MSG_REQUEST_PHONE_CARD_RESULT_START);
		} else if (v == btnQuitKugou) {
			if (isStartChargeCheck) {
				showToast("正在查询充值结果...");
			} else {
				Intent BackToGameIntent = new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME");
				sendBroadcast(BackToGameIntent);
			}
		} else if (v == btnBackToGame) {
			if (isStartChargeCheck) {
				showToast("正在查询充值结果...");
			} else {
				Intent BackToGameIntent = new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME");
				sendBroadcast(BackToGameIntent);
			}
		} else if (v == btnContinueToRecharge) {
			// Only type-28 orders can continue. Card types 1, 2 and 3 map to indices 8, 9 and 10,
			// and any other value falls back to 8, the same indices RechargeSelectActivity uses
			// for the three card buttons.
			if (chargeType == 28) { // 充值卡充值
				//充值结果页面 不进行栈保存
				Intent it_pay = new Intent(this, RechargeByMobileCardActivity.class);
				switch (phoneCardType) {
				case 1:
					it_pay.putExtra("activity_index_key",8);
					break;
				case 2:
					it_pay.putExtra("activity_index_key",9);
					break;
				case 3:
					it_pay.putExtra("activity_index_key",10);
					break;

				default:
					it_pay.putExtra("activity_index_key",8);
					break;
				}
				startActivity(it_pay);
				finish();
			}
		}
	}
}
