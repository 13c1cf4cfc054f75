/*
 * Lets the user pick a payment channel and opens the matching recharge screen. It supports an
 * optional fixed amount passed in as fixed_money_num. onCreate branches on the configured game
 * type. Single games always get the picker. Net games get it only for a registered current user;
 * otherwise they are redirected to a login or registration screen that carries the amount forward.
 * In fixed-amount mode the three phone-card channels are disabled, and onClick rejects them.
 * Net-game clicks may be diverted to phone binding at most once a day.
 */
package com.fenrelia.platform.ui.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrelia.platform.core.api.entity.ActivityOrientation;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.usercenter.activity.BindPhoneActivity;
import com.fenrelia.platform.ui.usercenter.activity.LoginActivity;
import com.fenrelia.platform.ui.usercenter.activity.RegisterActivity;
import com.fenrelia.platform.ui.usercenter.activity.RegisterByPhoneActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.utils.SettingPrefs;

public class RechargeSelectActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {
    /**
     * Extra and saved-state key. It equals the literal "fixed_money_num" that createIntent and the
     * redirects use.
     */
    public static final String FIXED_MONEY_NUM = "fixed_money_num";
    private boolean isFixedPay = false;
    /**
     * Fixed amount in yuan. The value -1 or any value of 0 or below means no fixed amount, and
     * isFixedPay stays false.
     */
    private int fixedMoneyNum = -1;

