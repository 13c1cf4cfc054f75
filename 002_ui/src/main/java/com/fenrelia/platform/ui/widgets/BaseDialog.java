/*
 * Titleless dialog base that requires its layout to hold OK and Cancel buttons, binds them when
 * content is set, and offers setters for their listeners, labels and visibility; Cancel dismisses
 * by default.
 */
package com.fenrelia.platform.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenrelia.platform.ui.utils.ResourceUtils;

/**
 * 
 * 底层对话框
 */
public class BaseDialog extends Dialog
{
	private Button mOK = null;
	private Button mCancel = null;
	
	protected Context mContext = null;
	
	public BaseDialog(Context context)
	{
		this(context, 0);
	}
	
	public BaseDialog(Context context, int theme)
	{
		super(context, theme);
		this.mContext = context;
		// Placed in the constructor so it precedes setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}	
	
	@Override
	public void onContentChanged() {
		// Both buttons are mandatory: a layout lacking either throws RuntimeException, and
		// subclasses such as AllUserDialog call super before using them.
		super.onContentChanged();
		
		mOK = (Button) findViewById(ResourceUtils.getViewId(mContext,
				"library_common_dialog_btn_ok"));
		if(mOK == null)
		{
			throw new RuntimeException("Your content must have a ImageButton whose id attribute is " +
										"'R.id.library_common_dialog_btn_ok'");
		}
		
		mCancel = (Button) findViewById(ResourceUtils.getViewId(mContext,
				"library_common_dialog_btn_cancel"));
		
		if(mCancel == null)
		{
			throw new RuntimeException("Your content must have a ImageButton whose id attribute is " +
										"'R.id.library_common_dialog_btn_cancel'");
		}
		
		// Only Cancel gets a default listener; OK does nothing until setOKClickListener is called.
		mCancel.setOnClickListener(mCancelClickListener);
	}
	
	/**
	 * Must follow setContentView, because mOK is only set in onContentChanged.
	 */
	public void setOKClickListener(View.OnClickListener listener)
	{
		this.mOK.setOnClickListener(listener);
	}
	
	public void setCancelClickListener(View.OnClickListener listener)
	{
		this.mCancel.setOnClickListener(listener);
	}	
	
	public void setCancelText(String charSequence)
	{
		this.mCancel.setText(charSequence);
	}
	
	public void setOKBtnText(String charSequence)
	{
		this.mOK.setText(charSequence);
	}
	
	public void setOKBtnVisibility(boolean visibility)
	{
		// false uses GONE, so the hidden button takes no space.
		this.mOK.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	public void setCancelBtnVisibility(boolean visibility)
	{
		this.mCancel.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
		
	private View.OnClickListener mCancelClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dismiss();
		}
	};
}
