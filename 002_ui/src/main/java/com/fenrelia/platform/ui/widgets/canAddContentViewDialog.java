/*
 * A dialog with a title, a close icon, confirm and cancel buttons, and an empty container that
 * callers fill with their own views. The constructor removes the title bar, makes the window
 * background transparent and sets the layout. onContentChanged then binds the views, and both
 * cancel and the close icon dismiss the dialog. addContentView shows the container and appends a
 * view, while removeAllContentView empties the container and hides it.
 */
package com.fenrelia.platform.ui.widgets;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.ResourceUtils;

public class canAddContentViewDialog extends com.fenrelia.framework.common.base.BaseDialog {
    
    private Activity activity;
    
    private Button btnSure;
    private Button btnCancel;
    private TextView tvTitle;

    private ImageButton imageButtonDismiss;

    private LinearLayout layoutContent;
    
    public canAddContentViewDialog(Activity activity, int theme) {
        super(activity, theme);
        
        // Has to run before setContentView in initView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Assigned before initView because onContentChanged resolves each view id through
        // activity.
        this.activity = activity;
        initView();
    }
    
    public canAddContentViewDialog(Activity activity) {
        this(activity, 0);
    }
    
    private void initView() {
        int id = ResourceUtils.getLayoutId(activity, "library_can_add_content_view_dialog");
        setContentView(id);
    }
    
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // setCommonTitle works even if the layout has no title view; the other setters rely on
        // their views having been found here.
        tvTitle = (TextView) findViewById(ResourceUtils.getViewId(activity, "library_common_dialog_title"));
        imageButtonDismiss = (ImageButton) findViewById(ResourceUtils.getViewId(activity, "library_common_dialog_button"));
        layoutContent = (LinearLayout) findViewById(ResourceUtils.getViewId(activity, "library_layout_content"));
        btnSure = (Button) findViewById(ResourceUtils.getViewId(activity, "library_btn_sure"));
        btnCancel = (Button) findViewById(ResourceUtils.getViewId(activity, "library_btn_cancel"));
        btnCancel.setOnClickListener(mCancelClickListener);
        imageButtonDismiss.setOnClickListener(mCancelClickListener);
    }

    /**
     * Null is ignored. Views are appended in call order, and adding a view that already has a
     * parent makes addView throw.
     */
    public void addContentView(View view){
        if(view != null){
            layoutContent.setVisibility(View.VISIBLE);
            layoutContent.addView(view);
        }
    }

    /**
     * Hides the container as well as clearing it, so the next addContentView shows it again.
     */
    public void removeAllContentView(){
        layoutContent.setVisibility(View.GONE);
        layoutContent.removeAllViews();
    }

    public void setCommonTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setCommonTitle(int strResId) {
        if (tvTitle != null) {
            tvTitle.setText(strResId);
        }
    }
    
    /**
     * Shared by the cancel button and the close icon; setCancelClickListener replaces only the
     * cancel button's listener, so the close icon still dismisses.
     */
    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    
    /**
     * The confirm button has no default action; the listener given here decides whether the dialog
     * is dismissed.
     */
    public void setSureClickListener(View.OnClickListener listener) {
        btnSure.setOnClickListener(listener);
    }
    
    public void setCancelClickListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }
    
    public void setCancelText(String str) {
        btnCancel.setText(str);
    }
    
    public void setSureBtnText(String str) {
        btnSure.setText(str);
    }
}
