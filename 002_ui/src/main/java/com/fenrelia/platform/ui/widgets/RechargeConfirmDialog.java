/*
 * A two-button confirm dialog with a message line. The constructor removes the title bar, makes
 * the window background transparent and sets the layout. Setting the layout triggers
 * onContentChanged, which binds the OK, cancel and message views and gives both buttons default
 * labels. Cancel dismisses until setCancelClickListener replaces it, and OK does nothing until
 * setOKClickListener is called. Because the views are bound during construction, each setter can
 * be used right after the dialog is created.
 */
package com.fenrelia.platform.ui.widgets;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.ResourceUtils;

public class RechargeConfirmDialog extends com.fenrelia.framework.common.base.BaseDialog {
    
    protected Activity activity;
    
    private Button btnOk;
    private Button btnCancel;
    private TextView tvMessage;
    
    public RechargeConfirmDialog(Activity activity, int theme) {
        super(activity, theme);
        
        // Removing the title bar has to come before setContentView in initView, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Assigned before initView because onContentChanged uses activity to resolve view ids.
        this.activity = activity;
        initView();
    }
    
    public RechargeConfirmDialog(Activity activity) {
        this(activity, 0);
    }
    
    private void initView() {
        // The layout is resolved by name at run time, and it must contain the OK and cancel
        // buttons or onContentChanged throws.
        int id = ResourceUtils.getLayoutId(activity, "library_confirm_dialog");
        setContentView(id);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        btnOk = (Button) findViewById(ResourceUtils.getViewId(activity, "library_common_dialog_btn_ok"));
        // Fails at construction with a RuntimeException instead of returning a dialog whose
        // setters would later reach a null button.
        if (null == btnOk) {
            throw new RuntimeException("Your content must have a ImageButton whose id attribute " +
                    "is 'R.id.library_common_dialog_btn_ok'");
        }
        
        btnCancel = (Button) findViewById(ResourceUtils.getViewId(activity, "library_common_dialog_btn_cancel"));
        if (null == btnCancel) {
            throw new RuntimeException("Your content must have a ImageButton whose id attribute " +
                    "is 'R.id.library_common_dialog_btn_cancel'");
        }
        btnCancel.setOnClickListener(mCancelClickListener);
        tvMessage = (TextView) findViewById(ResourceUtils.getViewId(activity, "library_dialog_message_tv"));
        
        setOKBtnText("确定");
        setCancelText("取消");
    }
    
    /**
     * Field initialisers run before the constructor body, so this listener is already set when
     * initView triggers onContentChanged.
     */
    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    
    /**
     * Replaces the listener; the OK button does not dismiss by itself, so the listener has to call
     * dismiss when that is wanted.
     */
    public void setOKClickListener(View.OnClickListener listener) {
        btnOk.setOnClickListener(listener);
    }
    
    /**
     * Replaces the default dismiss behaviour of the cancel button.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }
    
    public void setCancelText(String str) {
        btnCancel.setText(str);
    }
    
    public void setOKBtnText(String str) {
        btnOk.setText(str);
    }
    
    public void setOKBtnVisibility(int visibility) {
        btnOk.setVisibility(visibility);
    }
    
    public void setCancelBtnVisibility(int visibility) {
        btnCancel.setVisibility(visibility);
    }
    
    public void setMessage(String message) {
        tvMessage.setText(message);
    }
    
    public void setMessage(int resid) {
        tvMessage.setText(resid);
    }
    
    public void setTextGravity(int gravity) {
        tvMessage.setGravity(gravity);
    }
}
