/*
 * Lets the user pick a province and then a city from one list, using address records from
 * AddressOperator. init() fills the shared list with provinces and builds an adapter over that
 * same list object. A tap while step is 1 refills the list with the tapped province's cities. A
 * tap while step is 2 reports province and city through dialogAddressCallback and dismisses. The
 * province and city fields decide which rows are highlighted and where the list first scrolls.
 * init() must run before the dialog is used, and setInterfaceListener must be called before a city
 * can be tapped.
 */
package com.fenrelia.platform.ui.usercenter.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelia.platform.ui.db.address.Address;
import com.fenrelia.platform.ui.db.operates.AddressOperator;
import com.fenrelia.platform.ui.utils.DrawableUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.BaseCommonDialog;

import java.util.ArrayList;
import java.util.List;

public class PersonInformationAddressdilog extends BaseCommonDialog {

	private Context mContext;
	private ArrayList<String> list = new ArrayList<String>();
	protected ListView mListView;
	private TextView mTextView;
	private DialogBaseAdapter adpter;
	private int step = 0;
	private dialogAddressCallback dialogcallback;
	private String province, city;
	private int selectedIndex = 0;

	public PersonInformationAddressdilog(Context context) {
		// Theme 0 with null province and city, so no row matches and the list opens at the top.
		this(context, 0, 0, null, null);
	}

	public PersonInformationAddressdilog(Context context, int theme,
			int step, String province, String city) {
		super(context, theme);
		mContext = context;
		this.step = step;
		this.province = province;
		this.city = city;
		// Android only accepts window feature requests before content is added, so this call stays
		// in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	// 重置省份list
	private void resetProvinceadapter() {
		// This runs from init() before the adapter exists, so it does not notify one; the adapter
		// reads the filled list when it is created.
		list.clear();
		List<Address> addresses = AddressOperator.getInstance().query(null,
				null, null);
		if (addresses != null) {
			// Each Address record gives one row, in query order; a null result leaves the list
			// empty.
			for (int i = 0; i < addresses.size(); i++) {
				list.add(addresses.get(i).getProvince());
			}
		}
		setmTextTitleText("选择您所在的省份");
		// Whatever step the constructor received, init() always starts at the province stage.
		step = 1;
	}

	// 重置城市list
	private void resetCityadapter(final String province) {
		list.clear();
		String selection = "province =?";
		String[] selectionArgs = new String[] { province };
		// A province's cities are stored as one '|'-separated string. The pipe is escaped because
		// split takes a regex, so "A|B|C" gives three rows.
		String citys = AddressOperator.getInstance().queryOne(selection,
				selectionArgs).getCity();
		if (!TextUtils.isEmpty(citys)) {
			String[] split = citys.split("\\|");
			for (int j = 0; j < split.length; j++) {
				list.add(split[j]);
			}
		}
		setmTextTitleText("选择您所在的城市");
		step = 2;
		// indexOf gives -1 when the stored city is null or not in this province, which falls
		// through to setSelection(0).
		selectedIndex = list.indexOf(this.city);
		adpter.notifyDataSetChanged();
		// Keeps two rows above the remembered one, e.g. selectedIndex 5 gives setSelection(3); small
		// indexes clamp to the top.
		if (selectedIndex - 2 >= 0) {
			mListView.setSelection(selectedIndex - 2);
		} else
			mListView.setSelection(0);
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				ResourceUtils.getLayoutId(mContext,
						"library_personal_information_list"), null);
		mListView = (ListView) view.findViewById(ResourceUtils.getViewId(
				mContext, "library_personal_information_dialog_listView"));
		setLinearLayout(view);
		// Must fill the list before the adapter is built, since the adapter constructor scans it
		// to set selectedIndex.
		resetProvinceadapter();
		adpter = new DialogBaseAdapter(mContext, list);
		mListView.setAdapter(adpter);
		if (selectedIndex - 2 >= 0) {
			mListView.setSelection(selectedIndex - 2);
		} else
			mListView.setSelection(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				if (step == 1) {
					// Overwriting province makes the step 2 callback report the tapped province
					// and makes getView highlight rows that match it.
					province = list.get(position).toString();
					resetCityadapter(province);
				} else if (step == 2) {
					// 回调
					// 返回点击的城市
					dialogcallback.provinceUpdateCallback(province);
					dialogcallback.cityUpdateCallback(list.get(position)
							.toString());
					dialogcallback.addressCallback();
					dismiss();
				}
			}
		});
		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				// findViewById on the ListView returns the first descendant with the item text id,
				// so only that row's colour is changed here.
				mTextView = (TextView) v.findViewById(ResourceUtils.getViewId(
						mContext, "library_personal_information_list_item_txt"));
				adpter.notifyDataSetChanged();
				if (hasFocus) {
					mTextView.setTextColor(0xffffffff);
				} else {
					mTextView.setTextColor(0xff000000);
				}
			}
		});
	}

	/**
	 * Shares the dialog's list and writes the outer selectedIndex as it finds the current province or city.
	 */
	public class DialogBaseAdapter extends BaseAdapter {

		private Context mContext;
		private String[] str;
		private ArrayList<String> list;

		public DialogBaseAdapter(Context mContext, ArrayList<String> mlist) {
			this.mContext = mContext;
			list = mlist;

			// The scan does not stop at a match, so the last row equal to either province or city
			// sets selectedIndex.
			for (int i = 0; i < mlist.size(); i++) {
				if (mlist.get(i).toString().equals(province)) {
					selectedIndex = i;
				}
				if (mlist.get(i).toString().equals(city)) {
					selectedIndex = i;
				}
			}
		}

		public DialogBaseAdapter(Context mContext, String[] strs) {
			this.mContext = mContext;
			this.str = strs;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyCache cache;
			// Recycled rows keep their TextView in a MyCache tag, so findViewById runs only when a
			// row is inflated.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						ResourceUtils.getLayoutId(mContext,
								"library_personal_information_list_item"),
						null);
				cache = new MyCache();
				cache.nameText = (TextView) convertView.findViewById(ResourceUtils.getViewId(mContext, "library_personal_information_list_item_txt"));
				convertView.setTag(cache);
			} else {
				cache = (MyCache) convertView.getTag();
			}
			String str = list.get(position);
			// Rendering also updates selectedIndex, so selectedIndex follows the last matching row drawn.
			if (str.equals(province) || str.equals(city)) {
				selectedIndex = position;
				cache.nameText.setBackgroundDrawable(DrawableUtils.getChangerAccountPressedDrawable(mContext));
			} else {
				cache.nameText.setBackgroundDrawable(DrawableUtils
						.getBackgroundDrawable(mContext));
			}
			cache.nameText.setText(str);
			cache.nameText.setTextColor(0xff000000);
			return convertView;
		}
	}

	/**
	 * Row view holder stored in each item view's tag.
	 */
	class MyCache {
		TextView nameText;
	}

	/**
	 * During a city tap, all three methods are called in order on the one listener.
	 */
	public interface dialogAddressCallback {
		void provinceUpdateCallback(String str);

		void cityUpdateCallback(String str);

		void addressCallback();
	}

	public void setInterfaceListener(dialogAddressCallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

}
