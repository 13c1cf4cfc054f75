/*
 * Shows one message, fetched by id, and lets the user delete it. onCreate reads the id and list
 * position from the Intent and queues a background request. handleBackgroundMessage calls
 * UserManager and posts a result code, which handleUiMessage turns into the loading, content or
 * retry layout. A loaded message that the list marked unread triggers a read broadcast. A
 * successful delete hands the id and position back to the caller with RESULT_OK and finishes the
 * screen.
 */
package com.fenrelia.platform.ui.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.MyMessage;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnEditMessageListener;
import com.fenrelia.platform.core.api.interfaces.OnLoadMessageInfoListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;

/**
 * 消息详情
 */
public class MessageDetailActivity extends BaseCommonTitleFragmentActivity {

	/**
	 * Codes 0x00 and 0x04 are handled by handleBackgroundMessage and the rest by handleUiMessage,
	 * so a new code must go into the matching switch.
	 */
	private static final int MSG_REQUEST_MESSAGE_DETAIL = 0x00;
	private static final int MSG_SHOW_LOADING_VIEW = 0x01;

	protected static final int MSG_REQUEST_MESSAGE_DETAIL_SUCCESS = 0x02;
	protected static final int MSG_REQUEST_MESSAGE_DETAIL_FAILE = 0x03;

	private static final int MSG_DELE_MSG = 0x04;

	private static final int MSG_DELE_MSG_SUCCESS = 0x5;
	private static final int MSG_DELE_MSG_FAILE = 0x06;

	private TextView mMsgTitle;
	private TextView mMsgTime;
	private TextView mMsgContent;
	private View mResultLayout;
	private Button mRequestAgainBtn;
	private Button mMsgDeleBtn;
	private RelativeLayout mMsgLayout;

	private LoadingView loadingView;
	/**
	 * Both come from the launching Intent and default to 0 when the extra is absent, so a missing
	 * id requests message 0.
	 */
	private int msgId;
	private int msgPosition;
	/**
	 * Only decides whether the delete button is visible; deletion itself does not check it.
	 */
	private boolean editState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResourceUtils.getLayout(this, "library_message_detail_activity");
		setContentView(layoutId);
		setCommonTitle(ResourceUtils.getString(this, "library_kugou_mail_message_activity"));
		setCommonRightImageViewVisibility(View.VISIBLE);
		setCommonRightImageResource(ResourceUtils.getDrawable(this, "library_mail_message_edit_selector"));
		setCommonRightImageText("编辑");
		setCommonRightImgListener(editListener);

