/*
 * An editable one-line text dialog on top of BaseCommonDialog. init() inflates a layout that holds
 * one EditText and places it in the base dialog's linear container. After that the text can be
 * read or filled in. init() must run before getTextView or setTextView, because both use the
 * EditText it finds.
 */
package com.fenrelia.platform.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.ResourceUtils;


public class PersonalSignDialog extends BaseCommonDialog {

    /** The m context. */
    protected Context mContext;

    protected EditText mTextView;

    public PersonalSignDialog(Context context) {
        this(context, 0);
    }

    public PersonalSignDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params of the XML root are not applied at
        // this point.
        View view = inflater.inflate(ResourceUtils.getLayoutId(mContext,
                "library_personal_sign_dialog_item"), null);
        mTextView = (EditText) view.findViewById(ResourceUtils.getViewId(mContext,
                "library_personal_sign_dialog_txt"));
        setLinearLayout(view);
    }

    public String getTextView() {
        // Leading and trailing whitespace is trimmed, so input made only of spaces comes back as
        // an empty string.
        return mTextView.getText().toString().trim();
    }

    public void setTextView(String txt) {
        mTextView.setText(txt);
        // Selects all on focus and then only schedules the keyboard request; the cursor move below
        // runs before that request does.
        mTextView.setSelectAllOnFocus(true);
        showSoftInput(mTextView, mContext);
        // The cursor goes to the end of the text.
        mTextView.setSelection(mTextView.getText().length());
    }

    /**
     * Asks for the soft keyboard 200 ms later, on the UI thread.
     */
    public void showSoftInput(final TextView mTextView, Context context) {
        // 延时200毫秒
        mTextView.postDelayed(new Runnable() {
            // 任务内容
            @Override
            public void run() {
                // Posted through the view's message queue, so it runs on the UI thread 200 ms
                // after setTextView; the input service comes from the view's own context.
                InputMethodManager inputManager = (InputMethodManager) mTextView
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mTextView, 0);
            }
        }, 200L);
    }

}
