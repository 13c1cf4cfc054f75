/*
 * Birthday picker that walks one list through year, month and day stages, tracked by step. The
 * caller supplies the year rows. A year tap refills the list with months 1 to 12, and a month tap
 * refills it with the right number of days for that month and year. Each tap appends the chosen
 * value and its unit suffix to sb, and the day tap sends the joined text through
 * dialogdatecallback and dismisses. The date string seeds year, month and day, which place the
 * highlight and the first scroll. Taps on a year or month replace year and month, so the day count
 * follows the user's choice.
 */
package com.fenrelia.platform.ui.usercenter.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.DrawableUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.widgets.BaseCommonDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class PersonInformationDialog extends BaseCommonDialog {

	private Context mContext;
	private ArrayList<String> list = new ArrayList<String>();
	protected ListView mListView;
	private TextView mTextView;
	private DialogBaseAdapter adpter;
	// 用来区分点击事件在哪个listview
	private int step = 0;
	/**
	 * Collects year, month and day text across taps and is never cleared.
	 */
	private StringBuffer sb = new StringBuffer();
	private dialogdatecallback dialogcallback;
	private String date;
	private int year, month, day;
	private int[] largeMonths = { 1, 3, 5, 7, 8, 10, 12 };
	/**
	 * Row index highlighted by position in getView, and kept two rows below the top of the view
	 * when scrolling.
	 */
	private int selectedIndex = 12;

	public PersonInformationDialog(Context context) {
		// Like the birthday picker with no birthday set: it starts at this year.
		this(context, 0, new ArrayList<String>(), 0, Calendar.getInstance().get(Calendar.YEAR) + "-1-1");
	}

	public PersonInformationDialog(Context context, int theme,
			ArrayList<String> list, int step, String date) {
		super(context, theme);
		mContext = context;
		// The caller's list is refilled in place for months and days. With step 0 every entry
		// must parse as an int.
		this.list = list;
		this.step = step;
		this.date = date;
		// The date must have three '-'-separated integer parts: "1990-5-20" gives year 1990, month
		// 5, day 20. Fewer parts throw ArrayIndexOutOfBoundsException, and non-numbers throw
		// NumberFormatException.
		String[] split = date.split("-");
		year = Integer.parseInt(split[0]);
		month = Integer.parseInt(split[1]);
		day = Integer.parseInt(split[2]);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	// 重置月份的list适配器
	private void resetMonthadapter() {
		list.clear();
		for (int i = 1; i <= 12; i++) {
			list.add(i + "");
		}
		setmTextTitleText("请选择您的出生月份");
		step = 1;
		// Months are listed from 1, so month 5 highlights index 4 and scrolls to index 2.
		selectedIndex = month - 1;
		adpter.notifyDataSetChanged();
		if (selectedIndex - 2 >= 0) {
			mListView.setSelection(selectedIndex - 2);
		} else
			mListView.setSelection(0);
	}

	// 重置日期list适配器
	private void resetDateadapter() {
		list.clear();
		int num = 0;
		// February gets 28 or 29 days, months in largeMonths 31, all others 30.
		if (month == 2) {
			if (isLeapYear(year)) {
				num = 29;
			} else {
				num = 28;
			}
		} else {
			if (isLargeMonth(month)) {
				num = 31;
			} else {
				num = 30;
			}
		}

		// Day rows run from 1 to num, so day d sits at index d - 1.
		for (int i = 1; i <= num; i++) {
			list.add(i + "");
		}
		setmTextTitleText("请选择您的出生日");
		step = 2;
		selectedIndex = day - 1;
		adpter.notifyDataSetChanged();
		if (selectedIndex - 2 >= 0) {
			mListView.setSelection(selectedIndex - 2);
		} else
			mListView.setSelection(0);
	}

	/**
	 * Gregorian rule: multiples of 400 are leap years, other multiples of 100 are not, and other
	 * multiples of 4 are. So 400 and 8 give true, while 100 and 7 give false.
	 */
	public boolean isLeapYear(int year) {
		if (year % 400 == 0)
			return true;
		else if (year % 4 == 0) {
			if (year % 100 == 0)
				return false;
			else
				return true;
		} else
			return false;
	}

	/**
	 * Linear scan of the seven 31-day months.
	 */
	public boolean isLargeMonth(int month) {
		for (int i = 0; i < largeMonths.length; i++) {
			if (month == largeMonths[i]) {
				return true;
			}
		}
		return false;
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

		Calendar instance = Calendar.getInstance();
		int nowyear = instance.get(Calendar.YEAR);
		// The year rows are assumed to start at the current year and go back one year per row.
		// With a birth year 30 below the current one, the index is 30. The one-argument
		// constructor's date gives index 0.
		selectedIndex = nowyear - year;

		adpter = new DialogBaseAdapter(mContext, list);
		mListView.setAdapter(adpter);
		if (selectedIndex - 2 >= 0) {
			mListView.setSelection(selectedIndex - 2);
		} else
			mListView.setSelection(0);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// step: 0 year, 1 month, anything else day.
				if (step == 0) {
					// The parsed year replaces the seeded one, so resetDateadapter's leap-year
					// check uses the tapped year.
					year = Integer.parseInt(list.get(position).toString());
					sb.append(new StringBuilder(list.get(position)).append("年")
							.toString());
					resetMonthadapter();
				} else if (step == 1) {
					// Parsing the tapped month before resetDateadapter lets the day count follow
					// it, for example 28 or 29 rows for month 2.
					month = Integer.parseInt(list.get(position).toString());
					sb.append(new StringBuilder(list.get(position))
							.append("月").toString());
					resetDateadapter();
				} else {
					sb.append(new StringBuilder(list.get(position))
							.append("日").toString());
					// At this point sb holds three parts, for example year, month and day each
					// followed by its unit character.
					dialogcallback.dateUpdateCallback(sb.toString());
					dismiss();
				}
			}
		});
	}

	public class DialogBaseAdapter extends BaseAdapter {

		private Context mContext;
		private String[] str;
		private ArrayList<String> list;

		/**
		 * Keeps the caller's list object, so the refills in resetMonthadapter and resetDateadapter
		 * show up after notifyDataSetChanged.
		 */
		public DialogBaseAdapter(Context mContext, ArrayList<String> mlist) {
			this.mContext = mContext;
			list = mlist;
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
			// Rows are inflated once and then reused through the MyCache tag holder.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						ResourceUtils.getLayoutId(mContext,
								"library_personal_information_list_item"),
						null);
				cache = new MyCache();
				cache.nameText = (TextView) convertView
						.findViewById(ResourceUtils
								.getViewId(mContext,
										"library_personal_information_list_item_txt"));
				convertView.setTag(cache);
			} else {
				cache = (MyCache) convertView.getTag();
			}
			// Highlights by position, so selectedIndex must be set for the list currently shown.
			if (position == selectedIndex) { 
				cache.nameText.setBackgroundDrawable(DrawableUtils
						.getChangerAccountPressedDrawable(mContext));
			} else {
				cache.nameText.setBackgroundDrawable(DrawableUtils
						.getBackgroundDrawable(mContext));
			}
			cache.nameText.setText(list.get(position));
			cache.nameText.setTextColor(0xff000000);
			return convertView;
		}
	}

	class MyCache {
		TextView nameText;
	}

	/**
	 * Called once, with the joined text, on the day tap.
	 */
	public interface dialogdatecallback {
		void dateUpdateCallback(String str);
	}

	public void setInterfaceListener(dialogdatecallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

}
