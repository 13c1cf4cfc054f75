/*
 * A single-message dialog on top of BaseCommonDialog: it hides the base layout's extra controls
 * and keeps only a scrollable message area and one confirm button.
 */
package com.fenrelia.platform.ui.widgets;

import android.content.Context;
import android.view.Window;

public class MessageDialog extends BaseCommonDialog {

    /** The m context. */
    private Context mContext;

    public MessageDialog(Context context) {
        this(context, 0);
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        // A window feature has to be requested before content is set, so this call stays in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        setActivateAccountText("我知道了");
        setHidemChangerAccount(true);
        setHidemCanle(true);
        setHidemTxtTwo(true);
        setHidemScrollView(false);
    }

    public void setMessage(String msg) {
        setmTxtFourText(msg);
    }

    public void setLayoutParams(int w, int h) {
        setScrollViewParams(w, h);
    }
}
