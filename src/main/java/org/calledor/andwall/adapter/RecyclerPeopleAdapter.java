/*
 * Shows a list of users, each row opening that user's profile screen and, unless it is the
 * signed-in user's row, offering a follow or unfollow button. The signed-in user's id comes from
 * the "user" shared preferences, where an empty or absent uid means nobody is signed in. A tap on
 * the button posts an add or del request through HttpPostUtil, and only the success callback
 * changes the label and the row's bean. Network and server failures arrive as messages on mHandler
 * and show a toast.
 */
package org.calledor.andwall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.calledor.andwall.R;
import org.calledor.andwall.activity.PersonActivity;
import org.calledor.andwall.bean.RecyclerPeopleBean;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.TypefaceUtil;

public class RecyclerPeopleAdapter extends RecyclerView.Adapter<RecyclerPeopleAdapter.ViewHolder> {
    private List<RecyclerPeopleBean> mListPeople;
    private Context mContext;
    private Intent intent;
    private SharedPreferences sharedPreferences;
    /**
     * Created on the thread that builds the adapter and bound to its looper, then passed to every
     * request so failures become toasts. A receive-fail message must carry an obj, since its text
     * is appended to the toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == Constant.HANDLER_HTTP_SEND_FAIL){
                Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show();
            }else if(msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL){
                Toast.makeText(mContext,"服务器不可用"+msg.obj.toString(),Toast.LENGTH_SHORT).show();
            }
        }
    };
    public RecyclerPeopleAdapter(List<RecyclerPeopleBean> list){
        mListPeople = list;
    }
    /**
     * Overwritten on each bind with the values of the row being bound; of these only uid is read,
     * for the check that hides the button on the signed-in user's own row.
     */
    private String uid;
    private String icon;
    private String name;
    private String number;
    private Boolean attention;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext must be set before the ViewHolder is built, because the holder's constructor
        // calls mContext.getSharedPreferences.
        if(mContext == null){
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.people_item,parent,false);
        TypefaceUtil.replaceFont(view,"font/Product Sans Regular.ttf");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final RecyclerPeopleBean peopleBean = mListPeople.get(position);
        uid = peopleBean.getUid();
        icon = peopleBean.getIcon();
        name = peopleBean.getName();
        number = peopleBean.getNumber();
        attention = peopleBean.getAttention();

        holder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the captured bean, not the adapter fields, so it opens the
                // profile of the row it was bound with even after later binds overwrite those
                // fields.
                intent = new Intent(mContext,PersonActivity.class);
                intent.putExtra("uid",peopleBean.getUid());
                intent.putExtra("icon",peopleBean.getIcon());
                intent.putExtra("name",peopleBean.getName());
                intent.putExtra("number",peopleBean.getNumber());
                mContext.startActivity(intent);
            }
        });

        Glide.with(mContext).load(peopleBean.getIcon()).into(holder.icon);
        holder.name.setText(peopleBean.getName());
        holder.number.setText(peopleBean.getNumber()+"张图片");

        //判断关注按钮显示
        if(uid.equals(sharedPreferences.getString("uid","-1"))){
            // A stored uid equal to this row's uid hides the button; with no stored uid the row
            // uid is compared against -1.
            holder.attention.setVisibility(View.GONE);
        }else {
            // A recycled holder may still be hidden from an earlier bind of the signed-in user's
            // row, so it is shown again here.
            if(holder.attention.getVisibility() == View.GONE){
                holder.attention.setVisibility(View.VISIBLE);
            }
            // The label comes from the bean, and the click listener below reads the label back to
            // choose between unfollow and follow.
            if(peopleBean.getAttention()){//已关注
                holder.attention.setText("已关注");
            }else{
                holder.attention.setText("关注");
            }
        }

        holder.attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored uid means nobody is signed in, so no request is sent.
                if(sharedPreferences.getString("uid","").length() == 0){
                    Toast.makeText(mContext,"请先登录",Toast.LENGTH_SHORT).show();
                }else {
                    // The followed label means this tap unfollows; any other label means it
                    // follows.
                    if(holder.attention.getText().equals("已关注")){
                        delAttention(
                                sharedPreferences.getString("uid","-1")
                                ,peopleBean.getUid(),holder,peopleBean);
                    }else {
                        addAttention(sharedPreferences.getString("uid","-1")
                                ,peopleBean.getUid(),holder,peopleBean);
                    }
                }
            }
        });
    }


    /**
     * Unfollows a user. The label and the row's bean change only after the server reports success.
     * Errors reach the user only through mHandler toasts, since fail is empty.
     */
    private void delAttention(final String uid, final String attentionId, final ViewHolder holder, final RecyclerPeopleBean peopleBean){
        //封包
        HttpRequest request = new HttpRequest();
        // The server receives type del with the signed-in uid and the target's id as attentionId.
        request.addRequestParam("type","del");
        request.addRequestParam("uid",uid);
        request.addRequestParam("attentionId",attentionId);
        //发送
        new HttpPostUtil(mContext).sendHttpPostRequest(mHandler, Constant.URL_ATTENTION, request,
                new ResponseHandler() {
            @Override
            public void success(HttpResponse httpResponse) {
                // The holder may have been recycled for another row by now.
                if (mListPeople.indexOf(peopleBean) == holder.getAdapterPosition()) {
                    holder.attention.setText("关注");
                }
                // The bean changes whether or not the holder still shows this row, so the next
                // bind of the row reads the new state.
                peopleBean.setAttention(false);
            }

            @Override
            public void fail(String code, String msg) {};
        },true);
    }

    /**
     * Follows a user. The label switches to the followed text, and the row's bean to followed, only
     * when the server reports success.
     */
    private void addAttention(final String uid, final String attentionId, final ViewHolder holder, final RecyclerPeopleBean peopleBean){
        //封包
        HttpRequest request = new HttpRequest();
        request.addRequestParam("type","add");
        request.addRequestParam("uid",uid);
        request.addRequestParam("attentionId",attentionId);
        //发送
        new HttpPostUtil(mContext).sendHttpPostRequest(mHandler, Constant.URL_ATTENTION, request,
                new ResponseHandler() {
                    @Override
                    public void success(HttpResponse httpResponse) {
                        // Only update the view if the holder still shows this bean's row;
                        // otherwise the bean change alone carries over to its next bind.
                        if (mListPeople.indexOf(peopleBean) == holder.getAdapterPosition()) {
                            holder.attention.setText("已关注");
                        }
                        peopleBean.setAttention(true);
                    }
                    @Override
                    public void fail(String code, String msg) {};
                },true);
    }

    @Override
    public int getItemCount() {
        return mListPeople.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView icon;
        TextView name;
        TextView number;
        CardView open;
        Button attention;

        ViewHolder(View view) {
            super(view);
            // Each new holder reassigns the adapter-wide sharedPreferences field, always from the
            // same "user" file, so it is set before any click listener reads it.
            sharedPreferences = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            number = view.findViewById(R.id.number);
            open = view.findViewById(R.id.open);
            attention = view.findViewById(R.id.attention);
        }

    }
}
