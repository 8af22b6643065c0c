/*
 * Binds comment items to rows showing an avatar loaded by Glide, a name and the comment text. Rows
 * are inflated from comment_item and get the app font once, when created. Bound rows reuse those
 * views, so no font work happens per bind. The list is held by reference and read on every bind
 * and count.
 */
package org.calledor.andwall.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.calledor.andwall.R;
import org.calledor.andwall.bean.RecyclerCommentBean;
import org.calledor.andwall.utils.TypefaceUtil;

/**
 * 评论列表：头像、昵称和评论内容
 */
public class RecyclerCommentAdapter extends RecyclerView.Adapter<RecyclerCommentAdapter.ViewHolder> {
    /**
     * Held by reference, not copied. Changes the caller makes show only after RecyclerView is
     * notified.
     */
    private List<RecyclerCommentBean> mListComment;

    public RecyclerCommentAdapter(List<RecyclerCommentBean> list) {
        mListComment = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        // Runs once per created row. TypefaceUtil caches the typeface, so the font file is not
        // reopened for each one.
        TypefaceUtil.replaceFont(view, "font/Product Sans Regular.ttf");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecyclerCommentBean bean = mListComment.get(position);
        // Glide is tied to the row's context, and the icon string is passed to it as given.
        Glide.with(holder.itemView.getContext()).load(bean.getIcon()).into(holder.icon);
        holder.name.setText(bean.getName());
        holder.comment.setText(bean.getComment());
    }

    @Override
    public int getItemCount() {
        return mListComment.size();
    }

    /**
     * Looks up the three child views once per row, so binding only sets content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView icon;
        TextView name;
        TextView comment;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.comment_icon);
            name = view.findViewById(R.id.comment_name);
            comment = view.findViewById(R.id.comment_text);
        }
    }
}
