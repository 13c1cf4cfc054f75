/*
 * Shows the current user's messages page by page. More pages load when the list is scrolled to the
 * bottom or the footer is tapped. Rows can be deleted in delete mode, and tapping a row opens
 * MessageDetailActivity. Requests go as codes to handleBackgroundMessage, which calls UserManager;
 * its listeners post result codes that handleUiMessage applies to the views. pageIndex is shared
 * paging state: it rises before each request and falls back after a failed or empty page, so the
 * next request asks for that page again. The footer's progress bar doubles as the guard against
 * starting a second load while one is running. A receiver registered in onCreate and unregistered
 * in onDestroy marks a row read when the detail screen broadcasts. onActivityResult drops the row
 * the detail screen deleted.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.MyMessage;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnEditMessageListener;
import com.fenrelia.platform.core.api.interfaces.OnLoadMessageListListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.usercenter.adapter.MessageAdapter;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;

import java.util.ArrayList;

/**
 * 消息列表
 */

public class MessageListActivity extends BaseCommonTitleFragmentActivity implements
		OnClickListener, OnScrollListener, AdapterView.OnItemClickListener,
		MessageAdapter.OnDeleteListener {

	/**
	 * Set in onCreate and used for resource lookups, the footer and the ProgressDialog.
	 */
	private Context context;

	/**
	 * Pairs startActivityForResult in onItemClick with the check in onActivityResult.
	 */
	private final int MESSAGE_DETAILREQUEST_CODE = 101;                     //请求详情代码
	
	/**
	 * Codes 0x00 and 0x04 are run by handleBackgroundMessage; the rest are UI codes for
	 * handleUiMessage.
	 */
	private static final int MSG_REQUEST_MESSAGE_LIST = 0x00;
	private static final int MSG_REQUEST_MESSAGE_LIST_SUCCESS = 0x01;
	private static final int MSG_REQUEST_MESSAGE_LIST_FAILE = 0x02;
	private static final int MSG_SHOW_LOADING_VIEW = 0x03;
	private static final int MSG_BACK_REQUEST_DELETE = 0x4;
	private static final int MSG_UI_REQUEST_DELETE_SUCCESS = 0x05;
	private static final int MSG_UI_REQUEST_DELETE_FAILE = 0x06;
	private static final int MSG_UI_REQUEST_DELETE_START = 0x07;

	private View mResultLayout;
	private View layoutEmail;
	private Button mRequestAgainBtn;
	private ListView mListView;
	private LoadingView loadingView;
	private ImageView imgResultFlag;
	private TextView tvResult;
	private TextView tvEmptyOfListView;
	private MessageAdapter adapter;
	private View footerView;
	private ProgressDialog progressDialog;

	/**
	 * Number of the last page requested, counting from 1; 0 means nothing has been requested yet.
	 */
	private int pageIndex = 0;
	/**
	 * A page with fewer than 20 messages is taken as the last one and the footer is removed.
	 */
	private static final int PAGE_SIZE = 20;

	private EmailReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layoutId = ResourceUtils.getLayout(this,
				"library_message_list_activity");
		setContentView(layoutId);
		setCommonTitle(ResourceUtils.getString(this,
				"library_kugou_mail_message_activity"));
		setCommonRightImageViewVisibility(View.VISIBLE);
		setCommonRightImageResource(ResourceUtils.getDrawable(this,
				"library_mail_message_edit_selector"));
		setCommonRightImageText("编辑");
		// Toggles the adapter's delete mode and redraws the rows so they show or hide their delete
		// controls.
		setCommonRightImgListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(adapter.isDeleteMode()) {
					setCommonRightImageText("编辑");
					adapter.setDeleteMode(false);
				} else {
					setCommonRightImageText("取消");
					adapter.setDeleteMode(true);
				}
				adapter.notifyDataSetChanged();
			}
		});

		initView();
		sendEmptyBackgroundMessage(MSG_REQUEST_MESSAGE_LIST);

		initReceiver();
	}

	private void initReceiver() {
		receiver = new EmailReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.fenrelia.platform.KY_ACTION_READ_ONE_EMAIL");
		intentFilter
				.addAction("com.fenrelia.platform.KY_ACTION_DELETE_ONE_UNREAD_EMAIL");
		// Registered for the activity's lifetime; onDestroy unregisters the same instance.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initView() {
		mResultLayout = findViewById(ResourceUtils.getId(this,
				"library_layout_result"));
		mRequestAgainBtn = (Button) findViewById(ResourceUtils.getId(this,
				"library_btn_again"));
		mRequestAgainBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry restarts paging: with pageIndex at 0 and the adapter emptied, the next
				// request asks for page 1 and no rows are duplicated.
				pageIndex = 0;
				adapter.clear();
				sendEmptyBackgroundMessage(MSG_REQUEST_MESSAGE_LIST);
			}
		});
		layoutEmail = findViewById(ResourceUtils.getId(context, "library_layout_email"));
		mListView = (ListView) findViewById(ResourceUtils.getId(this, "library_listView"));
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		loadingView = (LoadingView) findViewById(ResourceUtils.getId(this,
				"library_loadingView"));
		imgResultFlag = (ImageView) findViewById(ResourceUtils.getId(this,
				"library_img_result_flag"));
		tvResult = (TextView) findViewById(ResourceUtils.getId(this,
				"library_tv_result"));
		tvEmptyOfListView = (TextView) findViewById(ResourceUtils.getId(this,
				"library_tv_empty_of_listview"));
		mListView.setEmptyView(tvEmptyOfListView);
		// The footer is passed as not selectable, so taps on it never reach onItemClick; its own
		// text view handles "load more".
		mListView.addFooterView(getFooterView(), null, false);

		adapter = new MessageAdapter(this, new ArrayList<MyMessage>());
		adapter.setOnDeleteListener(this);
		mListView.setAdapter(adapter);
		// Not cancelable, so it blocks input from MSG_UI_REQUEST_DELETE_START until a delete
		// success or failure dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载");
		progressDialog.setCancelable(false);
	}

	@Override
	protected void handleBackgroundMessage(final Message msg) {
		switch (msg.what) {
		case MSG_REQUEST_MESSAGE_LIST:
			sendEmptyUiMessage(MSG_SHOW_LOADING_VIEW);

			User user = UserManager.getInstance().getCurrentUserInternal();
			String Username = user.getNickName();
			final Message message = new Message();
			// Pre-increment: after page 2 has loaded, pageIndex becomes 3 and page 3 is requested.
			UserManager.getInstance().getMessageList(Username, ++pageIndex,
					PAGE_SIZE, new OnLoadMessageListListener() {

						@Override
						public void onSuccess(ArrayList<MyMessage> messages) {
							message.what = MSG_REQUEST_MESSAGE_LIST_SUCCESS;
							message.obj = messages;
							// 获取消息列表成功,通知adapter数据更新
							sendUiMessage(message);

						}

						@Override
						public void onFailed(String prompt) {
							message.what = MSG_REQUEST_MESSAGE_LIST_FAILE;
							message.obj = prompt;
							sendUiMessage(message);
							// Undoes the increment: if page 3 fails, pageIndex goes back to 2 and
							// the next load asks for page 3 again.
							if (pageIndex > 0) {
								pageIndex--;
							}
						}
					});
			break;
		case MSG_BACK_REQUEST_DELETE:
			
			// With no current user the method returns before MSG_UI_REQUEST_DELETE_START, so no
			// dialog is shown.
			user = UserManager.getInstance().getCurrentUserInternal();
			if(user == null) {
				return;
			}
			sendEmptyUiMessage(MSG_UI_REQUEST_DELETE_START);

			long appId = ConfigManager.getInstance().getAppId();
			String pwd = null;
			int source = 0;
			// An empty or null password sends the token with source 1; otherwise the password is
			// sent with source 0.
			if (TextUtils.isEmpty(user.getPassword())) {
				pwd = user.getKugouToken();
				source = 1;
			} else {
				pwd = user.getPassword();
				source = 0;
			}
			UserManager.getInstance().editMessageItem(appId, user.getNickName(),
					pwd, "delmessage", ((MyMessage)msg.obj).getMessageid() + "",
					source, user.getKugouTokenAppId(), new OnEditMessageListener() {

						@Override
						public void onSuccess() {
							android.os.Message message = new android.os.Message();
							// Carries the row position (arg1) and the MyMessage from onDelete, so
							// the UI step can remove the row and check its read flag.
							message.what = MSG_UI_REQUEST_DELETE_SUCCESS;
							message.arg1 = msg.arg1;
							message.obj = msg.obj;
							sendUiMessage(message);
						}

						@Override
						public void onFailed(String errorMsg) {
							android.os.Message message = new android.os.Message();
							message.what = MSG_UI_REQUEST_DELETE_FAILE;
							message.obj = errorMsg;
							sendUiMessage(message);
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_REQUEST_MESSAGE_LIST_SUCCESS:
			// Hiding the footer progress bar lifts the guard against overlapping loads.
			hideFootProgressBar();
			showListView();
			ArrayList<MyMessage> messages = (ArrayList<MyMessage>) msg.obj;

			if (messages != null) {
				// A short page, e.g. 7 messages against PAGE_SIZE 20, removes the footer so the
				// "load more" tap is gone.
				if (messages.size() < PAGE_SIZE) {
					if (mListView.getFooterViewsCount() > 0) {
						mListView.removeFooterView(footerView);
					}
				}

				if (messages.size() > 0) {
					adapter.addMessages(messages);
					adapter.notifyDataSetChanged();
				} else { // 请求结果为0，返回前一页页码
					// An empty page means the requested page did not exist, so pageIndex returns
					// to the last page that held data.
					if (pageIndex > 0) {
						pageIndex--;
					}
				}
			}
			break;
		case MSG_REQUEST_MESSAGE_LIST_FAILE:
			String errorMsg = (String) msg.obj;

			hideFootProgressBar();
			// If rows are already shown, a toast keeps them visible; with no rows, the full result
			// layout shows the error text instead.
			if (adapter.getCount() > 0) {
				showToast("数据加载失败");
			} else {
				showLayoutResult();
				tvResult.setText(errorMsg);
			}
			break;
		case MSG_SHOW_LOADING_VIEW:
			// Puts the footer back if a short page removed it earlier, e.g. when loading again
			// after a retry.
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(getFooterView(), null, false);
			}
			showFootProgressBar();
			if (adapter.getCount() == 0) {
				showLoadingView();
			}
			break;
		case MSG_UI_REQUEST_DELETE_SUCCESS:  //删除消息成功
		{
			progressDialog.dismiss();
			// Removes by the position captured in onDelete, so it relies on that index still
			// naming the same row.
			adapter.getMessages().remove(msg.arg1);
			adapter.notifyDataSetChanged();
			MyMessage myMessage = (MyMessage)msg.obj;

			// The delete broadcast is sent only for messages still unread (isread 0).
			if(myMessage.getIsread() == 0) {
				Intent intent = new Intent("com.fenrelia.platform.KY_ACTION_DELETE_ONE_UNREAD_EMAIL");
				intent.putExtra("msg_id", myMessage.getMessageid());
				sendBroadcast(intent);
			}
			break;
		}
		case MSG_UI_REQUEST_DELETE_FAILE:  //删除消息失败
			progressDialog.dismiss();
			showToast(msg.obj.toString());
			break;
		case MSG_UI_REQUEST_DELETE_START:
			progressDialog.show();
			break;
		}
	}
	private void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		layoutEmail.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.GONE);
	}

	private void showListView() {
		loadingView.setVisibility(View.GONE);
		layoutEmail.setVisibility(View.VISIBLE);
		mResultLayout.setVisibility(View.GONE);
	}

	private void showLayoutResult() {
		loadingView.setVisibility(View.GONE);
		layoutEmail.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.VISIBLE);
	}

	private View getFooterView() {
		// The footer is inflated once and cached, so addFooterView and removeFooterView always
		// work on the same instance.
		if (footerView != null) {
			return footerView;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(ResourceUtils.getLayout(this,
				"library_layout_footer_loading"), null);
		final TextView info = (TextView) footerView.findViewById(ResourceUtils
				.getId(this, "library_loading_tips"));
		info.setText("加载更多");
		footerView.findViewById(
				ResourceUtils.getId(this, "library_loading_progress_bar"))
				.setVisibility(View.GONE);

		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A visible progress bar means a load is in flight, so the tap is ignored.
				if (findViewById(
						ResourceUtils.getId(context,
								"library_loading_progress_bar"))
						.getVisibility() == View.VISIBLE) {
					return;
				}
				sendEmptyBackgroundMessage(MSG_REQUEST_MESSAGE_LIST);
			}
		});
		return footerView;
	}

	private void showFootProgressBar() {
		TextView textView = (TextView) footerView.findViewById(ResourceUtils.getId(
				context, "library_loading_tips"));
		textView.setText("正在加载...");
		footerView.findViewById(
				ResourceUtils
						.getId(context, "library_loading_progress_bar"))
				.setVisibility(View.VISIBLE);
	}

	private void hideFootProgressBar() {
		TextView textView = (TextView) footerView.findViewById(ResourceUtils.getId(
				context, "library_loading_tips"));
		textView.setText("加载更多");
		footerView.findViewById(
				ResourceUtils
						.getId(context, "library_loading_progress_bar"))
				.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		View layoutLoading = findViewById(ResourceUtils.getId(this, "library_loading_layout"));
		// If the loading layout is not found in the view tree, scrolling never triggers a load.
		if (layoutLoading == null) {
			return;
		}

		// 当不滚动或者快速滚动且到达列表底部的时候开始加载数据
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			// getCount includes the footer: with 20 rows the count is 21, and once position 20
			// (the footer) is visible the next page is requested.
			if (view.getLastVisiblePosition() >= view.getCount() - 1) {
				if (findViewById(
						ResourceUtils.getId(context,
								"library_loading_progress_bar"))
						.getVisibility() == View.VISIBLE) {
					return;
				}
				sendEmptyBackgroundMessage(MSG_REQUEST_MESSAGE_LIST);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {

	};

	@Override
	public void onDelete(int position, MyMessage myMessage) {
		// Passes the position and the message so the success path can remove that row and check
		// whether it was unread.
		android.os.Message msg = new android.os.Message();
		msg.what = MSG_BACK_REQUEST_DELETE;
		msg.arg1 = position;
		msg.obj = myMessage;
		sendBackgroundMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, MessageDetailActivity.class);
		intent.putExtra("msg_id", adapter.getMessage(position).getMessageid());
		intent.putExtra("msg_position", position);
		// Lets the detail screen broadcast a read event only for messages that were unread.
		intent.putExtra("msg_isread", adapter.getMessage(position).getIsread());
		startActivityForResult(intent, MESSAGE_DETAILREQUEST_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a delete on the detail screen returns RESULT_OK; leaving it any other way skips
		// this method's work.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case MESSAGE_DETAILREQUEST_CODE: //返回时请求码
			// Defaults to -1, so a result without a position removes nothing.
			int position = intent.getIntExtra("msg_position", -1);
			if(position != -1) {
				adapter.getMessages().remove(position);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Of the two registered actions, only the read action is acted on: it sets isread to 1 on the
	 * row at the broadcast position, after bounds-checking that position against the current list.
	 */
	class EmailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			if (action != null
					&& "com.fenrelia.platform.KY_ACTION_READ_ONE_EMAIL".equals(action)) {
				int position = intent.getIntExtra("msg_position", -1);
				if(position >= 0 && position < adapter.getMessages().size()) {
					adapter.getMessage(position).setIsread(1);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
