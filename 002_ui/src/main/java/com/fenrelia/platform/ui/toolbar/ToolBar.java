/*
 * Shows two floating windows over the app through WindowManager: a small draggable indicator icon,
 * and a panel (by default a ToolBarCustomView) that opens beside it. The constructor builds the
 * layout params and both views. Each view's pre-draw listener measures the view once. Then
 * updatePosition places the indicator from the place constant, and syncCustomViewParams puts the
 * panel on the indicator's inward side. Dragging moves the indicator window and snaps it to the
 * nearer side edge on release, while a tap toggles the panel with a scale and fade animation.
 * attachedViews records which views are added, so show(), hide() and recycle() add, update or
 * remove each window in a matching state.
 */
package com.fenrelia.platform.ui.toolbar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrelia.platform.core.internal.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class ToolBar {
    private Context context;
    private View indicatorView;
    private View customView;
    private View customViewContainer;
    private WindowManager windowManager;
    private WindowManager.LayoutParams indicatorParams;
    private WindowManager.LayoutParams customViewParams;
    /**
     * Shared screen size, filled in initWindowParams and refreshed in switchScreenOrientation;
     * every edge position and snap threshold is computed from its pixel width and height.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Views currently added to windowManager; checked before each addView, updateViewLayout and
     * removeView call, and emptied by show().
     */
    private List<View> attachedViews = new ArrayList<View>();
    private int bgIndicatorNormal;
    private int bgIndicatorSpread;
    /**
     * True until the indicator's first pre-draw pass has measured it; setIndicatorView sets it
     * again so the next pass re-measures.
     */
    private boolean indicatorPendingLayout = true;
    private boolean customViewPendingLayout = true;

    private int indicatorHeight, indicatorWidth;
    private int customViewHeight, customViewWidth;
    
    /**
     * Starts at 0, so the first switchScreenOrientation call always repositions; afterwards 2
     * means width <= height and 1 means wider than tall.
     */
    private int orientation;
    private int touchSlop;
    
    /**
     * One of the six constants below; each re-placement (measurement, orientation change) starts
     * again from this spot, not from where the user dragged the indicator.
     */
    private int place;
    /**
     * 位置常量
     */
    public static final int LEFT_TOP = 1;
    public static final int LEFT_MID = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_TOP = 4;
    public static final int RIGHT_MID = 5;
    public static final int RIGHT_BOTTOM = 6;
    
    /**
     * Edge of the default square indicator in dp, also used as the width when the measured width
     * is 0.
     */
    private final int INDICATOR_SIZE_DP = 50;

    /**
     * @param mContext
     *            context
     * @param toolBarPlace
     *            默认的位置
     */
    public ToolBar(Context mContext, int toolBarPlace) {
        this.context = mContext;
        this.place = toolBarPlace;
        // Order matters: the backgrounds must be loaded before createIndicatorView applies
        // bgIndicatorSpread, and windowManager must exist before both create methods read display
        // metrics.
        loadBgResources();
        initWindowParams();
        createIndicatorView();
        createCustomView();
    }
    
    private void loadBgResources() {
        bgIndicatorNormal = getDrawableId("library_bg_toolbar_indicator_normal");
        bgIndicatorSpread = getDrawableId("library_bg_toolbar_indicator_spread");
    }
    
    private int getDrawableId(String resName) {
        // getIdentifier returns 0 when the app package has no drawable with that name.
        return context.getResources().getIdentifier(
                resName, "drawable", context.getPackageName());
    }

    private void initWindowParams() {
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // 取得手机屏幕分辨率
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Converts 5 dp to pixels; at density 2.0 this is 10 px, and moves below it on both axes
        // still count as a tap.
        touchSlop = (int) (5 * displayMetrics.density);

        indicatorParams = new WindowManager.LayoutParams();
        indicatorParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // FLAG_NOT_TOUCH_MODAL lets touches outside this small window reach the windows behind it,
        // and FLAG_NOT_FOCUSABLE leaves key input with the underlying activity.
        indicatorParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        indicatorParams.alpha = 1.0f;
        indicatorParams.height = LayoutParams.WRAP_CONTENT;
        indicatorParams.width = LayoutParams.WRAP_CONTENT;
        // LEFT | TOP gravity makes x and y plain pixel offsets from the screen's top-left corner,
        // which all the position arithmetic below assumes.
        indicatorParams.gravity = Gravity.LEFT | Gravity.TOP;
        indicatorParams.format = PixelFormat.TRANSPARENT;

        // 初始化 customViewParams
        customViewParams = new WindowManager.LayoutParams();
        // Same settings as the indicator window; x and y are filled later by syncCustomViewParams.
        customViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        customViewParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        customViewParams.alpha = 1.0f;
        customViewParams.height = LayoutParams.WRAP_CONTENT;
        customViewParams.width = LayoutParams.WRAP_CONTENT;
        customViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        customViewParams.format = PixelFormat.TRANSPARENT;
    }
    
    /**
     * 根据位置参数更新 indicator View 与 custom View 的位置
     * @param toolBarPlace
     */
    private void updatePosition(int toolBarPlace) {

        // Example at 1080x1920 with a 100x100 indicator: LEFT_MID gives (0, 910), RIGHT_BOTTOM
        // gives (980, 1820). Before measurement the sizes are 0, so the spots are the raw screen
        // edges. An unknown value shows a short toast and leaves the old x and y unchanged.
        switch (toolBarPlace) {
        // 放置在左边
            case LEFT_TOP:
                indicatorParams.x = 0;
                indicatorParams.y = 0;
                break;
            case LEFT_MID:
                indicatorParams.x = 0;
                indicatorParams.y = (displayMetrics.heightPixels - indicatorHeight) / 2;
                break;
            case LEFT_BOTTOM:
                indicatorParams.x = 0;
                indicatorParams.y = displayMetrics.heightPixels - indicatorHeight;
                break;
            // 放置在右边
            case RIGHT_TOP:
                indicatorParams.x = displayMetrics.widthPixels - indicatorWidth;
                indicatorParams.y = 0;
                break;
            case RIGHT_MID:
                indicatorParams.x = displayMetrics.widthPixels - indicatorWidth;
                indicatorParams.y = (displayMetrics.heightPixels - indicatorHeight) / 2;
                break;
            case RIGHT_BOTTOM:
                indicatorParams.x = displayMetrics.widthPixels - indicatorWidth;
                indicatorParams.y = displayMetrics.heightPixels - indicatorHeight;
                break;
            default:
                Toast.makeText(context, "请传入正确的位置参数！", Toast.LENGTH_SHORT).show();
                break;
        }
        
        // The panel is re-placed after every indicator change, including the unknown-value case.
        syncCustomViewParams();
    }
    
    /**
     * 根据 indicatorParams 同步 customViewParams
     */
    private void syncCustomViewParams() {
        // The panel goes on whichever side faces the screen centre. With width 1080 and
        // indicatorWidth 100 the threshold is 490. Indicator x=0 puts the panel at x=100, just
        // right of the icon. Indicator x=980 with a 390 px panel gives x=590, so the panel's right
        // edge meets the icon's left edge.
        if (indicatorParams.x < (displayMetrics.widthPixels - indicatorWidth) / 2)
            customViewParams.x = indicatorParams.x + indicatorWidth;
        else
            customViewParams.x = indicatorParams.x - customViewWidth;
        
        customViewParams.y = indicatorParams.y;
    }

    // indicator 的 onTouch 事件
    private OnTouchListener touchListener = new OnTouchListener() {
        // downX/downY are the finger's offset inside the indicator. Subtracting them from the raw
        // screen position keeps the grabbed point under the finger while dragging.
        private int downX;
        private int downY;
        private int rawDownX;
        private int rawDownY;
        // Carries over from ACTION_MOVE to ACTION_UP and decides whether the release is a tap or
        // the end of a drag.
        private boolean isDragging = false;

        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    rawDownX = (int) event.getRawX();
                    rawDownY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // 滑动距离少于 touchSlop ，被解释为点击事件，忽略该 ACTION_MOVE 事件
                    if (Math.abs(event.getRawX() - rawDownX) < touchSlop
                            && Math.abs(event.getRawY() - rawDownY) < touchSlop)
                        return true;
                    
                    // The indicator moves only while the panel is hidden. A drag with the panel
                    // open still sets isDragging, so the release snaps in place instead of
                    // toggling the panel.
                    if (customView.getVisibility() != View.VISIBLE) {
                        // 移动view跟随手指移动
                        indicatorParams.x = (int) (event.getRawX() - downX);
                        indicatorParams.y = (int) (event.getRawY() - downY);
                        updateOrAddView(indicatorView, indicatorParams);
                    }
                    
                    isDragging = true; // 进入拖动状态
                    
                    break;
                case MotionEvent.ACTION_UP:
                    // 倘若不在拖动状态，说明是点击事件，则需要展开或隐藏 custom view
                    if (!isDragging) {
                        
                        if (customView.getVisibility() == View.VISIBLE) {
                            setCustomViewVisibility(View.GONE, true);
                        } else {
                            setCustomViewVisibility(View.VISIBLE, true);
                        }
                        
                        break;
                    }
                    
                    // ACTION_UP时，根据实际的情况，调整位置表现
                    if (displayMetrics != null) {
                        // Snaps to the nearer side edge. With width 1080 and indicatorWidth 100
                        // the threshold is 490: releasing at x=600 snaps to 980 and x=300 snaps to
                        // 0. The y position is kept.
                        int thresholdX = (displayMetrics.widthPixels - indicatorWidth) / 2;
                        if (Math.abs(indicatorParams.x) >= thresholdX) {
                            indicatorParams.x = displayMetrics.widthPixels - indicatorWidth;
                        } else if (Math.abs(indicatorParams.x) < thresholdX) {
                            indicatorParams.x = 0;
                        }
                        
                        syncCustomViewParams();
                        
                        // 更新图标位置
                        updateOrAddView(indicatorView, indicatorParams);
                        // 更新 custom view 位置
                        updateOrAddView(customView, customViewParams);
                    }

                    // Reset so the next touch sequence starts as a possible tap.
                    isDragging = false;
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the full gesture, through ACTION_UP, coming to this
            // listener.
            return true;
        }
    };

    /**
     * 创建 indicator View
     * @return 
     */
    private View createIndicatorView() {
        // A default ImageView is built only when no indicator was set through setIndicatorView. At
        // density 3.0 it is a 150 px square.
        if (indicatorView == null) {
            DisplayMetrics metric = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metric);
            
            int indicatorSizePx = (int) (INDICATOR_SIZE_DP * metric.density);
            
            ImageView imageView = new ImageView(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(indicatorSizePx, indicatorSizePx); 
            imageView.setLayoutParams(lp);
            // Starts with the spread background because the panel is initially visible.
            imageView.setBackgroundResource(bgIndicatorSpread);
            indicatorView = imageView;
        }
        
        indicatorView.setOnTouchListener(touchListener);

        ViewTreeObserver viewTreeObserver = indicatorView.getViewTreeObserver();
        // Pre-draw fires once the view is attached (after show()) and laid out.
        // indicatorPendingLayout limits the measuring to one pass, and returning true lets the
        // frame draw.
        viewTreeObserver.addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
            	// After recycle() clears indicatorView, returning false cancels that draw pass.
            	if (indicatorView == null)
            		return false;
            	
                if (indicatorPendingLayout) {
                    indicatorPendingLayout = false;
                
                    indicatorHeight = indicatorView.getHeight();
                    indicatorWidth = indicatorView.getWidth();
                    
                    // Only width gets a fallback; a zero height stays 0 and mid/bottom positions
                    // use it as is.
                    if (indicatorWidth == 0) {
                        DisplayMetrics metric = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(metric);
                        
                        indicatorWidth = (int) (INDICATOR_SIZE_DP * metric.density);
                    }
                    
                    // Both pre-draw listeners reposition and refresh both windows, so whichever
                    // measures last places them with both sizes known.
                    updatePosition(place); // Update the position after the size is known
                    
                    // Refresh the UI
                    updateOrAddView(indicatorView, indicatorParams);
                    updateOrAddView(customView, customViewParams);
                }

                return true;
            }
        });
        
        return indicatorView;
    }
    
    /**
     * 创建 custom View
     * @return 
     */
    private View createCustomView() {
        if (customView == null) {
            ToolBarCustomView customView = new ToolBarCustomView(context);
            customView.setToolBar(this);
            this.customView = customView;
            
            // The inflated layout root is child 0. Only when that child is a ViewGroup does it
            // become customViewContainer, the target of the toggle animations. Otherwise toggles
            // happen without animation.
            if (this.customView instanceof ViewGroup) {
                try {
                    View child = ((ViewGroup) this.customView).getChildAt(0);
                    if (child instanceof ViewGroup) {
                        customViewContainer = child;
                    }
                } catch (Exception e) {
                }
            }
        }

        ViewTreeObserver viewTreeObserver = customView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (customView == null)
                    return false;

                if (customViewPendingLayout) {
                    customViewPendingLayout = false;

                    customViewHeight = customView.getHeight();
                    customViewWidth = customView.getWidth();

                    // Fallback width is 65 dp per visible button: two when the game center is
                    // hidden (as ToolBarCustomView does), three otherwise. At density 2.0 that is
                    // 260 or 390 px.
                    if (customViewWidth == 0) {
                        DisplayMetrics metric = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(metric);

                        if (ConfigManager.getInstance().needHideGameCenter()) {
                            customViewWidth = (int) (65 * 2 * metric.density);
                        } else {
                            customViewWidth = (int) (65 * 3 * metric.density);
                        }
                    }

                    updatePosition(place); // Update the position after the size is known

                    // Refresh the UI
                    updateOrAddView(indicatorView, indicatorParams);
                    updateOrAddView(customView, customViewParams);
                }

                return true;
            }
        });
        
        return customView;
    }

    /**
     * 当屏幕方向发生变化时，重新计算 view 的位置
     */
    public void switchScreenOrientation() {
        // Re-reads metrics into the shared displayMetrics. The stored orientation makes a repeat
        // call with the same screen shape return without moving anything.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        if (displayMetrics.widthPixels <= displayMetrics.heightPixels) {
            if (orientation == 2) // 此前已经是竖屏
                return;
            
            orientation = 2;
        } else {
            if (orientation == 1) // 此前已经是横屏
                return;
            
            orientation = 1;
        }
        // Returns the indicator to its configured place, dropping any dragged position.
        updatePosition(place);
    }
    
    /**
     * 将 View 添加到 WindowManager 中去
     * WindowManager.addView() 禁止被多次调用，因此使用 attachedViews 记录已经被添加的 view。
     * 
     * @param floatView
     * @param floatParams
     */
    private void addViewToWindow(View floatView, WindowManager.LayoutParams floatParams) {
        try {
            // The attachedViews check guards against adding the same view twice. Failures are
            // printed and swallowed.
            if (!attachedViews.contains(floatView)) {
                attachedViews.add(floatView);
                windowManager.addView(floatView, floatParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新 View 的位置信息
     * 
     * @param existingView
     * @param params
     */
    private void updateOrAddView(View existingView, WindowManager.LayoutParams params) {
        try {
            // Single path for position changes: a view not yet recorded is added with these params
            // instead of updated.
            if (attachedViews.contains(existingView)) {
                windowManager.updateViewLayout(existingView, params);
            } else {
                addViewToWindow(existingView, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从 WindowManager 中移除 View
     * WindowManager.removeView() 禁止被多次调用，因此使用 attachedViews 记录已经被添加的 view。
     *
     * @param floatView
     */
    private void removeViewFromWindow(View floatView) {
        try {
            // Views that are not recorded are ignored, so calling hide() twice does nothing the
            // second time.
            if (attachedViews.contains(floatView)) {
                attachedViews.remove(floatView);
                windowManager.removeView(floatView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private AnimationSet createToggleAnimation(int visibility, boolean isLeft) {
        // Pivot x of 0 is the panel's left edge (indicator on the left) and 1 its right edge, with
        // pivot y at the vertical centre. The panel therefore grows out of, and shrinks back into,
        // the side next to the icon.
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa;
        AlphaAnimation alphaAnimation;
        
        if (visibility == View.VISIBLE) {
            alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            if (isLeft) {
                sa = new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                sa = new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            
            // Showing uses a 150 ms overshoot. Hiding uses a 250 ms anticipate plus
            // animationListener, because the panel must stay visible while it shrinks and is set
            // to GONE only when the animation ends.
            as.setInterpolator(new OvershootInterpolator());
            as.setDuration(150);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
            if (isLeft) {
                sa = new ScaleAnimation(1f, 0f, 1f, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                sa = new ScaleAnimation(1f, 0f, 1f, 0f,
                        Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            
            as.setInterpolator(new AnticipateInterpolator());
            as.setDuration(250);
            as.setAnimationListener(animationListener);
        }

        as.addAnimation(sa);
        as.addAnimation(alphaAnimation);
        
        return as;
    }
    
    /**
     * One listener shared by every hide animation. Its onAnimationEnd hides the whole panel, not
     * just the animated container.
     */
    private AnimationListener animationListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            customView.setVisibility(View.GONE);
        }
    };
    
    /**
     * 根据 visibility 显示隐藏 custom view，不使用动画
     * @param visibility
     */
    public void setCustomViewVisibility(int visibility) {
        // Shows or hides the panel at once with no animation.
        setCustomViewVisibility(visibility, false);
    }

    /**
     * 根据 visibility 与 indicatorParams.x，显示隐藏 custom view
     * @param visibility
     * @param needAnimation
     */
    public void setCustomViewVisibility(int visibility, boolean needAnimation) {
        // The show branch also switches the indicator to its spread background and the hide branch
        // to its normal one. The animation side is chosen by indicatorParams.x == 0, so it grows
        // from the left only when the indicator sits exactly on the left edge.
        if (visibility == View.VISIBLE) {
            indicatorView.setBackgroundResource(bgIndicatorSpread);
            
            // 展示动画
            if (needAnimation && customViewContainer != null) {
                // Cancelling a running animation keeps quick repeated taps from stacking
                // animations. A cancelled hide animation sets GONE, so VISIBLE is set after it.
                if (customViewContainer.getAnimation() != null)
                    customViewContainer.getAnimation().cancel();
                
                customViewContainer.startAnimation(
                        createToggleAnimation(View.VISIBLE, indicatorParams.x == 0));
            }
            customView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setBackgroundResource(bgIndicatorNormal);
            if (needAnimation && customViewContainer != null) {
                if (customViewContainer.getAnimation() != null)
                    customViewContainer.getAnimation().cancel();
                
                customViewContainer.startAnimation(
                        createToggleAnimation(View.GONE, indicatorParams.x == 0));
            } else {
                // Without an animation the panel hides immediately; with one, GONE waits for
                // animationListener.
                customView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 展示 view
     */
    public void show() {
        // Clearing the record first makes both views go through addView. Their pre-draw listeners
        // then measure and position them.
        attachedViews.clear();
        addViewToWindow(indicatorView, indicatorParams);
        addViewToWindow(customView, customViewParams);
    }

    /**
     * 隐藏 view
     */
    public void hide() {
        // Removes only the windows; the views and their params are kept so show() can add them
        // again.
        removeViewFromWindow(indicatorView);
        removeViewFromWindow(customView);
    }

    /**
     * 释放 view 资源，该方法应该在不再使用该 view 的时候调用，例如在栈顶 activity 的 onDestroy() 方法里
     */
    public void recycle() {
        // The windowManager null check makes repeated calls do nothing after the first.
        if (windowManager != null) {
            removeViewFromWindow(customView);
            removeViewFromWindow(indicatorView);

            customView = null;
            indicatorView = null;
            windowManager = null;
        }
    }

    /**
     * 设置 indicator view
     * @param view
     */
    public void setIndicatorView(View view) {
        // Flags the new view for re-measuring in the pre-draw logic on its next layout pass.
        indicatorPendingLayout = true;
        indicatorView = view;
    }

    /**
     * 设置 view
     * @param view
     */
    public void setCustomView(View view) {
        customViewPendingLayout = true;
        customView = view;
    }
    
    /**
     * 设置背景图片ID。
     * 如果需要自定义ToolBar的背景图片，则需要调用本方法，设置背景图片ID
     * @param bgIndicatorNormal 没有展开时显示的图片
     * @param bgIndicatorSpread 展开时显示的图片
     */
    public void setBgResourceId(int bgIndicatorNormal, int bgIndicatorSpread) {
        // The new ids are applied at the next setCustomViewVisibility call.
        this.bgIndicatorNormal = bgIndicatorNormal;
        this.bgIndicatorSpread = bgIndicatorSpread;
    }
}