		initViews();
		// Read before the request is queued, because the background handler uses msgId when it
		// builds the call.
		msgId = getIntent().getIntExtra("msg_id", 0);
		msgPosition = getIntent().getIntExtra("msg_position", 0);
		sendEmptyBackgroundMessage(MSG_REQUEST_MESSAGE_DETAIL);
	}

	/**
	 * Title-bar toggle between normal and edit mode: the delete button can only be reached while
	 * editState is true, and the label shows the action the next tap will take.
	 */
	OnClickListener editListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(editState) {
				editState = false;
				mMsgDeleBtn.setVisibility(View.GONE);
				setCommonRightImageText("编辑");
			} else {
				editState = true;
				mMsgDeleBtn.setVisibility(View.VISIBLE);
				setCommonRightImageText("取消");
			}
		}
	};

	private void initViews() {
		mMsgLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "library_message_detail_layout"));
		mMsgTitle = (TextView) findViewById(ResourceUtils.getId(this, "library_msg_title"));
		mMsgTime = (TextView) findViewById(ResourceUtils.getId(this, "library_msg_time"));
		mMsgContent = (TextView) findViewById(ResourceUtils.getId(this, "library_msg_text"));
		mMsgDeleBtn = (Button) findViewById(ResourceUtils.getId(this, "library_dele_msg_btn"));
		mMsgDeleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// msgId is boxed into obj as an Integer; the MSG_DELE_MSG branch unboxes it with
				// an (Integer) cast.
				android.os.Message delMsg = new android.os.Message();
				delMsg.what  = MSG_DELE_MSG;
				delMsg.obj = msgId;
				sendBackgroundMessage(delMsg);
			}
		});
		
		mResultLayout = findViewById(ResourceUtils.getId(this, "library_layout_result"));
		mRequestAgainBtn = (Button) findViewById(ResourceUtils.getId(this, "library_btn_again"));
		mRequestAgainBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry repeats the same request for the same msgId.
				sendEmptyBackgroundMessage(MSG_REQUEST_MESSAGE_DETAIL);
			}
		});
		loadingView = (LoadingView) findViewById(ResourceUtils.getId(this, "library_loadingView"));
	}
	
	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Both requests need the current user; without one the method returns before any UI
		// message is sent, so the loading view never appears.
		User user = UserManager.getInstance().getCurrentUserInternal();
		if(user == null) {
			showToast("CurrentUser == null");
			return;
		}
		// One message object is shared by both branches: the listeners write what and obj into it,
		// and it is posted to the UI handler at the end of this method.
		android.os.Message message = new android.os.Message();
		switch (msg.what) {
		case MSG_REQUEST_MESSAGE_DETAIL:
			sendEmptyUiMessage(MSG_SHOW_LOADING_VIEW);
			UserManager.getInstance().getMessageInfo(user.getNickName(), msgId, new OnLoadMessageInfoListener() {
				
				@Override
				public void onSuccess(MyMessage myMsg) {
					message.what = MSG_REQUEST_MESSAGE_DETAIL_SUCCESS;
					message.obj = myMsg;
				}
				
				@Override
				public void onFailed(String errorMsg) {
					message.what = MSG_REQUEST_MESSAGE_DETAIL_FAILE;
					message.obj = errorMsg;
				}
			});
			break;
		case MSG_DELE_MSG:
			sendEmptyUiMessage(MSG_SHOW_LOADING_VIEW);
			int messageId = (Integer)msg.obj;
			long appId = ConfigManager.getInstance().getAppId();
			String pwd = null;
			int source = 0;
			// TextUtils.isEmpty is true for null as well as "", so a user with no stored password
			// sends the token with source 1, while a user with a password sends it with source 0.
			if(TextUtils.isEmpty(user.getPassword())) {
				pwd = user.getKugouToken();
				source = 1;
			} else {
				pwd = user.getPassword();
				source = 0;
			}
			// The id travels as a decimal string, e.g. 42 becomes "42", under the "delmessage"
			// action.
			UserManager.getInstance().editMessageItem(appId, user.getNickName(), pwd, "delmessage", "" + messageId, source, user.getKugouTokenAppId(), new OnEditMessageListener() {
				
				@Override
				public void onSuccess() {
					message.what = MSG_DELE_MSG_SUCCESS;
				}
				
				@Override
				public void onFailed(String errorMsg) {
					message.what = MSG_DELE_MSG_FAILE;
					message.obj = errorMsg;
				}
			});
			break;
		default:
			break;
		}
		// Posted whichever case ran, including the default case.
		sendUiMessage(message);
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_LOADING_VIEW:
			// While loading, both the content and the retry layouts are hidden so only the spinner
			// shows.
			loadingView.setVisibility(View.VISIBLE);
			mMsgLayout.setVisibility(View.GONE);
			mResultLayout.setVisibility(View.GONE);

			break;
		case MSG_REQUEST_MESSAGE_DETAIL_SUCCESS:
			loadingView.setVisibility(View.GONE);
			mMsgLayout.setVisibility(View.VISIBLE);
			mResultLayout.setVisibility(View.GONE);
			
			// May be null; showMsgContent toasts instead of filling the views in that case.
			MyMessage myMsg = (MyMessage)msg.obj;
			showMsgContent(myMsg);
			//广播一个已读消息事件
			Intent broadcastIntent = new Intent("com.fenrelia.platform.KY_ACTION_READ_ONE_EMAIL");
			broadcastIntent.putExtra("msg_id", msgId);
			broadcastIntent.putExtra("msg_position", msgPosition);
			// Only a message the list showed as unread is announced, so unread counts fall once.
			if (getIntent().getIntExtra("msg_isread", 0) == 0) sendBroadcast(broadcastIntent);
			break;
		case MSG_REQUEST_MESSAGE_DETAIL_FAILE:
			// A failed load swaps to the retry layout, whose button queues the request again.
			loadingView.setVisibility(View.GONE);
			mMsgLayout.setVisibility(View.GONE);
			mResultLayout.setVisibility(View.VISIBLE);
			
			String errorMsg = (String)msg.obj;
			showToast(errorMsg);
			break;
		case MSG_DELE_MSG_SUCCESS:
		{
			//删除成功，结束该界面,返回之前界面并传入msgId,msgPosition删除之前界面被选中的数据item
			Intent intent = new Intent();
			// MessageListActivity.onActivityResult reads msg_position from this result and removes
			// that row.
			intent.putExtra("msg_id", msgId);
			intent.putExtra("msg_position", msgPosition);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
		case MSG_DELE_MSG_FAILE:			
			// A failed delete restores the content view so the user can try again.
			loadingView.setVisibility(View.GONE);
			mMsgLayout.setVisibility(View.VISIBLE);
			mResultLayout.setVisibility(View.GONE);
			String error = (String)msg.obj;
			showToast(error);
			break;
		default:
			break;
		}

	}
	
	private void showMsgContent(MyMessage myMsg) {
		if(myMsg != null) {
			mMsgTitle.setText(myMsg.getTitle());
			mMsgTime.setText(myMsg.getInserttime());
			// The content is parsed as HTML, so markup is rendered as formatting rather than shown
			// as text.
			mMsgContent.setText(Html.fromHtml(myMsg.getContent()));
		} else {
			showToast("没有消息内容");		
		}
	}

}
