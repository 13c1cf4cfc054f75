/*
 * Runs the screen that exchanges the user's kubi balance for game currency. After the layout is
 * chosen by orientation, a background message queries the balance, and its listener posts a UI
 * message that shows the amount form. Picking a preset or confirming a typed amount sets renminbi
 * and requests a game-coin preview, and submitting validates the shared flags before a confirm
 * dialog starts the payment on the background handler. Listener callbacks never touch views; they
 * post UI messages that switch between the loading, input and result layouts. A positive
 * "fixed_money_num" extra hides the form and confirms that amount automatically once the balance
 * arrives.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.ActivityOrientation;
import com.fenrelia.platform.core.api.entity.ExchangeRequestParams;
import com.fenrelia.platform.core.api.entity.KubiPayRequestParams;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnExchangeListener;
import com.fenrelia.platform.core.api.interfaces.OnKubiPayListener;
import com.fenrelia.platform.core.api.interfaces.OnQueryKubiBalanceListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.PayManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.api.IEventCode;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.pay.money.MoneyAdapter;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;
import com.fenrelia.platform.ui.widgets.RechargeConfirmDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RechargeByKubiActivity extends
BaseCommonTitleFragmentActivity implements
View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Codes 1 to 3 are sent with sendEmptyBackgroundMessage and handled in
	 * handleBackgroundMessage; codes 4 to 10 go through the UI queue to handleUiMessage, so each
	 * value must stay distinct within its switch.
	 */
	private final int MSG_BACK_REQUEST_EXCHANGED_NUM = 1;
	private final int MSG_BACK_REQUEST_KUBI_NUM = 2;
	private final int MSG_BACK_REQUEST_PAY = 3;

	private final int MSG_START_LOADING = 4;

	private final int MSG_QUERY_KUBI_NUM_SUCCESS = 5;
	private final int MSG_QUERY_KUBI_NUM_FAILED = 6;
	private final int MSG_EXCHANGED_NUM_SUCCESS = 7;
	private final int MSG_EXCHANGED_NUM_FAILED = 8;
	private final int MSG_KUBIPAY_SUCCESS = 9;
	private final int MSG_KUBIPAY_FAILED = 10;

	/**
	 * Preset amounts for the grid; onItemClick reads them back through adapter.getItem and casts
	 * them to Integer.
	 */
	private int[] moneys = { 10, 20, 30, 50, 100, 200, 300, 500, 1000, 2000,
			5000, 10000 };

	/**
	 * Amount being exchanged: 0 after the user types in the field, -1 after a failed preview, and
	 * checkIsSummit refuses any value of zero or below.
	 */
	private int renminbi;
	/**
	 * Copy of renminbi taken when a preview request is sent, so onExchangeListener can drop
	 * replies that no longer match the current amount.
	 */
	private int preRenminbi;
	/**
	 * Game-coin text from the last successful preview, shown only in the confirm dialog.
	 */
	private String youxibi;
	/**
	 * Current balance; set to -1 when the query fails, so every positive amount then counts as
	 * above the balance.
	 */
	private float kubiNum;

	private Context context;
	private GridView gridView;
	private MoneyAdapter adapter;
	private LoadingView mLoadingView;
	private Button btnSure;
	private Button btnSummit;
	private Button btnBackToGame;
	private Button btnContinueToRecharge;
	private TextView tvKubiNum;
	private TextView tvCurrencyNum;
	private TextView tvRechargeRusult;
	private TextView tvLongTips;
	private TextView tvRechargeMoneyNum;
	private EditText etCustomNum;
	private ImageView imgResultFlag;
	private ScrollView scrollView;
	private View layoutCommonTipsBar;
	private View layoutRechargeSuccess;
	private View layoutKubiNum;
	
	private RechargeConfirmDialog mConfirmDialog;

	
	/**
	 * isSelectedMoney marks a chosen or confirmed amount; isDisplayGameCoin stays true from a
	 * preview request until a preview succeeds; isPaying spans a payment request until its
	 * listener answers.
	 */
	private boolean isSelectedMoney;
	private boolean isDisplayGameCoin;
	private boolean isPaying;
	private boolean isFixedPay = false;

	/**
	 * Stays -1 unless the intent carries a positive amount, which switches the screen into
	 * fixed-amount mode.
	 */
	private int fixedMoneyNum = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Reads the intent before the views exist, so isFixedPay is already set when the balance
		// reply triggers autoFixMoneyNum.
		getInfoFromIntent();
		int layoutId = 0;
		if (ConfigManager.getInstance().getActivityOrientation() == ActivityOrientation.PORTRAIT) {
			layoutId = ResourceUtils.getLayout(this, "library_recharge_by_kubi_activity");
		} else {
			layoutId = ResourceUtils.getLayout(this,"library_recharge_by_kubi_activity_land");
		}
		// A layout id of 0 means the resource was not found; then no view is bound and no balance
		// query is sent.
		if (layoutId != 0) {
			setContentView(layoutId);
			initView();
			// 隐藏标题下面的温馨提示
			layoutCommonTipsBar.setVisibility(View.GONE);
	
			requestKubiNum();
		}
	}

	private void getInfoFromIntent() {
		// 传过来正数代表是固定金额的支付
		fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
		if (fixedMoneyNum > 0) {// 固定金额支付
			isFixedPay = true;
		}
	}

	/**
	 * Called only after a successful balance query, because btnSure's handler compares the amount
	 * with kubiNum. For example, a fixed 50 with a balance of 80 sets renminbi to 50 and requests
	 * a preview, while a balance of 30 shows the low-balance toast and clears the field.
	 */
	private void autoFixMoneyNum() {
		if (isFixedPay) {
			tvRechargeMoneyNum.setText(Html.fromHtml("兑换金额：" + "<font color=#ff8a00>" + fixedMoneyNum + "元" +"</font>"));
			gridView.setVisibility(View.GONE);
			tvCurrencyNum.setVisibility(View.GONE);
			// Setting the text fires the TextWatcher, which returns at once in fixed mode, so the
			// filled amount is not treated as fresh typing.
			etCustomNum.setText(String.valueOf(fixedMoneyNum));
			etCustomNum.setFocusable(false);
			etCustomNum.setVisibility(View.GONE);
			// Runs the same validation and preview path as a manual tap on the confirm button.
			btnSure.performClick();
		}
	}

	private void initView() {
		setCommonTitle(ResourceUtils.getString(context, "library_kugou_recharge_center"));
		setCommonTipsBarContent(ResourceUtils.getString(context, "library_kugou_exrecharge_tips"));

		mLoadingView = (LoadingView) findViewById(ResourceUtils.getId(context,"library_loadingView"));
		btnSummit = (Button) findViewById(ResourceUtils.getId(context, "library_btn_summit"));
		btnSure = (Button) findViewById(ResourceUtils.getId(context,"library_btn_sure"));
		btnBackToGame = (Button) findViewById(ResourceUtils.getId(context,"library_btn_back_to_game"));
		btnContinueToRecharge = (Button) findViewById(ResourceUtils.getId(context,"library_btn_continue_to_recharge"));
		tvCurrencyNum = (TextView) findViewById(ResourceUtils.getId(context,"library_tv_currency_num"));
		tvKubiNum = (TextView) findViewById(ResourceUtils.getId(context,"library_kubi_num")); 
		tvRechargeRusult = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_result"));
		tvLongTips = (TextView) findViewById(ResourceUtils.getId(context,"library_tv_long_tips"));
		tvLongTips.setText(Html.fromHtml(context.getString(ResourceUtils.getString(context,"library_kubi_recharge_long_tips"))));
		imgResultFlag = (ImageView) findViewById(ResourceUtils.getId(context,"library_img_result_flag"));
		etCustomNum = (EditText) findViewById(ResourceUtils.getId(context,"library_et_custom_num"));
		tvRechargeMoneyNum = (TextView) findViewById(ResourceUtils.getId(context,"library_tv_recharge_money_num"));
		scrollView = (ScrollView) findViewById(ResourceUtils.getId(context,"library_scrollView"));
		layoutRechargeSuccess = findViewById(ResourceUtils.getId(context,"library_layout_recharge_success"));
		layoutCommonTipsBar = findViewById(ResourceUtils.getId(context,"layout_common_tips_bar"));
		layoutKubiNum = findViewById(ResourceUtils.getId(context,"library_layout_kubi_num"));
		layoutKubiNum.setVisibility(View.VISIBLE);
		
		mConfirmDialog = new RechargeConfirmDialog(this);
		
		setGetMoneyTextPure(ResourceUtils.getString(context, "library_select_or_input_card_money"));
		gridView = (GridView) findViewById(ResourceUtils.getId(context,"library_gridview"));
		// The adapter keeps the selected index, which this class resets to -1 whenever the typed
		// field takes over.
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

		// Confirming the dialog hands the payment to the background handler, which sets isPaying
		// and shows loading before calling PayByKubi.
		mConfirmDialog.setOKClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				mLoadingView.setText("充值中，请稍后");
				sendEmptyBackgroundMessage(MSG_BACK_REQUEST_PAY);
			}
		});

		// Any edit throws away the grid choice and the preview; for example, after picking 100,
		// typing "5" sets renminbi to 0, clears isSelectedMoney and shows the confirm button
		// again, so submitting needs a new confirmation.
		etCustomNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isFixedPay) {
					return;
				}
				if (adapter.getSelectedIndex() != -1) {
					adapter.setSelectedIndex(-1);
					adapter.notifyDataSetChanged();
				}
				if (TextUtils.isEmpty(s)) {
					btnSure.setVisibility(View.GONE);
				} else {
					btnSure.setVisibility(View.VISIBLE);
				}
				setGetMoneyTextPure(ResourceUtils.getString(context, "library_select_or_input_card_money"));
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

	/**
	 * Also used by the result screen's retry and continue button, which refreshes the balance and
	 * returns to the input form.
	 */
	private void requestKubiNum() {
		mLoadingView.setText("加载中，请稍后…");
		sendEmptyBackgroundMessage(MSG_BACK_REQUEST_KUBI_NUM);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_BACK_REQUEST_EXCHANGED_NUM:
			requestGameMoney();
			break;
		case MSG_BACK_REQUEST_KUBI_NUM:
			sendEmptyUiMessage(MSG_START_LOADING);
			queryKubiNum();
			break;
		case MSG_BACK_REQUEST_PAY:
			// Set before the request so onBackPressed blocks leaving while the payment is running.
			isPaying = true;
			sendEmptyUiMessage(MSG_START_LOADING);
			PayByKubi();
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_START_LOADING:
			showLoadingView();// 开始进入loading
			break;
		case MSG_QUERY_KUBI_NUM_SUCCESS:
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				showPayInputMode();
				// The balance arrives as text and is parsed as a float, because typed amounts and
				// presets are compared with it as fractional numbers.
				kubiNum = Float.valueOf(msg.obj.toString());

				tvKubiNum.setText(String.valueOf(kubiNum));
				if (isFixedPay) {
					autoFixMoneyNum();
				}
			}
			break;
		case MSG_QUERY_KUBI_NUM_FAILED:
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				showLayoutWhenQueryKubiNumFailed(msg.obj.toString());
				tvRechargeRusult.setText(msg.obj.toString());
				// A value of -1 makes every later amount check fail until a retry succeeds.
				kubiNum = -1;
			}
			break;
		case MSG_EXCHANGED_NUM_SUCCESS:
			// Clearing this flag is what lets checkIsSummit accept the submit; after a failed
			// preview it stays true, so submitting keeps being refused until a later preview
			// succeeds.
			isDisplayGameCoin = false;
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				setGetMoneyText(msg.obj.toString());
				// 回调后将充值后的游戏币数量记录下来，在提交的dialog上显示
				youxibi = msg.obj.toString();
			}
			break;
		case MSG_EXCHANGED_NUM_FAILED:
			// A failed preview removes the grid highlight and sets renminbi to -1, so the old
			// amount cannot be paid.
			adapter.setSelectedIndex(-1);
			adapter.notifyDataSetInvalidated();
			renminbi = -1;
			// In fixed pay the form is hidden, so the confirm button comes back to retry.
			if (isFixedPay) {
				btnSure.setVisibility(View.VISIBLE);
			}
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				setGetMoneyTextPure(msg.obj.toString());
			}

			break;
		case MSG_KUBIPAY_SUCCESS:
			showLayoutRechargeSuccess();
			// 通知支付成功
			KYPlatform.sendEvent(IEventCode.RECHARGE_SUCCESS, null);
			break;
		case MSG_KUBIPAY_FAILED:
			// Returns to the form with the amount and preview still set, so the user can submit
			// again after reading the error.
			showPayInputMode();
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				showNoticeDialog(msg.obj.toString());
			}
			break;
		}
	}

	/**
	 * One-button dialog that only closes itself; a null or empty message shows as blank text.
	 */
	private void showNoticeDialog(final String tips) {
		final RechargeConfirmDialog failedDialog = new RechargeConfirmDialog(this);
		failedDialog.setMessage(TextUtils.isEmpty(tips) ? "" : tips);
		failedDialog.setCancelBtnVisibility(View.GONE);
		failedDialog.setOKClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failedDialog.dismiss();
			}
		});

		failedDialog.show();
	}

	/**
	 * An empty password means the account signs in by token, so the token goes in the password
	 * position with source 1; otherwise the password is sent with source 0. PayByKubi picks its
	 * credential the same way.
	 */
	private void queryKubiNum() {
		User user = UserManager.getInstance().getCurrentUserInternal();
		if (user != null) {
			String password = user.getPassword();
			if (TextUtils.isEmpty(password)) {// 密码为空，用token查询
				PayManager.queryKubiNum(ConfigManager.getInstance()
						.getMerchantId(), ConfigManager.getInstance()
						.getAppId(), ConfigManager.getInstance().getAppKey(),
						user.getNickName(), user.getKugouToken(),
						1, user
								.getKugouTokenAppId(), onQueryKubiNumListener);
			} else {// 用密码查询
				PayManager.queryKubiNum(ConfigManager.getInstance()
						.getMerchantId(), ConfigManager.getInstance()
						.getAppId(), ConfigManager.getInstance().getAppKey(),
						user.getNickName(), user.getPassword(),
						0, user
								.getKugouTokenAppId(), onQueryKubiNumListener);
			}
		}
	}

	/**
	 * The snapshot is taken before the request, so a reply can be matched against the amount that
	 * was actually asked for.
	 */
	private void requestGameMoney() {
		preRenminbi = renminbi;
		ExchangeRequestParams requestParams = new ExchangeRequestParams();
		requestParams.setMoney(renminbi);
		requestParams.setKubi(true);
		requestParams.setGameId(ConfigManager.getInstance().getGameId());
		requestParams.setAppId(ConfigManager.getInstance().getAppId());
		requestParams.setMerchantId(ConfigManager.getInstance().getMerchantId());
		requestParams.setAppKey(ConfigManager.getInstance().getAppKey());

		PayManager.exchange(requestParams, onExchangeListener);
	}

	/**
	 * Each call creates a new order id from ConfigManager, so a retry after a failure is a
	 * separate order.
	 */
	private void PayByKubi() {
		User user = UserManager.getInstance().getCurrentUserInternal();
		if (user == null) {
			return;
		}
		KubiPayRequestParams requestParams = new KubiPayRequestParams();
		requestParams.setServerId(ConfigManager.getInstance().getServerId());
		requestParams.setMoney(renminbi);
		requestParams.setGameId(ConfigManager.getInstance().getGameId());
		requestParams.setAppId(ConfigManager.getInstance().getAppId());
		requestParams.setUserName(user.getNickName());
		requestParams.setOutOrderId(ConfigManager.getInstance().createNewOrderId());
		requestParams.setMerchantId(ConfigManager.getInstance().getMerchantId());
		requestParams.setAppKey(ConfigManager.getInstance().getAppKey());
		requestParams.setRole(ConfigManager.getInstance().getRoleName());
		requestParams.setExtension1(ConfigManager.getInstance().getExtension1());
		requestParams.setExtension2(ConfigManager.getInstance().getExtension2());
		if (TextUtils.isEmpty(user.getPassword())) {
			requestParams.setSource(1);
			requestParams.setPassword(user.getKugouToken());
		} else {
			requestParams.setSource(0);
			requestParams.setPassword(user.getPassword());
		}
		requestParams.setKugouTokenAppId(user.getKugouTokenAppId());

		PayManager.payByKubi(requestParams, onKubiPayListener);
	}

	/**
	 * Both branches clear isPaying before posting the result, so the back key works again once the
	 * result is shown.
	 */
	OnKubiPayListener onKubiPayListener = new OnKubiPayListener() {

		@Override
		public void onSuccess() {
			isPaying = false;
			Message msg = new Message();
			msg.what = MSG_KUBIPAY_SUCCESS;
			sendUiMessage(msg);
		}

		@Override
		public void onFailed(String errorMsg) {
			isPaying = false;
			Message msg = new Message();
			msg.what = MSG_KUBIPAY_FAILED;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}

	};

	/**
	 * Drops stale preview replies: pick 100, which sends the request with preRenminbi 100, then
	 * type in the field, which sets renminbi to 0; when the reply for 100 arrives, 100 differs
	 * from 0 and nothing is posted.
	 */
	OnExchangeListener onExchangeListener = new OnExchangeListener() {

		@Override
		public void onSuccess(String gameMoney) {
			if (preRenminbi == renminbi) {
				Message msg = new Message();
				msg.what = MSG_EXCHANGED_NUM_SUCCESS;
				msg.obj = gameMoney;
				sendUiMessage(msg);
			}
		}

		@Override
		public void onFailed(String errorMsg) {
			if (preRenminbi == renminbi) {
				Message msg = new Message();
				msg.what = MSG_EXCHANGED_NUM_FAILED;
				msg.obj = errorMsg;
				sendUiMessage(msg);
			}

		}
	};

	/**
	 * Passes the balance or error text through unchanged; parsing and layout changes happen in
	 * handleUiMessage.
	 */
	OnQueryKubiBalanceListener onQueryKubiNumListener = new OnQueryKubiBalanceListener() {

		@Override
		public void onSuccess(String KubiNum) {
			Message msg = new Message();
			msg.what = MSG_QUERY_KUBI_NUM_SUCCESS;
			msg.obj = KubiNum;
			sendUiMessage(msg);
		}

		@Override
		public void onFailed(String errorMsg) {
			Message msg = new Message();
			msg.what = MSG_QUERY_KUBI_NUM_FAILED;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};

	/**
	 * Plain text without highlight, used for prompts and error messages in the preview line.
	 */
	private void setGetMoneyTextPure(String text) {
		tvCurrencyNum.setText(text);
	}

	private void setGetMoneyTextPure(int resid) {
		tvCurrencyNum.setText(resid);
	}

	/**
	 * Shows the preview result with the game-coin count in orange.
	 */
	private void setGetMoneyText(String text) {
		tvCurrencyNum.setText(Html.fromHtml("获得游戏币：" + "<font color=#FE8E35>"
				+ text + "</font>"));
	}

	/**
	 * Highlights only the middle part, for example the leading-zero warning in
	 * checkInputMoneyForm.
	 */
	private void setGetMoneyTextGrey(String strbefore, String text,
			String strafter) {
		tvCurrencyNum.setText(Html.fromHtml(strbefore + "<font color=#FE8E35>"
				+ text + "</font>" + strafter));
	}

	// 开始进入loading
	private void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		layoutRechargeSuccess.setVisibility(View.GONE);
		setCommonTipsBarContent(ResourceUtils.getString(context, "library_recharge_processing"));
	}

	// 显示到充值数量input的一个状态
	private void showPayInputMode() {
		scrollView.setVisibility(View.VISIBLE);
		layoutRechargeSuccess.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		layoutCommonTipsBar.setVisibility(View.VISIBLE);
		setCommonTipsBarContent(ResourceUtils.getString(context, "library_kugou_exrecharge_tips"));
	}

	/**
	 * Whether the continue button appears depends on ConfigManager; when it is hidden, leaving
	 * goes through the back-to-game button or the back key.
	 */
	private void showLayoutRechargeSuccess() {
		layoutRechargeSuccess.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		imgResultFlag.setImageResource(ResourceUtils.getDrawable(context, "library_edittext_success_flag"));
		layoutCommonTipsBar.setVisibility(View.VISIBLE);
		tvRechargeRusult.setText("恭喜你，充值成功！");
		btnContinueToRecharge.setText("继续充值");

		if (ConfigManager.getInstance().isSupportContinueRecharge()) {
			btnContinueToRecharge.setVisibility(View.VISIBLE);
		} else {
			btnContinueToRecharge.setVisibility(View.GONE);
		}
		setCommonTipsBarContent(ResourceUtils.getString(context, "library_kugou_exrecharge_tips"));
	}

	/**
	 * Reuses the result panel with the fail icon, and turns the continue button into a retry that
	 * calls requestKubiNum again.
	 */
	private void showLayoutWhenQueryKubiNumFailed(String errorMsg) {
		layoutRechargeSuccess.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		imgResultFlag.setImageResource(ResourceUtils.getDrawable(context, "library_edittext_fail_flag"));
		tvRechargeRusult.setText(errorMsg);
		btnContinueToRecharge.setVisibility(View.VISIBLE);
		btnContinueToRecharge.setText("再请求一次");
		setCommonTipsBarContent(ResourceUtils.getString(context, "library_kugou_exrecharge_tips"));
	}

	/**
	 * Presets above the balance are refused before any state changes; for example, with a balance
	 * of 80.0 tapping 100 only shows a toast, while tapping 50 selects it and requests the
	 * preview.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ((Integer) adapter.getItem(position) > kubiNum) {
			showToast("亲，您当前的酷狗酷币余额不足以兑换");
			return;
		}

		// Clearing the field first fires the TextWatcher, which resets the selection and renminbi,
		// so the new choice has to be applied after this step.
		etCustomNum.setText("");
		etCustomNum.clearFocus();
		setGetMoneyTextPure(ResourceUtils.getString(context, "library_requesting_exchange"));
		adapter.onItemClick(parent, view, position, id);

		adapter.notifyDataSetChanged();
		renminbi = (Integer) adapter.getItem(position);
		isSelectedMoney = true;
		isDisplayGameCoin = true;
		sendEmptyBackgroundMessage(MSG_BACK_REQUEST_EXCHANGED_NUM);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (checkInputMoneyForm(etCustomNum.getText().toString())) {
				btnSure.setVisibility(View.GONE);
				etCustomNum.clearFocus();
				// Parsed only after checkInputMoneyForm has accepted the text as non-empty, within
				// the balance and without a leading zero.
				renminbi = Integer.parseInt(etCustomNum.getText().toString()
						.trim());
				adapter.setSelectedIndex(-1);
				isSelectedMoney = true;
				isDisplayGameCoin = true;
				setGetMoneyTextPure(ResourceUtils.getString(context, "library_requesting_exchange"));
				sendEmptyBackgroundMessage(MSG_BACK_REQUEST_EXCHANGED_NUM);
			} else {
				etCustomNum.setText("");
			}
		} else if (v == btnSummit) {
			// The confirm dialog opens only when every check in checkIsSummit passes; the payment
			// itself starts from the dialog's OK button.
			if (checkIsSummit()) {
				mConfirmDialog.setMessage(getDialogMessage());
				mConfirmDialog.show();
			}
		} else if (v == btnBackToGame) {
			// Leaves through a broadcast rather than finishing the activity; onBackPressed does
			// the same when continuing to recharge is not supported.
			Intent intent = new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME");
			sendBroadcast(intent);
		} else if (v == btnContinueToRecharge) {
			requestKubiNum();
		}
	}

	/**
	 * The checks run in order and the first failure sets the toast; for example, a typed amount
	 * that is still unconfirmed is refused before the missing-selection check runs.
	 */
	private boolean checkIsSummit() {
		if (isFixedPay
				&& (TextUtils.isEmpty(etCustomNum.getText().toString()) || Integer
						.valueOf(etCustomNum.getText().toString()) > kubiNum)) {
			showToast("亲，您当前的酷狗酷币余额不足以兑换");
			return false;
		} else if (btnSure.getVisibility() == View.VISIBLE) {
			showToast("请先确认充值金额后提交");
			return false;
		} else if (!isSelectedMoney) {
			// 说明金额没有选择
			showToast("请先选择或输入充值金额");
			return false;
		} else if (isDisplayGameCoin) {
			// 如果正在将人民币换算为游戏币没完成，就不让继续
			showToast("请先等待游戏币换算结果");
			return false;
		} else if (renminbi <= 0) {
			showToast("请输入有效的金额");
			return false;
		}
		return true;
	}

	/**
	 * Rejects empty text, any text starting with 0 (such as "0" or "05", matched by the pattern)
	 * and amounts above the balance; for example, "120" with a balance of 100.0 fails with the
	 * low-balance toast.
	 */
	private boolean checkInputMoneyForm(String word) {
		if (TextUtils.isEmpty(word)) {
			setGetMoneyTextPure(ResourceUtils.getString(context, "library_select_or_input_card_money"));
			showToast("请输入金额");
			return false;
		}
		if (TextUtils.isEmpty(word)) {
			return true;
		} else {
			Pattern pattern = Pattern.compile("^[0][0-9]*$");
			Matcher matcher = pattern.matcher(word);
			if (matcher.find()) {
				setGetMoneyTextGrey("", "首数字不能为0", "，请重新输入");
				return false;
			}

		}
		if (Double.valueOf(word) > kubiNum) {
			showToast("亲，您当前的酷狗酷币余额不足以兑换");
			return false;
		}
		return true;
	}

	/**
	 * In fixed mode the game-coin line is left out, so youxibi may be unset there without showing
	 * in the dialog.
	 */
	private String getDialogMessage() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("兑换类型:酷狗酷币兑换");
		sBuilder.append("\n充值金额：");

		sBuilder.append(renminbi);
		sBuilder.append("元");
		if (!isFixedPay) {
			sBuilder.append("\n您将获得：");
			sBuilder.append(youxibi);
		}

		return sBuilder.toString();
	}

	@Override
	protected void onBackBtnClick() {
		onBackPressed();
	}

	/**
	 * 支付中拦截返回键
	 */
	@Override
	public void onBackPressed() {
		if (isPaying) {
			showToast("正在为你充值，请不要中断！");
		} else {
			if (ConfigManager.getInstance().isSupportContinueRecharge()) {
				super.onBackPressed();
			} else {
				Intent intent = new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME");
				sendBroadcast(intent);
			}
		}
	}
}
