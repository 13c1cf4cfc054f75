/*
 * Builds a vertical, centred loading indicator: an image whose background is a looping frame
 * animation, with a line of text below it. The constructor assembles the frames and both child
 * views. setVisibility then starts the animation when the view is made visible and stops it
 * otherwise, so callers drive the spinner only through visibility calls.
 */
package com.fenrelia.platform.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.ResourceUtils;

public class LoadingView extends LinearLayout {

    private ImageView mImage;
    private TextView mText;
    private AnimationDrawable mDrawables;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        mImage = new ImageView(context);
        mText = new TextView(context);

        mDrawables = new AnimationDrawable();
        // Not one-shot, so after the last frame it returns to the first and keeps cycling until
        // stop() is called.
        mDrawables.setOneShot(false);
        mImage.setBackgroundDrawable(mDrawables);

        initDrawable(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The same params object is passed to both children, so the image and the text each get a
        // 10-pixel top margin.
        lp.topMargin = 10;

        addView(mImage, lp);
        addView(mText, lp);
    }

    /**
     * Adds 17 frames, looked up by name with the suffix 0 through 16, each held for 100 ms, so one
     * full loop lasts 1700 ms.
     */
    private void initDrawable(Context context) {
        Resources res = context.getResources();
        for (int i = 0; i < 17; i++) {
            int id = ResourceUtils.getDrawableId(context, "library_circle_loading" + i);
            mDrawables.addFrame(res.getDrawable(id), 100);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both stop the animation; only VISIBLE starts it.
        if (visibility == View.VISIBLE) {
            mDrawables.start();
        } else {
            mDrawables.stop();
        }
    }

    public void setText(String text) {
        this.mText.setText(text);
    }
}
