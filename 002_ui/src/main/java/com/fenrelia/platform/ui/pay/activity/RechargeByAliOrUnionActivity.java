/*
 * Runs a recharge screen where the player picks a preset amount or types one in yuan, sees how
 * much game currency it buys, confirms, and pays through Alipay (activity index 11) or UnionPay
 * (12, 13, 14). Work moves through messages: a grid tap or the confirm button posts a background
 * exchange request, and its listener posts the result back as a UI message. The confirm dialog
 * posts a background pay request; Alipay reports through onAliPayListener, while UnionPay returns
 * through onActivityResult. The fields renminbi, isSelectedMoney, isDisplayGameCoin and isPaying
 * are shared state that gate submission and the back key.
 */
package com.fenrelia.platform.ui.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.Account;
import com.fenrelia.platform.core.api.entity.ActivityOrientation;
import com.fenrelia.platform.core.api.entity.AliPayRequestParams;
import com.fenrelia.platform.core.api.entity.ExchangeRequestParams;
import com.fenrelia.platform.core.api.entity.UnionPayRequestParams;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnAliPayListener;
import com.fenrelia.platform.core.api.interfaces.OnExchangeListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.PayManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.api.IEventCode;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.api.KYSdkHelper;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.pay.money.MoneyAdapter;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;
import com.fenrelia.platform.ui.widgets.RechargeConfirmDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements both click interfaces itself, so onClick tells its buttons apart by reference and
 * onItemClick handles the preset grid.
 */
