/*
 * Shows a home news list, picking a single-image or multi-image row layout from each item's number
 * of cover pictures. getItemViewType and onCreateViewHolder share two type values. Only the
 * multi-image holder looks up the extra picture views, and it is the only type that reaches the
 * bind step's two-picture, three-picture and more-picture branches. Each bind fills the title,
 * counts and time, then the pictures. Tapping a row opens the news detail page for the item's id.
 */
package com.mirevio.yunyanwisdom.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.BaseActivity;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.bean.HomeNewsBean;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;

import java.util.List;

/**
 * 类注释 首页通用页面
 */
public class HomeNewsAdapter extends RecyclerView.Adapter<HomeNewsAdapter.HomeNewsViewHolder> {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private List<HomeNewsBean> mList;

    public HomeNewsAdapter(BaseActivity mActivity, List<HomeNewsBean> mList) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    @NonNull
    @Override
    public HomeNewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HomeNewsViewHolder(mInflater.inflate(R.layout.item_home_news_layout, parent, false), viewType);
        } else {
            return new HomeNewsViewHolder(mInflater.inflate(R.layout.item_home_news_layout1, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HomeNewsViewHolder holder, int position) {
        final HomeNewsBean bean = mList.get(position);
        holder.tv_title.setText(bean.title);
        // The counts are converted to strings so each text view shows the number itself.
        holder.tv_comment_num.setText(String.valueOf(bean.comment_num));
        holder.tv_view_num.setText(String.valueOf(bean.view_num));
        holder.tv_create_time.setText(bean.create_time);
        // With no pictures the main image view is hidden. Case 1 makes it visible again for a
        // recycled single-image holder.
        if (bean.cover_pic == null || bean.cover_pic.length == 0) {
            holder.image_view.setVisibility(View.GONE);
        } else {
            switch (bean.cover_pic.length) {
                //===一图模式===
                case 1:
                    holder.image_view.setVisibility(View.VISIBLE);
                    GlideUtils.loadNewsList(mActivity, bean.cover_pic[0], holder.image_view);
                    break;
                //===二图模式===
                case 2:
                    // The picture group is set back to VISIBLE because a recycled type 1 holder
                    // may have been hidden by the default branch.
                    holder.frame_layout.setVisibility(View.VISIBLE);
                    GlideUtils.loadNewsList(mActivity, bean.cover_pic[0], holder.image_view);
                    GlideUtils.loadNewsList(mActivity, bean.cover_pic[1], holder.image_view2);
                    // With two pictures the third slot is cleared, so a recycled holder does not
                    // keep its previous item's image.
                    holder.image_view3.setImageDrawable(null);
                    break;
                //===三图模式===
                case 3:
                    holder.frame_layout.setVisibility(View.VISIBLE);
                    GlideUtils.loadNewsList(mActivity, bean.cover_pic[0], holder.image_view);
                    GlideUtils.loadNewsList(mActivity, bean.cover_pic[1], holder.image_view2);
                    GlideUtils.loadNewsList(mActivity, bean.cover_pic[2], holder.image_view3);
                    break;
                // More than three pictures hides the whole picture group.
                default:
                    holder.frame_layout.setVisibility(View.GONE);
                    break;
            }
        }
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row opens the news detail page by id, with no check on the item's type.
                RouteActUtils.toNewsDetailActivity(mActivity, bean.id);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A missing array, an empty array or a single picture gives type 0, and anything longer
        // gives type 1. For example, a two-picture item returns 1 and is then bound through case
        // 2.
        if (mList.get(position).cover_pic == null || mList.get(position).cover_pic.length == 0 || mList.get(position).cover_pic.length == 1) {
            return 0;
        } else {
            //===多图模式===
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * frame_layout, image_view2 and image_view3 are only looked up for type 1, so they stay null
     * in type 0 holders.
     */
    class HomeNewsViewHolder extends RecyclerView.ViewHolder {
        private View item_view;
        private ImageView image_view;
        private TextView tv_title;
        private TextView tv_comment_num, tv_view_num, tv_create_time;
        //==多图模式===
        private FrameLayout frame_layout;
        private ImageView image_view2;
        private ImageView image_view3;

        HomeNewsViewHolder(View itemView, int viewType) {
            super(itemView);
            this.item_view = itemView;
            image_view = itemView.findViewById(R.id.image_view);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_comment_num = itemView.findViewById(R.id.tv_comment_num);
            tv_view_num = itemView.findViewById(R.id.tv_view_num);
            tv_create_time = itemView.findViewById(R.id.tv_create_time);
            if (viewType == 1) {
                //===多图模式===
                frame_layout = itemView.findViewById(R.id.frame_layout);
                image_view2 = itemView.findViewById(R.id.image_view2);
                image_view3 = itemView.findViewById(R.id.image_view3);
            }
        }
    }
}
