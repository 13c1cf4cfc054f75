/*
 * Titleless dialog base that, once a layout is set, binds a fixed set of views by resource name: a
 * title, up to four message texts, a scroll view, a content LinearLayout, a button bar and three
 * buttons. Callers or subclasses then use the setter methods to fill text, toggle visibility,
 * restyle buttons and insert custom child views into mLinearLayout. Both close controls dismiss
 * the dialog by default. Every setter relies on fields filled in onContentChanged, so
 * setContentView must come first.
 */
package com.fenrelia.platform.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.ResourceUtils;

/**
 * 
 * 底层对话框
 */
public class BaseCommonDialog extends Dialog
{
	/**
	 * Context kept for resource-name lookups through ResourceUtils.
	 */
	protected Context mContext = null;	
	protected ImageView mCanleTitle = null;
	protected TextView mTextTitle = null;
	protected TextView mTxtOne = null;
	protected TextView mTxtTwo = null;
	protected TextView mTxtThree = null;
	protected TextView mTxtFour = null;
	protected ScrollView mScrollView = null;
	protected Button mActivateAccount = null;
	protected Button mChangerAccount = null;
	protected Button mCanle = null;
	/**
	 * Host for caller-supplied child views added through the setLinearLayout and
	 * setShowLinearLayout methods.
	 */
	protected LinearLayout mLinearLayout = null;
	/**
	 * Container of the three buttons, hidden as a whole by setHidemLinearLayoutButton.
	 */
	protected LinearLayout mLinearLayoutButton = null;
	
	
	
	
	/**
	 * Theme 0 lets Dialog take the default dialog theme from the context.
	 */
	public BaseCommonDialog(Context context)
	{
		this(context, 0);
	}
	
