/*
 * Binds a list of notification beans to rows inflated from the notification layout, each showing
 * the same bundled user icon with the bean's title and text. The adapter keeps the caller's list
 * by reference, so the caller must notify the adapter after changing that list.
 */
package org.calledor.andwall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.calledor.andwall.R;
import org.calledor.andwall.bean.RecyclerNotificationBean;
import org.calledor.andwall.utils.TypefaceUtil;

public class RecyclerNotificationAdapter extends RecyclerView.Adapter<RecyclerNotificationAdapter.ViewHolder> {
    private List<RecyclerNotificationBean> mListNotification;
    private Context mContext;
    public RecyclerNotificationAdapter(List<RecyclerNotificationBean> list){
        mListNotification = list;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the first parent seen and reused for every later Glide load in
        // onBindViewHolder.
        if(mContext == null){
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item,parent,false);
        // The font is replaced once per inflated view, so recycled holders keep it without redoing
        // it on bind.
        TypefaceUtil.replaceFont(view,"font/Product Sans Regular.ttf");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RecyclerNotificationBean bean = mListNotification.get(position);
        // Every row loads one fixed drawable rather than anything from the bean.
        Glide.with(mContext).load(R.drawable.usericon).into(holder.icon);
        holder.title.setText(bean.getTitle());
        holder.text.setText(bean.getText());
    }

    @Override
    public int getItemCount() {
        return mListNotification.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView icon;
        TextView title;
        TextView text;
        public ViewHolder(View view){
            super(view);
            icon = view.findViewById(R.id.notification_icon);
            title = view.findViewById(R.id.notification_title);
            text = view.findViewById(R.id.notification_text);
        }
    }
}
