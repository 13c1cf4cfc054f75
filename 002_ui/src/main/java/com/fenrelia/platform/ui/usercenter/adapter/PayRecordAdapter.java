package com.fenrelia.platform.ui.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.PayRecord;
import com.fenrelia.platform.ui.utils.ResourceUtils;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {

    private ArrayList<PayRecord> records;
    private Context context;

    public PayRecordAdapter(Context cx, ArrayList<PayRecord> records) {
        this.context = cx;
        this.records = records;
    }

    public void setRecords(ArrayList<PayRecord> records) {
    	this.records = records;
    }
    
    @Override
    public int getCount() {
        return this.records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PayRecordViewHolder holder = null;

        if (convertView == null) {
            holder = new PayRecordViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(ResourceUtils.getLayout(context, "library_charge_history_list_item"), null);

            holder.timeText  = (TextView) convertView
                    .findViewById(ResourceUtils.getId(context,
                            "library_tv_time"));
            
            holder.moneyText = (TextView) convertView
                    .findViewById(ResourceUtils.getId(context,
                            "library_tv_money"));
            
            holder.optionText= (TextView) convertView
                    .findViewById(ResourceUtils.getId(context,
                            "library_tv_option"));
            holder.typeText= (TextView) convertView
                    .findViewById(ResourceUtils.getId(context,
                            "library_tv_type"));
            convertView.setTag(holder);
        } else {
            holder = (PayRecordViewHolder) convertView.getTag();
        }

        final PayRecord payRecord = records.get(position);
        holder.timeText.setText(payRecord.getPayTime());
        holder.moneyText.setText(payRecord.getMoney());
        holder.optionText.setText(payRecord.getPayOption());
        holder.typeText.setText(payRecord.getPayType());
        return convertView;
    }

    class PayRecordViewHolder {
        public TextView timeText;
        
        public TextView moneyText;
        
        public TextView optionText;

        public TextView typeText;
    }
}
