/*
 * Shows a head-photo dialog. init() inflates the layout, keeps its background container and image
 * view, and installs the layout through setLinearLayout. The two setters then change the
 * background drawable and the shown bitmap. init() must run before either setter, because both
 * view fields stay null until it does.
 */
package com.fenrelia.platform.ui.usercenter.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.BaseCommonDialog;

public class PersonalModiyheadPhotoDialog extends BaseCommonDialog{

	protected Context mContext;
	protected ImageView mHeadImageView;
	protected LinearLayout mLinearLayoutBackground;

	public PersonalModiyheadPhotoDialog(Context context) {
		// Theme 0 is passed to BaseCommonDialog.
		this(context, 0);
	}

	public PersonalModiyheadPhotoDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				ResourceUtils.getLayoutId(mContext,
						"library_modiy_head_photo_dialog_item"),
				null);
		mLinearLayoutBackground = (LinearLayout) view
				.findViewById(ResourceUtils.getViewId(mContext,
						"library_selected_charge_by_mobile_background"));
		mHeadImageView= (ImageView) view.findViewById(ResourceUtils.getViewId(
				mContext, "library_selected_charge_by_mobile_card_button_one"));
		setLinearLayout(view);
	}
	
	public void linearLayoutBackground(Drawable d){
		// Replaces the whole background of the container found in init().
		mLinearLayoutBackground.setBackgroundDrawable(d);
	}
	public void headImage(Bitmap bm){
		mHeadImageView.setImageBitmap(bm);
	}
}
