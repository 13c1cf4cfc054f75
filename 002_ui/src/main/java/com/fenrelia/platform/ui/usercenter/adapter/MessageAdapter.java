package com.fenrelia.platform.ui.usercenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.MyMessage;
import com.fenrelia.platform.ui.utils.ResourceUtils;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

    private ArrayList<MyMessage> messages = new ArrayList<MyMessage>();
    private boolean deleteMode;
    private Context context;
    private OnDeleteListener listener;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    public MessageAdapter(Context cx, ArrayList<MyMessage> messages) {
        this.context = cx;
        this.messages = messages;
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public void addMessages(ArrayList<MyMessage> datas) {
        if (datas != null && datas.size() > 0) {
            this.messages.addAll(datas);
        }
    }

    public void clear() {
        this.messages.clear();
    }

    public ArrayList<MyMessage> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    public MyMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MessageViewHolder holder = null;

        if (convertView == null) {
            holder = new MessageViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(ResourceUtils.getLayout(context, "library_message_list_item"), null);

            holder.titleText = (TextView) convertView
                    .findViewById(ResourceUtils.getId(context,
                            "library_tv_title"));
            holder.contentText = (TextView) convertView
                    .findViewById(ResourceUtils.getId(context,
                            "library_tv_content"));
            
            holder.deleteIcon = (ImageView) convertView
                    .findViewById(ResourceUtils.getId(context,
                            "library_img_delete"));
            
            holder.typeIcon = (ImageView) convertView
                    .findViewById(ResourceUtils.getId(context,
                            "library_img_notice_type"));
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        final MyMessage  message = messages.get(position);
        holder.titleText.setText(message.getTitle() + "  ");
        holder.contentText.setText(message.getContent());
        if (message.getClassid() == 1) {
        	holder.typeIcon.setImageResource(ResourceUtils.getDrawable(context, "library_icon_system_notice"));
        } else {
        	holder.typeIcon.setImageResource(ResourceUtils.getDrawable(context, "library_icon_new_server_notice"));
        }
        
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position, message);
                }
            }
        });
        
        if (isDeleteMode()) {
        	holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.deleteIcon.setVisibility(View.GONE);
        }
        
        // Unread messages show a 15dp marker to the right of the title
        if (message.getIsread() == 0) {
            Drawable unreadIcon = context.getResources().getDrawable(ResourceUtils.getDrawable(context,"library_icon_unread"));
            unreadIcon.setBounds(0, 0, (int) (15 * displayMetrics.density), (int) (15 * displayMetrics.density));
        	holder.titleText.setCompoundDrawables(null, null, unreadIcon, null);
        } else {
        	holder.titleText.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }

    class MessageViewHolder {
        public TextView titleText;
        public TextView contentText;
        public ImageView deleteIcon;
        public ImageView typeIcon;
    }

    /**
     * Whether the delete icons are shown.
     * 
     * @return true in delete mode
     */
    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Set is delete mode.
     * 
     * @param isDeleteMode
     */
    public void setDeleteMode(boolean isDeleteMode) {
        this.deleteMode = isDeleteMode;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }
    
    public interface OnDeleteListener {

        public void onDelete(int position, MyMessage message);
    }

}