	public BaseCommonDialog(Context context, int theme)
	{
		super(context, theme);
		this.mContext = context;
		// Requesting no title here, in the constructor, places it before any setContentView, which
		// Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}	
	
	@Override
	public void onContentChanged() {
		// Runs after each setContentView; a layout missing any required view throws
		// RuntimeException, while mTxtFour and mScrollView may be absent and stay null.
		super.onContentChanged();
		
		mTextTitle = (TextView) findViewById(ResourceUtils.getViewId(mContext,
				"library_common_dialog_title"));
		if(mTextTitle == null)
		{
			throw new RuntimeException("Your content must have a ImageView whose id attribute is " +
										"'R.id.library_common_dialog_title'");
		}
		
		mCanleTitle = (ImageView) findViewById(ResourceUtils.getViewId(mContext,
				"library_common_dialog_button"));
		if(mCanleTitle == null)
		{
			throw new RuntimeException("Your content must have a ImageView whose id attribute is " +
										"'R.id.library_common_dialog_button'");
		}
		// The title close icon and mCanle share one listener that simply dismisses.
		mCanleTitle.setOnClickListener(mCancelClickListener);
		
		mTxtOne = (TextView) findViewById(ResourceUtils.getViewId(mContext, 
				"library_get_activity_txt_one"));
		if(mTxtOne == null)
		{
			throw new RuntimeException("Your content must have a TextView whose id attribute is " +
										"'R.id.library_get_activity_txt_one'");
		}
		
		mTxtTwo = (TextView) findViewById(ResourceUtils.getViewId(mContext, 
				"library_get_activity_txt_two"));
		if(mTxtTwo == null)
		{
			throw new RuntimeException("Your content must have a TextView whose id attribute is " +
										"'R.id.library_get_activity_txt_two'");
		}
		
		mTxtThree = (TextView) findViewById(ResourceUtils.getViewId(mContext, 
				"library_get_activity_txt_three"));
		
		if(mTxtThree == null)
		{
			throw new RuntimeException("Your content must have a TextView whose id attribute is " +
										"'R.id.library_get_activity_txt_three'");
		}
		
		mTxtFour = (TextView) findViewById(ResourceUtils.getViewId(mContext, 
				"library_get_activity_txt_four"));
		// Neither of these two is checked, so the setters that use them return early when they are
		// null.
		mScrollView = (ScrollView) findViewById(ResourceUtils.getViewId(mContext, 
				"library_get_activity_txt_four_scrollview"));
		
		mLinearLayout = (LinearLayout) findViewById(ResourceUtils.getViewId(mContext, 
				"library_user_center_linearlayout"));
		if(mLinearLayout == null)
		{
			throw new RuntimeException("Your content must have a TextView whose id attribute is " +
										"'R.id.library_user_center_linearlayout'");
		}
		
		mActivateAccount = (Button) findViewById(ResourceUtils.getViewId(mContext, 
				"library_get_activate_account_button"));
		if(mActivateAccount == null)
		{
			throw new RuntimeException("Your content must have a Button whose id attribute is " +
										"'R.id.library_get_activate_account_button'");
		}
		
		mChangerAccount = (Button) findViewById(ResourceUtils.getViewId(mContext, 
				"library_changer_account_button"));
		if(mChangerAccount == null)
		{
			throw new RuntimeException("Your content must have a Button whose id attribute is " +
										"'R.id.library_changer_account_button'");
		}
		
		mCanle = (Button) findViewById(ResourceUtils.getViewId(mContext, 
				"library_canle_button"));
		if(mCanle == null)
		{
			throw new RuntimeException("Your content must have a Button whose id attribute is " +
										"'R.id.library_canle_button'");
		}
		// This default is replaced if setmCanleClickListener is called later.
		mCanle.setOnClickListener(mCancelClickListener);
		
		mLinearLayoutButton = (LinearLayout) findViewById(ResourceUtils.getViewId(mContext, 
				"library_user_center_button_all"));
		if(mLinearLayoutButton == null)
		{
			throw new RuntimeException("Your content must have a LinearLayout whose id attribute is " +
										"'R.id.library_user_center_button_all'");
		}
	}
	
	/**
	 * 激活账户的按钮
	 */
	public void setmActivateAccountClickListener(View.OnClickListener listener) {
		// Replaces any earlier listener; it must follow setContentView, as the field is set in
		// onContentChanged.
		mActivateAccount.setOnClickListener(listener);
	}
	
	/**
	 * 切换账号的按钮
	 */
	public void setmChangerAccountClickListener(View.OnClickListener listener) {
		mChangerAccount.setOnClickListener(listener);
	}
	
	/**
	 * 取消的
	 */
	public void setmCanleClickListener(View.OnClickListener listener) {
		mCanle.setOnClickListener(listener);
	}
	
	/**
	 * 消息提示的1
	 */
	public void setmTxtOneText(String string) {
		// Replaces the whole text; the setters for the other message texts behave the same way.
		mTxtOne.setText(string);
	}
	
	/**
	 * Takes a Spanned so styled text keeps its spans.
	 */
	public void setmTxtOneTextSpanned(Spanned string) {
		mTxtOne.setText(string);
	}
	
	
	/**
	 * 消息提示的2
	 */
	public void setmTxtTwoText(String string) {
		mTxtTwo.setText(string);
	}
	
	/**
	 * 消息提示的3
	 */
	public void setmTxtThreeText(String string) {
		mTxtThree.setText(string);
	}
	
	/**
	 * 消息提示的4
	 */
	public void setmTxtFourText(String string) {
		// mTxtFour is optional in the layout, so a missing view makes this a no-op.
		if(mTxtFour == null) {
			return;
		}
		mTxtFour.setText(string);
	}
	
	/**
	 * 标题的
	 */
	public void setmTextTitleText(String string) {
		mTextTitle.setText(string);
	}
	
	/**
	 * 显示消息提示的1
	 */
	public void setHidemTxtOne(boolean b) {
		// true hides with GONE, freeing the space in the layout; false makes the view visible
		// again. The other setHide methods follow the same rule.
		if(b) {
			mTxtOne.setVisibility(View.GONE);
		}else {
			mTxtOne.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 显示消息提示的2 
	 */
	public void setHidemTxtTwo(boolean b) {
		if(b) {
			mTxtTwo.setVisibility(View.GONE);
		}else {
			mTxtTwo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示消息提示的3
	 */
	public void setHidemTxtThree(boolean b) {
		if(b) {
			mTxtThree.setVisibility(View.GONE);
		}else {
			mTxtThree.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * mScrollView
	 */
	public void setHidemScrollView(boolean b) {
		// Also optional, so no scroll view means no change.
		if(mScrollView == null) {
			return;
		}
		if(b) {
			mScrollView.setVisibility(View.GONE);
		}else {
			mScrollView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 激活账户的按钮
	 * 
	 */
	public void setHidemActivateAccount(boolean b) {
		if(b) {
			mActivateAccount.setVisibility(View.GONE);
		}else {
			mActivateAccount.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 切换账户的按钮
	 */
	public void setHidemChangerAccount(boolean b) {
		if(b) {
			mChangerAccount.setVisibility(View.GONE);
		}else {
			mChangerAccount.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 取消的按钮
	 */
	public void setHidemCanle(boolean b) {
		if(b) {
			mCanle.setVisibility(View.GONE);
		}else {
			mCanle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * mLinearLayout
	 */
	public void setHidemLinearLayout(boolean b) {
		if(b) {
			mLinearLayout.setVisibility(View.GONE);
		}else {
			mLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * mLinearLayoutButton
	 */
	public void setHidemLinearLayoutButton(boolean b) {
		if(b) {
			mLinearLayoutButton.setVisibility(View.GONE);
		}else {
			mLinearLayoutButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 激活账户按钮文字的
	 */
	public void setActivateAccountText(String charSequence) {
		// Like the other setters, these work only after onContentChanged has bound the buttons.
		mActivateAccount.setText(charSequence);
	}
		
	/**
	 * 切换用户按钮文字的
	 */
	public void setChangerAccountText(String charSequence) {
		mChangerAccount.setText(charSequence);
	}
	
	/**
	 * 取消按钮文字的
	 */
	public void setCanleText(String charSequence) {
		mCanle.setText(charSequence);
	}
	
	/**
	 * 激活账户按钮的文字的颜色
	 */
	public void setActivateAccountTextColor(int color) {
		mActivateAccount.setTextColor(color);
	}
		
	/**
	 * 切换用户按钮文字的颜色
	 */
	public void setChangerAccountTextColor(int color) {
		mChangerAccount.setTextColor(color);
	}
	
	/**
	 * 取消按钮文字的颜色
	 */
	public void setCanleTextColor(int color) {
		mCanle.setTextColor(color);
	}
		
	/**
	 * 激活账户按钮的背景
	 */
	public void setActivateAccountTextBGColor(int color) {
		// The argument is used as a resource id, such as a drawable or color resource, not as a
		// packed color value.
		mActivateAccount.setBackgroundResource(color);
	}
		
	/**
	 * 切换用户按钮的背景
	 */
	public void setChangerAccountTextBGColor(int color) {
		// As above, the argument is a resource id.
		mChangerAccount.setBackgroundResource(color);
	}
	
	/**
	 * 取消按钮文字的背景颜色
	 */
	public void setCanleTextBGColor(int color) { 
		// Unlike the two methods above, this takes a packed ARGB color value rather than a
		// resource id.
		mCanle.setBackgroundColor(color);
	}
	
	/**
	 * 子布局的
	 */
	public void setShowLinearLayout(View view){
		// Each call appends another child after the existing ones; nothing is removed first.
		mLinearLayout.addView(view);
	}
	
	public void setLinearLayout(View view){ 
		mLinearLayout.addView(view);
	}
	
	public void setLinearLayout(View view, ViewGroup.LayoutParams params){ 
		mLinearLayout.addView(view , params);
	}
	
	public void setLinearLayout(View view, int width , int height){ 
		// width and height are pixels or the MATCH_PARENT and WRAP_CONTENT constants, applied to
		// default layout params.
		mLinearLayout.addView(view , width ,  height);	
	}
	
	/**
	 * index is the child position to insert at; -1 appends, as in ViewGroup.addView.
	 */
	public void setLinearLayout(View view , int index, ViewGroup.LayoutParams params){ 
		mLinearLayout.addView(view,  index, params);
	}
	
	public void setLinearLayoutParams(int width , int height ) { 
		// Builds fresh LinearLayout params, replacing the layout's current ones along with any
		// margins or weight they held.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,  height);
		mLinearLayout.setLayoutParams(params);		
	}
	
	public void setScrollViewParams(int width , int height ) { 
		if(mScrollView == null) {
			return;
		}
		// Same replacement for the optional scroll view; skipped when it is absent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,  height);
		mScrollView.setLayoutParams(params);
	}
	
	public void setLinearLayoutPadding(int left, int top, int right, int bottom) { 
		// Values are in pixels, as View.setPadding takes them.
		mLinearLayout.setPadding(left ,top, right, bottom);
	}
		
	private View.OnClickListener mCancelClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// dismiss closes the dialog without reporting a cancel to any cancel listener.
			dismiss();
		}
	};
}
