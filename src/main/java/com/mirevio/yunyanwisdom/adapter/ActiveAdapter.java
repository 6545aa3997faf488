/*
 * Binds a list of ActiveBean entries into RecyclerView rows, all built from item_active_layout.
 * Each bind fills the author's avatar, an optional cover image, the nickname, time, comment and
 * view counts and the title. Tapping a row opens the photo detail screen for that entry's id. The
 * adapter keeps the caller's list by reference, so the caller changes that list and then notifies
 * the adapter.
 */
package com.mirevio.yunyanwisdom.adapter;

import android.graphics.Color;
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
import com.mirevio.yunyanwisdom.bean.ActiveBean;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;

import java.util.List;

/**
 * 类注释  活动
 */
public class ActiveAdapter extends RecyclerView.Adapter<ActiveAdapter.ActiveViewHolder> {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private List<ActiveBean> mList;

    /**
     * The inflater is taken once from the activity and reused for every row this adapter creates.
     */
    public ActiveAdapter(BaseActivity mActivity, List<ActiveBean> mList) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    @NonNull
    @Override
    public ActiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActiveViewHolder(mInflater.inflate(R.layout.item_active_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveViewHolder holder, int position) {
        // The divider colour is set again on every bind rather than once when the holder is
        // created.
        holder.v_line.setBackgroundColor(Color.parseColor("#F5F5F5"));
        final ActiveBean bean = mList.get(position);
        GlideUtils.loadHead(mActivity, bean.head_url,holder.image_head);
        // Holders are recycled, so rows without a cover hide the cover view and rows with one make
        // it visible again. Without both branches a row would keep the visibility left by an
        // earlier entry.
        if(TextUtils.isEmpty(bean.cover_pic)){
            holder.image_view.setVisibility(View.GONE);
        }else{
            holder.image_view.setVisibility(View.VISIBLE);
            GlideUtils.loadNewsList(mActivity, bean.cover_pic, holder.image_view);
        }
        holder.tv_user.setText(bean.user_nick);
        holder.tv_time.setText(bean.create_time);
        // The counts are turned into strings so each text view shows the number itself.
        holder.tv_comment_num.setText(String.valueOf(bean.comment_num));
        holder.tv_view_num.setText(String.valueOf(bean.view_num));
        holder.tv_title.setText(bean.title);
        // The listener captures this position's bean, so rebinding a recycled holder points the
        // tap at the new entry's id.
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteActUtils.toPhotoDetailActivity(mActivity, bean.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty and gives zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding never searches the view tree
     * again.
     */
    class ActiveViewHolder extends RecyclerView.ViewHolder {
        private View item_view;
        private TextView tv_title,tv_user;
        private TextView tv_time;
        private TextView tv_comment_num, tv_view_num;
        private ImageView image_view,image_head;
        private View v_line;

        ActiveViewHolder(View itemView) {
            super(itemView);
            this.item_view = itemView;
            image_view = itemView.findViewById(R.id.image_view);
            image_head=itemView.findViewById(R.id.image_head);
            v_line=itemView.findViewById(R.id.v_line);
            tv_user=itemView.findViewById(R.id.tv_user);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_comment_num = itemView.findViewById(R.id.tv_comment_num);
            tv_view_num = itemView.findViewById(R.id.tv_view_num);
            tv_title=itemView.findViewById(R.id.tv_title);
        }
    }
}
