/*
 * Dialog listing previously logged-in users, built on BaseDialog with its OK and Cancel buttons
 * hidden. Callers fill mUsers with addDatas, mark the current nickname, and register select and
 * delete listeners; an edit button toggles mEditFlag, which makes each row show a delete button.
 * Tapping a row hands that User to the select listener, if one is set, and closes the dialog;
 * deleting removes the user through UserManager and from the list, then reports how many remain.
 */
package com.fenrelia.platform.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.utils.DensityUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 
 * 显示所有登录过的账号的对话框
 */
public class AllUserDialog extends BaseDialog
{	
	/**
	 * Row positions index straight into this list, so any change needs an adapter notification
	 * before the rows redraw.
	 */
	private ArrayList<User> mUsers = new ArrayList<User>();
	/**
	 * Nickname compared with each row to show the current-user mark; null or empty marks no row.
	 */
	private String mCurrentUser = null;
	
	private Context mContext = null;
	private ListView mListView = null;
	private UserAdapter mAdapter = null;
	
	private LayoutInflater mInflater = null;
	
	public Button editButton = null;
	/**
	 * When true, rows show their delete button and drop the text's left padding.
	 */
	private boolean mEditFlag =false;
	public AllUserDialog(Context context)
	{
		super(context);
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setCurrentUser(String nickName) {
		mCurrentUser = nickName;
		
	}
	
	/**
	 * Runs after the content view is set; super finds the OK and Cancel buttons first, so they
	 * exist when they are hidden here.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		
		this.setOKBtnVisibility(false);
		this.setCancelBtnVisibility(false);
		
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		
		editButton = (Button) findViewById(ResourceUtils.getViewId(mContext,"library_all_user_but"));
		mListView = (ListView) findViewById(ResourceUtils.getViewId(mContext,"library_all_user_list"));
		if(mListView == null)
		{
			throw new RuntimeException("Your content must have a ImageButton whose id attribute is " +
										"'R.id.library_all_user_list'");
		}
		
		editButton.setOnClickListener(mEditListener);
		
		mAdapter = new UserAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a select listener a tap does nothing and the dialog stays open.
				if (mOnUserSelectListener != null) {
					mOnUserSelectListener.afterSelectUser(mUsers.get(position));
					dismiss();
				}
			}
		});
	}
	
	/**
	 * Invalidation makes the list rebuild every row, picking up a changed mEditFlag.
	 */
	public void notifyAdapterChage() {
		mAdapter.notifyDataSetInvalidated();
	}
	
	public void addDatas(ArrayList<User> ul) {
		// Null or empty input is ignored; items are appended to any existing users, with no
		// duplicate check.
		if (ul != null && ul.size() > 0) {
			mUsers.addAll(ul);
		}
	}
	
	public void clearDatas() {
		if (mUsers != null) {
			mUsers.clear();
		}
	}
	
	/**
	 * 选中用户的监听器
	 */
	public interface OnSelectUserListener {
		public void afterSelectUser(User user);
	}
	private OnSelectUserListener mOnUserSelectListener;
	public void setOnSelectUserListener(OnSelectUserListener onSelectUserListener) {
		mOnUserSelectListener = onSelectUserListener;
	}
	
	/**
	 * 删除账号的监听器
	 */
	public interface OnDeleteUserListener {
		public void afterDeleteUser(int sum,String nickname);
	}
	
	private OnDeleteUserListener mOnDeleteUserListener;
	public void setOnDeleteUserListener(OnDeleteUserListener listener){
		mOnDeleteUserListener = listener;
	}
	
	
	class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// New rows are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if(convertView == null) {
				convertView = mInflater.inflate(ResourceUtils.getLayoutId(mContext,"library_all_user_item"), null);
				
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(ResourceUtils.getViewId(mContext,"library_all_user_text"));
				holder.delButton = (ImageView) convertView.findViewById(ResourceUtils.getViewId(mContext, "library_all_user_del_button"));
				holder.userMark = (ImageView)convertView.findViewById(ResourceUtils.getViewId(mContext, "library_all_user_mark"));
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.text.setText(mUsers.get(position).getNickName());
			if (!TextUtils.isEmpty(mCurrentUser)
					&& mUsers.get(position).getNickName().equals(mCurrentUser)) {
				holder.userMark.setVisibility(View.VISIBLE);
			}
			else{
				holder.userMark.setVisibility(View.INVISIBLE);
			}
			// The row position is stored on the delete button so mClickListener knows which user
			// to remove.
			holder.delButton.setTag(position);
			holder.delButton.setOnClickListener(mClickListener);
			if(mEditFlag){
				holder.delButton.setVisibility(View.VISIBLE);
				// In edit mode the text has no left inset; otherwise it gets 9dp, converted to
				// pixels by DensityUtils.
				holder.text.setPadding(DensityUtils.dip2px(mContext, 0), 0, 0, 0);
			}else{
				holder.delButton.setVisibility(View.GONE);
				holder.text.setPadding(DensityUtils.dip2px(mContext, 9), 0, 0, 0);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView text;
			ImageView delButton;
			ImageView userMark;
		}
	}
	
	/**
	 * Sets edit mode without notifying the adapter, so rows change on the next redraw; true uses
	 * the plain background and false the pressed one, as the edit listener does. It needs the
	 * content view set first, since editButton is found in onContentChanged.
	 */
	public void setEditFlag(Boolean f){
		this.mEditFlag = f;
		int id = ResourceUtils.getDrawableId(mContext, f ? "library_recharge_account_bg" : "library_recharge_account_bg_pressed");
		Drawable dw = mContext.getResources().getDrawable(id);
		editButton.setBackgroundDrawable(dw);
	}
	
	//编辑按钮事件
	private View.OnClickListener mEditListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each tap flips edit mode, swaps the button background to match and rebuilds the rows
			// to show or hide their delete buttons.
			if(mEditFlag){
				mEditFlag =false;
				int id = ResourceUtils.getDrawableId(mContext, "library_recharge_account_bg_pressed");
				Drawable dw = mContext.getResources().getDrawable(id);
				editButton.setBackgroundDrawable(dw);
				notifyAdapterChage();
			}else{
				mEditFlag =true;
				int id = ResourceUtils.getDrawableId(mContext, "library_recharge_account_bg");
				Drawable dw = mContext.getResources().getDrawable(id);
				editButton.setBackgroundDrawable(dw);
				notifyAdapterChage();
			}
		}
	};
	
	/**
	 * 删除账号的事件
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null) {
				int pos = (Integer)obj;
				User delUser = mUsers.get(pos);
				UserManager.getInstance().deleteUserData(delUser);
				// remove(int) drops by index, so the later rows shift down one and get new
				// positions on the following getView calls.
				mUsers.remove(pos);
				mAdapter.notifyDataSetChanged();
				if(mOnDeleteUserListener != null){
					// When the last user is gone the dialog closes before the listener is told 0
					// remain; otherwise it gets the new count, e.g. 3 users minus one gives 2.
					if(mUsers.size()==0){
						AllUserDialog.this.dismiss();
						mOnDeleteUserListener.afterDeleteUser(0, delUser.getNickName());
					}else{
						mOnDeleteUserListener.afterDeleteUser(mUsers.size(), delUser.getNickName());
					}
				}
			}
		}
	};
}
