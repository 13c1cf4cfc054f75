/*
 * Builds the panel that ToolBar opens: it inflates its layout into itself and wires icons for the
 * user center, app center, score center and forum. Each icon click first asks the owning ToolBar
 * to hide the panel with animation, then opens the matching screen through KYPlatform. Statistics
 * are recorded for the user and app centers. The forum opens only for a registered user; anyone
 * else is sent to phone registration. The game center block is hidden by the same config check
 * ToolBar uses for its fallback width.
 */
package com.fenrelia.platform.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.diagnostics.StatisticsTaskLauncher;
import com.fenrelia.platform.ui.usercenter.activity.RegisterByPhoneActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;

public class ToolBarCustomView extends LinearLayout implements View.OnClickListener {

    private ImageView userCenterIcon;
    private ImageView gameCenterIcon;
    private ImageView scoreCenterIcon;
    private ImageView gameForumIcon;
    private TextView userCenterText;
    private TextView gameCenterText;
    private TextView gameForumText;

    private TextView gameCenterLabel;

    private ToolBar toolBar;
    
    private Context context;
    private LinearLayout mGameCenterLayout;
    
    public ToolBarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The stored context is cast to Activity in onClick, so these entries throw
        // ClassCastException unless it is an Activity.
        this.context = context;

        int layoutId = ResourceUtils.getLayoutId(context, "library_toolbar_customview");
        // Inflating with this as parent makes the layout root child 0, which ToolBar uses as the
        // animation container.
        LayoutInflater.from(context).inflate(layoutId, this);
        initViews();
    }

    public ToolBarCustomView(Context context) {
        super(context);
        
        this.context = context;
        
        int layoutId = ResourceUtils.getLayoutId(context, "library_toolbar_customview");
        LayoutInflater.from(context).inflate(layoutId, this);
        initViews();
    }

    private void initViews() {
        userCenterText = (TextView) findViewById(ResourceUtils.getId(context,"library_tv_user_center"));
        gameCenterText = (TextView) findViewById(ResourceUtils.getId(context,"library_tv_game_center"));

        gameCenterLabel = (TextView) findViewById(ResourceUtils.getId(context,"library_tv_game_center"));

        gameForumText = (TextView) findViewById(ResourceUtils.getId(context,"library_tv_game_forum"));
        
        userCenterIcon = (ImageView) findViewById(ResourceUtils.getId(context,"library_img_user_center"));
        gameCenterIcon = (ImageView) findViewById(ResourceUtils.getId(context,"library_img_game_center"));
        scoreCenterIcon = (ImageView) findViewById(ResourceUtils.getId(context,"library_iv_score_center"));

        gameForumIcon = (ImageView) findViewById(ResourceUtils.getId(context,"library_iv_game_forum"));

        mGameCenterLayout = (LinearLayout)findViewById(ResourceUtils.getId(context, "library_game_center_layout"));

        bindClickListeners();

        // Mirrors ToolBar's two-button fallback width when this check is true.
        if (ConfigManager.getInstance().needHideGameCenter()) {
            mGameCenterLayout.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        userCenterIcon.setOnClickListener(this);
        gameCenterIcon.setOnClickListener(this);
        scoreCenterIcon.setOnClickListener(this);
        gameForumIcon.setOnClickListener(this);
    }

    /*
     * 进入个人、游戏、积分、论坛中心
     */
    @Override
    public void onClick(View v) {
        // toolBar is set only through setToolBar, which ToolBar.createCustomView calls. Without it
        // the panel stays open after a click.
        if (toolBar != null) {
            toolBar.setCustomViewVisibility(View.GONE, true);
        }
        
        if (v == userCenterIcon) {
            KYPlatform.enterUserCenter((Activity) context);

            StatisticsTaskLauncher.onEnterUserCenter(context);
        } else if (v == gameCenterIcon) {
            KYPlatform.enterAppCenter((Activity) context);

            StatisticsTaskLauncher.onEnterAppCenter(context);
        } else if (v == scoreCenterIcon) {
            KYPlatform.enterScoreCenter((Activity) context);
        } else if (v == gameForumIcon) {
            User user = UserManager.getInstance().getCurrentUserInternal();
            // A null or unregistered user gets RegisterByPhoneActivity instead, with from_key set
            // to FROM_FORUM.
            if (user != null && user.isRegistered()) {
                KYPlatform.enterGameForum((Activity) context);
            } else {
                Intent intent = new Intent(getContext(),RegisterByPhoneActivity.class);
                intent.putExtra("from_key", BaseCommonTitleFragmentActivity.FROM_FORUM);
                getContext().startActivity(intent);
            }
        }
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

}
