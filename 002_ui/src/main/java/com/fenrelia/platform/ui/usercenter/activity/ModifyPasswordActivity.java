/*
 * Runs a screen where a registered user changes their password by typing the old and new password.
 * Both fields are checked on focus change and again on submit, and a single shared error line
 * shows the latest failure. A valid submit hides the form behind a loading view and posts a
 * background message. The background handler calls UserManager and forwards the outcome as a UI
 * message, which either shows the result panel and broadcasts the new credentials or returns to
 * the form with a toast.
 */
package com.fenrelia.platform.ui.usercenter.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnModifyPasswordListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.LoadingView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPasswordActivity extends BaseCommonTitleFragmentActivity {

	/**
	 * Background request code, posted by submit and consumed by handleBackgroundMessage; its value
	 * 0 is also the default what of a new Message.
	 */
	private static final int MSG_MODIFY_PASSWORD = 0;
	/**
	 * UI result codes, set by the modifyPassword listener and consumed by handleUiMessage.
	 */
	private static final int MSG_MODIFY_PASSWORD_SUCCESS = 1;
	private static final int MSG_MODIFY_PASSWORD_FAILE = 2;

	/**
	 * One tip line shared by both password checks, so whichever check runs last decides what it
	 * shows or hides.
	 */
	private TextView mInputErrorTipText;
	private TextView mNickName;
	
	private ImageView mOldPasswordClear;
	private ImageView mOldPasswordCheck;
	private ImageView mNewPasswordClear;
	private ImageView mNewPasswordCheck;
	
	private EditText mOldPassword;
	private EditText mNewPassword;
	private Button mSubmit;
	private Button mBackToGameBtn;
	
	/**
	 * Form, result panel and loading view are mutually exclusive; the show*View methods always
	 * make exactly one of them visible.
	 */
	private LinearLayout mMainView;
	private LinearLayout mResultView;
	private LoadingView  mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResourceUtils.getLayoutId(this, "library_modify_user_password_activity");
		// A zero id means the layout resource was not found; initViews is then skipped, so every
		// view field stays null and only a toast is shown.
		if(layoutId != 0){
			setContentView(layoutId);
			setCommonTitle(ResourceUtils.getString(this, "library_modify_user_password_title"));
			setCommonTipsBarContent(ResourceUtils.getString(this, "library_modify_user_password_tips"));
			initViews();
		}else{
			showToast(ResourceUtils.getString(this, "library_layout_not_found"));
		}
	}

	private void initViews() {
		mInputErrorTipText = (TextView) findViewById(ResourceUtils.getId(this,"library_modify_user_password_tips"));
		mMainView = (LinearLayout) findViewById(ResourceUtils.getId(this,"library_layout_modiy_user_password"));
        mResultView = (LinearLayout) findViewById(ResourceUtils.getId(this,"library_summit_successed_layout"));
        mLoadingView = (LoadingView) findViewById(ResourceUtils.getId(this,"library_loading"));
        mLoadingView.setText("正在操作，请稍候...");
        

		mNickName = (TextView) findViewById(ResourceUtils.getId(this,"library_current_username_text"));
        User userData =UserManager.getInstance().getCurrentUserInternal();
        if(userData != null)
        {
        	mNickName.setText(userData.getNickName());
        }
        
        mOldPassword=(EditText) findViewById(ResourceUtils.getId(this,"library_original_password"));
        mOldPasswordClear = (ImageView) findViewById(ResourceUtils.getId(this,"library_original_password_clear"));
        mOldPasswordCheck = (ImageView) findViewById(ResourceUtils.getId(this,"library_original_password_check"));
        
        // Shows the clear icon only while the field holds text.
        mOldPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s)){
					mOldPasswordClear.setVisibility(View.INVISIBLE);
				}else{
					mOldPasswordClear.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        // Validates on both gaining and losing focus, but only when the field is non-empty, so an
        // untouched field never shows a failure mark.
        mOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String oldPassword = mOldPassword.getText().toString();
				if(!TextUtils.isEmpty(oldPassword)){
					checkOldPassword();
				}
				
				// The clear icon stays visible only while the field is focused and non-empty,
				// overriding what the text watcher set.
				if(hasFocus && !TextUtils.isEmpty(oldPassword)){
					mOldPasswordClear.setVisibility(View.VISIBLE);
				}else{
					mOldPasswordClear.setVisibility(View.INVISIBLE);
				}
			}
		});
        
        mOldPasswordClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOldPassword.setText("");
			}
		});
        
        mNewPassword=(EditText) findViewById(ResourceUtils.getId(this,"library_repet_password"));
        mNewPasswordClear = (ImageView) findViewById(ResourceUtils.getId(this,"library_repet_password_clear"));
        mNewPasswordCheck = (ImageView) findViewById(ResourceUtils.getId(this,"library_repet_password_check"));
        
        mNewPassword.addTextChangedListener(new TextWatcher() {
        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s)){
					mNewPasswordClear.setVisibility(View.INVISIBLE);
				}else{
					mNewPasswordClear.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        mNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String newPassword = mNewPassword.getText().toString();
				if(!TextUtils.isEmpty(newPassword)){
					checkNewPassword();
				}
				if(hasFocus && !TextUtils.isEmpty(newPassword)){
					mNewPasswordClear.setVisibility(View.VISIBLE);
				}else{
					mNewPasswordClear.setVisibility(View.INVISIBLE);
				}
			}
		});
        
        mNewPasswordClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewPassword.setText("");
				// Also hides the check mark, since the verdict no longer applies to an empty
				// field.
				mNewPasswordCheck.setVisibility(View.INVISIBLE);
			}
		});
        
        mBackToGameBtn = (Button) findViewById(ResourceUtils.getId(this,"library_back_to_the_game_button"));
        mBackToGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notifies listeners of this action before closing the screen.
				sendBroadcast(new Intent("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME"));
				finish();
			}
		});
        
        mSubmit=(Button) findViewById(ResourceUtils.getId(this,"library_summit_modify_user_password_button"));
        mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Requires a registered current user; otherwise a toast is shown and nothing is validated or
	 * sent.
	 */
	private void submit(){
		User userData =UserManager.getInstance().getCurrentUserInternal();
		if(userData == null || !userData.isRegistered())
		{
			showToast("请先登录");
			return ;
		}
		
		// The && short-circuits, so checkNewPassword runs and updates its mark only after the old
		// password has passed.
		if(checkOldPassword() && checkNewPassword()){
			// The keyboard is hidden and the loading view shown before the request is posted, so
			// the form cannot be edited while it runs.
			hideSoftInput(this);
			showLoadingView();
			sendEmptyBackgroundMessage(MSG_MODIFY_PASSWORD);
		}
	}

	/**
	 * The check mark is made visible first, then set to a success or fail icon. The new password
	 * is not trimmed, so surrounding spaces make it fail the format rule.
	 */
	private boolean checkNewPassword() 
	{	
		mNewPasswordCheck.setVisibility(View.VISIBLE);
		
		String repetPassword = mNewPassword.getText().toString();
		if(isPasswordCorrect(repetPassword)){
			hideErrorTips();
			mNewPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_success_flag"));
			return true;
		}else{
			setAndShowErrorTips("您输入的新密码不正确");
			mNewPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_fail_flag"));
			return false;
		}
	}

	/**
	 * Compares the trimmed input with the stored password. With no current user it returns true
	 * without changing the mark's icon. With no stored password but some input, it checks only the
	 * format. Otherwise it needs an exact match: stored "abc123" with input " abc123 " passes
	 * after the trim. An empty input fails unless the stored value is exactly an empty string.
	 */
	private boolean checkOldPassword() 
	{
		mOldPasswordCheck.setVisibility(View.VISIBLE);

		String oldPassword = mOldPassword.getText().toString().trim();
		User user = UserManager.getInstance().getCurrentUserInternal();
		if(user==null)
		{	
			return true;
		}
		String password=user.getPassword();
		if((TextUtils.isEmpty(password) && !TextUtils.isEmpty(oldPassword)))
		{
			return checkOldPwdWhenNoPwd(oldPassword);
		}
		if((!TextUtils.isEmpty(password) || TextUtils.isEmpty(oldPassword)) && !oldPassword.equals(password))//含义：密码不为空或者输入密码为空，而且输入密码和已存的密码不同
		{	
			setAndShowErrorTips("您输入的旧密码不正确");
			mOldPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_fail_flag"));
			return false;
		}
		hideErrorTips();
		mOldPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_success_flag"));
		return true;
	}

	/**
	 * Used when no password is stored, so the only test possible is the same format rule the new
	 * password must meet.
	 */
	private boolean checkOldPwdWhenNoPwd(String oldPassword) 
	{	
		if(isPasswordCorrect(oldPassword)){
			hideErrorTips();
			mOldPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_success_flag"));
			return true;
		}else{
			setAndShowErrorTips("您输入的旧密码不正确");
			mOldPasswordCheck.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "library_edittext_fail_flag"));
			return false;
		}
	}

	/**
	 * Accepts 6 to 16 ASCII letters or digits. The ^ and $ anchors make find() match the whole
	 * string: "abc123" passes, while "abc12" (five characters) and "abc 123" (space) fail. Empty
	 * input returns false before the regex is compiled.
	 */
	private boolean isPasswordCorrect(String newPassword) {

		if(!TextUtils.isEmpty(newPassword)){
			String reg = "^[0-9a-zA-Z]{6,16}$";
			Pattern p=Pattern.compile(reg);
			Matcher m=p.matcher(newPassword);
			return m.find();
        }
		return false;
    }
	
	private void setAndShowErrorTips(String errorMsg) {
		mInputErrorTipText.setVisibility(View.VISIBLE);
		mInputErrorTipText.setText(errorMsg);
	}

	private void hideErrorTips() {
		mInputErrorTipText.setVisibility(View.GONE);
	}
	
	private void showLoadingView(){
		mMainView.setVisibility(View.GONE);
        mResultView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
	}
	
	private void showMainView(){
        mMainView.setVisibility(View.VISIBLE);
        mResultView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
	}
	
	private void showResultView(){
        mMainView.setVisibility(View.GONE);
        mResultView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_MODIFY_PASSWORD:
        	// Reads both fields again at send time, trimming the old password the same way
        	// checkOldPassword does, so the values sent are the ones that were validated.
        	final String userName = UserManager.getInstance().getCurrentUserInternal().getNickName();
        	final String oldPwd = mOldPassword.getText().toString().trim();
        	final String newPwd = mNewPassword.getText().toString();
        	final int merchantId = ConfigManager.getInstance().getMerchantId();
        	final long appId = ConfigManager.getInstance().getAppId();
        	final String appKey = ConfigManager.getInstance().getAppKey();
        	// The listener fills this message in place, and it is sent right after modifyPassword
        	// returns. Its what carries a result only if the listener ran during that call;
        	// otherwise it is still 0, which handleUiMessage ignores.
        	final Message message = new Message();
        	UserManager.getInstance().modifyPassword(merchantId, 
        			appId, userName, oldPwd, newPwd, appKey, new OnModifyPasswordListener() 
			{
						
						@Override
						public void onSuccess() {
							message.what=MSG_MODIFY_PASSWORD_SUCCESS;
						}
						
						@Override
						public void onFailed(String errorMsg) {
							message.what=MSG_MODIFY_PASSWORD_FAILE;
							message.obj=errorMsg;
						}
					});
        	sendUiMessage(message);
        	break;
                
            
            default:
                break;
        }
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		// Shows the result panel and broadcasts the nickname and trimmed new password. setPackage
		// limits delivery to receivers in this app's own package.
		case MSG_MODIFY_PASSWORD_SUCCESS:
			showResultView();
            Intent intent=new Intent("com.fenrelia.platform.KY_ACTION_GET_NEW_PASSWORD");
            intent.setPackage(getPackageName());
    		intent.putExtra("user_nickname_key",mNickName.getText().toString().trim());
    		intent.putExtra("user_password_key",mNewPassword.getText().toString().trim());
    		sendBroadcast(intent);
    		break;
        // Returns to the form so the user can edit and resubmit; a toast is shown only when the
        // listener supplied a non-empty message.
        case MSG_MODIFY_PASSWORD_FAILE:
        	String errorMsg=(String)msg.obj;
        	showMainView();
        	if(!TextUtils.isEmpty(errorMsg))
        	{
                showToast(errorMsg);
        	}
		    break;
        default:
        	break;
        }
	}
}
