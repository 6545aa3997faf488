/*
 * Lists photo posts as cards in a RecyclerView, reusing the active-item layout with its header row
 * hidden. Each bind fills in the title, comment and view counts and time from one bean, and shows
 * the cover image only when a cover address exists. The whole card opens the post's detail screen
 * by its id. The list is held by reference, so the caller must notify the adapter after changing
 * it.
 */
package com.mirevio.yunyanwisdom.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.BaseActivity;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.bean.PhotoItemBean;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;

import java.util.List;

public class MyPhotoAdapter extends RecyclerView.Adapter<MyPhotoAdapter.ActiveViewHolder> {
    private List<PhotoItemBean> mList;
    private LayoutInflater mInflater;
    private BaseActivity mActivity;

    public MyPhotoAdapter(BaseActivity activity, List<PhotoItemBean> list) {
        this.mActivity = activity;
        this.mList = list;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    @NonNull
    @Override
    public ActiveViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The shared item_active_layout also holds a header block, which this adapter hides on
        // every bind.
        return new ActiveViewHolder(mInflater.inflate(R.layout.item_active_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveViewHolder holder, int position) {
        //隐藏头部
        holder.ll_head.setVisibility(View.GONE);
        final PhotoItemBean bean = mList.get(position);
        // Views are recycled, so the image must be made visible again in this branch. For example,
        // a cell bound to a post with an empty cover_pic is set to GONE; when it is reused for a
        // post with a cover, this branch shows it again.
        if (!TextUtils.isEmpty(bean.cover_pic)) {
            holder.image_view.setVisibility(View.VISIBLE);
            GlideUtils.loadNewsList(mActivity, bean.cover_pic, holder.image_view);
        } else {
            holder.image_view.setVisibility(View.GONE);
        }

        holder.tv_title.setText(bean.title);
        // The counts are ints, so they go through String.valueOf; an int passed to setText would
        // be read as a string resource id.
        holder.tv_comment_num.setText(String.valueOf(bean.comment_num));
        holder.tv_view_num.setText(String.valueOf(bean.view_num));
        holder.tv_time.setText(bean.create_time);

        //点击跳转详情
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bean is final, so the listener keeps the post from this bind, and the detail
                // screen gets only its id.
                RouteActUtils.toPhotoDetailActivity(mActivity, bean.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return mList == null ? 0 : mList.size();
    }

    class ActiveViewHolder extends RecyclerView.ViewHolder {

        private ImageView image_view;
        private TextView tv_title, tv_comment_num, tv_view_num, tv_time;
        private View item_view, ll_head;

        ActiveViewHolder(View itemView) {
            super(itemView);
            // The root view is kept as item_view so the whole card takes the click.
            this.item_view = itemView;
            image_view = itemView.findViewById(R.id.image_view);
            ll_head = itemView.findViewById(R.id.ll_head);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_comment_num = itemView.findViewById(R.id.tv_comment_num);
            tv_view_num = itemView.findViewById(R.id.tv_view_num);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