    private ImageView imgMobileCardPay;
    private ImageView imgUnicomCardPay;
    private ImageView imgTelecomCardPay;
    private ImageView imgAliPay;
    private ImageView imgUnionPay;
    private ImageView imgCreditaCarPay;
    private ImageView imgMomeryCardPay;
    private ImageView imgKubiExchangePay;
    private LinearLayout kubiChargeLayout;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // This restored value is replaced by getInfoFromIntent on both picker paths. The saved
            // state therefore matters only if the intent lacks the extra, and then the result is
            // -1 either way.
            fixedMoneyNum = savedInstanceState.getInt(FIXED_MONEY_NUM, -1);
        }
        // If the game type matches neither constant, no content view is set and no views are
        // bound.
        int gameType = ConfigManager.getInstance().getGameType();
        if (gameType == ConfigManager.GAMETYPE_NET_GAME) {
            showNetGameLayout();
        } else if (gameType == ConfigManager.GAMETYPE_SINGLE_GAME) {
            showSingleGameLayout();
        }
    }

    private void showSingleGameLayout() {
        context = RechargeSelectActivity.this;
        setContentView(ConfigManager.getInstance().getActivityOrientation() == ActivityOrientation.PORTRAIT?
                ResourceUtils.getLayoutId(this, "library_charge_process_select_settlement_activity") : ResourceUtils.getLayoutId(this, "library_charge_process_select_settlement_activity_land"));
        getInfoFromIntent();
        setCommonTitle(ResourceUtils.getString(context, "library_kugou_recharge_center"));
        // Single games show a fixed display name instead of looking up a user.
        setCommonTipsBarContent(Html.fromHtml("欢迎您：<font color=#9BCD06>" + "示例游戏玩家"+ "</font>"));
        initView();
    }

    private void showNetGameLayout() {
        User currentUser = UserManager.getInstance().getCurrentUserInternal();
        // Three outcomes. A registered current user gets the picker. A current user who is not
        // registered goes to login if the latest stored user is registered, and otherwise to phone
        // registration. No current user at all goes to registration. Each redirect forwards the
        // amount and finishes this screen.
        if (currentUser != null) { // 当前已登录一个用户，直接启动充值界面
            if (currentUser.isRegistered()) {
                context = RechargeSelectActivity.this;
                setContentView(ConfigManager.getInstance().getActivityOrientation() == ActivityOrientation.PORTRAIT? ResourceUtils.getLayoutId(this, "library_charge_process_select_settlement_activity") : ResourceUtils.getLayoutId(this, "library_charge_process_select_settlement_activity_land"));
                getInfoFromIntent();
                setCommonTitle(ResourceUtils.getString(context, "library_kugou_recharge_center"));
                setCommonTipsBarContent(Html.fromHtml("欢迎您：<font color=#9BCD06>" + getCurrentUserName()+ "</font>"));
                initView();
            } else {
                Intent intent = null;
                User latestUser = UserManager.getInstance().getLatestUserData();
                if (latestUser != null && latestUser.isRegistered()) {
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("from_key", FROM_RECHARGE);
                    intent.putExtra("fixed_money_num", getIntent().getIntExtra("fixed_money_num", -1));
                } else {
                    intent = new Intent(this, RegisterByPhoneActivity.class);
                    intent.putExtra("from_key", FROM_RECHARGE);
                    intent.putExtra("fixed_money_num", getIntent().getIntExtra("fixed_money_num", -1));
                }
                startActivity(intent);
                finish();
            }
        } else { /*不存在用户是->注册*/
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("from_key", FROM_RECHARGE);
            intent.putExtra("fixed_money_num", getIntent().getIntExtra("fixed_money_num", -1));
            startActivity(intent);
            finish();
        }
    }

    private void getInfoFromIntent() {
        // A positive amount such as 50 turns on fixed mode. A value of 0, or a missing extra
        // (which yields -1), leaves free-amount mode.
        fixedMoneyNum = getIntent().getIntExtra(FIXED_MONEY_NUM, -1);
        if (fixedMoneyNum > 0) {
            isFixedPay = true;
        }
    }

    private String getCurrentUserName() {
        User user = UserManager.getInstance().getCurrentUserInternal();
        if (user != null && user.isRegistered()) {
            return user.getNickName();
        }
        // Fallback text used when there is no registered user.
        return "您还没登录";
    }

    private void initView() {
        int mobileCharegId = ResourceUtils.getId(context, "library_selected_charge_by_mobile_card_caseCMMButton");
        int unicomCharegId = ResourceUtils.getId(context, "library_selected_charge_by_mobile_card_caseUNCButton");
        int telecomCharegId = ResourceUtils.getId(context, "library_selected_charge_by_mobile_card_caseCTMButton");
        int aliPayId = ResourceUtils.getId(context, "library_selected_charge_by_alibaba_button");
        int unionPayId = ResourceUtils.getId(context, "library_selected_charge_bank_button");
        int creditaCarPayId = ResourceUtils.getId(context, "library_selected_charge_line_card_button");
        int MomeryCardPayId = ResourceUtils.getId(context, "library_selected_charge_memory_card_button");
        int kubiExchangePayId = ResourceUtils.getId(context, "library_selected_charge_exchange_kubi_button");
        int kubiExchageLayoutId = ResourceUtils.getId(context, "library_charge_kubi_layout");

        kubiChargeLayout = (LinearLayout) findViewById(kubiExchageLayoutId);
        imgMobileCardPay = (ImageView) findViewById(mobileCharegId);
        imgUnicomCardPay = (ImageView) findViewById(unicomCharegId);
        imgTelecomCardPay = (ImageView) findViewById(telecomCharegId);
        imgAliPay = (ImageView) findViewById(aliPayId);
        imgUnionPay = (ImageView) findViewById(unionPayId);
        imgCreditaCarPay = (ImageView) findViewById(creditaCarPayId);
        imgMomeryCardPay = (ImageView) findViewById(MomeryCardPayId);
        imgKubiExchangePay = (ImageView) findViewById(kubiExchangePayId);


        imgMobileCardPay.setOnClickListener(this);
        imgUnicomCardPay.setOnClickListener(this);
        imgTelecomCardPay.setOnClickListener(this);
        imgAliPay.setOnClickListener(this);
        imgUnionPay.setOnClickListener(this);
        imgCreditaCarPay.setOnClickListener(this);
        imgMomeryCardPay.setOnClickListener(this);
        imgKubiExchangePay.setOnClickListener(this);

        // In fixed mode the tips bar shows the amount, for example "充值金额：50元" for 50. The three
        // phone-card buttons are disabled and swapped to their disabled images, matching the
        // rejection in onClick.
        if (isFixedPay) {
            setCommonTipsBarMoneyNumVisiable(View.VISIBLE);
            setCommonTipsBarMoneyNum(Html.fromHtml("充值金额：<font color=#ff8a00>" + fixedMoneyNum + "元" + "</font>"));
            imgMobileCardPay.setEnabled(false);
            imgUnicomCardPay.setEnabled(false);
            imgTelecomCardPay.setEnabled(false);

            imgMobileCardPay.setImageResource(ResourceUtils.getDrawableId(context, "library_mobile_card_disabled"));
            imgUnicomCardPay.setImageResource(ResourceUtils.getDrawableId(context, "library_unicom_card_disabled"));
            imgTelecomCardPay.setImageResource(ResourceUtils.getDrawableId(context, "library_telecom_card_disabled"));
        }
        if (ConfigManager.getInstance().getGameType() == ConfigManager.GAMETYPE_SINGLE_GAME){ //单机游戏不显示酷币支付
            // INVISIBLE hides the coin-exchange row but keeps its space in the layout.
            kubiChargeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /** 未绑定手机且距上次提示超过一天时需要提示绑定 */
    private boolean checkIfNeedBindPhone() {
        // A true result also records the current time. With a 24-hour window (86400000 ms), a
        // prompt at time T suppresses prompts until more than T plus 24 hours.
        long time = SettingPrefs.getLastShowBindPhoneTime(this);
        if (!UserManager.getInstance().isBindPhone() && (System.currentTimeMillis() - time > 86400000L)) {
            SettingPrefs.setLastShowBindPhoneTime(context, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // In fixed mode, any view other than the five non-card channels gets a toast and opens
        // nothing. The accepted channels receive the amount as an extra.
        if (isFixedPay) {
            if (v != imgAliPay && v != imgUnionPay && v != imgCreditaCarPay && v != imgMomeryCardPay && v != imgKubiExchangePay) {
                showToast("您目前处于定额支付模式，暂不支持电话充值卡兑换");
                return;
            }
            intent.putExtra("fixed_money_num", fixedMoneyNum);
        }

        // Each channel sets an index from 8 to 15. Indices 8–10 are the phone cards, 11–14 use the
        // Ali/Union screen, and 15 uses the coin screen.
        if (v == imgMobileCardPay) {
            intent.putExtra("activity_index_key", 8);
            intent.setClass(context, RechargeByMobileCardActivity.class);
        } else if (v == imgUnicomCardPay) {
            intent.putExtra("activity_index_key", 9);
            intent.setClass(context, RechargeByMobileCardActivity.class);
        } else if (v == imgTelecomCardPay) {
            intent.putExtra("activity_index_key", 10);
            intent.setClass(context, RechargeByMobileCardActivity.class);
        } else if (v == imgAliPay) {
            intent.putExtra("activity_index_key", 11);
            intent.setClass(context, RechargeByAliOrUnionActivity.class);
        } else if (v == imgUnionPay) {
            intent.putExtra("activity_index_key", 12);
            intent.setClass(context, RechargeByAliOrUnionActivity.class);
        } else if (v == imgCreditaCarPay) {
            intent.putExtra("activity_index_key", 13);
            intent.setClass(context, RechargeByAliOrUnionActivity.class);
        } else if (v == imgMomeryCardPay) {
            intent.putExtra("activity_index_key", 14);
            intent.setClass(context, RechargeByAliOrUnionActivity.class);
        } else if (v == imgKubiExchangePay) {
            intent.putExtra("activity_index_key", 15);
            intent.setClass(context, RechargeByKubiActivity.class);
        }

        // For net games only, the short-circuit means the bind check, and its timestamp write,
        // runs only in that case. When it fires, the target becomes BindPhoneActivity, keeping the
        // channel extras and adding a from-recharge flag.
        if (ConfigManager.getInstance().getGameType() == ConfigManager.GAMETYPE_NET_GAME && checkIfNeedBindPhone()) {
            intent.setClass(this, BindPhoneActivity.class);
            intent.putExtra("is_come_from_recharge", true);
        }
        startActivity(intent);
    }

    /**
     * A non-positive moneyNum opens the picker in free-amount mode.
     */
    public static Intent createIntent(Context context, int moneyNum) {
        Intent intent = new Intent(context, RechargeSelectActivity.class);
        intent.putExtra("fixed_money_num", moneyNum);
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the amount that onCreate reads back from the bundle.
        outState.putInt(FIXED_MONEY_NUM, fixedMoneyNum);
    }
}
