/*
 * Shows a feed of wallpaper cards with the poster's icon, the image, a description and a favourite
 * count, and lets a signed-in user favourite or unfavourite each card. Tapping the card opens the
 * wallpaper screen with the bean's fields as extras, and tapping the icon opens the poster's
 * profile. A favourite tap flips the icon and the holder's isFavoriteClicked flag at once, then
 * add or del posts to the collection URL. Success updates the bean's count and flag, and the
 * failure callback restores the icon and flag when the holder still shows the same row. Network
 * and server errors reported through mHandler become toasts.
 */
package org.calledor.andwall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.calledor.andwall.R;
import org.calledor.andwall.activity.PersonActivity;
import org.calledor.andwall.activity.WallpaperActivity;
import org.calledor.andwall.bean.RecyclerWallpaperBean;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.TypefaceUtil;
import org.calledor.andwall.view.ResizableImageView;

public class RecyclerWallpaperAdapter extends RecyclerView.Adapter<RecyclerWallpaperAdapter.ViewHolder> {
    private List<RecyclerWallpaperBean> mListWallpaper;
    private Context mContext;
    /**
     * One fade-in animation shared by every holder; each ViewHolder constructor replaces it with a
     * new, identical 0.2-to-1.0 fade of 500 ms.
     */
    private AlphaAnimation alphaAnimationShowIcon;
    private Intent intent;
    private SharedPreferences sharedPreferences;
    /**
     * Bound to the looper of the thread that creates the adapter and passed to each request, so
     * send and receive failures show a toast, the latter with the message's obj appended.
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
    public RecyclerWallpaperAdapter(List<RecyclerWallpaperBean> list){
        mListWallpaper = list;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // mContext must be set before the ViewHolder is built, since its constructor reads shared
        // preferences through it.
        if(mContext == null){
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_item,parent,false);
        TypefaceUtil.replaceFont(view,"font/Product Sans Regular.ttf");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final RecyclerWallpaperBean bean = mListWallpaper.get(position);
        Glide.with(mContext).load(bean.getIcon()).into(holder.icon);
        // Until the wallpaper arrives, the loading drawable, scaled to 560 by 220, shows as a
        // thumbnail; dontAnimate stops Glide fading between them.
        Glide.with(mContext)
                .load(bean.getWallpaper())
                .thumbnail(Glide.with(mContext).load(R.drawable.loading).override(560,220))
                .dontAnimate()
                .into(holder.wallpaper);
        holder.description.setText(bean.getDescription());
        // The count is kept as a string in the bean; add and del parse it back to an int.
        holder.collectionNum.setText(bean.getCollectionNum());
        // The flag is reset from the bean on every bind, because a recycled holder still carries
        // the previous row's flag.
        holder.isFavoriteClicked = bean.isCollection();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext,WallpaperActivity.class);
                intent.putExtra("id",bean.getId());
                // position is the one captured at bind time and is passed as an extra along with
                // the bean's fields.
                intent.putExtra("position",position);
                intent.putExtra("type",bean.getType());
                intent.putExtra("uid",bean.getUid());
                intent.putExtra("icon",bean.getIcon());
                intent.putExtra("wallpaper",bean.getWallpaper());
                intent.putExtra("description",bean.getDescription());
                intent.putExtra("collectionNum",bean.getCollectionNum());
                intent.putExtra("times",bean.getTimes());

                mContext.startActivity(intent);
            }
        });

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the uid and icon are passed to the profile screen here.
                Intent intent = new Intent(mContext,PersonActivity.class);
                intent.putExtra("uid",bean.getUid());
                intent.putExtra("icon",bean.getIcon());
                mContext.startActivity(intent);
            }
        });

        holder.collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断有没有登录
                if (sharedPreferences.getString("uid","").length() != 0){
                    // The icon and flag flip right away, before the server replies. The success
                    // callback then sets the icon again and adjusts the count, and a failure turns
                    // them back.
                    if (!holder.isFavoriteClicked) {
                        holder.collection.setImageResource(R.drawable.ic_favorite_attrs_24dp);
                        holder.collection.startAnimation(alphaAnimationShowIcon);
                        holder.collection.startAnimation(alphaAnimationShowIcon);
                        holder.isFavoriteClicked = true;
                        //加入收藏
                        add(sharedPreferences.getString("uid","-1"),
                                bean.getId(),bean.getType(),holder,bean);
                    } else {
                        holder.collection.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                        holder.collection.startAnimation(alphaAnimationShowIcon);
                        holder.collection.startAnimation(alphaAnimationShowIcon);
                        //取消收藏
                        del(sharedPreferences.getString("uid","-1"),
                                bean.getId(),bean.getType(),holder,bean);
                        // Cleared after del only starts the request; del's fail callback sets it
                        // back to true if the holder still shows this row.
                        holder.isFavoriteClicked = false;
                    }
                }else{
                    // With no stored uid nothing changes and only a toast is shown.
                    Toast.makeText(mContext,"请登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //是否被已经收藏
        if(bean.isCollection()){
            // Every bind sets the icon from the bean, overwriting whatever a recycled holder last
            // showed.
            holder.collection.setImageResource(R.drawable.ic_favorite_attrs_24dp);
        }else{
            holder.collection.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }
    }

    //加入收藏
    private void add(String uid,String collectionId,String type,final ViewHolder holder,final RecyclerWallpaperBean bean){
        //封包
        HttpRequest request = new HttpRequest();
        // Adds a favourite. On success, the bean's count is parsed and incremented, for example "12"
        // becomes "13", and kept in the bean for the next bind. It must be a plain integer or
        // parseInt throws.
        request.addRequestParam("CollectType","add");
        request.addRequestParam("type",type);
        request.addRequestParam("uid",uid);
        request.addRequestParam("collectionId",collectionId);
        //发送
        new HttpPostUtil(mContext).sendHttpPostRequest(mHandler, Constant.URL_COLLECTION, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse httpResponse) {
                int i = Integer.parseInt(bean.getCollectionNum());
                i++;
                bean.setCollectionNum(""+i);
                bean.setCollection(true);
                // The holder may have been recycled for another row by now.
                if (mListWallpaper.indexOf(bean) == holder.getAdapterPosition()) {
                    holder.collection.setImageResource(R.drawable.ic_favorite_attrs_24dp);
                    holder.collectionNum.setText(""+i);
                }
            }
            @Override
            public void fail(String code, String msg) {
                // The bean was never changed, so undoing the early icon flip and flag is all that
                // is needed; if the holder now shows another row it is left alone.
                if (mListWallpaper.indexOf(bean) == holder.getAdapterPosition()) {
                    holder.collection.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    holder.isFavoriteClicked = false;
                }
            }
        },true);
    }

    //删除收藏
    private void del(String uid,String collectionId,String type,final ViewHolder holder,final RecyclerWallpaperBean bean){
        //封包
        HttpRequest request = new HttpRequest();
        request.addRequestParam("CollectType","del");
        request.addRequestParam("type",type);
        request.addRequestParam("uid",uid);
        request.addRequestParam("collectionId",collectionId);

        //发送
        new HttpPostUtil(mContext).sendHttpPostRequest(mHandler, Constant.URL_COLLECTION, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse httpResponse) {
                // For example, a count of "12" becomes "11" in the bean and, if the holder still
                // shows this row, in its text.
                int i = Integer.parseInt(bean.getCollectionNum());
                i--;
                bean.setCollectionNum(""+i);
                bean.setCollection(false);
                // This is the same row check as in add; the bean is updated even when the view is
                // not.
                if (mListWallpaper.indexOf(bean) == holder.getAdapterPosition()) {
                    holder.collection.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    holder.collectionNum.setText(""+i);
                }
            }
            @Override
            public void fail(String code, String msg) {
                // Undoes the early switch to the empty icon by showing the filled one and setting
                // the flag back.
                if (mListWallpaper.indexOf(bean) == holder.getAdapterPosition()) {
                    holder.collection.setImageResource(R.drawable.ic_favorite_attrs_24dp);
                    holder.isFavoriteClicked = true;
                }
            }
        },true);

    }

    @Override
    public int getItemCount() {
        return mListWallpaper.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView icon;
        ResizableImageView wallpaper;
        TextView description;
        TextView collectionNum;
        ImageView collection;
        /**
         * Tracks the favourite state the icon shows, including taps still waiting for the server,
         * and decides whether the next tap adds or deletes.
         */
        boolean isFavoriteClicked;

        public ViewHolder(View view){
            super(view);
            // Reassigns the adapter-wide preferences field on every holder creation, always from
            // the same "user" file.
            sharedPreferences = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
            icon = view.findViewById(R.id.icon);
            wallpaper = view.findViewById(R.id.wallpaper);
            description = view.findViewById(R.id.description);
            collectionNum = view.findViewById(R.id.collection_num);
            collection = view.findViewById(R.id.collection);
            //图标渐显动画
            alphaAnimationShowIcon = new AlphaAnimation(0.2f, 1.0f);
            alphaAnimationShowIcon.setDuration(500);
        }
    }
}
