/*
 * Shows a popup list of suggested user names inside a KGPopupWindow, each row with a text and a
 * button. The constructor inflates the content layout, and setupView then binds a close icon and
 * the list. The list's adapter reads directly from the caller's list. All row buttons share the
 * caller's click listener, and each carries its row position as a tag, so the listener can index
 * that same list to find the chosen name. Most popup hooks are empty; only the measuring step sets
 * a size, taken from the space below the anchor.
 */
package com.fenrelia.platform.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.ResourceUtils;

import java.util.ArrayList;

public class RecomendUsernamePopWindow extends KGPopupWindow {
		    private ArrayList<String> mRecommendUsernames = null;
			private Context mContext = null;
		    private LayoutInflater mInflater = null;
		    private ListView mPayRecommendUsernameList = null;
		    private ImageView mPayClosePopupWindow = null;
		    private View.OnClickListener mClickListener = null;
		    private RecommendUsernameAdapter mAdapter = null;
		    
			@SuppressWarnings("deprecation")
			public RecomendUsernamePopWindow(Activity context, ArrayList<String> recommendUsernames, View.OnClickListener onClickListener ) {
				super(context);
				mRecommendUsernames = recommendUsernames;
				mContext = context;                          //点击事件
				mClickListener = onClickListener;
				
				if (context instanceof Activity) {
					mInflater = context.getLayoutInflater();
				} else {
					mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				View v = mInflater.inflate(ResourceUtils.getLayoutId(mContext, "library_recommend_username_popwindow"), null);

				// The content view has to be set before setupView, since its findViewById calls
				// search that view.
				setContentView(v);
				setupView();
			}
			
			private void setupView() {
				mPayClosePopupWindow = (ImageView) findViewById(ResourceUtils.getViewId(mContext, "library_close_popup_window"));
				mPayClosePopupWindow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				mPayRecommendUsernameList = (ListView) findViewById(ResourceUtils.getViewId(mContext, "library_recommend_username_list"));
				mAdapter = new RecommendUsernameAdapter(mRecommendUsernames);
				// A cache colour hint of 0 is transparent, which keeps the list's background
				// visible while it scrolls.
				mPayRecommendUsernameList.setCacheColorHint(0);
				mPayRecommendUsernameList.setAdapter(mAdapter);
				mAdapter.notifyDataSetInvalidated();
			}

			@Override
			protected void populateActionItems(
					ArrayList<com.fenrelia.platform.ui.widgets.ActionItem> actionItems) {
			}

			@Override
			protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
				// Passes the distance from the anchor's top edge to the bottom of the screen; for
				// example, a 1920-pixel screen with the anchor top at 600 gives 1320.
				setWidgetSpecs(getScreenHeight() - anchorRect.top,false);
			}

			@Override
			protected void showArrow() {
			}

			@Override
			protected void prepareAnimationStyle() {
			}

			@Override
			protected void onShow() {
			}

			@Override
			protected void onDismiss() {
			}
		    
			/**
			 * Holds the same list object that the popup was given, and uses each row's position as
			 * its item id.
			 */
			class RecommendUsernameAdapter extends BaseAdapter {
				private ArrayList<String> mRecommendUsernames = null;
		        
				public RecommendUsernameAdapter(ArrayList<String> recommendUsernames) {
	                mRecommendUsernames = recommendUsernames;
				}
	            public int getCount() {
	                return mRecommendUsernames.size();
	            }

	            public Object getItem(int position) {
	                return mRecommendUsernames.get(position);
	            }

	            public long getItemId(int position) {
	                return position;
	            }

	            /**
	             * Row holder kept in the row view's tag, so a recycled row skips inflation and the
	             * view lookups.
	             */
	            class MyCache {
	            	TextView nameText;
	            	Button nameButton;
	            }

				public View getView(int position, View convertView, ViewGroup parent) {
	                MyCache cache;
	                if (convertView == null) {
	                	LayoutInflater inflater = (LayoutInflater) mContext
	        					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        			convertView = inflater.inflate(
	        					ResourceUtils.getLayoutId(mContext,
	        							"library_recommend_username_item"), null);
	        			cache = new MyCache();
	        			cache.nameText = (TextView)convertView.findViewById(ResourceUtils.getViewId(mContext, "library_recommend_name_text"));
	        			cache.nameButton = (Button)convertView.findViewById(ResourceUtils.getViewId(mContext, "library_recommend_name_button"));
	        			// The shared listener is attached once, when the row is created; recycled
	        			// rows keep it, and only the button's tag changes below.
	        			cache.nameButton.setOnClickListener(mClickListener);
	        			convertView.setTag(cache);
	        		} else {
	                    cache = (MyCache) convertView.getTag();
	                }
	                
	                // 设置推荐名称
	                if (mRecommendUsernames != null) {
	                	cache.nameText.setText(mRecommendUsernames.get(position));
	                	// Re-tagged on every bind, because a recycled button would otherwise still
	                	// carry the position of the row it showed before.
	                	cache.nameButton.setTag(position);
	                }
	                return convertView;
	            }
	        }

}
