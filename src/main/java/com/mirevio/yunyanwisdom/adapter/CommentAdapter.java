/*
 * Lists comments in RecyclerView rows built from item_comment_layout, showing each comment's time
 * and two text fields taken from the comment bean. Tapping a row opens a detail page chosen by the
 * comment's type, keyed by its news_id: type 1 opens the news page and type 2 the photo page.
 */
package com.mirevio.yunyanwisdom.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.BaseActivity;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.bean.CommentBean;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;

import java.util.List;

/**
 * 类注释 评论
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private List<CommentBean> mList;

    public CommentAdapter(BaseActivity mActivity, List<CommentBean> mList) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(mInflater.inflate(R.layout.item_comment_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // The bean is captured as final, so the click listener set during this bind refers to this
        // position's comment even after the holder is recycled.
        final CommentBean commentBean = mList.get(position);
        holder.tv_time.setText(commentBean.create_time);
        holder.tv_title.setText(commentBean.content);
        holder.tv_content.setText(commentBean.title);
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only types 1 and 2 navigate. Any other type makes the tap do nothing.
                switch (commentBean.type) {
                    case 1:
                        RouteActUtils.toNewsDetailActivity(mActivity, commentBean.news_id);
                        break;
                    case 2:
                        RouteActUtils.toPhotoDetailActivity(mActivity, commentBean.news_id);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Caches the three text views when the row is inflated, so each bind only sets their text.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private View item_view;
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_content;

        CommentViewHolder(View itemView) {
            super(itemView);
            this.item_view = itemView;
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
