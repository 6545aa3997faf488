/*
 * Shows the comments left on an item in RecyclerView rows built from item_news_comment_layout.
 * Each row shows the commenter's nickname, the comment text and its creation time as received,
 * plus an avatar loaded through GlideUtils.loadHead. The adapter holds the caller's list by
 * reference and adds no navigation of its own.
 */
package com.mirevio.yunyanwisdom.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.BaseActivity;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.bean.CommentItemBean;
import com.mirevio.yunyanwisdom.utils.GlideUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 类注释 用户评论
 */
public class CommentItemAdapter extends RecyclerView.Adapter<CommentItemAdapter.CommentItemViewHolder> {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private List<CommentItemBean> mList;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public CommentItemAdapter(BaseActivity mActivity, List<CommentItemBean> mList) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    @NonNull
    @Override
    public CommentItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentItemViewHolder(mInflater.inflate(R.layout.item_news_comment_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentItemViewHolder holder, int position) {
        // The bean for this position supplies every field. create_time is shown as given, with no
        // reformatting here.
        final CommentItemBean bean = mList.get(position);
        holder.tv_title.setText(bean.user_nick);
        holder.tv_content.setText(bean.content);
        holder.tv_time.setText(bean.create_time);
        // The avatar uses loadHead, the same loader ActiveAdapter uses for user heads, rather than
        // the cover-image loader.
        GlideUtils.loadHead(mActivity, bean.head_url, holder.image_view);
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holds the avatar and the three text views, looked up once per inflated row.
     */
    class CommentItemViewHolder extends RecyclerView.ViewHolder {
        private View item_view;
        private ImageView image_view;
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_time;

        CommentItemViewHolder(View itemView) {
            super(itemView);
            this.item_view = itemView;
            image_view = itemView.findViewById(R.id.image_view);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
