/*
 * Loads the signed-in user's payment records and shows them in a list, with a loading panel and a
 * retry panel. On creation, and again on each tap of the retry button, a request code is posted
 * with sendEmptyBackgroundMessage and handled in handleBackgroundMessage. That handler first posts
 * a UI message that shows the loading panel, then asks UserManager for the records. The listener
 * turns the answer into a success or failure UI message, and handleUiMessage switches panels and
 * fills the adapter or the result text.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.PayRecord;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnLoadPayRecordListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.usercenter.adapter.PayRecordAdapter;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;

import java.util.ArrayList;

public class ChargeHistoryActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before initView runs, because every resource lookup in
     * initView and onCreate goes through it.
     */
    private Context context;

    //后台消息
    private final int MSG_BACK_REQUEST_PAY_RECORD = 1;
    //UI消息
    private final int MSG_UI_REQUEST_START = 2;
    /**
     * Both result codes are posted by onLoadPayRecordListener: on success obj holds the record
     * list, and on failure it holds the error text.
     */
    private final int MSG_UI_REQUEST_PAY_RECORD_SUCCESS = 3;
    private final int MSG_UI_REQUEST_PAY_RECORD_FAILED = 4;

    private ListView listView;
    /**
     * At any time exactly one of the three panels below is visible, because showLoadingView,
     * showLayoutChargeHistory and showLayoutResult each set all three at once.
     */
    private View layoutChargeHistory;
    private View layoutResult;
    private LoadingView loadingView;
    private Button btnRequestAgain;
    private ImageView imgResultFlag;
    private TextView tvResult;
    private TextView tvEmptyOfListview;

    /**
     * Created with an empty list in initView and refilled through setRecords on each successful
     * load, so the ListView keeps one adapter for the activity's lifetime.
     */
    private PayRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        int layoutId = ResourceUtils.getLayoutId(this, "library_charge_history");
        setContentView(layoutId);
        setCommonTitle(ResourceUtils.getString(context, "library_kugou_game_charge_history"));
        setCommonTipsBarContent(ResourceUtils.getString(context, "library_check_cost_records_tips"));

        initView();

        // The first load starts here, after initView, because the UI handlers touch the panels and
        // the adapter that initView looks up.
        sendEmptyBackgroundMessage(MSG_BACK_REQUEST_PAY_RECORD);
    }

    private void initView() {
        layoutChargeHistory = findViewById(ResourceUtils.getId(context, "library_layout_charge_history"));
        layoutResult = findViewById(ResourceUtils.getId(context, "library_layout_result"));
        loadingView = (LoadingView) findViewById(ResourceUtils.getId(context, "library_loadingView"));
        listView = (ListView) findViewById(ResourceUtils.getId(context, "library_listView"));
        btnRequestAgain = (Button) findViewById(ResourceUtils.getId(context, "library_btn_request_again"));
        imgResultFlag = (ImageView) findViewById(ResourceUtils.getId(context, "library_img_result_flag"));
        tvResult = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_result"));
        tvEmptyOfListview = (TextView) findViewById(ResourceUtils.getId(context, "library_tv_empty_of_listview"));

        // Because the adapter starts empty and tvEmptyOfListview is the ListView's empty view, a
        // successful load that returns zero records shows the empty text inside the history panel.
        adapter = new PayRecordAdapter(context, new ArrayList<PayRecord>());
        listView.setAdapter(adapter);
        listView.setEmptyView(tvEmptyOfListview);

        btnRequestAgain.setOnClickListener(this);
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        layoutChargeHistory.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
    }

    private void showLayoutChargeHistory() {
        loadingView.setVisibility(View.GONE);
        layoutChargeHistory.setVisibility(View.VISIBLE);
        layoutResult.setVisibility(View.GONE);
    }

    private void showLayoutResult() {
        loadingView.setVisibility(View.GONE);
        layoutChargeHistory.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        // Only MSG_BACK_REQUEST_PAY_RECORD is handled here; other codes fall through to the base
        // class call above.
        switch (msg.what) {
            case MSG_BACK_REQUEST_PAY_RECORD:
                // The start message is posted before the request is made, so the loading panel
                // replaces whichever panel was showing, including the retry panel on a second
                // attempt.
                sendEmptyUiMessage(MSG_UI_REQUEST_START);

                getPayRecordList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_REQUEST_START:
                showLoadingView();
                break;
            case MSG_UI_REQUEST_PAY_RECORD_SUCCESS:
                showLayoutChargeHistory();

                // A success message with a null list still switches to the history panel but keeps
                // the records from the previous load.
                if (msg.obj != null) {
                    // The cast is unchecked; it holds because the only sender of this code is
                    // onSuccess, which stores an ArrayList<PayRecord>.
                    ArrayList<PayRecord> payRecords = (ArrayList<PayRecord>) msg.obj;

                    adapter.setRecords(payRecords);
                    adapter.notifyDataSetChanged();
                }

                break;
            case MSG_UI_REQUEST_PAY_RECORD_FAILED:
                showLayoutResult();

                // An empty or null error leaves the result text as it was, which is the layout's
                // own text or the last error shown.
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    tvResult.setText(msg.obj.toString());
                }
                break;
            default:
                break;
        }
    }

    private void getPayRecordList() {
        int merchantId = ConfigManager.getInstance().getMerchantId();
        long appId = ConfigManager.getInstance().getAppId();
        String appKey = ConfigManager.getInstance().getAppKey();
        // The user is read without a null check, so a current user must exist when the load runs.
        User user = UserManager.getInstance().getCurrentUserInternal();
        String userName = user.getNickName();

        // The user's nickname is sent as the user name, together with the merchant id, app id and
        // app key from ConfigManager.
        UserManager.getInstance().getPayRecordList(merchantId, appId, userName, appKey, onLoadPayRecordListener);
    }

    /**
     * Each callback builds a new Message, so success and failure results never share one object.
     */
    OnLoadPayRecordListener onLoadPayRecordListener = new OnLoadPayRecordListener() {
        @Override
        public void onSuccess(ArrayList<PayRecord> payRecordList) {
            Message msg = new Message();
            msg.what = MSG_UI_REQUEST_PAY_RECORD_SUCCESS;
            msg.obj = payRecordList;
            sendUiMessage(msg);
        }

        @Override
        public void onFailed(String errorMsg) {
            Message msg = new Message();
            msg.what = MSG_UI_REQUEST_PAY_RECORD_FAILED;
            msg.obj = errorMsg;
            sendUiMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // Retry runs the same background step as onCreate, so it shows the loading panel again and
        // repeats the request.
        if (v == btnRequestAgain) {
            sendEmptyBackgroundMessage(MSG_BACK_REQUEST_PAY_RECORD);
        }
    }

}
