/*
 * Runs a prepaid phone-card recharge screen for three carriers. Picking a carrier resets the form
 * and swaps the grid's amount list, and tapping an amount posts a background message that asks
 * PayManager.exchange for the game-coin equivalent. The card number and password must each be
 * eight or more digits, checked when a field loses focus and again on submit. Submit opens a
 * confirmation dialog whose OK posts a background pay message. Replies come back as UI messages
 * that open RechargeResultActivity or restore the form. renminbi and preRenminbi filter stale
 * exchange replies, and isPaying blocks back navigation during payment.
 */
package com.fenrelia.platform.ui.pay.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.Account;
import com.fenrelia.platform.core.api.entity.ActivityOrientation;
import com.fenrelia.platform.core.api.entity.ExchangeRequestParams;
import com.fenrelia.platform.core.api.entity.MobilePayRequestParams;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnExchangeListener;
import com.fenrelia.platform.core.api.interfaces.OnMobilePayListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.PayManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.pay.money.MoneyAdapter;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;
import com.fenrelia.platform.ui.widgets.RechargeConfirmDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机卡充值页
 */
public class RechargeByMobileCardActivity extends	BaseCommonTitleFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set to this activity in onCreate and used wherever a Context is needed for resource lookups.
	 */
	private Context context;

	private GridView gridView;

	/**
	 * Holds the grid's amount list and selected index; setPhoneCardType swaps its array and
	 * onItemClick reads the tapped amount from it.
	 */
	private MoneyAdapter adapter;
	private LoadingView mLoadingView;

	private Button btnUseMobile;
	private Button btnUseUnicom;
	private Button btnUseTelecom;
	private Button btnSummit;

	private TextView tvCurrencyNum;
	private TextView tvCardNum;
	private TextView tvLongTips;

	private EditText etNumber;
	private EditText etPassword;

	private ImageView imgNumberClear;
	private ImageView imgNumberCheck;

	private ImageView imgPasswordClear;
	private ImageView imgPasswordCheck;

	private ScrollView scrollView;

	private View layoutLoading;
	private View layoutSelectChargeType;

	/**
	 * Created in initView; its OK button dismisses it and posts MSG_BACK_REQUEST_PAY, the only
	 * place that message is sent and so the only path that starts a payment.
	 */
	private RechargeConfirmDialog mConfirmDialog;

	/**
	 * Codes 1 and 2 go through sendEmptyBackgroundMessage to handleBackgroundMessage; codes 3 to 7
	 * go through the UI message path to handleUiMessage.
	 */
	private final int MSG_BACK_REQUEST_EXCHANGED_NUM = 1;
	private final int MSG_BACK_REQUEST_PAY = 2;

	private final int MSG_START_LOADING = 3;

	private final int MSG_EXCHANGED_NUM_SUCCESS = 4;
	private final int MSG_EXCHANGED_NUM_FAILED = 5;

	private final int MSG_PAY_SUCCESS = 6;
	private final int MSG_PAY_FAILED = 7;

	/**
	 * Amounts offered per carrier and shown in the grid; the selected value becomes renminbi and
	 * is multiplied by 100 in both the exchange and the pay request.
	 */
	private int[] chinaMobileMoney = { 10, 20, 30, 50, 100, 200, 300, 500 };
	private int[] chinaUnicomMoney = { 20, 30, 50, 100, 200, 300, 500 };
	private int[] chinaTelecomMoney = { 20, 30, 50, 100 };

	/* 手机卡充值类型 */
	private int phoneCardType = PHONECARDTYPE_MOBILE;

	/**
	 * Internal carrier codes, sent as a string in the pay request and passed to the result screen;
	 * they differ from the launcher index values 8, 9 and 10 that initPhoneCardType and
	 * MSG_PAY_SUCCESS map from and to.
	 */
	private static final int PHONECARDTYPE_MOBILE = 1;
	private static final int PHONECARDTYPE_UNICOM = 2;
	private static final int PHONECARDTYPE_TELECOM = 3;

	/* 选择的金额 */
	private int renminbi;
	/**
	 * Snapshot of renminbi taken when an exchange request starts; onExchangeListener forwards a
	 * reply only while the two still match.
	 */
	private int preRenminbi;
	/* 游戏币的金额 */
	private String youxibi;

	// 卡号是否正确
	private boolean rechargecardNumberIsCorrect;
	// 密码是否正确
	private boolean rechargecardPasswordIsCorrect;

	/**
	 * Set by an amount tap and cleared by a carrier change or a failed exchange; submit is refused
	 * while false.
	 */
	private boolean isSelectedMoney; // 金额是否选择
	/**
	 * True from an amount tap until a successful exchange reply arrives; submit is refused while
	 * true, so the dialog waits for a coin figure.
	 */
	private boolean isDisplayGameCoin; // 游戏币是否在显示计算中
	/**
	 * Set when the pay request starts and cleared when a pay reply is handled; onBackPressed
	 * refuses to leave while it is true.
	 */
	private boolean isPaying; // 是否正在充值中


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Chooses the portrait or landscape layout from the configured orientation; if the layout
		// is not found, the id is 0 and onCreate returns before setContentView, so no views,
		// listeners or carrier state are set up.
		int layoutResId=0;
		if(ConfigManager.getInstance().getActivityOrientation()==ActivityOrientation.PORTRAIT){
			layoutResId= ResourceUtils.getLayoutId(this, "library_recharge_by_mobile_card_activity");
		}else{
			layoutResId= ResourceUtils.getLayoutId(this, "library_recharge_by_mobile_card_activity_land");
		}
		if(layoutResId==0){return;}
		setContentView(layoutResId);
		setCommonTitle(ResourceUtils.getStringId(context, "library_kugou_recharge_center"));
		// initView must run first because setPhoneCardType touches the views and the adapter it
		// creates.
		initView();
		initPhoneCardType();
	}

	/**
	 * 初始手机卡类型
	 */
	private void initPhoneCardType() {
		// 8：移动，9：联通，10：电信
		final int index = getIntent()
				.getIntExtra("activity_index_key", 8);
		// A missing extra reads as 8, and any value other than 9 or 10 also selects the mobile
		// carrier.
		switch (index) {
		case 8:
			setPhoneCardType(PHONECARDTYPE_MOBILE);
			break;

		case 9:
			setPhoneCardType(PHONECARDTYPE_UNICOM);
			break;
		case 10:
			setPhoneCardType(PHONECARDTYPE_TELECOM);
			break;
			
		default:
			setPhoneCardType(PHONECARDTYPE_MOBILE);
			break;
		}
	}

	/**
	 * Resolves every view id by name through ResourceUtils, binds the fields, fills the grid, and
	 * then has setListener wire the events.
	 */
	private void initView() {
		final int gridViewId = ResourceUtils.getId(context,
				"library_gridview");
		final int loadingViewId = ResourceUtils.getId(context,
				"library_loadingView");
		final int btnUseMobileId = ResourceUtils.getId(context,
				"library_btn_use_mobile");
		final int btnUseUnicomId = ResourceUtils.getId(context,
				"library_btn_use_unicom");
		final int btnUseTelecomId = ResourceUtils.getId(context,
				"library_btn_use_telecom");
		final int scrollViewId = ResourceUtils.getId(context,
				"library_scrollView");
		final int tvCurrencyNumId = ResourceUtils.getId(context,
				"library_tv_currency_num");
		final int etNumberId = ResourceUtils.getId(context,
				"library_et_number");
		final int imgNumberClearId = ResourceUtils.getId(context,
				"library_img_number_clear");
		final int imgNumberCheckId = ResourceUtils.getId(context,
				"library_img_number_check");
		final int etPasswordId = ResourceUtils.getId(context,
				"library_et_password");
		final int imgPasswordClearId = ResourceUtils.getId(context,
				"library_img_password_clear");
		final int imgPasswordCheckId = ResourceUtils.getId(context,
				"library_img_password_check");
		final int btnSummitId = ResourceUtils.getId(context,
				"library_btn_summit");
		final int tvLongTipsId = ResourceUtils.getId(context,
				"library_tv_long_tips");
		final int layoutSelectChargeTypeId = ResourceUtils.getId(context,
				"library_layout_select_chargeType");
		final int layoutLoadingId = ResourceUtils.getId(context,
				"library_layout_loading");

		mLoadingView = (LoadingView) findViewById(loadingViewId);

		btnUseMobile = (Button) findViewById(btnUseMobileId);
		btnUseUnicom = (Button) findViewById(btnUseUnicomId);
		btnUseTelecom = (Button) findViewById(btnUseTelecomId);
		btnSummit = (Button) findViewById(btnSummitId);
		
		tvCurrencyNum =  (TextView) findViewById(tvCurrencyNumId);
		tvCardNum = (TextView) findViewById(ResourceUtils.getId(context,
				"library_tv_card_num"));
		tvLongTips =  (TextView) findViewById(tvLongTipsId);

		etNumber =  (EditText) findViewById(etNumberId);
		etPassword =  (EditText) findViewById(etPasswordId);

		imgNumberClear =  (ImageView) findViewById(imgNumberClearId);
		imgNumberCheck = (ImageView) findViewById(imgNumberCheckId);

		imgPasswordClear =  (ImageView) findViewById(imgPasswordClearId);
		imgPasswordCheck =  (ImageView) findViewById(imgPasswordCheckId);

		scrollView =  (ScrollView) findViewById(scrollViewId);

		layoutLoading = findViewById(layoutLoadingId);
		layoutSelectChargeType = findViewById(layoutSelectChargeTypeId);

		mConfirmDialog = new RechargeConfirmDialog(this);


		// The long tips string resource is rendered as HTML.
		tvLongTips.setText(Html.fromHtml(context.getString(ResourceUtils.getStringId(context, "library_recharge_long_tips"))));

		setGetMoneyTextPure(ResourceUtils.getStringId(context, "library_select_card_money"));
		gridView =  (GridView) findViewById(gridViewId);
		// The grid starts with the mobile amounts; initPhoneCardType then sets the actual carrier
		// and its list.
		adapter = new MoneyAdapter(context, chinaMobileMoney);
		gridView.setAdapter(adapter);

		setListener();
	}

	private void setListener() {
		gridView.setOnItemClickListener(this);
		btnUseMobile.setOnClickListener(this);
		btnUseUnicom.setOnClickListener(this);
		btnUseTelecom.setOnClickListener(this);
		btnSummit.setOnClickListener(this);
		imgNumberClear.setOnClickListener(this);
		imgNumberCheck.setOnClickListener(this);
		imgPasswordClear.setOnClickListener(this);
		imgPasswordCheck.setOnClickListener(this);

		// Confirming dismisses the dialog and hands the payment to the background handler;
		// validation already ran in onClick before the dialog was shown.
		mConfirmDialog.setOKClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					mConfirmDialog.dismiss();
					sendEmptyBackgroundMessage(MSG_BACK_REQUEST_PAY);
				}
		});
		// The clear icon shows only while the number field holds text.
		etNumber.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					final boolean isEmpty = TextUtils.isEmpty(s);
					if (isEmpty) {
						imgNumberClear.setVisibility(View.INVISIBLE);
					} else {
						imgNumberClear.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
		});

		// Gaining focus hides the old check mark; losing focus validates the number and sets
		// rechargecardNumberIsCorrect.
		etNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						imgNumberCheck.setVisibility(View.INVISIBLE);
					} else {
						checkCardNumber();
					}
				}
		});

		imgNumberClear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					etNumber.setText("");
					imgNumberCheck.setVisibility(View.INVISIBLE);
				}
		});

		etPassword.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					final boolean isEmpty = TextUtils.isEmpty(s);
					if (isEmpty) {
						imgPasswordClear.setVisibility(View.INVISIBLE);
					} else {
						imgPasswordClear.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
			
				@Override
				public void afterTextChanged(Editable s) {
					
				}
		});

		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						imgPasswordCheck.setVisibility(View.INVISIBLE);
					} else {
						checkPasswordNumber();
					}
				}
		});

		imgPasswordClear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					etPassword.setText("");
					imgPasswordCheck.setVisibility(View.INVISIBLE);
				}
		});

		// Pressing Done on the password keyboard runs the same submit checks as tapping the
		// button; returning false leaves the event unconsumed, so the editor's default action
		// still happens.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:

						btnSummit.performClick();

						return false;
					}
					return false;
				}
		});

	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {

		case MSG_BACK_REQUEST_EXCHANGED_NUM:
			requestGameMoney();
			break;

		case MSG_BACK_REQUEST_PAY:
			// The loading message is posted and isPaying is set before the request is sent, so
			// back navigation is refused from this point on.
			sendEmptyUiMessage(MSG_START_LOADING);
			isPaying = true;
			payByMobileCard();
			break;

		default:
			break;
		}

	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {

		// Swaps the form for the loading panel, so the inputs cannot be edited during payment.
		case MSG_START_LOADING:
			showLoadingView();
			hidePayInputMode();
			break;

		// Ends the waiting state and stores the coin text that getDialogMessage shows; an empty
		// reply leaves the label and youxibi unchanged.
		case MSG_EXCHANGED_NUM_SUCCESS:
			isDisplayGameCoin = false;
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				setGetMoneyText(msg.obj.toString());
				youxibi = msg.obj.toString();
			}
			break;

		// A failed exchange clears the grid selection, sets renminbi to -1 and isSelectedMoney to
		// false, so submit asks for an amount again; the error text replaces the coin label when
		// one is present.
		case MSG_EXCHANGED_NUM_FAILED:
			adapter.setSelectedIndex(-1);
			adapter.notifyDataSetInvalidated();
			renminbi = -1;
			isSelectedMoney = false;
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				setGetMoneyTextPure(msg.obj.toString());
			}
			break;

		case MSG_PAY_SUCCESS:
			hideLoadingView();
			showPayInputMode();
			// 跳转充值结果页，传入订单号
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				// The result screen receives the order id, charge type 28, the carrier code and
				// the launcher index mapped back from it; for example PHONECARDTYPE_UNICOM becomes
				// 9. This activity then finishes.
				int activityIndex=1;
				switch (phoneCardType) {
				case PHONECARDTYPE_MOBILE:
					activityIndex= 8;
					break;

				case PHONECARDTYPE_UNICOM:
					activityIndex= 9;
					break;
				case PHONECARDTYPE_TELECOM:
					activityIndex= 10;
					break;
				}
				startActivity(RechargeResultActivity.createIntent(context,
						msg.obj.toString(),
						28,
						phoneCardType,
						activityIndex));
				isPaying = false;
				finish();
			}
			break;

		// The form comes back with its entries intact, so the user can correct them and resubmit.
		case MSG_PAY_FAILED:
			hideLoadingView();
			showPayInputMode();
			showToast(msg.obj.toString());
			isPaying = false;
			break;

		default:
			break;
		}

	}

	/**
	 * 请求游戏币数量
	 */
	private void requestGameMoney() {
		// The snapshot is taken here, in the background step, and onExchangeListener compares it
		// with renminbi when the reply arrives.
		preRenminbi = renminbi;
		ExchangeRequestParams requestParams = new ExchangeRequestParams();
		requestParams.setChargeType(28);
		// The chosen amount is multiplied by 100, so 50 is sent as 5000; payByMobileCard does the
		// same.
		requestParams.setMoney(renminbi * 100);
		requestParams.setGameId(ConfigManager.getInstance().getGameId());
		requestParams.setAppId(ConfigManager.getInstance().getAppId());
		requestParams.setMerchantId(ConfigManager.getInstance()
				.getMerchantId());
		requestParams
				.setAppKey(ConfigManager.getInstance().getAppKey());
		PayManager.exchange(requestParams, onExchangeListener);
	}

	/**
	 * 通过手机卡支付
	 */
	private void payByMobileCard() {
		MobilePayRequestParams requestParams = new MobilePayRequestParams();
		// The user name is the current user's nickname for network games and the account's user
		// name for single-player games; for any other game type no name is set.
		int gameType = ConfigManager.getInstance().getGameType();
		if (gameType == ConfigManager.GAMETYPE_NET_GAME) {
			User user = UserManager.getInstance().getCurrentUserInternal();
			requestParams.setUserName(user.getNickName());
		} else if (gameType == ConfigManager.GAMETYPE_SINGLE_GAME) {
			Account acc = UserManager.getInstance().getAccount();
			requestParams.setUserName(acc.getUserName());
		}		
		requestParams.setChargeType(28);
		requestParams
				.setServerId(ConfigManager.getInstance().getServerId());
		requestParams.setMoney(renminbi * 100);
		// 是否直接充值
		requestParams.setDirectCharge(1);
		requestParams.setGameId(ConfigManager.getInstance().getGameId());
		requestParams.setAppId(ConfigManager.getInstance().getAppId());
		// Each pay request gets a newly created out-order id.
		requestParams.setOutOrderId(ConfigManager.getInstance()
				.createNewOrderId());
		requestParams.setMerchantId(ConfigManager.getInstance()
				.getMerchantId());
		requestParams
				.setAppKey(ConfigManager.getInstance().getAppKey());
		requestParams
				.setmChannelId(ConfigManager.getInstance().getChannelId());
		requestParams.setRole(ConfigManager.getInstance()
				.getRoleName());
		// 手机卡充值特有的参数
		requestParams.setPhoneCardId(etNumber.getText().toString());
		requestParams.setPhoneCardPwd(etPassword.getText().toString());
		requestParams.setPhoneCardType(String.valueOf(phoneCardType));
		requestParams.setExtension1(ConfigManager.getInstance().getExtension1());
		requestParams.setExtension2(ConfigManager.getInstance().getExtension2());
		requestParams.setGameType(ConfigManager.getInstance().getGameType());
		PayManager.payByMobileCard(requestParams, onMobilePayListener);
	}

	/**
	 * Exchange replies arrive here, and each becomes a UI message only if preRenminbi still equals
	 * renminbi. For example, a request for 20 sets preRenminbi to 20. If the user taps 50 before
	 * the reply and the newer request has not yet run, renminbi is 50 and the reply is dropped.
	 */
	OnExchangeListener onExchangeListener = new OnExchangeListener() {

		@Override
		public void onSuccess(String gameMoney) {
			// 异步操作判断
			if (preRenminbi == renminbi) {
				Message msg = new Message();
				msg.what = MSG_EXCHANGED_NUM_SUCCESS;
				msg.obj = gameMoney;
				sendUiMessage(msg);
			}
		}

		@Override
		public void onFailed(String errorMsg) {
			// 异步操作判断
			if (preRenminbi == renminbi) {
				Message msg = new Message();
				msg.what = MSG_EXCHANGED_NUM_FAILED;
				msg.obj = errorMsg;
				sendUiMessage(msg);
			}
		}

	};

	/**
	 * Pay replies are passed on unfiltered as UI messages: success carries the order id and
	 * failure carries the error text.
	 */
	OnMobilePayListener onMobilePayListener = new OnMobilePayListener() {

		@Override
		public void onSuccess(String orderId) {
			Message msg = new Message();
			msg.what = MSG_PAY_SUCCESS;
			msg.obj = orderId;
			sendUiMessage(msg);
		}

		@Override
		public void onFailed(String errorMsg) {
			Message msg = new Message();
			msg.what = MSG_PAY_FAILED;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};

	/**
	 * Sets the coin label to plain text, used for error messages; the overload below takes a
	 * string resource for prompts.
	 */
	private void setGetMoneyTextPure(String money) {
		tvCurrencyNum.setText(money);
	}

	private void setGetMoneyTextPure(int resid) {
		tvCurrencyNum.setText(resid);
	}

	/**
	 * Shows the coin count in a colored HTML font tag; the value is inserted into the markup as it
	 * is.
	 */
	private void setGetMoneyText(String money) {
		tvCurrencyNum.setText(Html.fromHtml("获得游戏币：<font color=#FE8E35>"
				+ money + "</font>"));
	}

	/**
	 * Shows the loading view and its container and sets the tips bar to the processing message;
	 * hideLoadingView reverses only the two views.
	 */
	private void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setText("充值中，请稍后");
		layoutLoading.setVisibility(View.VISIBLE);
		setCommonTipsBarContent(ResourceUtils.getStringId(context, "library_recharge_processing"));
	}

	private void hideLoadingView() {
		layoutLoading.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
	}

	private void hidePayInputMode() {
		scrollView.setVisibility(View.GONE);
		layoutSelectChargeType.setVisibility(View.GONE);
	}

	private void showPayInputMode() {
		scrollView.setVisibility(View.VISIBLE);
		layoutSelectChargeType.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置支付类型
	 * 
	 * @param type 手机卡类型
	 */
	private void setPhoneCardType(int type) {
		// Loads the selected and unselected button backgrounds and the green text color used for
		// unselected carriers.
		int mBackgroundSelected = ResourceUtils.getDrawableId(this, "library_mobile_card_bg_pressed");
		Drawable dwBackgroundSelected = getResources().getDrawable(mBackgroundSelected);
		int greenColorId = ResourceUtils.getColorId(context, "library_grass_green");
		int greenColor = context.getResources().getColor(greenColorId);
		int mBackgroundSelector = ResourceUtils.getDrawableId(this, "library_mobile_card_bg");
		Drawable dwBackgroundSelector=getResources().getDrawable(mBackgroundSelector);


		// Every call, even for the carrier already shown, clears both fields, both check marks,
		// the amount selection and the coin label.
		imgNumberCheck.setVisibility(View.INVISIBLE);
		imgPasswordCheck.setVisibility(View.INVISIBLE);

		setGetMoneyTextPure(ResourceUtils.getStringId(context, "library_select_card_money"));
		etNumber.setText("");
		etPassword.setText("");

		isSelectedMoney = false;
		// A reply still pending for the old amount then fails the preRenminbi check.
		renminbi = 0;
		adapter.setSelectedIndex(-1);

		// Each case marks one button as selected with white text, labels the card field as a
		// serial number for mobile and telecom or as a card number for unicom, and swaps the grid
		// to that carrier's amounts; an unknown type only resets the form.
		switch (type) {
		case PHONECARDTYPE_MOBILE:

			phoneCardType = PHONECARDTYPE_MOBILE;

			tvCardNum.setText("序列号：");

			btnUseMobile.setBackgroundDrawable(dwBackgroundSelected);
			btnUseUnicom.setBackgroundDrawable(dwBackgroundSelector);
			btnUseTelecom.setBackgroundDrawable(dwBackgroundSelector);

			btnUseMobile.setTextColor(Color.WHITE);
			btnUseUnicom.setTextColor(greenColor);
			btnUseTelecom.setTextColor(greenColor);

			adapter.setMoneys(chinaMobileMoney);
			break;

		case PHONECARDTYPE_UNICOM:

			phoneCardType = PHONECARDTYPE_UNICOM;

			tvCardNum.setText("卡号：");

			btnUseMobile.setBackgroundDrawable(dwBackgroundSelector);
			btnUseUnicom.setBackgroundDrawable(dwBackgroundSelected);
			btnUseTelecom.setBackgroundDrawable(dwBackgroundSelector);

			btnUseMobile.setTextColor(greenColor);
			btnUseUnicom.setTextColor(Color.WHITE);
			btnUseTelecom.setTextColor(greenColor);

			adapter.setMoneys(chinaUnicomMoney);
			break;

		case PHONECARDTYPE_TELECOM:

			phoneCardType = PHONECARDTYPE_TELECOM;

			tvCardNum.setText("序列号：");

			btnUseMobile.setBackgroundDrawable(dwBackgroundSelector);
			btnUseUnicom.setBackgroundDrawable(dwBackgroundSelector);
			btnUseTelecom.setBackgroundDrawable(dwBackgroundSelected);

			btnUseMobile.setTextColor(greenColor);
			btnUseUnicom.setTextColor(greenColor);
			btnUseTelecom.setTextColor(Color.WHITE);

			adapter.setMoneys(chinaTelecomMoney);
			break;

		default:
			break;
		}

		// Invalidates the grid so it redraws with the new amount list and no selection.
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * 检查几项是否全部符合条件
	 */
	private void checkAll() {
		// Runs both checks so the flags match the current text even if a field never lost focus.
		checkCardNumber();
		checkPasswordNumber();
	}

	/**
	 * 检查卡号
	 */
	private void checkCardNumber() {
		// The flag image is made visible on every check, whether it passes or fails.
		imgNumberCheck.setVisibility(View.VISIBLE);
		String text = etNumber.getText().toString();
		if (isCardNumberCorrect(text)) {
			rechargecardNumberIsCorrect = true;
			imgNumberCheck
					.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
							"library_edittext_success_flag"));
		} else {
			rechargecardNumberIsCorrect = false;
			imgNumberCheck
					.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
							"library_edittext_fail_flag"));
		}
	}

	/**
	 * 检查密码
	 */
	private void checkPasswordNumber() {
		imgPasswordCheck.setVisibility(View.VISIBLE);
		String text = etPassword.getText().toString();
		if (isCardPasswordCorrect(text)) {
			rechargecardPasswordIsCorrect = true;
			imgPasswordCheck
					.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
							"library_edittext_success_flag"));
		} else {
			rechargecardPasswordIsCorrect = false;
			imgPasswordCheck
					.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(),
							"library_edittext_fail_flag"));
		}
	}

	/**
	 * 判断卡号是否规范，规范则返回true，否则false
	 * 
	 * @param cardNumber
	 */
	private boolean isCardNumberCorrect(String cardNumber) {
		if (!TextUtils.isEmpty(cardNumber)) {
			// Accepts only strings made entirely of eight or more digits: 12345678 passes, while
			// 1234567 and 1234 5678 fail.
			Pattern pattern = Pattern.compile("^\\d{8,}$");
			if (pattern != null) {
				Matcher matcher = pattern.matcher(cardNumber);
				return matcher.find();
			}
		}
		return false;
	}

	/**
	 * 判断密码是否规范，规范则返回true，否则false
	 * 
	 * @param cardPassword
	 */
	private boolean isCardPasswordCorrect(String cardPassword) {
		// Uses the same eight-or-more-digits rule as the card number.
		if (!TextUtils.isEmpty(cardPassword)) {
			Pattern pattern = Pattern.compile("^\\d{8,}$");
			if (pattern != null) {
				Matcher matcher = pattern.matcher(cardPassword);
				return matcher.find();
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marks an amount as chosen but still awaiting conversion, which holds submit until
		// MSG_EXCHANGED_NUM_SUCCESS arrives.
		isSelectedMoney = true;
		isDisplayGameCoin = true;
		setGetMoneyTextPure(ResourceUtils.getStringId(context, "library_requesting_exchange"));

		adapter.onItemClick(parent, view, position, id);
		adapter.notifyDataSetChanged();

		// renminbi is updated here before the background request reads it, so a reply to an
		// earlier request can then fail the preRenminbi check.
		renminbi = ((Integer) adapter.getItem(position)).intValue();

		sendEmptyBackgroundMessage(MSG_BACK_REQUEST_EXCHANGED_NUM);
	}

	@Override
	public void onClick(View v) {
		if (v == btnUseMobile) {
			setPhoneCardType(PHONECARDTYPE_MOBILE);
		} else if (v == btnUseUnicom) {
			setPhoneCardType(PHONECARDTYPE_UNICOM);
		} else if (v == btnUseTelecom) {
			setPhoneCardType(PHONECARDTYPE_TELECOM);
		} else if (v == btnSummit) {

			// 1、检查是否所有项符合
			// 2、显示确认框
			// 3、确定后，发异步请求去充值
			checkAll();
			// The order of these checks sets which message the user sees: missing amount first,
			// then pending conversion, then card format.
			if (!isSelectedMoney) {
				showToast("请先选择充值卡类型和金额");
				return;
			}
			if (isDisplayGameCoin) {
				showToast("请先等待游戏币换算结果");
				return;
			}
			if (!rechargecardNumberIsCorrect || !rechargecardPasswordIsCorrect) {
				showToast("请检查您输入的格式是否正确");
				return;
			}

			mConfirmDialog.setMessage(getDialogMessage());
			mConfirmDialog.show();
		} else if (v == imgNumberClear) {
			etNumber.setText("");
			imgNumberCheck.setVisibility(View.INVISIBLE);
		} else if (v == imgNumberCheck) {

		} else if (v == imgPasswordClear) {
			etPassword.setText("");
			imgPasswordCheck.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds the confirmation text from the carrier name, renminbi in yuan and the coin text from
	 * the last successful exchange, then adds a reminder that the card's face value must match the
	 * chosen amount.
	 */
	private String getDialogMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append("充值卡类型：").append(getCardProviderName());
		sb.append("\n充值金额：").append(renminbi).append("元");
		sb.append("\n您将获得：").append(youxibi);
		sb.append("\n\n请确保“充值卡的真实面额”与选择的“充值金额”是否一致，以免出现充值不到账的问题！");
		return sb.toString();
	}

	private String getCardProviderName() {
		// An unknown carrier code leaves the name null, which StringBuilder appends as the text
		// null.
		String providerName = null;
		switch (phoneCardType) {
		case PHONECARDTYPE_MOBILE:
			providerName = "中国移动";
			break;

		case PHONECARDTYPE_UNICOM:
			providerName = "中国联通";
			break;

		case PHONECARDTYPE_TELECOM:
			providerName = "中国电信";
			break;

		default:
			break;
		}
		return providerName;
	}

	@Override
	protected void onBackBtnClick() {
		 // The title back button goes through onBackPressed, so the isPaying guard applies to it
		 // too.
		 onBackPressed();
	}

	@Override
	public void onBackPressed() {
	    // While a payment is running, back only shows a toast and the screen stays open.
	    if (isPaying) {
			showToast("正在为你充值，请不要中断！");
	    } else {
			super.onBackPressed();
		}
	}

}