public class RechargeByAliOrUnionActivity extends BaseCommonTitleFragmentActivity
	implements OnClickListener, OnItemClickListener {
	
	/**
	 * Request code handed to PayManager.payByUnion; onActivityResult reads pay_result only when
	 * the returned code matches it.
	 */
	private final int CODE_START_ACTIVITY_REQUEST = 100;
	/**
	 * Codes 1 and 3 are handled by handleBackgroundMessage, the rest by handleUiMessage; each must
	 * stay distinct within its handler's switch.
	 */
	private final int MSG_BACK_REQUEST_EXCHANGED_NUM = 1;
	private final int MSG_BACK_REQUEST_PAY = 3;
	private final int MSG_START_LOADING = 4;
	private final int MSG_EXCHANGED_NUM_SUCCESS = 7;
	private final int MSG_EXCHANGED_NUM_FAILED = 8;
	private final int MSG_ALIPAY_SUCCESS = 9;
	private final int MSG_ALIPAY_FAILED = 10;
	
	/**
	 * Fixed-amount mode is on only when the launching intent carries a positive fixed_money_num;
	 * -1 means none was given.
	 */
	private boolean isFixedPay = false;
	private int fixedMoneyNum = -1;
	
	/**
	 * Preset amounts in yuan shown by the grid; onItemClick reads the tapped one back through
	 * adapter.getItem.
	 */
	private int[] moneys = { 10, 20, 30, 50, 100, 200, 300, 500, 1000, 2000 };
	/**
	 * Selects the payment route: 11 is Alipay, 12 to 14 are UnionPay with different card type
	 * strings, and 15 makes requestGameMoney send the raw amount with the kubi flag.
	 */
	private int activityIndex = 11;
	private Context context;
	private GridView gridView;
	private MoneyAdapter adapter;
	private LoadingView mLoadingView;
	private Button btnSure;
	/** 充值按钮*/
	private Button btnSummit;
	private Button btnBackToGame;
	private Button btnContinueToRecharge;
	/**游币数量 * */
	private TextView tvKubiNum;
	private TextView tvCurrencyNum;
	private TextView tvLongTips;
	private TextView tvRechargeRusult;
	private TextView tvRechargeMoneyNum;
	private ImageView imgResultFlag;
	private EditText etCustomNum;
	private ScrollView scrollView;
	
	private View layoutCommonTipsBar;
	private View layoutRechargeSuccess;
	private View layoutKubiNum;
	
	private RechargeConfirmDialog mConfirmDialog;
	
	/**
	 * True once an amount has been chosen by a grid tap or a valid confirm; any edit of the text
	 * field clears it.
	 */
	private boolean isSelectedMoney;
	/**
	 * True from the moment an exchange is requested until a matching success reply arrives;
	 * checkIsSummit refuses submission while it is true.
	 */
	private boolean isDisplayGameCoin;
	/**
	 * True from the pay request until the Alipay listener or onActivityResult reports back;
	 * onBackPressed blocks the back key meanwhile.
	 */
	private boolean isPaying;
	/**
	 * 真实充值金额* */
	private int renminbi;
	/**
	 * Amount recorded when the latest exchange request started; the exchange listener compares it
	 * with renminbi to drop stale replies.
	 */
	private int preRenminbi;
	/**
	 * Sent with every exchange and pay request; initChargeTypeAndCommonTips sets it from
	 * activityIndex.
	 */
	private int chargeType;
	/** 回调获取的游戏币*/
	private String youxibi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(null != savedInstanceState) {
			fixedMoneyNum = savedInstanceState.getInt("fixed_money_num", -1);
			activityIndex = savedInstanceState.getInt("activity_index_key", -1);
		}
		context = this;
		// Must run before the layout setup, because autoFixMoneyNum depends on isFixedPay.
		getInfoFromIntent();
		int layoutId = 0;
		//竖屏界面设置 
		if(ConfigManager.getInstance().getActivityOrientation() 
				== ActivityOrientation.PORTRAIT) {
			layoutId = 
					ResourceUtils.getLayoutId(this, "library_recharge_by_ali_or_union_activity");
		} else {//横屏界面
			layoutId = 
					ResourceUtils.getLayoutId(this, "library_recharge_by_ali_or_union_activity_land");
		}
		// A zero id means the layout resource was not found; the views are then never bound and
		// none of the setup below runs.
		if(0 != layoutId) {
			setContentView(layoutId);
			initView();
			initChargeTypeAndCommonTips();
			//自动设置充值框金额;
			autoFixMoneyNum();
		}
	}
	
	/**如从传入固定充值金额模式（intent设置金额），自动填写金额*/
	private void autoFixMoneyNum() {
		// The text watcher returns early in fixed mode, so filling the field here leaves renminbi
		// untouched; performClick then runs the same validation and exchange request as a manual
		// confirm. Example: fixed_money_num 30 shows 30元 and requests the exchange for 3000 fen.
		if(isFixedPay) {
			tvRechargeMoneyNum.setText(Html.fromHtml("充值金额：<font color=#ff8a00>"
					+ fixedMoneyNum + "元" + "</font>"));
			gridView.setVisibility(View.GONE);
			tvCurrencyNum.setVisibility(View.GONE);
			etCustomNum.setText(fixedMoneyNum + "");
			etCustomNum.setFocusable(false);
			etCustomNum.setVisibility(View.GONE);
			btnSure.performClick();
		}
	}
	
	private void getInfoFromIntent() {
		//获取是否自定义金额充值
		//1, 设置为自定义金额形式(isFixedPay false则为正常充值流程)
		fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
		// Zero or a missing extra (-1) keeps the normal flow with the preset grid and free input.
		if (fixedMoneyNum > 0) {
			isFixedPay = true;
		}
	}
	
	private void initChargeTypeAndCommonTips() {
		//获取充值类型
		activityIndex = getIntent().getIntExtra("activity_index_key", -1);
		if(activityIndex == -1) {
			showToast("请设置传递参数");
			finish();
		}
		// Any index not listed leaves chargeType and the tips bar as they were. Also called from
		// showPayInputMode and showLayoutRechargeSuccess to put back the tips text that
		// showLoadingView replaced.
		switch (activityIndex) {
		case 11:
			chargeType = 29;
			setCommonTipsBarContent(
					ResourceUtils.getStringId(context, "library_alipay_tips"));
			break;
		case 12:
		case 13:
		case 14:
			chargeType = 34;
			setCommonTipsBarContent(ResourceUtils.getStringId(context, 
					"library_bank_tips"));
			break;
		}
	}
	
	private void initView() {
		setCommonTitle(ResourceUtils.getStringId(context, "library_kugou_recharge_center"));
		mLoadingView = (LoadingView) findViewById(
			ResourceUtils.getViewId(context, "library_loadingView"));
		btnSummit = (Button) findViewById(
			ResourceUtils.getViewId(context,"library_btn_summit"));
		btnSure = (Button) findViewById(
			ResourceUtils.getViewId(context, "library_btn_sure"));
		btnBackToGame = (Button) findViewById(
				ResourceUtils.getViewId(context, "library_btn_back_to_game"));
		btnContinueToRecharge = (Button) findViewById(
				ResourceUtils.getViewId(context, "library_btn_continue_to_recharge"));
		//按配置决定是否显示继续充值按钮
		if (ConfigManager.getInstance().isSupportContinueRecharge()) {
			btnContinueToRecharge.setVisibility(View.VISIBLE);
		} else {
			btnContinueToRecharge.setVisibility(View.GONE);
		}
		tvCurrencyNum = (TextView) findViewById(
				ResourceUtils.getViewId(context, "library_tv_currency_num"));
		tvLongTips = (TextView) findViewById(
				ResourceUtils.getViewId(context, "library_tv_long_tips"));
		tvKubiNum = (TextView) findViewById(
				ResourceUtils.getViewId(context, "library_kubi_num"));
		tvRechargeRusult = (TextView) findViewById(
				ResourceUtils.getViewId(context, "library_tv_result"));
		tvRechargeMoneyNum = (TextView) findViewById(
				ResourceUtils.getViewId(context, "library_tv_recharge_money_num"));
		imgResultFlag = (ImageView) findViewById(
				ResourceUtils.getViewId(context, "library_img_result_flag"));
		etCustomNum = (EditText) findViewById(
				ResourceUtils.getViewId(context, "library_et_custom_num"));
		
		scrollView = (ScrollView) findViewById(
				ResourceUtils.getViewId(context, "library_scrollView"));
		layoutRechargeSuccess = findViewById(
				ResourceUtils.getViewId(context, "library_layout_recharge_success"));
		layoutCommonTipsBar = findViewById(
				ResourceUtils.getViewId(context, "layout_common_tips_bar"));
		layoutKubiNum = findViewById(
				ResourceUtils.getViewId(context, "library_layout_kubi_num"));
		
		// One confirm dialog is reused for every submission; onClick resets its message before
		// each show.
		mConfirmDialog = new RechargeConfirmDialog(this);

		setGetMoneyTextPure(
				ResourceUtils.getStringId(context, "library_select_or_input_card_money"));

		gridView = (GridView) findViewById(
				ResourceUtils.getViewId(context, "library_gridview"));
		// The adapter holds the selected index; -1 means no preset is highlighted.
		adapter = new MoneyAdapter(context, moneys);
		gridView.setAdapter(adapter);
		setListener();
	}
	
	private void setListener() {
		gridView.setOnItemClickListener(this);
		btnSummit.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnBackToGame.setOnClickListener(this);
		btnContinueToRecharge.setOnClickListener(this);
		// Alipay proceeds only when PayManager.isMobileSecurePayInstalled returns true; otherwise
		// the dialog just closes and no pay request is posted. UnionPay always proceeds.
		mConfirmDialog.setOKClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				if(activityIndex == 11) {//支付宝
					if(PayManager.isMobileSecurePayInstalled(context)) {
						sendEmptyBackgroundMessage(MSG_BACK_REQUEST_PAY);
					}
				} else {//银联
					sendEmptyBackgroundMessage(MSG_BACK_REQUEST_PAY);
				}
			}
		});
		etCustomNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fixed mode keeps the amount set by autoFixMoneyNum, so changes to the field must
				// not reset it.
				if (isFixedPay) {
					return;
				}
				
				// Typing replaces a grid choice, so the highlighted preset is cleared and the
				// typed amount must be confirmed again with btnSure.
				if (adapter.getSelectedIndex() != -1) {
					adapter.setSelectedIndex(-1);
					adapter.notifyDataSetChanged();
				}
				if (TextUtils.isEmpty(s)) {
					btnSure.setVisibility(View.GONE);
				} else {
					btnSure.setVisibility(View.VISIBLE);
				}
				setGetMoneyTextPure(ResourceUtils.getStringId(context,
						"library_select_or_input_card_money"));
				// Resetting renminbi also makes any exchange reply still in flight fail the
				// preRenminbi check and be dropped.
				renminbi = 0;
				isSelectedMoney = false;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	protected void handleBackgroundMessage(android.os.Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_BACK_REQUEST_EXCHANGED_NUM:
			requestGameMoney();
			break;
		case MSG_BACK_REQUEST_PAY:
			// Set before the payment starts so the back key is blocked; the loading view is
			// switched on through the UI handler.
			isPaying = true;
			sendEmptyUiMessage(MSG_START_LOADING);
			//支付宝支付
			switch(activityIndex) {
				case 11:
					PayByali();
					break;
				//银联支付
				case 12:
					payByUnion("");
					break;
				case 13:
					payByUnion("02");
					break;
				case 14:
					payByUnion("01");
					break;
			}
			break;
		}
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_START_LOADING://1, 开始loading显示，且显示提示信息
			showLoadingView();
			break;
		case MSG_EXCHANGED_NUM_SUCCESS://2, 游戏币获取成功
			// Only a success clears this flag, which checkIsSummit needs; the reply text is also
			// kept in youxibi for the confirm dialog.
			isDisplayGameCoin = false;
			if(msg.obj != null 
					&& !TextUtils.isEmpty(msg.obj.toString())) {
				setGetMoneyText(msg.obj.toString());
				youxibi = msg.obj.toString();
			}
			break;
		case MSG_EXCHANGED_NUM_FAILED://3, 游戏币获取失败
			// On failure isDisplayGameCoin stays true, so submission keeps being refused until a
			// later exchange succeeds.
			adapter.setSelectedIndex(-1);
			adapter.notifyDataSetInvalidated();
			// In fixed-amount mode the form is hidden, so the confirm button comes back to retry.
			if (isFixedPay) {
				btnSure.setVisibility(View.VISIBLE);
			}
			if(msg.obj != null 
					&& !TextUtils.isEmpty(msg.obj.toString())) {
				setGetMoneyTextPure(msg.obj.toString());
			}
			break;
		case MSG_ALIPAY_SUCCESS://4, 充值成功
			// The success event goes to KYPlatform for net games and to KYSdkHelper for single
			// games; other game types send none.
			showLayoutRechargeSuccess();
			int type = ConfigManager.getInstance().getGameType();
			if(type == ConfigManager.GAMETYPE_NET_GAME){
				KYPlatform.sendEvent(IEventCode.RECHARGE_SUCCESS, null);
			} else if(type == ConfigManager.GAMETYPE_SINGLE_GAME){//sdk登录
				KYSdkHelper.sendEvent(IEventCode.RECHARGE_SUCCESS, null);
			}
			break;
		case MSG_ALIPAY_FAILED://5, 充值失败
			// Returns to the form and shows the listener's error text in a dialog when there is
			// any.
			showPayInputMode();
			if(msg.obj != null 
					&& !TextUtils.isEmpty(msg.obj.toString())) {
				showNoticeDialog(msg.obj.toString());
			}
			break;
		}
	}
	
	/**输入表单充值失败或者充值取消后，显示提醒消息。
	 * @param tips 默认为空不显示*/
	private void showNoticeDialog(String tips) {
		// A new dialog each time, showing only the OK button, which just closes it.
		final RechargeConfirmDialog failedDialog = new RechargeConfirmDialog(this);
		failedDialog.setMessage(TextUtils.isEmpty(tips) ? "" : tips);
		failedDialog.setCancelBtnVisibility(View.GONE);
		failedDialog.setOKClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				failedDialog.dismiss();
			}
		});
		failedDialog.show();
	}
	
	private void requestGameMoney() {
		// Recorded before sending so the exchange listener can tell whether renminbi changed after
		// this request.
		preRenminbi = renminbi;
		ExchangeRequestParams requestParams = new ExchangeRequestParams();
		// Indexes other than 15 send the amount in fen, e.g. 50 yuan becomes 5000; index 15 sends
		// the amount unchanged and sets the kubi flag.
		requestParams.setChargeType(chargeType);
		//非快币计算请求参数
		if(activityIndex != 15) {
			//请求统一单位是分
			requestParams.setMoney(renminbi * 100 );
		} else {//快币计算请求参数
			requestParams.setMoney(renminbi);
			//快币判断标志位
			requestParams.setKubi(true);
		}
		requestParams.setGameId(ConfigManager.getInstance().getGameId());
		requestParams.setAppId(ConfigManager.getInstance().getAppId());
		requestParams.setMerchantId(ConfigManager.getInstance().getMerchantId());
		requestParams.setAppKey(ConfigManager.getInstance().getAppKey());
		PayManager.exchange(requestParams, onExchangeListener);
	}
	
	/**
	 * Builds the Alipay order in fen with a new order id from ConfigManager on each call. The user
	 * name is the current user's nickname for net games or the account name for single games. The
	 * outcome returns through onAliPayListener.
	 */
	private void PayByali() {
		AliPayRequestParams requestParams = new AliPayRequestParams();
    	int gameType = ConfigManager.getInstance().getGameType();
		if(gameType == ConfigManager.GAMETYPE_NET_GAME) {
			User user = UserManager.getInstance().getCurrentUserInternal();
			requestParams.setUserName(user.getNickName());
		} else if(gameType == ConfigManager.GAMETYPE_SINGLE_GAME) {
			Account acc = UserManager.getInstance().getAccount();
			requestParams.setUserName(acc.getUserName());
		}
		requestParams.setChargeType(chargeType);
		requestParams.setServerId(ConfigManager.getInstance().getServerId());
		requestParams.setMoney(renminbi * 100);
		requestParams.setDirectCharge(1);
        requestParams.setGameId(ConfigManager.getInstance().getGameId());
        requestParams.setAppId(ConfigManager.getInstance().getAppId());
        requestParams.setOutOrderId(ConfigManager.getInstance().createNewOrderId()); 
        requestParams.setMerchantId(ConfigManager.getInstance().getMerchantId());
        requestParams.setAppKey(ConfigManager.getInstance().getAppKey());
        requestParams.setmChannelId(ConfigManager.getInstance().getChannelId());
        requestParams.setRole(ConfigManager.getInstance().getRoleName());
        requestParams.setExtension1(ConfigManager.getInstance().getExtension1());
        requestParams.setExtension2(ConfigManager.getInstance().getExtension2());
        requestParams.setGameType(ConfigManager.getInstance().getGameType());
		PayManager.payByAli(this, requestParams, onAliPayListener);
	}
	
	/**
	 * Builds the same order fields as PayByali plus the card type, then hands off to
	 * PayManager.payByUnion with CODE_START_ACTIVITY_REQUEST, so the result arrives in
	 * onActivityResult rather than through a listener.
	 */
	private void payByUnion(String carType) {
		UnionPayRequestParams requestParams = new UnionPayRequestParams();
	    int gameType = ConfigManager.getInstance().getGameType();
		if(gameType == ConfigManager.GAMETYPE_NET_GAME) {
			User user = UserManager.getInstance().getCurrentUserInternal();
			requestParams.setUserName(user.getNickName());
		} else if(gameType == ConfigManager.GAMETYPE_SINGLE_GAME) {
			Account acc = UserManager.getInstance().getAccount();
			requestParams.setUserName(acc.getUserName());
		}
        requestParams.setChargeType(chargeType);
		requestParams.setServerId(ConfigManager.getInstance().getServerId());
		requestParams.setMoney(renminbi * 100);
		requestParams.setDirectCharge(1);
        requestParams.setGameId(ConfigManager.getInstance().getGameId());
        requestParams.setAppId(ConfigManager.getInstance().getAppId());
        requestParams.setOutOrderId(ConfigManager.getInstance().createNewOrderId()); 
        requestParams.setMerchantId(ConfigManager.getInstance().getMerchantId());
        requestParams.setAppKey(ConfigManager.getInstance().getAppKey());
        requestParams.setmChannelId(ConfigManager.getInstance().getChannelId());
        requestParams.setRole(ConfigManager.getInstance().getRoleName());
        requestParams.setExtension1(ConfigManager.getInstance().getExtension1());
        requestParams.setExtension2(ConfigManager.getInstance().getExtension2());
        requestParams.setCardtype(carType);
        requestParams.setGameType(ConfigManager.getInstance().getGameType());
		PayManager.payByUnion(this, CODE_START_ACTIVITY_REQUEST, requestParams);
	}
	
	/**
	 * Both callbacks clear isPaying and post to the UI handler; on failure the error text travels
	 * in msg.obj.
	 */
	OnAliPayListener onAliPayListener = new OnAliPayListener() {
		@Override
		public void onSuccess() {
			isPaying = false;
			Message msg = new Message();
			msg.what = MSG_ALIPAY_SUCCESS;
			sendUiMessage(msg);
		}
		@Override
		public void onFailed(String errorMsg) {
			isPaying = false;
			Message msg = new Message();
			msg.what = MSG_ALIPAY_FAILED;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};
	
	/**
	 * A reply is passed on only while renminbi still equals the amount recorded by the latest
	 * requestGameMoney. Example: after tapping 10, typing in the field sets renminbi to 0, so a
	 * late reply for 10 is dropped instead of overwriting the display.
	 */
	OnExchangeListener onExchangeListener = new OnExchangeListener() {
		@Override
		public void onSuccess(String gameMoney) {
			//用于解决因选择切换，异步处理无序，导致对应显示错误。
			//因为网络不稳定或者异步处理原因，每次获取游戏币信息时，判断是否在获取区间内。
			if(preRenminbi == renminbi) { 
				Message msg = new Message();
				msg.what = MSG_EXCHANGED_NUM_SUCCESS;
				msg.obj = gameMoney;
				sendUiMessage(msg);
			}
		}
		@Override
		public void onFailed(String errorMsg) {
			//用于解决因选择切换，异步处理无序，导致对应显示错误。
			//因为网络不稳定或者异步处理原因，每次获取游戏币信息时，判断是否在获取区间内。
			if(preRenminbi == renminbi) { 
				Message msg = new Message();
				msg.what = MSG_EXCHANGED_NUM_FAILED;
				msg.obj = errorMsg;
				sendUiMessage(msg);
			}
		}
	};
	
	/**
	 * Shows plain text with no highlighting, such as prompts or the exchange error message.
	 */
	private void setGetMoneyTextPure(String money) {
		tvCurrencyNum.setText(money);
	}
	
	/**
	 * Resource id variant, used for the fixed prompt and the requesting-exchange text.
	 */
	private void setGetMoneyTextPure(int resid) {
		tvCurrencyNum.setText(resid);
	}
	
	/**
	 * Shows the exchange result with the amount highlighted in orange.
	 */
	private void setGetMoneyText(String money) {
		tvCurrencyNum.setText(Html.fromHtml("获得游戏币：" + "<font color=#FE8E35>" 
				+ money +"</font>"));
	}
	
	/**
	 * Used for validation messages, with the middle part highlighted like a currency amount.
	 */
	private void setGetMoneyTextGrey(String strbefore, String money, String strafter) {
		tvCurrencyNum.setText(Html.fromHtml(strbefore + "<font color=#FE8E35>" 
				+ money +"</font>" + strafter));
	}
	
	/**
	 * Hides both the form and the success layout so only the loading view shows while paying.
	 */
	private void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setText("充值中，请稍后");
		scrollView.setVisibility(View.GONE);
		layoutRechargeSuccess.setVisibility(View.GONE);
		setCommonTipsBarContent(
				ResourceUtils.getStringId(context, "library_recharge_processing"));
	}
	
	/**
	 * Shows the form again and calls initChargeTypeAndCommonTips to restore the tips text that
	 * showLoadingView replaced.
	 */
	private void showPayInputMode() {
		scrollView.setVisibility(View.VISIBLE);
		layoutRechargeSuccess.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		initChargeTypeAndCommonTips();
	}
	
	/**
	 * Shows the success layout and hides both the form and the loading view; the continue button
	 * then leads back to the form through showPayInputMode.
	 */
	private void showLayoutRechargeSuccess() {
		layoutRechargeSuccess.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		imgResultFlag.setImageResource(
				ResourceUtils.getDrawableId(context, "library_edittext_success_flag"));
		layoutCommonTipsBar.setVisibility(View.VISIBLE);
		tvRechargeRusult.setText("恭喜你，充值成功！");
		btnContinueToRecharge.setText("继续充值");
		initChargeTypeAndCommonTips();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		etCustomNum.setText("");
		etCustomNum.clearFocus();
		setGetMoneyTextPure(ResourceUtils.getStringId(context, "library_requesting_exchange"));
		adapter.onItemClick(parent, view, position, id);
		adapter.notifyDataSetChanged();
		renminbi = (Integer) adapter.getItem(position);
		isSelectedMoney = true;
		isDisplayGameCoin = true;
		sendEmptyBackgroundMessage(MSG_BACK_REQUEST_EXCHANGED_NUM);
	}
	
	@Override
	public void onClick(View v) {
		// A valid typed amount hides btnSure to mark it confirmed and starts the exchange; an
		// invalid entry is cleared, which through the text watcher hides btnSure outside fixed
		// mode.
		if (v == btnSure) {
			if (checkInputMoneyForm(etCustomNum.getText().toString())) {
				btnSure.setVisibility(View.GONE);
				renminbi = Integer.parseInt(etCustomNum.getText().toString().trim());
				adapter.setSelectedIndex(-1);
				isSelectedMoney = true;
				isDisplayGameCoin = true;
				setGetMoneyTextPure(ResourceUtils.getStringId(context, "library_requesting_exchange"));
				sendEmptyBackgroundMessage(MSG_BACK_REQUEST_EXCHANGED_NUM);
			} else {
				etCustomNum.setText("");
			}
		} else if (v == btnSummit) {
			if (checkIsSummit()) {
				mConfirmDialog.setMessage(getDialogMessage());
				mConfirmDialog.show();
			}
		} else if(v == btnBackToGame){
			// Broadcast so the game side can take over; this activity does not finish itself here.
			Intent intent = new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME");
            sendBroadcast(intent);
		} else if(v == btnContinueToRecharge){//点击继续充值,切换到表单页面
			showPayInputMode();
		}
	}
	
	/**
	 * Checks run in order and the first failure shows its toast: a typed amount not yet confirmed,
	 * no amount chosen, an exchange pending or failed, then a non-positive amount.
	 */
	private boolean checkIsSummit() {
		if (btnSure.getVisibility() == View.VISIBLE) {
			showToast("请先确认充值金额后提交");
			return false;
		}
		if (!isSelectedMoney) {
			showToast("请先选择或输入充值金额");
			return false;
		}
		if (isDisplayGameCoin) {
			showToast("请先等待游戏币换算结果");
			return false;
		}
		if (renminbi <= 0) {
			showToast("请输入有效的金额");
			return false;
		}
		return true;
	}
	
	private boolean checkInputMoneyForm(String money) {
		// An amount whose fen value (yuan * 100) does not fit in an int is refused like empty input.
		if(!TextUtils.isEmpty(money)
				&& !TextUtils.isEmpty(money)
				&& Double.valueOf(money.trim()) * 100 <= Integer.MAX_VALUE) {
			// Matches any number that starts with 0, such as "0" or "05". Everything else
			// that gets here is accepted.
			Pattern pattern = Pattern.compile("^[0][0-9]*$");
			Matcher matcher = pattern.matcher(money);
			if (matcher.find()) {
				setGetMoneyTextGrey("", "首数字不能为0", "，请重新输入");
				return false;
			}
			return true;
		} else {
			setGetMoneyText("请输入金额");
			showToast("请输入金额");
		}
		return false;
	}

	/**
	 * Example: Alipay at 30 yuan gives the type line, then 充值金额：30元, then the game currency line
	 * from youxibi, which fixed mode leaves out.
	 */
	private String getDialogMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(getChargeTypeString());
		sb.append("\n充值金额："); 
		sb.append(renminbi);
		sb.append("元");
		if (!isFixedPay) {
			sb.append("\n您将获得：");
			sb.append(youxibi);
		}
		return sb.toString();
	}

	/**
	 * Returns null for any index outside 11 to 14.
	 */
	private String getChargeTypeString() {
		String chargeTypeString = null;
		switch (activityIndex) {
		case 11:
			chargeTypeString = "充值类型：支付宝充值";
			break;
		case 12:
		case 13:
		case 14:
			chargeTypeString = "充值类型：银联充值";
			break;
		}
		return chargeTypeString;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared before any early return, which also brings the form back. Otherwise a cancelled
		// or empty result would leave the back key blocked and the loading view up.
		isPaying = false;
		if(null == data){
			showPayInputMode();
			return;
		}
		if(resultCode != RESULT_OK) {
			showPayInputMode();
			return;
		}
		switch(requestCode){
		case CODE_START_ACTIVITY_REQUEST:
			// pay_result is 0 when absent; values 1, 2 and 3 are handled, and any other value does
			// nothing beyond the toast.
			int payResult = data.getExtras().getInt("pay_result", 0);
			final String resultDescription = data.getStringExtra("result_description");
			if(!TextUtils.isEmpty(resultDescription)) {
				showToast(resultDescription);
			}
			switch (payResult) {
			case 1://支付成功
				showLayoutRechargeSuccess();
				int type = ConfigManager.getInstance().getGameType();
				if(type == ConfigManager.GAMETYPE_NET_GAME){
					KYPlatform.sendEvent(IEventCode.RECHARGE_SUCCESS, null);
				} else if(type == ConfigManager.GAMETYPE_SINGLE_GAME){//sdk登录
					KYSdkHelper.sendEvent(IEventCode.RECHARGE_SUCCESS, null);
				}
				break;
			// Results 2 and 3 are handled alike: the form comes back and the description is
			// repeated in a dialog.
			case 2:
				showPayInputMode();
				if(!TextUtils.isEmpty(resultDescription)) {
					showNoticeDialog(resultDescription);
				}
				break;
			case 3:
				showPayInputMode();
				if(!TextUtils.isEmpty(resultDescription)) {
					showNoticeDialog(resultDescription);
				}
				break;
			}
			break;
		default:
		}
	}
	
	@Override
	protected void onBackBtnClick() {
		onBackPressed();
	}
	
	/**
	 * The title back button goes through here too, so both are blocked while isPaying is true.
	 */
	@Override
	public void onBackPressed() {
		//充值中，不能按键。
		if(isPaying) {
			showToast("正在为你充值，请不要中断！");
			return;
		}
		//不支持继续充值时，返回游戏。
		if(ConfigManager.getInstance().isSupportContinueRecharge()) {
			// When continue-recharge is supported the activity closes normally; otherwise the
			// back-to-game broadcast is sent and the activity is not finished here.
			super.onBackPressed();
		} else {
			Intent intent = new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME");
            sendBroadcast(intent);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the fixed amount and payment route across recreation, under the same keys that
		// onCreate reads back.
		super.onSaveInstanceState(outState);
		outState.putInt("fixed_money_num", fixedMoneyNum);
		outState.putInt("activity_index_key", activityIndex);
	}
}
