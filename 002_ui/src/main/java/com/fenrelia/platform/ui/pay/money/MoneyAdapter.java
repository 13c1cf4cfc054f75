/*
 * Shows an array of integer amounts as text cells with a 元 suffix and highlights the cell whose
 * position equals selectedIndex, using white text and a separate drawable. Selection is set
 * through onItemClick or setSelectedIndex, and getView reads it each time it binds a cell. Nothing
 * here calls notifyDataSetChanged, so new amounts or a new selection appear only when the list
 * rebinds.
 */
package com.fenrelia.platform.ui.pay.money;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.ResourceUtils;

public class MoneyAdapter extends BaseAdapter{

	private Context context;
	/**
	 * May be null, in which case getCount reports zero cells.
	 */
	private int moneys[];
	
	/**
	 * 保存用户选择的金额下标
	 */
	private int selectedIndex = -1;
	
	public MoneyAdapter(Context context, int mMoneys[]){
		this.context = context;
		this.moneys = mMoneys;
	}
	
	/**
	 * Leaves selectedIndex unchanged.
	 */
	public void setMoneys(int mMoney[]){
		this.moneys = mMoney;
	}

	@Override
	public int getCount() {
		if(moneys != null){
			return moneys.length;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Position must be below getCount. The int is returned boxed as an Integer.
		return moneys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder cache;
		
		if(convertView == null){
			cache = new ViewHolder();
			
			int resLayoutId = ResourceUtils.getLayoutId(context, "library_card_money_cell");
			// The context must be an Activity, because of this cast.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(resLayoutId, null);
			
			int resId = ResourceUtils.getId(context, "library_card_money_tv");
			cache.text = (TextView)convertView.findViewById(resId);
			// The holder is stored as the tag so recycled views skip findViewById.
			convertView.setTag(cache);
		}else{
			cache = (ViewHolder)convertView.getTag();
		}
		
		// If the layout lacks the text id, the cell is returned unbound.
		if(cache.text != null) {
			// For example, 50 is shown as "50元".
			cache.text.setText(String.valueOf(moneys[position])+"元");
			
			int selectorId = ResourceUtils.getDrawableId(context,
					"library_mobile_card_money_seletor");
			int selectorTurnId = ResourceUtils.getDrawableId(context, "library_money_select");
			
			Drawable dw  = null;
		
			// Both branches set color and background, so a recycled highlighted view never keeps
			// its highlight at another position.
			if (position == selectedIndex) {
				dw = context.getResources().getDrawable(selectorTurnId);
				cache.text.setTextColor(Color.WHITE);
				cache.text.setBackgroundDrawable(dw);
				
			} else {
				dw = context.getResources().getDrawable(selectorId);
				cache.text.setTextColor(Color.BLACK);
				cache.text.setBackgroundDrawable(dw);
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Only records the index. The class does not implement OnItemClickListener, so a listener must
	 * forward clicks here.
	 */
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id){
		selectedIndex = position;
	}
	
	class ViewHolder{
		TextView text;
	}
	
	public int getSelectedIndex(){
		return selectedIndex;
	}
	
	/**
	 * Passing -1 clears the highlight, since no position matches it.
	 */
	public void setSelectedIndex(int mMoneyIndex){
		selectedIndex = mMoneyIndex;
	}

}
